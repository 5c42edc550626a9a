package com.belratix.dolphin.activity;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.view.BlockExpansionDialogView;
import com.belratix.dolphin.view.FertilizeBlockExpansionDialogView;
import com.belratix.dolphin.view.PermitExpansionConfirmDialogView;
import com.belratix.dolphin.view.RecipientsRowView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The permits an expansion needs, asked of the neighbours from the expansion's dialog, or an invitation to find some. */
@RunWith(RobolectricTestRunner.class)
public class PartRequestTest {
    @Test
    public void askNeighboursForPermits() throws Exception {
        GameActivity game = GameHost.start();
        // The first expansion takes coins, finished at once for gems; the next one takes two permits.
        Play.tapExpansionSign();
        Play.tapPlot(13, 6);
        Play.press(Play.overlay(BlockExpansionDialogView.class), R.id.buy_button);
        Play.press(Play.overlay(FertilizeBlockExpansionDialogView.class), R.id.buy_with_gems_button);
        Play.tapExpansionSign();
        Play.tapPlot(6, 13);
        PermitExpansionConfirmDialogView dialog = Play.overlay(PermitExpansionConfirmDialogView.class);
        assertEquals("0/2", Play.text(dialog, R.id.number_of_permit_label));
        dialog.findViewById(R.id.ask_friends_button).performClick();
        assertFalse(ViewUtil.showingOverlay(PermitExpansionConfirmDialogView.class));

        PartRequestActivity request = Play.open(PartRequestActivity.class);
        assertEquals(9701, request.itemId);
        assertEquals(request.getString(R.string.S_RECIPIENTS_HEADER_REQUEST1, "Expansion Permit"),
                Play.text(request, R.id.label_header_line_1));
        Play.find(request, RecipientsRowView.class).get(0).findViewById(R.id.check_button).performClick();
        request.findViewById(R.id.send_button).performClick();
        GameHost.waitFor(() -> !ViewUtil.isProcessingShowing());
        Play.open(GameActivity.class);

        // Still choosing a plot; with no neighbours to ask, the dialog leads to inviting some.
        GameContext.instance().groupMembers.clear();
        Play.tapPlot(6, 13);
        Play.overlay(PermitExpansionConfirmDialogView.class).findViewById(R.id.ask_friends_button).performClick();
        InviteActivity invite = Play.open(InviteActivity.class);
        assertEquals(SocialActivity.INVITE, invite.currentSection);
    }
}
