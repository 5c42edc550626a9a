package com.belratix.dolphin.model;

/**
 * A market tab of the avatar market; it reads as any other market tab.
 */
public class AvatarMarketTab extends MarketTab {
}
