package com.belratix.creature.controllers;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.AppBase;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;
import com.misavik.dragon28.ServedWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * A login that asks for the tutorial guides the player: a timed step moves on by itself, a
 * step waiting for a tap on the farm moves on with it, and the last, moved on by the roost's Buy
 * Egg, still opens the market on the dragons; the end is recorded, so the next login has no
 * tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @Test
    public void tutorialStepsAdvanceToTheEnd() throws Exception {
        ServedWorld.serve(login -> {
            ((Map<String, Object>)login.get("appConstants")).put("isTutorialDisabled", false);
            login.put("tutorialData", ServedWorld.json("[{\"message\": \"Welcome to your dragon park!\", \"duration\": 20},"
                    + " {\"message\": \"Tap your food farm.\", \"advance\": [{\"action\": \"tapOnFarm\"}], \"allowed\": {\"navigation\": true}},"
                    + " {\"message\": \"Buy an egg for your roost.\", \"advance\": [{\"action\": \"tapOnContextMenu\"}], \"allowed\": {\"contextMenuItem\": [\"buyEgg\"]}}]"));
            // The roost is empty.
            for (Map<String, Object> cell : (List<Map<String, Object>>)((Map<String, Object>)login.get("board")).get("serializedCells")) {
                if (((Number)cell.get("itemId")).intValue() == 3006) cell.put("secondaryItemId", 0);
            }
        });
        GameActivity activity = GameHost.start();
        TutorialParser tutorial = TutorialParser.instance();
        assertTrue(tutorial.isUserInTutorial());
        assertTrue(shows(activity, "Welcome to your dragon park!"));
        // A plain step shows the guide's bubble, not the full-screen explanation with its Continue.
        assertFalse(shows(activity, activity.getString(R.string.S_XIB_BUTTON_CONTINUE)));
        assertTrue(GameController.instance().isInGameLoopTimedSelector("TutorialParser.tick()"));
        GameHost.run(15000);
        assertTrue(shows(activity, "Tap your food farm."));
        assertFalse(shows(activity, "Welcome to your dragon park!"));

        Play.tap(Play.cell(960, 600));
        assertTrue(shows(activity, "Buy an egg for your roost."));

        Play.tap(Play.cell(120, 600));
        Play.menu("buyEgg");
        assertEquals(1, Play.open(MarketActivity.class).currentCategory);
        assertFalse(tutorial.isUserInTutorial());
        assertFalse(shows(activity, "Buy an egg for your roost."));
        assertFalse(GameController.instance().isInGameLoopTimedSelector("TutorialParser.tick()"));
        // The end is sent with the next save, and the server keeps it: the next login has the
        // tutorial off.
        Play.save();
        AppBase.instance().login();
        GameHost.run(2000);
        assertTrue(GameContext.instance().appConstants.isTutorialDisabled);
    }

    private static boolean shows(GameActivity activity, String text) {
        return Play.texts(activity.findViewById(android.R.id.content)).contains(text);
    }
}
