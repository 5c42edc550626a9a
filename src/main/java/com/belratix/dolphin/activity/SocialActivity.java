package com.belratix.dolphin.activity;

import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.R;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.FriendListView;
import com.belratix.dolphin.view.KarmaBoardView;
import com.belratix.dolphin.view.NeighborListView;

/**
 * The social page, in three tabs: the neighbors and their requests, inviting friends, and the
 * community's karma board. Each tab shows what the game context holds and asks the server for the
 * latest list; the requests of the rows (invite, accept, reject, remove, visit) are answered here.
 */
public class SocialActivity extends S8Activity {
    public static final String NEIGHBORS = "neighbors";
    public static final String INVITE = "inviteFriend";
    public static final String KARMA_BOARD = "karmaBoard";

    protected ViewGroup xibContainer;
    protected View myNeighborsButton;
    protected View inviteFriendsButton;
    protected View karmaBoardButton;
    protected Refreshable currentXibView;
    public String currentSection;

    // Redraws the tab shown when a list arrives.
    private final StormApiRequestDelegate refreshDelegate = new StormApiRequestDelegate() {
        public void apiCalledWithResult(StormHashMap result) {
            refresh();
        }
    };

    protected int getLayout() {
        return R.layout.social_activity;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(getLayout());

        xibContainer = (ViewGroup) findViewById(R.id.xib_container);
        myNeighborsButton = findViewById(R.id.my_neighbors_button);
        inviteFriendsButton = findViewById(R.id.invite_friends_button);
        karmaBoardButton = findViewById(R.id.karma_board_button);
        // The tabs are optional in the layout: a page that shows one section has none.
        if (myNeighborsButton != null) {
            myNeighborsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    jumpToSection(NEIGHBORS);
                }
            });
            inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    jumpToSection(INVITE);
                }
            });
            karmaBoardButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    jumpToSection(KARMA_BOARD);
                }
            });
        }
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissed(v);
            }
        });

        jumpToSection(currentSection);
    }

    /**
     * Shows the tab of the section; an unknown or unset section shows the neighbors.
     */
    @Override
    public void jumpToSection(String section) {
        if (INVITE.equals(section)) {
            showSection(INVITE, new FriendListView(this), inviteFriendsButton);
            StormApi.instance().getSuggestedNeighbors(refreshDelegate);
        } else if (KARMA_BOARD.equals(section)) {
            showSection(KARMA_BOARD, new KarmaBoardView(this), karmaBoardButton);
            StormApi.instance().getKarmaList(refreshDelegate);
        } else {
            showSection(NEIGHBORS, new NeighborListView(this), myNeighborsButton);
            StormApi.instance().getNeighbors(refreshDelegate);
        }
    }

    private void showSection(String section, Refreshable view, View tabButton) {
        currentSection = section;
        xibContainer.removeAllViews();
        xibContainer.addView((View) view);
        currentXibView = view;
        if (myNeighborsButton != null) {
            myNeighborsButton.setBackgroundResource(R.drawable.dialog_tab_profile);
            inviteFriendsButton.setBackgroundResource(R.drawable.dialog_tab_profile);
            karmaBoardButton.setBackgroundResource(R.drawable.dialog_tab_profile);
            tabButton.setBackgroundResource(R.drawable.dialog_tab_profile_selected);
        }
        refresh();
    }

    @Override
    public void refresh() {
        currentXibView.refresh();
    }

    public void dismissed(View sender) {
        AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtil.handleBackPressed()) {
            dismissed(null);
        }
    }

    // =========== requests of the rows ===========

    /**
     * Asks the player with that account name (player id) to become a neighbor.
     */
    public static void invite(SocialActivity activity, String accountName) {
        activity.invite(accountName);
    }

    public void invite(String accountName) {
        ViewUtil.setProcessing(true);
        StormApi.instance().inviteNeighbor(accountName, replyDelegate(this));
    }

    /**
     * Also answered from the message center, where activity is null.
     */
    public static void acceptInvite(SocialActivity activity, String profileId) {
        ViewUtil.setProcessing(true);
        StormApi.instance().acceptNeighborInvite(profileId, replyDelegate(activity));
    }

    public void acceptInvite(String profileId) {
        acceptInvite(this, profileId);
    }

    public static void rejectInvite(SocialActivity activity, String profileId) {
        ViewUtil.setProcessing(true);
        StormApi.instance().rejectNeighborInvite(profileId, replyDelegate(activity));
    }

    public void rejectInvite(String profileId) {
        rejectInvite(this, profileId);
    }

    public void removeGroupMember(String profileId) {
        ViewUtil.setProcessing(true);
        StormApi.instance().removeNeighbor(profileId, replyDelegate(this));
    }

    /**
     * Leaves the social page for the neighbor's board.
     */
    public void visit(String profileId) {
        dismissed(null);
        CallCenter.getGameActivity().gotoFriendsBoard(profileId);
    }

    /**
     * The server's reply is shown over the page that asked, or over the current page, which then
     * redraws the lists the reply brought.
     */
    private static StormApiRequestDelegate replyDelegate(final SocialActivity activity) {
        return new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                ViewUtil.setProcessing(false);
                S8ActivityBase page = activity != null ? activity : AppBase.instance().currentActivity();
                DialogManager.instance().showDialog(page, result);
                page.refresh();
            }
        };
    }
}
