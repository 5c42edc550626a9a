/*
 * Checks feeding on the details screen in two passes. With enough food, one press takes exactly
 * foodNeededAtCurrentLevel from the user's food and raises experience to 13, both locally and in
 * the server record after a save. With one food too few, a press leaves experience at 13 and shows
 * a MessageFailureDialogView.
 */
package com.belratix.app.activity;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.creature.view.MessageFailureDialogView;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feeding a dragon on its details screen, and the offer of food when there is too little. */
@RunWith(RobolectricTestRunner.class)
public class FeedDragonTest {
    @Test
    public void feedingSpendsFoodAndGainsExperience() throws Exception {
        CitizenDetailsActivity screen = Play.details(1);
        Citizen ember = Play.citizen(1);
        int food = GameContext.instance().userInfo.food;
        int portion = ember.foodNeededAtCurrentLevel();
        // The label must show the portion the model reports, so the later subtraction checks the
        // amount the player was shown.
        assertEquals(String.valueOf(portion), Play.text(screen, R.id.food_needed_label));

        Play.press(screen, R.id.feed_button);
        assertEquals(food - portion, GameContext.instance().userInfo.food);
        assertEquals(13, ember.experience);
        Play.save();
        assertEquals(13, Play.serverCitizen(1).getInt("experience"));
        assertEquals(food - portion, Play.record().getJSONObject("userInfo").getInt("food"));

        // One below the portion is the smallest shortfall that must be refused.
        GameContext.instance().userInfo.food = portion - 1;
        Play.press(screen, R.id.feed_button);
        assertEquals(13, ember.experience);
        assertTrue(ViewUtil.showingOverlay(MessageFailureDialogView.class));
    }
}
