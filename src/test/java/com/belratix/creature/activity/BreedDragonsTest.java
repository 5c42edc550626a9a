package com.belratix.creature.activity;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.BoardManager;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.creature.view.MessageFailureDialogView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Breeding two adult dragons in the breeding cave (the server names the child), then
 * collecting the egg into a free roost.
 */
@RunWith(RobolectricTestRunner.class)
public class BreedDragonsTest {
    /** Taps the row of the dragon in the parent list (1 or 2). */
    static void choose(CreatureBreedingActivity screen, int list, int citizenId) {
        for (int row = 0; row < screen.citizenArray.size(); row++) {
            if (screen.citizenArray.get(row).citizenId == citizenId) {
                Play.pressRow(screen, ResourceHelper.getId("creature" + list + "_table_view"), row);
            }
        }
    }

    static boolean breedEnabled(CreatureBreedingActivity screen) {
        return screen.findViewById(ResourceHelper.getId("breeding_button")).isEnabled();
    }

    @Test
    public void adultsBreedAnEggThatGoesToTheRoost() throws Exception {
        GameHost.start();
        final Cell cave = Play.cell(960, 120);
        long cash = GameContext.instance().userInfo.cash;
        Play.citizen(1).experience = 21;
        Play.tap(cave);
        Play.menu("breed");
        CreatureBreedingActivity screen = Play.open(CreatureBreedingActivity.class);

        // A dragon below the breeding level can't be chosen.
        choose(screen, 1, 1);
        choose(screen, 2, 2);
        assertFalse(breedEnabled(screen));
        Play.citizen(2).experience = 21;
        choose(screen, 2, 2);
        assertTrue(breedEnabled(screen));

        Play.press(screen, R.id.breeding_button);
        Play.open(GameActivity.class);
        assertEquals(cash - 500, GameContext.instance().userInfo.cash);
        GameHost.waitFor(() -> cave.secondaryItemId == 1001);
        GameHost.frames(1);
        assertFalse(Play.menuShows("breed"));
        assertTrue(Play.menuShows("speedUp"));
        assertEquals("[1, 2]", cave.citizens.toString());
        GameHost.waitFor(() -> !BoardManager.instance().isCitizenHome(1));
        assertEquals(cash - 500, Play.record().getJSONObject("userInfo").getLong("cash"));

        // A tap on the cave once the egg is ready collects it; with the only roost holding an
        // egg, it stays in the cave.
        cave.startTime -= 120;
        Cell roost = Play.cell(120, 600);
        Play.tap(cave);
        assertTrue(ViewUtil.showingOverlay(MessageFailureDialogView.class));
        Play.overlay(MessageFailureDialogView.class).dismiss();
        assertEquals(1001, cave.secondaryItemId);

        // Once that egg has hatched and been sold, the roost takes the new one.
        roost.startTime -= 120;
        assertTrue(BoardManager.instance().tradeEgg(roost));
        Play.tap(cave);
        assertEquals(1001, roost.secondaryItemId);
        assertEquals(0, cave.secondaryItemId);
        assertEquals("[]", cave.citizens.toString());
        assertTrue(BoardManager.instance().isCitizenHome(1));
        Play.save();
        assertEquals(1001, Play.serverCell(120, 600).getInt("secondaryItemId"));
        assertEquals(0, Play.serverCell(960, 120).getInt("secondaryItemId"));
    }
}
