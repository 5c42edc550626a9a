package com.belratix.app.view;

import android.content.Context;

import com.belratix.creature.view.CreatureProfileDetailsView;

/**
 * The profile tab of this app; ProfileDetailsViewBase and CreatureProfileDetailsView hold its
 * behaviour.
 */
public class ProfileDetailsView extends CreatureProfileDetailsView {
    public ProfileDetailsView(Context context, String profileId) {
        super(context, profileId);
    }
}
