package com.belratix.creature.activity;

import static org.junit.Assert.*;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.base.util.ResourceHelper;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A dragon that has eaten its fill at a morphing level evolves in the temple, chosen
 * from the temple's menu or sent from its details screen, and is collected back home.
 */
@RunWith(RobolectricTestRunner.class)
public class EvolveDragonTest {
    static void choose(CreatureSelectActivity screen, int citizenId) {
        for (int row = 0; row < screen.citizenArray.size(); row++) {
            if (screen.citizenArray.get(row).citizenId == citizenId) {
                Play.pressRow(screen, R.id.creature_table_view, row);
            }
        }
    }

    @Test
    public void readyDragonEvolvesInTheTempleAndComesHome() throws Exception {
        GameHost.start();
        final Cell temple = Play.cell(120, 960);
        Play.citizen(1).experience = 20;
        assertEquals(3, Play.citizen(1).level());
        Play.tap(temple);
        Play.menu("morph");
        CreatureSelectActivity screen = Play.open(CreatureSelectActivity.class);
        View select = screen.findViewById(ResourceHelper.getId("select_citizen_button"));

        // Fern has not eaten her fill: her row takes no tap.
        choose(screen, 2);
        assertFalse(select.isEnabled());
        choose(screen, 1);
        assertTrue(select.isEnabled());
        select.performClick();
        Play.open(GameActivity.class);
        assertEquals("[1]", temple.citizens.toString());
        assertEquals(1001, temple.secondaryItemId);
        assertFalse(Play.menuShows("morph"));
        assertTrue(Play.menuShows("fertilizeMetamorphosis"));
        GameHost.waitFor(() -> !BoardManager.instance().isCitizenHome(1));
        Play.save();
        assertEquals("[1]", Play.serverCell(120, 960).getJSONArray("citizens").toString());

        // Away in the temple, the habitat's menu shows where the dragon is, not its details.
        Play.tap(Play.cell(120, 120));
        Play.menu("dragon1");
        assertNull(Play.started());
        assertSame(temple, GameController.instance().selectedCell);

        // Once evolved, a tap on the temple brings the dragon home a level up.
        temple.startTime -= 300;
        Play.tap(temple);
        assertEquals("[]", temple.citizens.toString());
        assertEquals(0, temple.secondaryItemId);
        assertEquals(4, Play.citizen(1).level());
        assertTrue(Play.citizen(1).justMorphed);
        Play.save();
        assertTrue(Play.serverCitizen(1).getBoolean("justMorphed"));
        assertEquals(0, Play.serverCell(120, 960).getInt("secondaryItemId"));

        // The details screen's morph button sends a ready dragon to the free temple.
        Play.citizen(2).experience = 20;
        CitizenDetailsActivity details = Play.details(2);
        assertEquals(View.VISIBLE, details.findViewById(ResourceHelper.getId("morph_button")).getVisibility());
        Play.press(details, R.id.morph_button);
        Play.open(GameActivity.class);
        assertEquals("[2]", temple.citizens.toString());

        // Ember's kind has animation timings for its first stage only: grown to the second, its
        // details still open.
        details = Play.details(1);
        assertEquals("4", Play.text(details, R.id.level_label));
    }
}
