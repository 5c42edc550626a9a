package com.belratix.creature.activity;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.base.util.ViewUtil;
import com.belratix.creature.view.MessageFailureDialogView;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Moving a dragon from its details screen to another habitat of its kind. */
@RunWith(RobolectricTestRunner.class)
public class MoveDragonTest {
    @Test
    public void dragonMovesToTheTappedHabitat() throws Exception {
        // With no other fire habitat, the user is sent to the market.
        CitizenDetailsActivity screen = Play.details(1);
        Play.press(screen, R.id.switch_habitat_button);
        Play.open(GameActivity.class);
        assertTrue(ViewUtil.showingOverlay(MessageFailureDialogView.class));
        Play.overlay(MessageFailureDialogView.class).dismiss();

        // A second fire habitat, built where a farm stood.
        BoardManager.instance().sellCell(Play.cell(960, 600));
        Cell habitat = BoardManager.instance().addCell(Vertex.make(8, 0, 4), 2001);
        assertTrue(BoardManager.instance().fertilizeBuilding(habitat));

        screen = Play.details(1);
        Play.press(screen, R.id.switch_habitat_button);
        Play.open(GameActivity.class);
        Play.tap(habitat);
        assertEquals("[1]", habitat.citizens.toString());
        assertEquals("[]", Play.cell(120, 120).citizens.toString());
        assertFalse(com.belratix.base.activity.CallCenter.getGameActivity().placingCitizen);
        // The old habitat keeps what the dragon earned there before it left, as on the server.
        int earned = Play.cell(120, 120).storedIncome.getInt("amount");
        assertTrue(earned > 0);
        Play.save();
        assertEquals("[1]", Play.serverCell(960, 480).getJSONArray("citizens").toString());
        assertEquals("[]", Play.serverCell(120, 120).getJSONArray("citizens").toString());
        assertEquals(earned, Play.serverCell(120, 120).getJSONObject("storedIncome").getInt("amount"));
    }
}
