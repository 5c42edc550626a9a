/*
 * Robolectric test that opens the CitizenDetailsActivity for citizen 1 and checks its name, type
 * and level labels against fixed text. It then presses back and opens GameActivity through Play.
 */
package com.belratix.app.activity;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The habitat's menu opens a dragon's details; back returns to the board. */
@RunWith(RobolectricTestRunner.class)
public class DragonDetailsTest {
    @Test
    public void habitatMenuOpensTheDragonsDetails() throws Exception {
        CitizenDetailsActivity screen = Play.details(1);
        assertEquals("Ember", Play.text(screen, R.id.name_label));
        assertEquals("Fire Dragon", Play.text(screen, R.id.type_label));
        assertEquals("2", Play.text(screen, R.id.level_label));
        // The back press comes before Play.open, which expects GameActivity to be the screen back
        // returns to.
        Play.press(screen, R.id.back_button);
        Play.open(GameActivity.class);
    }
}
