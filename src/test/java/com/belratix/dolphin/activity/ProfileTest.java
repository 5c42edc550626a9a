/*
 * Drives the profile screen of a started game: it reads the name, level, experience and neighbour
 * labels, picks a new avatar, renames the player, opens the news tab and leaves for the main menu.
 * The avatar check covers both the stored user info and the first queued change event. Both checks
 * compare the same JSON string. Every label is read through the one decor view taken at the start,
 * so later checks see the labels refresh in place after each dialog.
 */
package com.belratix.dolphin.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.creature.view.ChangeZooKeeperDialogView;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.view.ChangeUserNameDialogView;
import com.belratix.dolphin.view.NewsFeedRowView;
import com.belratix.dolphin.view.ReceivedGiftRowView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The player's profile from the HUD's level button: its details, a new avatar and name, the
 * news tab; back to the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Test
    public void profileAvatarNameAndNews() throws Exception {
        GameActivity game = GameHost.start();
        game.findViewById(R.id.experience_button).performClick();
        ProfileActivity profile = Play.open(ProfileActivity.class);
        // The decor view holds the whole page, so one view serves every label lookup here and
        // after the rename.
        View page = profile.getWindow().getDecorView();
        assertEquals("Player", Play.text(page, R.id.farmer_name_label));
        assertEquals("5", Play.text(page, R.id.level_label));
        assertEquals("110 XP", Play.text(page, R.id.experience_label));
        // Nia is the one neighbour.
        assertEquals("1", Play.text(page, R.id.neighbor_label));

        profile.findViewById(R.id.avatar_button).performClick();
        // The fifth button should store the avatar as the JSON string below, with index 5. Its
        // change event must be the first in the queue, so no earlier step may queue one.
        Play.find(profile, ChangeZooKeeperDialogView.class).get(0).findViewById(R.id.fifth_animal_button).performClick();
        String avatar = "{\"gender\":\"female\",\"index\":5}";
        assertEquals(avatar, GameContext.instance().userInfo.avatar);
        assertEquals(avatar, ((ChangeEvent.SetAvatar) GameContext.instance().changeEvents.get(0)).avatar);
        // Choosing an avatar closes the picker at once, with no confirm step.
        assertFalse(ViewUtil.showingOverlay(ChangeZooKeeperDialogView.class));

        profile.findViewById(R.id.change_name_button).performClick();
        ChangeUserNameDialogView names = Play.find(profile, ChangeUserNameDialogView.class).get(0);
        ((EditText) names.findViewById(R.id.name_editor)).setText(" Ayla ");
        // The editor text was set with a space on each side, and the stored name and both labels
        // must come back trimmed.
        names.findViewById(R.id.okay_button).performClick();
        // Waiting for the dialog to close lets the rename finish before the name and labels are
        // read.
        GameHost.waitFor(() -> !ViewUtil.showingOverlay(ChangeUserNameDialogView.class));
        assertEquals("Ayla", GameContext.instance().userInfo.name);
        assertEquals("Ayla", Play.text(page, R.id.farmer_name_label));
        assertEquals("Ayla", Play.text(page, R.id.profile_title));

        // The news tab: the gifts waiting and what the neighbours did.
        profile.findViewById(R.id.my_neighbors_button).performClick();
        // The tab's rows appear after the click, so the run gives them time to load before they
        // are counted.
        GameHost.run(500);
        // The served world is expected to give two gift rows and one news row, and the news row's
        // message names the neighbour and the watered habitat.
        assertEquals(2, Play.find(profile, ReceivedGiftRowView.class).size());
        List<NewsFeedRowView> news = Play.find(profile, NewsFeedRowView.class);
        assertEquals(1, news.size());
        assertEquals("Nia watered your Fire Habitat.", Play.text(news.get(0), R.id.message_label));

        profile.findViewById(R.id.back_button).performClick();
        // Back from the profile is expected to land on the main menu, not on the board the test
        // started from.
        Play.open(MainMenuActivity.class);
    }
}
