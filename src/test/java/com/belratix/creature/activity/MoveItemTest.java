package com.belratix.creature.activity;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ItemMoveView;
import com.belratix.base.util.ResourceHelper;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Moving a statue from its menu: dragged to free ground, turned and confirmed on the move panel. */
@RunWith(RobolectricTestRunner.class)
public class MoveItemTest {
    @Test
    public void draggedAndConfirmedItemStaysAtItsNewPlace() throws Exception {
        GameHost.start();
        Cell statue = Play.cell(960, 960);
        Play.tap(statue);
        Play.menu("move");
        assertTrue(ItemMoveView.instance().showing());

        // Over a farm it can't be put down.
        Play.drag(Play.pointOn(statue), Play.screenPoint(9.25f, 5.25f));
        assertFalse(ItemMoveView.instance().findViewById(ResourceHelper.getId("confirm_button")).isEnabled());

        Play.drag(Play.pointOn(statue), Play.screenPoint(10.25f, 8.25f));
        assertEquals(1200, statue.x);
        // Turned there, it shows its other side.
        Play.press(ItemMoveView.instance(), R.id.rotate_button);
        assertEquals(5102, statue.itemId);
        Play.press(ItemMoveView.instance(), R.id.confirm_button);
        assertFalse(ItemMoveView.instance().showing());
        assertSame(statue, GameContext.instance().board.exactCellAtPoint(statue.point(), 5102));
        Play.save();
        assertEquals(5102, Play.serverCell(1200, 960).getInt("itemId"));
        assertNull(Play.serverCell(960, 960));
    }
}
