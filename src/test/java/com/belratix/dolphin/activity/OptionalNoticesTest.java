/*
 * Serves a login that carries three optional notices of different classes, starts the game and
 * waits for the notice button. It then presses the button three times, checking which dialog
 * overlay each press opens and its text, and closes each one with back. The size of GameContext's
 * notice list is read once before the first press. It should drop by one after the first notice
 * and by three at the end, when the button has hidden itself.
 */
package com.belratix.dolphin.activity;

import static org.junit.Assert.*;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.AnnouncementDialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.view.LimitedTimeItemDialogView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;
import com.misavik.dragon28.ServedWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notice button opens the login's optional notices (a message, an announcement, a limited-time item) one by one, and goes once they are read. */
@RunWith(RobolectricTestRunner.class)
public class OptionalNoticesTest {
    @Test
    public void noticeButtonOpensEachNoticeInTurn() throws Exception {
        // The served optionalNotices array sets the order in which the button shows the notices,
        // and each entry's __class matches the dialog expected for its press below.
        ServedWorld.serve(login -> login.put("optionalNotices", ServedWorld.json(
                "[{\"__class\": \"OptionalNotice\", \"text\": \"Your dragons miss you!\"},"
                + " {\"__class\": \"AnnouncementNotice\", \"text\": \"New habitats in the market.\"},"
                + " {\"__class\": \"LimitedTimeItemNotice\", \"itemId\": 5002, \"details\": \"Only this week!\", \"expiredTime\": 2000000000}]")));
        final GameActivity activity = GameHost.start();
        final View button = activity.findViewById(R.id.notice_button);
        // Waiting until the button is visible lets the game finish loading the notices before the
        // first press.
        GameHost.waitFor(() -> button.getVisibility() == View.VISIBLE);

        // Counts are checked against this baseline rather than a fixed number: one notice is used
        // per press, so a list of 3 goes to 2 after the first press and to 0 after the third.
        int notices = GameContext.instance().optionalNotices.size();
        button.performClick();
        assertTrue(ViewUtil.showingOverlay(MessageDialogView.class));
        assertTrue(Play.texts(Play.overlay(MessageDialogView.class)).contains("Your dragons miss you!"));
        assertEquals(notices - 1, GameContext.instance().optionalNotices.size());
        // Back closes the overlay so the next press can open the following notice.
        activity.onBackPressed();

        button.performClick();
        assertTrue(ViewUtil.showingOverlay(AnnouncementDialogView.class));
        assertTrue(Play.texts(Play.overlay(AnnouncementDialogView.class)).contains("New habitats in the market."));
        activity.onBackPressed();

        // The limited-time item: the Dragon Statue for 5 gems.
        button.performClick();
        String offer = Play.texts(Play.overlay(LimitedTimeItemDialogView.class));
        // The check covers the name, the price and the details, which sit on separate lines of the
        // joined text, and it passes the whole text as the message so a failure shows what the
        // dialog held.
        assertTrue(offer, offer.contains("Dragon Statue\n") && offer.contains("5\nOnly this week!"));
        activity.onBackPressed();
        // Half a second of run time lets the button hide before its visibility and the list size
        // are checked.
        GameHost.run(500);
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertEquals(notices - 3, GameContext.instance().optionalNotices.size());
    }
}
