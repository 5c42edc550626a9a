package com.belratix.dolphin.activity;

import static org.junit.Assert.*;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.activity.StorageActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.view.PartRequestRowView;
import com.belratix.dolphin.view.ReceivedGiftRowView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The message center from the HUD's gift button: a gift accepted into storage and used,
 * one ignored; a neighbour's part requests answered and declined; the HUD's badge then.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    private static void press(View row, int button) throws Exception {
        row.findViewById(button).performClick();
        GameHost.waitFor(() -> !ViewUtil.isProcessingShowing());
    }

    @Test
    public void giftsAndPartRequests() throws Exception {
        GameActivity game = GameHost.start();
        game.findViewById(R.id.my_gifts_button).performClick();
        MessageCenterActivity messages = Play.open(MessageCenterActivity.class);
        List<ReceivedGiftRowView> gifts = Play.find(messages, ReceivedGiftRowView.class);
        List<PartRequestRowView> requests = Play.find(messages, PartRequestRowView.class);
        assertEquals(2, gifts.size());
        assertEquals(2, requests.size());

        // Nia's Flower Bed goes into storage; the row then offers to use it or gift back.
        press(gifts.get(0), R.id.accept_gift_button);
        assertEquals(1, GameContext.instance().storedItems().get("5001").count);
        assertEquals("g1", ((ChangeEvent.AcceptGift) GameContext.instance().changeEvents.get(0)).giftId);
        ReceivedGiftRowView accepted = Play.find(messages, ReceivedGiftRowView.class).get(0);
        assertEquals(View.VISIBLE, accepted.findViewById(R.id.use_gift_button).getVisibility());
        assertEquals(View.INVISIBLE, accepted.findViewById(R.id.accept_gift_button).getVisibility());
        press(gifts.get(1), R.id.ignore_gift_button);
        press(requests.get(0), R.id.accept_button);
        // The part is sent: the request's buttons go, so it is not answered twice.
        assertEquals(View.INVISIBLE, requests.get(0).findViewById(R.id.accept_button).getVisibility());
        press(requests.get(1), R.id.decline_button);

        accepted.findViewById(R.id.use_gift_button).performClick();
        Play.open(StorageActivity.class).onBackPressed();
        // Back from storage, the server's news: the accepted gift stays accepted, the ignored one
        // and the answered requests are gone.
        messages = Play.open(MessageCenterActivity.class);
        gifts = Play.find(messages, ReceivedGiftRowView.class);
        assertEquals(1, gifts.size());
        assertEquals("g1", gifts.get(0).giftId);
        assertTrue(gifts.get(0).hasAcceptedGift);
        assertEquals(0, Play.find(messages, PartRequestRowView.class).size());
        assertEquals(1, GameContext.instance().storedItems().get("5001").count);

        // Back on the board, the HUD's badge counts what is left unread: the two neighbour
        // invitations, not the accepted gift.
        messages.findViewById(R.id.close_button).performClick();
        Play.open(GameActivity.class);
        assertEquals("2", Play.text(game, R.id.my_gifts_label));
    }
}
