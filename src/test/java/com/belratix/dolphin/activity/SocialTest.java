/*
 * Serves a login in which item 1202 has a minimum group size of 4, then drives the social page.
 * There it accepts and declines two neighbour invitations, removes a neighbour in edit mode,
 * invites a friend and changes the account name through a dialog. The names helper flattens the
 * invitation rows and neighbour rows into one string, invitations first and each marked "invite ",
 * so one assertion checks both lists and their order. Finally the test closes the page and tries
 * to grow item 1202 on the board. It then follows the resulting message dialog to the invite page.
 */
package com.belratix.dolphin.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.FriendRequestRowView;
import com.belratix.app.view.NeighborRequestRowView;
import com.belratix.app.view.NeighborRowView;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.creature.activity.ProductionActivity;
import com.belratix.dolphin.view.ChangeAccountNameDialogView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;
import com.misavik.dragon28.ServedWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;


/**
 * Neighbours on the social page the HUD's social button opens: invitations accepted and
 * declined, a neighbour removed, a player invited, the player's account name changed; the invite
 * page from the dialog of a crop that needs more neighbours.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * The wait for the processing indicator to go means the row lists have been updated by the
     * time the next check reads them.
     */
    private static void press(View view, int button) throws Exception {
        view.findViewById(button).performClick();
        GameHost.waitFor(() -> !ViewUtil.isProcessingShowing());
    }

    /**
     * Each name ends with ", ", so one invitation and one neighbour read as "invite A, B, ".
     */
    private static String names(SocialActivity social) {
        StringBuilder names = new StringBuilder();
        for (NeighborRequestRowView invite : Play.find(social, NeighborRequestRowView.class)) {
            names.append("invite ").append(Play.text(invite, R.id.name_label)).append(", ");
        }
        for (NeighborRowView neighbor : Play.find(social, NeighborRowView.class)) {
            names.append(Play.text(neighbor, R.id.name_label)).append(", ");
        }
        return names.toString();
    }

    @Test
    public void neighbours() throws Exception {
        // Fire Peppers ask for three neighbours.
        ServedWorld.serve(login -> ((Map<String, Map<String, Object>>) login.get("items")).get("1202").put("minGroupSize", 4));
        GameActivity game = GameHost.start();
        game.findViewById(R.id.social_button).performClick();
        SocialActivity social = Play.open(SocialActivity.class);
        // The page starts with two invitations and then one neighbour.
        assertEquals("invite Tarin, invite Bryn, Nia, ", names(social));
        press(Play.find(social, NeighborRequestRowView.class).get(0), R.id.accept_button);
        // Accepting the first invitation removes it and adds its name at the end of the neighbour
        // list.
        assertEquals("invite Bryn, Nia, Tarin, ", names(social));
        press(Play.find(social, NeighborRequestRowView.class).get(0), R.id.decline_button);
        // Declining drops the invitation without adding a neighbour.
        assertEquals("Nia, Tarin, ", names(social));
        // The edit button turns the rows' visit buttons into delete buttons.
        social.findViewById(R.id.edit_button).performClick();
        press(Play.find(social, NeighborRowView.class).get(0), R.id.delete_button);
        // Deleting the first neighbour leaves one, both on the page and in GameContext's group
        // members.
        assertEquals("Tarin, ", names(social));
        assertEquals(1, GameContext.instance().groupMembers.size());

        social.findViewById(R.id.invite_friends_button).performClick();
        // The friend list appears after the click, and the run gives it time before the first row
        // is read.
        GameHost.run(500);
        FriendRequestRowView oren = Play.find(social, FriendRequestRowView.class).get(0);
        press(oren, R.id.invite_button);
        oren = Play.find(social, FriendRequestRowView.class).get(0);
        // Once invited, the friend shows as pending with the invite button hidden, so the invite
        // can't be sent twice.
        assertEquals(View.VISIBLE, oren.findViewById(R.id.pending_label).getVisibility());
        assertEquals(View.INVISIBLE, oren.findViewById(R.id.invite_button).getVisibility());

        View header = social.findViewById(R.id.account_view);
        assertEquals("player1", Play.text(header, R.id.storm8IDLabel));
        social.findViewById(R.id.choose_account_name_button2).performClick();
        ChangeAccountNameDialogView dialog = Play.find(social, ChangeAccountNameDialogView.class).get(0);
        ((EditText) dialog.findViewById(R.id.name_editor)).setText(" dragonrider ");
        // The name was entered with spaces around it and must be stored trimmed.
        press(dialog, R.id.okay_button);
        // The extra run lets the dialog close after processing ends.
        GameHost.run(300);
        assertFalse(ViewUtil.showingOverlay(ChangeAccountNameDialogView.class));
        assertEquals("dragonrider", GameContext.instance().userInfo.accountName);
        // The header label shows the new name without the page being reopened.
        assertEquals("dragonrider", Play.text(header, R.id.storm8IDLabel));

        // Fire Peppers on the farm need more neighbours: the dialog's Invite opens the invite page.
        social.findViewById(R.id.close_button).performClick();
        Play.open(GameActivity.class);
        // Tapping the screen point 960,600 selects a cell whose menu then opens production.
        Play.tap(Play.cell(960, 600));
        Play.menu("growFood");
        // Item 1202 has a minimum group size of 4 while one group member is left, so choosing it
        // raises a message dialog.
        Play.tile(Play.open(ProductionActivity.class), 1202).performClick();
        // The dialog's main button leads to inviting.
        Play.press(Play.overlay(MessageDialogView.class), R.id.main_button);
        InviteActivity invite = Play.open(InviteActivity.class);
        // The invite page lists friend rows to invite.
        assertFalse(Play.find(invite, FriendRequestRowView.class).isEmpty());
    }
}
