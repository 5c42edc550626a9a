package com.belratix.dolphin.activity;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.KarmaRowView;
import com.belratix.app.view.NeighborRowView;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.view.NeighborVisitBonusView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Visit a neighbour from the social page, water a habitat there (still watered on the next visit), go back home. */
@RunWith(RobolectricTestRunner.class)
public class VisitNeighborTest {
    private static ChangeEvent lastEvent() {
        List<ChangeEvent> events = GameContext.instance().changeEvents;
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    /** Her fire habitat. */
    private static Cell habitat() {
        for (Cell cell : Board.currentBoard().getCells()) {
            if (cell.itemId == 2001) {
                return cell;
            }
        }
        return null;
    }

    @Test
    public void visitWaterAndGoHome() throws Exception {
        GameActivity game = GameHost.start();
        game.findViewById(R.id.social_button).performClick();
        SocialActivity social = Play.open(SocialActivity.class);
        List<NeighborRowView> neighbors = Play.find(social, NeighborRowView.class);
        assertEquals(1, neighbors.size());
        neighbors.get(0).findViewById(R.id.visit_button).performClick();
        Play.open(GameActivity.class);
        GameHost.waitFor(() -> GameContext.instance().isCurrentBoardForeign() && !ViewUtil.isProcessingShowing());
        GameContext gc = GameContext.instance();
        assertEquals("Nia", gc.foreignProfileInfo.name);
        // Her six cells and the three rocks and trees of the land.
        assertEquals(9, Board.currentBoard().getCells().size());
        // The first visit's bonus: 50 coins and 5 experience.
        assertTrue(ViewUtil.showingOverlay(NeighborVisitBonusView.class));
        assertEquals(5050, gc.userInfo.cash);
        assertEquals(115, gc.userInfo.experience);
        ViewUtil.hideAllOverlays();

        Cell habitat = habitat();
        Play.tap(habitat);
        ChangeEvent.WaterCell water = (ChangeEvent.WaterCell) lastEvent();
        assertEquals("n1", water.profileId);
        assertEquals(120, water.x);
        assertEquals(4, gc.foreignProfileInfo.water);
        // The watering's coins fly to the purse.
        GameHost.waitFor(() -> gc.userInfo.cash == 5060);
        // A habitat is watered once a visit.
        Play.tap(habitat);
        assertSame(water, lastEvent());
        assertEquals(4, gc.foreignProfileInfo.water);

        game.findViewById(R.id.visitor_home_button).performClick();
        GameHost.frames(20);
        assertTrue(gc.isCurrentBoardHome());
        assertEquals(12, Board.currentBoard().getCells().size());
        assertEquals("gohome", ((ChangeEvent.PerformAction) lastEvent()).action);
        // The server pays the watering too: its balances agree with the game's.
        assertEquals(5060, Play.save().getLong("cash"));

        // The next visit finds her habitat watered and the watering used.
        Play.visit(game);
        assertTrue(habitat().isWatered());
        assertEquals(4, gc.foreignProfileInfo.water);
        game.findViewById(R.id.visitor_home_button).performClick();
        GameHost.frames(20);

        // A player of the karma board whose board the server can't give: the game says so and stays home.
        game.findViewById(R.id.social_button).performClick();
        social = Play.open(SocialActivity.class);
        social.findViewById(R.id.karma_board_button).performClick();
        GameHost.run(500);
        List<KarmaRowView> players = Play.find(social, KarmaRowView.class);
        players.get(1).findViewById(R.id.go_to_farm_button).performClick();
        GameActivity home = Play.open(GameActivity.class);
        GameHost.waitFor(() -> Play.message(home) != null);
        assertEquals(game.getString(R.string.S_XIB_ERROR_BOARD_NOT_LOAD), Play.message(home));
        assertTrue(gc.isCurrentBoardHome());
    }
}
