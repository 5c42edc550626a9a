package com.belratix.app.activity;

import static org.junit.Assert.*;

import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J17: the habitat's menu opens a dragon's details; back returns to the board. */
@RunWith(RobolectricTestRunner.class)
public class DragonDetailsTest {
    @Test
    public void habitatMenuOpensTheDragonsDetails() throws Exception {
        ActivityController<CitizenDetailsActivity> screen = Play.details(1);
        assertEquals("Ember", Play.text(screen.get(), "name_label"));
        assertEquals("Fire Dragon", Play.text(screen.get(), "type_label"));
        assertEquals("2", Play.text(screen.get(), "level_label"));
        Play.press(screen.get(), "back_button");
        Play.back(screen);
    }
}
