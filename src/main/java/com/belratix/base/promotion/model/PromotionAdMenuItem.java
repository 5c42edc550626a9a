package com.belratix.base.promotion.model;

/**
 * A cross-promotion entry of the promotion menu: a row with the game's title and, for an installed
 * game, the number of news waiting in it (notificationBubble).
 */
public class PromotionAdMenuItem extends PromotionAdSocialRow
{
    public String title;
    public int notificationBubble;
}
