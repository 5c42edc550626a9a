/*
 * Opens the player's wall from the profile and checks that an empty comment is refused. It clears
 * the player's name, presses the keyboard's Done, closes the name dialog, and checks that nothing
 * was posted. It then restores the name, posts a comment and removes it. Finally it visits a
 * neighbour from the social page, posts on her wall, and checks the order of the rows and the
 * hidden remove button. Each post or removal reloads the wall from the server, which the helpers
 * wait out.
 */
package com.belratix.dolphin.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.VisitingActivity;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Comments posted on and removed from the player's wall, and posted on a neighbour's wall. */
@RunWith(RobolectricTestRunner.class)
public class WallTest {
    /**
     * Play.find also builds the adapter's off-screen rows, so every row counts; the placeholder
     * rows count too, since the checks see "No messages yet." and the loading text here.
     */
    private static List<String> wall(Activity page) {
        List<String> comments = new ArrayList<String>();
        for (WallRowView row : Play.find(page, WallRowView.class)) {
            comments.add(Play.text(row, R.id.message_label));
        }
        return comments;
    }

    private static void post(Activity page, String comment) throws Exception {
        ((EditText) page.findViewById(R.id.message_label)).setText(comment);
        page.findViewById(R.id.post_comment_button).performClick();
        GameHost.waitFor(() -> !ViewUtil.isProcessingShowing());
        // The wall reloads after posting; reading it before then would show the loading row.
        loaded(page);
    }

    /** Waits for the server's comments: the wall shows its loading row until they come. */
    private static void loaded(Activity page) throws Exception {
        // Compares against the loading text from the app's resources.
        GameHost.waitFor(() -> !wall(page).contains(page.getString(R.string.S_BASE_LOADING)));
    }

    @Test
    public void myWallAndANeighboursWall() throws Exception {
        GameActivity game = GameHost.start();
        game.findViewById(R.id.experience_button).performClick();
        ProfileActivity profile = Play.open(ProfileActivity.class);
        profile.findViewById(R.id.karma_board_button).performClick();
        loaded(profile);
        assertEquals("[No messages yet.]", wall(profile).toString());
        // An empty text brings the S_NEED_VALID_WALL_COMMENT message dialog.
        post(profile, "");
        assertEquals(profile.getString(R.string.S_NEED_VALID_WALL_COMMENT), Play.message(profile));
        // Removes that dialog so the next Play.message reads a new one.
        ViewUtil.hideAllOverlays();
        // Without a name, the keyboard's Done asks for one as the post button does; closing that
        // dialog posts nothing.
        GameContext.instance().userInfo.name = "";
        EditText field = profile.findViewById(R.id.message_label);
        field.setText("Hello!");
        // Acts as the keyboard's Done key on the comment field.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(ViewUtil.showingOverlay(ChangeUserNameDialogView.class));
        Play.overlay(ChangeUserNameDialogView.class).findViewById(R.id.close_button).performClick();
        // Closing the name dialog leaves only the message; the wall below stays empty.
        assertEquals(profile.getString(R.string.S_WALL_NEED_NAME), Play.message(profile));
        ViewUtil.hideAllOverlays();
        assertEquals("[No messages yet.]", wall(profile).toString());
        // A name again, so the next post goes through.
        GameContext.instance().userInfo.name = "Player";
        post(profile, "Hatched a fire dragon today!");
        assertEquals("[Hatched a fire dragon today!]", wall(profile).toString());
        // The player's own comment, the only row, shows the remove button.
        WallRowView mine = Play.find(profile, WallRowView.class).get(0);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.remove_comment_button).getVisibility());
        mine.findViewById(R.id.remove_comment_button).performClick();
        GameHost.waitFor(() -> !ViewUtil.isProcessingShowing());
        loaded(profile);
        assertEquals("[No messages yet.]", wall(profile).toString());
        // Back from the profile must land on the main menu, or Play.open fails; its close button
        // then returns to the game screen.
        profile.onBackPressed();
        Play.open(MainMenuActivity.class).findViewById(R.id.close_button).performClick();
        Play.open(GameActivity.class);

        // Nia's wall, from the comments button on her board.
        Play.visit(game);
        // Clears whatever overlay is up once her board shows, before the HUD's comments button is
        // pressed.
        ViewUtil.hideAllOverlays();
        game.findViewById(R.id.comments_button).performClick();
        VisitingActivity visiting = Play.open(VisitingActivity.class);
        assertEquals("Nia's Wall", Play.text(visiting, R.id.name_label));
        loaded(visiting);
        assertEquals("[Lovely dragons!]", wall(visiting).toString());
        post(visiting, "What a park!");
        // The new comment comes first, ahead of the one she already had.
        assertEquals("[What a park!, Lovely dragons!]", wall(visiting).toString());
        // Only the player's own wall lets comments be removed.
        assertEquals(View.GONE, Play.find(visiting, WallRowView.class).get(1).findViewById(R.id.remove_comment_button).getVisibility());
    }
}
