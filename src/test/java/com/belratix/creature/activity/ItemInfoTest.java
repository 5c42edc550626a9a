/*
 * Opens the info entry of two cells' menus and reads the dialog each one shows. The habitat at 120
 * by 120 gets the three-label dialog, and the statue at 960 by 960 gets the plain one.
 */
package com.belratix.creature.activity;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.base.util.ViewUtil;
import com.belratix.creature.view.MessageInfo3DialogView;
import com.belratix.creature.view.MessageInfoDialogView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu's info on a habitat tells its dragon and coin capacity; on a decoration its name. */
@RunWith(RobolectricTestRunner.class)
public class ItemInfoTest {
    @Test
    public void infoShowsTheItem() throws Exception {
        GameHost.start();
        Play.tap(Play.cell(120, 120));
        Play.menu("info");
        MessageInfo3DialogView habitat = Play.overlay(MessageInfo3DialogView.class);
        assertEquals("Fire Habitat", Play.text(habitat, R.id.info_header_label));
        assertEquals("A warm home for fire dragons.", Play.text(habitat, R.id.info_content_label));
        assertEquals("2", Play.text(habitat, R.id.info_content_label_2));
        assertEquals("300", Play.text(habitat, R.id.info_content_label_3));
        // The first dialog is dismissed so the final check can tell which dialog the statue's info
        // opened.
        habitat.dismiss();

        Play.tap(Play.cell(960, 960));
        Play.menu("info");
        assertEquals("Dragon Statue", Play.text(Play.overlay(MessageInfoDialogView.class), R.id.info_header_label));
        // Only the plain info dialog shows for the statue, not the habitat's three-label one.
        assertFalse(ViewUtil.showingOverlay(MessageInfo3DialogView.class));
    }
}
