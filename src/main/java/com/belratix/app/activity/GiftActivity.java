/*
 * Builds the gift grid from the game's gift items. When one is tapped, it passes the chosen item,
 * the recipient and the close navigation to the recipient page through CallCenter, then jumps
 * there. The adapter only reads gifts, which onCreate fills and sorts before the adapter is
 * attached, so the grid shows the sorted list from its first layout. The close button and the back
 * key both end in a page jump chosen from the public fields, which a caller sets before the page
 * opens.
 */
package com.belratix.app.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.model.GiftItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts to choose from (GameContext.giftItems, in display order) for the neighbor
 * recipientAccountId. A tap on one goes on to GiftRecipientActivity, which sends it. An empty
 * page name returns to the game screen.
 */
public class GiftActivity extends S8Activity {
    public int recipientAccountId;
    public String onClosePageName = "GameActivity";
    public int onCloseEnterAnimation;
    public int onCloseExitAnimation;
    public String onBackPageName;
    public int onBackEnterAnimation;
    public int onBackExitAnimation;

    /**
     * Each entry is an Item loaded by id from a gift entry; getView casts each one back to Item,
     * so an entry of any other type would fail there.
     */
    protected List<Object> gifts = new ArrayList<Object>();

    private BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return gifts.size();
        }

        public Object getItem(int position) {
            return gifts.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView still shows the previous gift, so the name, image and click
            // listener below are set again on every call, never only on inflation.
            View view = convertView != null ? convertView
                    : S8LayoutInflater.getInflater(GiftActivity.this).inflate(R.layout.gift_item_view, parent, false);
            // Final so the click listener captures this position's item id and sends that gift
            // even after the view has been recycled.
            final Item item = (Item) gifts.get(position);
            ((TextView) view.findViewById(R.id.name_label)).setText(item.name);
            S8ImageButton itemButton = (S8ImageButton) view.findViewById(R.id.item_button);
            itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
            itemButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    giftSelected(item.id);
                }
            });
            return view;
        }
    };

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.gift_activity);

        // The gift items come with the game data; without them the page has nothing to offer.
        gifts.clear();
        if (GameContext.instance().giftItems != null) {
            // The order the entries come in is not relied on; the sort below fixes the display
            // order.
            for (GiftItem giftItem : GameContext.instance().giftItems.values()) {
                gifts.add(Item.loadById(giftItem.id));
            }
        }
        Item.sortByDisplayOrder(gifts);

        ((GridView) findViewById(R.id.grid_view)).setAdapter(adapter);
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissed();
            }
        });
    }

    /**
     * The recipient page closes where this page would, and its back comes here again.
     */
    public void giftSelected(int itemId) {
        AppBase.instance().playTapSound();
        CallCenter.set("GiftRecipientActivity", "itemId", itemId);
        CallCenter.set("GiftRecipientActivity", "accountId", recipientAccountId);
        // The close target is resolved here, so a null or empty onClosePageName reaches the
        // recipient page as GameActivity rather than empty; for example, an empty name becomes
        // GameActivity.
        CallCenter.set("GiftRecipientActivity", "onClosePageName", pageName(onClosePageName));
        CallCenter.set("GiftRecipientActivity", "onCloseEnterAnimation", onCloseEnterAnimation);
        CallCenter.set("GiftRecipientActivity", "onCloseExitAnimation", onCloseExitAnimation);
        // Back from the recipient page lands here again, but the back animations are not set for
        // it.
        CallCenter.set("GiftRecipientActivity", "onBackPageName", "GiftActivity");
        AppBase.jumpToPage("GiftRecipientActivity", R.anim.slide_out_from_right, R.anim.slide_left, AppBase.menuSlideInSound);
    }

    private static String pageName(String name) {
        return name == null || name.length() == 0 ? "GameActivity" : name;
    }

    public void dismissed() {
        AppBase.jumpToPage(pageName(onClosePageName), onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
    }

    /**
     * The back key returns to onBackPageName when a caller set it, and otherwise closes.
     */
    @Override
    public void onBackPressed() {
        // The page navigates only when ViewUtil did not consume the back key.
        if (!ViewUtil.handleBackPressed()) {
            // A null or an empty onBackPageName both count as unset and fall through to closing.
            if (onBackPageName != null && onBackPageName.length() != 0) {
                AppBase.jumpToPage(onBackPageName, onBackEnterAnimation, onBackExitAnimation, AppBase.menuSlideInSound);
            } else {
                dismissed();
            }
        }
    }
}
