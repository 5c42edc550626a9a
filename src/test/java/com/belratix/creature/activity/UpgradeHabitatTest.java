/*
 * Upgrades the habitat at 120 by 120 from its menu. It first shows that too little cash brings no
 * confirm dialog. With enough cash, the dialog asks 2000, and yes changes the cell's itemId to
 * 2011 and starts a build. The habitat keeps its dragon during the build, and the save and server
 * record the new item and the lowered cash.
 */
package com.belratix.creature.activity;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.creature.view.CreatureConfirmDialogView;
import com.belratix.dolphin.view.FarmDriveStar;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Upgrading a habitat from its menu, once confirmed and paid for, keeps its dragons while it is built. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeHabitatTest {
    @Test
    public void confirmedUpgradeRebuildsTheHabitatInPlace() throws Exception {
        GameHost.start();
        Cell habitat = Play.cell(120, 120);
        // 1999 is one short of the 2000 the dialog asks below, so upgrade must show no confirm
        // dialog.
        GameContext.instance().userInfo.cash = 1999;
        Play.tap(habitat);
        // Too poor: no offer to upgrade.
        Play.menu("upgrade");
        assertFalse(ViewUtil.showingOverlay(CreatureConfirmDialogView.class));
        ViewUtil.hideAllOverlays();

        // 5000 covers the price; after paying, 5000 − 2000 leaves the 3000 checked below.
        GameContext.instance().userInfo.cash = 5000;
        Play.menu("upgrade");
        CreatureConfirmDialogView dialog = Play.overlay(CreatureConfirmDialogView.class);
        assertEquals("2000", Play.text(dialog, R.id.amount_label));
        Play.press(dialog, R.id.confirm_dialog_yes_button);
        assertEquals(2011, habitat.itemId);
        assertTrue(habitat.isBeingBuilt());
        // The construction bar shows how far the build has come.
        GameHost.frames(10);
        FarmDriveStar star = (FarmDriveStar) habitat.associatedView();
        assertFalse(star.progressBillboard().isHidden());
        assertTrue(star.progress() > 0 && star.progress() < 1);
        // Citizen 1 stays listed on the habitat while it is being rebuilt.
        assertEquals("[1]", habitat.citizens.toString());
        assertEquals(3000, GameContext.instance().userInfo.cash);
        Play.save();
        assertEquals(2011, Play.serverCell(120, 120).getInt("itemId"));
        assertEquals(3000, Play.record().getJSONObject("userInfo").getLong("cash"));
    }
}
