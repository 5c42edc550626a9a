package com.belratix.app.activity;

import com.belratix.creature.activity.CreatureMarketActivity;

/**
 * The market of this app; MarketActivityBase and CreatureMarketActivity hold its behaviour.
 */
public class MarketActivity extends CreatureMarketActivity {
}
