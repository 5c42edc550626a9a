package com.misavik.dragon28;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.GLView;
import com.belratix.dolphin.view.TitleScreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The title screen at launch, then the board with the player's record from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void loginBringsTheBoardWithThePlayersRecord() throws Exception {
        GameActivity activity = GameHost.launch();
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(String.valueOf(content.getChildAt(0)), content.getChildAt(0) instanceof TitleScreenView);

        GameHost.start();
        assertTrue(content.getChildAt(0) instanceof GLView);
        assertEquals("5,000", Play.text(activity, R.id.cash_button));
        assertEquals("25", Play.text(activity, R.id.favor_button));
        assertEquals("200", Play.text(activity, R.id.food_button));
        assertEquals("5", Play.text(activity, R.id.level_label));
        // No HUD button opens a market without a category.
        assertNull(activity.findViewById(R.id.mode_action_button));
        List<String> names = new ArrayList<String>();
        for (Cell cell : GameContext.instance().board.getCells()) {
            names.add(cell.getItem().name);
        }
        assertEquals(12, names.size());
        assertTrue(names.toString(), names.contains("Fire Habitat"));
    }
}
