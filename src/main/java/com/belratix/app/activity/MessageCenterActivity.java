package com.belratix.app.activity;

import com.belratix.dolphin.activity.MessageCenterActivityBase;

/**
 * The message center of this app (news, received gifts, neighbor and part requests);
 * MessageCenterActivityBase holds its behaviour.
 */
public class MessageCenterActivity extends MessageCenterActivityBase {
}
