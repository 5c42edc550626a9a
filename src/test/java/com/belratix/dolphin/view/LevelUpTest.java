/*
 * Raises the player's experience past level 5, closes the level-up view that appears, and checks
 * the HUD's level, the queued counter event, and that the view does not come back.
 */
package com.belratix.dolphin.view;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

/** Reaching a new level shows the level-up view; closing it records the level-up counter for the server. */
@RunWith(RobolectricTestRunner.class)
public class LevelUpTest {
    @Test
    public void newLevelShowsTheViewAndItsCloseIsCounted() throws Exception {
        GameActivity activity = GameHost.start();
        GameContext context = GameContext.instance();
        assertEquals(5, context.userInfo.getLevel());
        // The view comes up through the game loop, not inside this call, hence the waitFor.
        context.userInfo.setExperience(150);
        GameHost.waitFor(() -> ViewUtil.showingOverlay(LevelUpView.class));
        Play.overlay(LevelUpView.class).findViewById(R.id.close1).performClick();
        assertFalse(ViewUtil.showingOverlay(LevelUpView.class));
        GameHost.waitFor(() -> "6".equals(Play.text(activity, R.id.level_label)));
        // The test decodes the change events as URL-encoded text, so that the plain-text checks
        // can match.
        String events = URLDecoder.decode(context.getChangeEvents(), "UTF-8");
        // Passing events as the failure message prints them when the check fails.
        assertTrue(events, events.contains("Counter,") && events.contains(",levelUp::6:dialogSame:close,"));
        // The level is shown once.
        GameHost.run(1000);
        assertFalse(ViewUtil.showingOverlay(LevelUpView.class));
    }
}
