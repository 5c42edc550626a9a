package com.belratix.base;

/**
 * The server's constants every game reads; each game's constants class adds its own.
 */
public abstract class AppConstantsBase extends ModelObject
{
    public String googleAnalyticsAccountId;

    /**
     * Store pages of other games: the package name goes between url and suffix.
     */
    public String androidMarketUrl;
    public String androidMarketUrlSuffix;
    public String amazonMarketUrl;
    public String amazonMarketUrlSuffix;

    /**
     * Where images named without a folder of their own are fetched from.
     */
    public abstract String defaultImagePath();
}
