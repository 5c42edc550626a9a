/*
 * Lets the player tick neighbors and send them one gift item. onCreate takes the neighbor list
 * from the game context, may preset ticks, and gives the list view a one-section adapter that
 * draws a row per neighbor, reading each tick from selectedProfileIds. Rows change that set
 * through selectRecipient and deselectRecipient. send passes the ticked ids to sendToRecipients
 * and hands the server's answer to receiveSendResponse, which closes the page on success.
 * getLayout, isRequest and sendToRecipients are the hooks a subclass can override, and the header
 * already asks isRequest.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.TableViewAdapter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.RecipientsHeaderView;
import com.belratix.dolphin.view.RecipientsRowView;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Picks the neighbors to send the gift item itemId to. The rows report each tick
 * (selectRecipient, deselectRecipient); send gives the item to every neighbor ticked.
 */
public class GiftRecipientActivity extends S8Activity {
    public int itemId;
    /**
     * The neighbor the gift is meant for, ticked at the start when the game presets the
     * recipient (giftRecipientPreSelect).
     */
    public int accountId;
    public String onClosePageName = "GameActivity";
    public int onCloseEnterAnimation;
    public int onCloseExitAnimation;
    public String onBackPageName = "GameActivity";

    protected ArrayList<StormHashMap> recipients;
    /**
     * Holds each profile id once even if a row reports the same tick twice, and keeps tick order,
     * which is the order the ids are joined for the server.
     */
    protected LinkedHashSet<String> selectedProfileIds = new LinkedHashSet<String>();

    private TableViewAdapter adapter = new TableViewAdapter() {
        protected int getSections() {
            return 1;
        }

        protected int getRows(int section) {
            // recipients is set in onCreate before the adapter is attached, so this never sees
            // null.
            return recipients.size();
        }

        protected View getHeader(int section, View convertView, ViewGroup parent) {
            RecipientsHeaderView header = convertView != null ? (RecipientsHeaderView) convertView : new RecipientsHeaderView(GiftRecipientActivity.this);
            header.setWithItemId(itemId, isRequest());
            return header;
        }

        protected View getView(int section, int row, View convertView, ViewGroup parent) {
            // Rows are recycled, so the tick is set again from selectedProfileIds each time; a
            // reused row keeps no tick from the neighbor it showed before.
            RecipientsRowView rowView = convertView != null ? (RecipientsRowView) convertView : new RecipientsRowView(GiftRecipientActivity.this);
            StormHashMap recipient = recipients.get(row);
            String profileId = recipient.getString("profileId");
            rowView.setUp(profileId, recipient.getInt("level"), recipient.getName("name"), recipient.getString("avatar"),
                    selectedProfileIds.contains(profileId));
            return rowView;
        }
    };

    protected int getLayout() {
        return R.layout.gift_recipient_activity;
    }

    /**
     * Whether the page asks the neighbors for the item instead of sending it to them.
     */
    protected boolean isRequest() {
        return false;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(getLayout());

        GameContext gc = GameContext.instance();
        // Without neighbors the list is empty, so the table shows no rows and send can only report
        // that none is ticked.
        recipients = gc.groupMembers != null ? gc.groupMembers : new ArrayList<StormHashMap>();
        // Ticks held from before are dropped, so only the preset below starts ticked.
        selectedProfileIds.clear();
        // Every neighbor whose accountId equals the field is ticked, so two entries with the same
        // accountId both start ticked.
        if (gc.appConstants.giftRecipientPreSelect) {
            for (StormHashMap recipient : recipients) {
                if (recipient.getInt("accountId") == accountId) {
                    selectedProfileIds.add(recipient.getString("profileId"));
                }
            }
        }

        ((ListView) findViewById(R.id.table_view)).setAdapter(adapter);
        findViewById(ResourceHelper.getId("send_button")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissed();
            }
        });
    }

    public void selectRecipient(String profileId) {
        selectedProfileIds.add(profileId);
    }

    public void deselectRecipient(String profileId) {
        selectedProfileIds.remove(profileId);
    }

    public void send() {
        // With nothing ticked no call is made and only the failure message shows.
        if (selectedProfileIds.isEmpty()) {
            MessageDialogView.getViewWithFailureMessage(this, getString(R.string.S_GIFT_SELECTED_NO_FRIENDS)).show();
        } else {
            // The processing state stays on until receiveSendResponse turns it off.
            ViewUtil.setProcessing(true);
            // A copy of the set is passed, so ticks changed while the call is pending do not alter
            // the ids being sent.
            sendToRecipients(new ArrayList<String>(selectedProfileIds), new StormApiRequestDelegate() {
                public void apiCalledWithResult(StormHashMap result) {
                    receiveSendResponse(result);
                }
            });
        }
    }

    protected void sendToRecipients(ArrayList<String> profileIds, StormApiRequestDelegate delegate) {
        StormApi.instance().sendGift(itemId, profileIds, delegate);
    }

    /**
     * The page closes once the server has taken the gift; on failure it stays for another try.
     */
    protected void receiveSendResponse(StormHashMap result) {
        ViewUtil.setProcessing(false);
        // The dialog for the answer shows whether or not the gift went through.
        DialogManager.instance().showDialog(this, result);
        if (result.getBoolean("success")) {
            dismissed();
        }
    }

    public void goBack() {
        // Going back uses no animations, unlike closing, which uses the configured ones.
        AppBase.jumpToPage(onBackPageName, 0, 0, AppBase.menuSlideInSound);
    }

    public void dismissed() {
        AppBase.jumpToPage(onClosePageName, onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
    }

    @Override
    public void onBackPressed() {
        // ViewUtil gets the back press first; only when it reports it unhandled does the page go
        // back.
        if (!ViewUtil.handleBackPressed()) {
            goBack();
        }
    }
}
