package com.belratix.dolphin.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.NeighborRowView;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.activity.VisitingActivity;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J51: comments posted on and removed from the player's wall, and posted on a neighbour's wall. */
@RunWith(RobolectricTestRunner.class)
public class WallTest {
    private static List<String> wall(Activity page) {
        List<String> comments = new ArrayList<String>();
        for (WallRowView row : Pages.find(page, WallRowView.class)) {
            comments.add(Pages.text(row, R.id.message_label));
        }
        return comments;
    }

    private static void post(Activity page, String comment) throws Exception {
        ((EditText) page.findViewById(R.id.message_label)).setText(comment);
        page.findViewById(R.id.post_comment_button).performClick();
        GameHost.waitFor(() -> !ViewUtil.isProcessingShowing());
        GameHost.run(300);
    }

    @Test
    public void myWallAndANeighboursWall() throws Exception {
        GameActivity game = GameHost.start();
        game.findViewById(R.id.experience_button).performClick();
        ProfileActivity profile = Pages.open(ProfileActivity.class);
        profile.findViewById(R.id.karma_board_button).performClick();
        GameHost.run(300);
        assertEquals("[No messages yet.]", wall(profile).toString());
        post(profile, "");
        assertEquals(profile.getString(R.string.S_NEED_VALID_WALL_COMMENT), Pages.message(profile));
        ViewUtil.hideAllOverlays();
        post(profile, "Hatched a fire dragon today!");
        assertEquals("[Hatched a fire dragon today!]", wall(profile).toString());
        WallRowView mine = Pages.find(profile, WallRowView.class).get(0);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.remove_comment_button).getVisibility());
        mine.findViewById(R.id.remove_comment_button).performClick();
        GameHost.waitFor(() -> !ViewUtil.isProcessingShowing());
        GameHost.run(300);
        assertEquals("[No messages yet.]", wall(profile).toString());
        profile.onBackPressed();
        Pages.open(MainMenuActivity.class).findViewById(R.id.close_button).performClick();
        Pages.open(GameActivity.class);

        // Nia's wall, from the comments button on her board.
        game.findViewById(R.id.social_button).performClick();
        SocialActivity social = Pages.open(SocialActivity.class);
        Pages.find(social, NeighborRowView.class).get(0).findViewById(R.id.visit_button).performClick();
        Pages.open(GameActivity.class);
        GameHost.waitFor(() -> GameContext.instance().isCurrentBoardForeign() && !ViewUtil.isProcessingShowing());
        ViewUtil.hideAllOverlays();
        game.findViewById(R.id.comments_button).performClick();
        VisitingActivity visiting = Pages.open(VisitingActivity.class);
        assertEquals("Nia's Wall", Pages.text(visiting.getWindow().getDecorView(), R.id.name_label));
        assertEquals("[Lovely dragons!]", wall(visiting).toString());
        post(visiting, "What a park!");
        assertEquals("[What a park!, Lovely dragons!]", wall(visiting).toString());
        // Only the player's own wall lets comments be removed.
        assertEquals(View.GONE, Pages.find(visiting, WallRowView.class).get(1).findViewById(R.id.remove_comment_button).getVisibility());
    }
}
