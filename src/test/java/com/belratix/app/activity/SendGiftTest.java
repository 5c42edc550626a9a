package com.belratix.app.activity;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.activity.GiftRecipientActivity;
import com.belratix.dolphin.view.RecipientsRowView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A gift for the neighbour whose board the player visits, chosen and sent from the gift pages; home by the back key. */
@RunWith(RobolectricTestRunner.class)
public class SendGiftTest {
    @Test
    public void giftFromTheVisitedBoard() throws Exception {
        GameActivity game = GameHost.start();
        Play.visit(game);
        ViewUtil.hideAllOverlays();

        game.findViewById(R.id.neighbor_gifting_button).performClick();
        GiftActivity gifts = Play.open(GiftActivity.class);
        List<S8ImageButton> items = Play.find(gifts, S8ImageButton.class);
        assertEquals(2, items.size());
        assertEquals("Torch", Play.text((android.view.View) items.get(1).getParent(), R.id.name_label));
        items.get(1).performClick();
        GiftRecipientActivity recipients = Play.open(GiftRecipientActivity.class);
        assertEquals(5003, recipients.itemId);

        // Nobody ticked: the page asks for a friend and stays.
        recipients.findViewById(R.id.send_button).performClick();
        assertEquals(recipients.getString(R.string.S_GIFT_SELECTED_NO_FRIENDS), Play.message(recipients));
        ViewUtil.hideAllOverlays();
        List<RecipientsRowView> rows = Play.find(recipients, RecipientsRowView.class);
        assertEquals(1, rows.size());
        rows.get(0).findViewById(R.id.check_button).performClick();
        recipients.findViewById(R.id.send_button).performClick();
        GameHost.waitFor(() -> !ViewUtil.isProcessingShowing());
        game = Play.open(GameActivity.class);

        // Nia has her gift: another one has to wait.
        game.findViewById(R.id.neighbor_gifting_button).performClick();
        assertEquals(game.getString(R.string.S_GIFT_ALREADY_SENT, "Nia"), Play.message(game));
        assertNull(Play.started());

        // The back key closes the message, then takes the player home.
        game.onBackPressed();
        assertTrue(GameContext.instance().isCurrentBoardForeign());
        game.onBackPressed();
        GameHost.waitFor(() -> GameContext.instance().isCurrentBoardHome() && !ViewUtil.isProcessingShowing());
    }
}
