package com.belratix.dolphin.activity;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.misavik.dragon28.Play;
import com.misavik.dragon28.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J33: a fountain placed unbuilt is finished from its parts, bought one or all at once for gems. */
@RunWith(RobolectricTestRunner.class)
public class BuildFromPartsTest {
    @Test
    public void boughtPartsBuildTheFountain() throws Exception {
        GameHost.start();
        Cell fountain = BoardManager.instance().addCell(Vertex.make(10, 0, 4), 5005);
        assertTrue(fountain.isUnderConstruction());
        Play.tap(fountain);
        ConstructableActivity screen = Play.open(ConstructableActivity.class);
        assertEquals("0/2", screen.partViews[0].quantityLabel.getText().toString());
        assertEquals("4", screen.buyAllButton.getText().toString());
        assertFalse(screen.buildButton.isEnabled());

        screen.partViews[0].buyOneButton.performClick();
        assertEquals("1/2", screen.partViews[0].quantityLabel.getText().toString());
        assertEquals(24, GameContext.instance().userInfo.favorAmount);
        Play.press(screen, R.id.buy_all_button);
        assertEquals(21, GameContext.instance().userInfo.favorAmount);
        assertTrue(screen.buildButton.isEnabled());

        screen.buildButton.performClick();
        Play.open(GameActivity.class);
        assertFalse(fountain.isUnderConstruction());
        assertEquals(0, BoardManager.instance().numberOfItemsInStorage(9711));
        Play.save();
        assertEquals(0, Play.serverCell(1200, 480).getInt("flags") & 0x100);
        assertEquals(21, Play.record().getJSONObject("userInfo").getInt("favorAmount"));
        assertFalse(Play.record().getJSONObject("storedItems").has("9711"));
    }
}
