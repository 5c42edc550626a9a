package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.view.CollectionFoundDialogViewBase;

/**
 * Hands out collection items (the parts of the ensembles) as the player harvests and waters.
 * GameContext.ensemblePartFrequencies gives, by item id, the percent chance that one such action
 * finds that item; one roll is made per action, so at most one item is found. The item found is
 * written into the event's collectionItemId, for the server to store it too, and is stored here
 * when its banner has been shown.
 */
public class CollectionManager {
    private static CollectionManager instance;

    public static CollectionManager instance() {
        if (instance == null) {
            instance = new CollectionManager();
        }
        return instance;
    }

    public void selectCollectibleItem(ChangeEvent event) {
        if (!(event instanceof ChangeEvent.HarvestCell || event instanceof ChangeEvent.HarvestContractCell
                || event instanceof ChangeEvent.HarvestHabitatCell || event instanceof ChangeEvent.WaterCell)) {
            return;
        }
        StormHashMap frequencies = GameContext.instance().ensemblePartFrequencies;
        if (frequencies == null) {
            return;
        }
        // One roll in [0, 100) walks through the chances: with {"701":5,"702":10} a roll of 7
        // finds item 702, a roll of 20 finds nothing.
        double roll = Math.random() * 100.0;
        double chance = 0;
        for (String itemId : frequencies.keySet()) {
            chance += frequencies.getFloat(itemId);
            if (roll < chance) {
                final int collectionItemId = Integer.parseInt(itemId);
                event.collectionItemId = collectionItemId;
                RootAppBase.runOnUiThread(new Runnable() {
                    public void run() {
                        new CollectionFoundDialogViewBase(CallCenter.getGameActivity(), collectionItemId).show();
                    }
                });
                return;
            }
        }
    }
}
