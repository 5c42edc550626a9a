/*
 * Clearing a rock is started from its menu only when coins cover the price, and the coins are
 * taken at once. Once the clearing time has passed, a tap removes the cell and grants experience.
 * The save lists the rock among removed foliage.
 */
package com.belratix.creature.activity;

import static org.junit.Assert.*;

import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Clearing a rock from its menu, paid in coins, and taking it away once cleared. */
@RunWith(RobolectricTestRunner.class)
public class ClearFoliageTest {
    @Test
    public void paidClearingRemovesTheRockWhenDone() throws Exception {
        GameHost.start();
        final Cell rock = Play.cell(480, 480);
        // 49 coins is below the price, so the start is refused and the start time stays 0.
        GameContext.instance().userInfo.cash = 49;
        Play.tap(rock);
        Play.menu("startRemoval");
        assertEquals(0, rock.getStartTime());

        GameContext.instance().userInfo.cash = 5000;
        Play.menu("startRemoval");
        assertTrue(rock.getStartTime() > 0);
        // 5000 minus the 50 the start took gives 4950.
        assertEquals(4950, GameContext.instance().userInfo.cash);
        assertFalse(Play.menuShows("startRemoval"));
        // Once started, the menu offers "fertilizeRemoval" in place of the start.
        assertTrue(Play.menuShows("fertilizeRemoval"));

        // Cleared after the rock's time: a tap takes it away and gives its experience.
        rock.startTime -= 60;
        // The experience is captured before the tap, because the reward arrives afterwards.
        int experience = GameContext.instance().userInfo.experience;
        Play.tap(rock);
        assertFalse(GameContext.instance().board.getCells().contains(rock));
        // The experience grant is asynchronous, so the test waits for the 5 points.
        GameHost.waitFor(() -> GameContext.instance().userInfo.experience == experience + 5);
        Play.save();
        // The saved board includes an entry containing "480,480,8001," for the removed rock.
        assertTrue(Play.record().getJSONObject("board").getString("serializedRemovedFoliages").contains("480,480,8001,"));
        assertEquals(4950, Play.record().getJSONObject("userInfo").getLong("cash"));
    }
}
