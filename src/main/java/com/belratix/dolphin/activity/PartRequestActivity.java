package com.belratix.dolphin.activity;

import com.belratix.app.R;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.dolphin.StormApi;

import java.util.ArrayList;

/**
 * Asks the neighbors picked for the part itemId (a constructable's part, an expansion permit);
 * the page of GiftRecipientActivity worded for a request.
 */
public class PartRequestActivity extends GiftRecipientActivity {
    @Override
    protected int getLayout() {
        return R.layout.part_request_activity;
    }

    @Override
    protected boolean isRequest() {
        return true;
    }

    @Override
    protected void sendToRecipients(ArrayList<String> profileIds, StormApiRequestDelegate delegate) {
        StormApi.instance().requestPart(itemId, profileIds, delegate);
    }
}
