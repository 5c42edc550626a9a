package com.belratix.app.view;

import android.content.Context;

import com.belratix.creature.view.CreatureFriendRequestRowView;

/**
 * A row of the players to invite in this app; FriendRequestRowViewBase and
 * CreatureFriendRequestRowView hold its behaviour.
 */
public class FriendRequestRowView extends CreatureFriendRequestRowView {
    public FriendRequestRowView(Context context) {
        super(context);
    }
}
