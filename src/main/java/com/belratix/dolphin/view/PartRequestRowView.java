/*
 * Shows one friend's request for a part, with Accept and Ignore buttons and links to the sender's
 * board. setWithRequestItem fills the row from a server map. Accept and Ignore each send a
 * StormApi request with this row as the delegate, and apiCalledWithResult handles the reply. The
 * row's main state is hasAcceptedRequest: it hides both buttons and turns any further press into
 * an error dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.belratix.app.R;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/**
 * It is the delegate so that StormApi can report the result of sendPart or ignorePartRequest back
 * to this row.
 */
public class PartRequestRowView extends FrameLayout implements StormApiRequestDelegate {
    protected S8AutoResizeButton acceptRequestButton;
    protected S8AutoResizeButton arrowButton;
    protected S8AutoResizeTextView dateLabel;
    /**
     * Starts from the map's "wasProcessed" flag and becomes true after any successful reply,
     * including a reply to Ignore.
     */
    public boolean hasAcceptedRequest;
    protected S8AutoResizeButton ignoreRequestButton;
    protected S8ImageView itemImageView;
    protected S8AutoResizeButton nameButton;
    public int partId;
    protected S8AutoResizeTextView requestedItemLabel;
    public int senderAccountId;
    public String senderName;
    public String senderProfileId;
    public int serverCreatedTime;
    /**
     * Sent to the server to name the request that is being accepted or ignored.
     */
    public String storyId;

    class GotoFriendsFarmListener implements OnClickListener {
        GotoFriendsFarmListener() {
        }

        public void onClick(View view) {
            PartRequestRowView.this.gotoFriendsFarm(view);
        }
    }

    class AcceptRequestListener implements OnClickListener {
        AcceptRequestListener() {
        }

        public void onClick(View view) {
            PartRequestRowView.this.acceptRequestButtonPressed(view);
        }
    }

    class IgnoreRequestListener implements OnClickListener {
        IgnoreRequestListener() {
        }

        public void onClick(View view) {
            PartRequestRowView.this.ignoreRequestButtonPressed(view);
        }
    }

    public PartRequestRowView(Context context) {
        super(context);
        init();
    }

    protected void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.part_request_row_view, this, true);
        this.acceptRequestButton = (S8AutoResizeButton) findViewById(R.id.accept_button);
        this.ignoreRequestButton = (S8AutoResizeButton) findViewById(R.id.decline_button);
        this.itemImageView = (S8ImageView) findViewById(R.id.item_image_view);
        this.nameButton = (S8AutoResizeButton) findViewById(R.id.name_button);
        this.arrowButton = (S8AutoResizeButton) findViewById(R.id.arrow_button);
        this.requestedItemLabel = (S8AutoResizeTextView) findViewById(R.id.requested_item_label);
        this.dateLabel = (S8AutoResizeTextView) findViewById(R.id.date_label);
        // The name and the arrow share one listener, so both open the sender's board.
        OnClickListener gotoFriendsFarmListener = new GotoFriendsFarmListener();
        this.nameButton.setOnClickListener(gotoFriendsFarmListener);
        this.arrowButton.setOnClickListener(gotoFriendsFarmListener);
        this.acceptRequestButton.setOnClickListener(new AcceptRequestListener());
        this.ignoreRequestButton.setOnClickListener(new IgnoreRequestListener());
    }

    private void acceptRequestButtonPressed(View button) {
        // A request that was already handled shows an error instead of calling the server.
        // Otherwise the processing state turns on here and turns off in apiCalledWithResult.
        if (this.hasAcceptedRequest) {
            MessageDialogView.getView(getContext(), R.drawable.header_failure, getContext().getResources().getString(R.string.error_already_accepted_request), null, 0, null).show();
        } else {
            ViewUtil.setProcessing(true);
            StormApi.instance().sendPart(this.storyId, this);
        }
        // This runs right away, before any reply, so the buttons change only if the state was
        // already set; a later success updates them through refresh.
        updateButtonsState();
    }

    private void ignoreRequestButtonPressed(View button) {
        if (this.hasAcceptedRequest) {
            MessageDialogView.getView(getContext(), R.drawable.header_failure, getContext().getResources().getString(R.string.error_already_accepted_request), null, 0, null).show();
        } else {
            ViewUtil.setProcessing(true);
            // Uses the same delegate callback as accept, so a successful ignore also sets
            // hasAcceptedRequest and hides both buttons.
            StormApi.instance().ignorePartRequest(this.storyId, this);
        }
        updateButtonsState();
    }

    private void gotoFriendsFarm(View button) {
        // Nothing happens unless the row is hosted in MessageCenterActivity, which is told to
        // close before the game moves to the sender's board.
        if (getContext() instanceof MessageCenterActivity) {
            ((MessageCenterActivity) getContext()).dismissed(button);
            CallCenter.getGameActivity().gotoFriendsBoard(this.senderProfileId);
        }
    }

    public void setWithRequestItem(StormHashMap dictionary) {
        this.senderName = dictionary.getString("fromName");
        this.partId = dictionary.getInt("partId");
        Item item = Item.loadById(this.partId);
        // For an unknown part id the label reads "something!" and no thumbnail URL is set.
        if (item == null) {
            this.requestedItemLabel.setText("something!");
        } else {
            this.requestedItemLabel.setText(item.name + "!");
        }
        this.senderAccountId = dictionary.getInt("fromAccountId");
        this.nameButton.setText(this.senderName);
        this.hasAcceptedRequest = dictionary.getBoolean("wasProcessed");
        this.senderProfileId = dictionary.getString("fromProfileId");
        this.storyId = dictionary.getString("storyId");
        if (item != null) {
            this.itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        }
        this.serverCreatedTime = dictionary.getInt("createdTime");
        // The label stays "today" when createdTime is zero or less or is not in the past. For
        // example, with now at 1000 and createdTime at 400, the 600-unit difference is formatted
        // instead.
        String timeString = "today";
        if (this.serverCreatedTime > 0) {
            int deltaTime = GameContext.instance().now() - this.serverCreatedTime;
            if (deltaTime > 0) {
                timeString = StringUtil.friendlyStringForTimeInterval(deltaTime);
            }
        }
        // The date label may be missing from the layout.
        if (this.dateLabel != null) {
            this.dateLabel.setText(timeString);
        }
        // Both buttons are made visible and then refresh hides them again if the request was
        // already processed, so a reused row never keeps stale visibility.
        this.acceptRequestButton.setVisibility(View.VISIBLE);
        this.ignoreRequestButton.setVisibility(View.VISIBLE);
        refresh();
    }

    public void refresh() {
        updateButtonsState();
    }

    public void updateButtonsState() {
        if (this.hasAcceptedRequest) {
            // INVISIBLE keeps the buttons' space in the layout, so the rest of the row does not
            // shift.
            this.acceptRequestButton.setVisibility(View.INVISIBLE);
            this.ignoreRequestButton.setVisibility(View.INVISIBLE);
            return;
        }
        this.acceptRequestButton.setVisibility(View.VISIBLE);
        this.ignoreRequestButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void apiCalledWithResult(StormHashMap result) {
        // The processing state clears and the result dialog shows whether or not the call
        // succeeded; only success changes the row's state and refreshes a hosting ProfileActivity.
        ViewUtil.setProcessing(false);
        DialogManager.instance().showDialog(getContext(), result);
        if (result.getBoolean("success")) {
            this.hasAcceptedRequest = true;
            refresh();
            if (getContext() instanceof ProfileActivity) {
                ((ProfileActivity) getContext()).refresh();
            }
        }
    }
}
