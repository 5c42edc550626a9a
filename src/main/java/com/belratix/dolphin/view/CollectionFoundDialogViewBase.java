/*
 * Shows a dialog announcing a found collection item. init inflates the layout, finds the ensemble
 * that holds the item, fills up to four item slots and plays a sound. show animates the content in
 * and attaches the view to the activity. When that animation ends, showAnimationDidStop stores the
 * item, refreshes the slots, pulses the found item and starts a delayed hide animation whose end
 * dismisses the dialog. originalFrame, taken at the end of init, is the base for the show and hide
 * frames, and rewardPosition builds on the show frame.
 */
package com.belratix.dolphin.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.model.Ensemble;

import java.util.ArrayList;
import java.util.Iterator;

public class CollectionFoundDialogViewBase extends DialogView {

    protected Context context;
    protected S8AutoResizeTextView descriptionLabel;
    protected CollectionItemView item1View;
    protected CollectionItemView item2View;
    protected CollectionItemView item3View;
    protected CollectionItemView item4View;
    protected CollectionItemView itemView;
    protected RelativeLayout.LayoutParams originalFrame;
    protected RelativeLayout contentView;
    protected int itemId;

    public int getLayout() {
        return ResourceHelper.getLayout("collection_found_dialog_view");
    }

    /**
     * The context is kept for loading animations and is cast to Activity in show, so it has to be
     * an Activity.
     */
    public CollectionFoundDialogViewBase(Context context_, int itemId_) {
        super(context_);
        context = context_;
        init(itemId_);
    }

    protected void init(int itemId_) {
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(getLayout(), this, true);
        descriptionLabel = (S8AutoResizeTextView) this.findViewById(R.id.name_label);
        item1View = (CollectionItemView) this.findViewById(ResourceHelper.getId("item_view_1"));
        item2View = (CollectionItemView) this.findViewById(ResourceHelper.getId("item_view_2"));
        item3View = (CollectionItemView) this.findViewById(ResourceHelper.getId("item_view_3"));
        item4View = (CollectionItemView) this.findViewById(ResourceHelper.getId("item_view_4"));
        contentView = (RelativeLayout) this.findViewById(R.id.content_view);
        itemId = itemId_;
        Item collectionItem = Item.loadById(itemId_);
        // For a non-collection item init returns here: no slots are filled, no sound plays and
        // originalFrame stays null.
        if (!collectionItem.isCollection()) {
            return;
        }
        GameContext gc = GameContext.instance();
        // Only the first ensemble that contains the item is used; the break ends the search.
        for (Iterator iterator = gc.ensembles.iterator(); iterator.hasNext(); ) {
            Ensemble ensemble = (Ensemble) iterator.next();
            if (ensemble.containsItem(collectionItem.id)) {
                ArrayList<CollectionItemView> ensembleItemViews = new ArrayList<CollectionItemView>();
                ensembleItemViews.add(item1View);
                ensembleItemViews.add(item2View);
                ensembleItemViews.add(item3View);
                ensembleItemViews.add(item4View);
                int ensembleSize = ensemble.items.size();
                int ensembleItemViewsSize = ensembleItemViews.size();
                // Slot i shows ensemble item i, and slots past the ensemble's size turn invisible,
                // so a three-item ensemble hides item_view_4. Items after the fourth get no slot.
                for (int i = 0; i < ensembleItemViewsSize; ++i) {
                    CollectionItemView ensembleItemView = ensembleItemViews.get(i);
                    if (i < ensembleSize) {
                        ensembleItemView.setVisibility(View.VISIBLE);
                        // Ensemble entries are turned into item ids through toString and parseInt.
                        int ensembleItemId = Integer.parseInt(ensemble.items.get(i).toString());
                        ensembleItemView.setup(Item.loadById(ensembleItemId));
                        // itemView stays null unless the found item is among the first four shown;
                        // animateItemView checks for that.
                        if (itemId_ == ensembleItemId) {
                            itemView = ensembleItemView;
                        }
                    } else {
                        ensembleItemView.setVisibility(View.INVISIBLE);
                    }
                }
                descriptionLabel.setText(ensemble.name);
                break;
            }
        }
        SoundEffect.play("found_treasure");
        // Taken after inflation and setup; showFrame and hideFrame copy it rather than change it.
        originalFrame = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
    }

    public CGPoint rewardPosition() {
        RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) itemView.getLayoutParams();
        RelativeLayout.LayoutParams dialogFrame = showFrame();
        // Centre of the item view offset by the shown dialog frame: leftMargin 10, width 80 and
        // dialog leftMargin 100 give x = 10 + 40 + 100 = 150.
        return new CGPoint(frame.leftMargin + frame.width / 2 + dialogFrame.leftMargin, frame.topMargin + frame.height / 2 + dialogFrame.topMargin);
    }

    public RelativeLayout.LayoutParams showFrame() {
        RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) originalFrame);
        frame.topMargin = 0;
        // Centres horizontally: screen width 800 and frame width 600 give leftMargin 100.
        frame.leftMargin = (ScreenMetrics.orientedWidth() - frame.width) / 2;
        return frame;
    }

    public RelativeLayout.LayoutParams hideFrame() {
        RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) originalFrame);
        // A negative top margin equal to the height puts the frame just above the top edge.
        frame.topMargin = -frame.height;
        frame.leftMargin = (ScreenMetrics.orientedWidth() - frame.width) / 2;
        return frame;
    }

    public void show() {
        Animation collectionAnimationStart = AnimationUtils.loadAnimation(context, ResourceHelper.getAnim("show_collection_dialog"));
        collectionAnimationStart.setZAdjustment(Animation.ZORDER_TOP);
        collectionAnimationStart.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                showAnimationDidStop();
            }
        });
        contentView.startAnimation(collectionAnimationStart);
        Activity activity = (Activity) context;
        activity.addContentView(this, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void animateItemView() {
        // Five 400 ms passes in alternating direction between full and 0.3 opacity: one run plus
        // four reversed repeats.
        AlphaAnimation anim = new AlphaAnimation(1f, 0.3f);
        anim.setDuration(400l);
        anim.setRepeatCount(4);
        anim.setRepeatMode(Animation.REVERSE);
        if (itemView != null) {
            itemView.itemButton.startAnimation(anim);
        }
    }

    public void showAnimationDidStop() {
        // storeItem runs before the four refreshState calls, so anything the slots read there is
        // read after the store.
        BoardManager.instance().storeItem(itemId);
        item1View.refreshState();
        item2View.refreshState();
        item3View.refreshState();
        item4View.refreshState();
        animateItemView();

        Animation collectionAnimationEnd = AnimationUtils.loadAnimation(context, ResourceHelper.getAnim("hide_collection_dialog"));
        collectionAnimationEnd.setZAdjustment(Animation.ZORDER_TOP);
        // The hide animation waits 2000 ms before it starts, which leaves the pulsing item in
        // view.
        collectionAnimationEnd.setStartOffset(2000);
        collectionAnimationEnd.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // The dismissal is posted through AppBase.runOnUiThread instead of being called
                // straight from the listener.
                AppBase.runOnUiThread(new Runnable() {
                    public void run() {
                        hideAnimationDidStop();
                    }
                });
            }
        });
        contentView.startAnimation(collectionAnimationEnd);
    }

    public void hideAnimationDidStop() {
        hide();
    }

    public void hide() {
        dismiss();
    }
}
