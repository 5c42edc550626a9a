package com.belratix.dolphin.activity;

import com.belratix.app.R;

/**
 * The invite section of the social page on a page of its own, without the tabs.
 */
public class InviteActivity extends SocialActivity {
    @Override
    protected int getLayout() {
        return R.layout.invite_activity;
    }

    @Override
    public void jumpToSection(String section) {
        super.jumpToSection(INVITE);
    }
}
