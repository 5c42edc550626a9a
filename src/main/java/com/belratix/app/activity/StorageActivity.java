package com.belratix.app.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8PageControl;
import com.belratix.base.view.S8ScrollView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.view.StorageItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The player's storage: a page of StorageItemView cells per six stacks, the latest stored first.
 * Picking one goes back to the board to place it (the unstore mode, 9). When collections are on,
 * the ensembles (EnsembleListView) are shown below, to be redeemed with the parts stored.
 */
public class StorageActivity extends S8Activity implements S8ScrollView.Adapter, S8ScrollView.PageChangeListener {
    public String onBackPageName = "GameActivity";
    public int onBackEnterAnimation;
    public int onBackExitAnimation;
    public String onClosePageName = "GameActivity";
    public int onCloseEnterAnimation;
    public int onCloseExitAnimation;

    protected S8ScrollView scrollView;
    protected S8PageControl pageControl;
    protected ArrayList<UserItem> storedItems = new ArrayList<UserItem>();

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.storage_activity);

        pageControl = (S8PageControl) findViewById(R.id.items_pagecontrol);
        scrollView = (S8ScrollView) findViewById(R.id.items_scrollview);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setPageChangeListener(this);
        // The collections section: a GONE list leaves its room to the stored items.
        findViewById(R.id.ensemble_list_table).setVisibility(GameContext.instance().appConstants.isCollectionEnabled ? View.VISIBLE : View.GONE);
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
        refresh();
    }

    @Override
    public void refresh() {
        storedItems.clear();
        storedItems.addAll(GameContext.instance().storedItems().values());
        Collections.sort(storedItems, new Comparator<UserItem>() {
            public int compare(UserItem item1, UserItem item2) {
                return item2.lastStoredTime - item1.lastStoredTime;
            }
        });
        scrollView.setAdapter(this, 0, 0);
    }

    /**
     * Back on the board with the item on the cursor, as the quest rewards are placed: a tap on
     * the board then unstores it (CreatureSelectionHandler.confirmTappedCell, mode 9).
     */
    public void itemSelected(int itemId) {
        AppBase.jumpToPage("GameActivity", onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
        GameActivity gameActivity = CallCenter.getGameActivity();
        gameActivity.setCurrentItemId(itemId);
        gameActivity.placeItemInWorldWithGameMode(9);
    }

    public void goBack() {
        AppBase.jumpToPage(onBackPageName, onBackEnterAnimation, onBackExitAnimation, AppBase.menuSlideInSound);
    }

    public void dismissed() {
        AppBase.jumpToPage(onClosePageName, onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtil.handleBackPressed()) {
            goBack();
        }
    }

    // S8ScrollView.Adapter: two rows of three StorageItemView cells per page, in dp.

    public int rowsPerPage() {
        return 2;
    }

    public int itemsPerRow() {
        return 3;
    }

    public float getItemWidth() {
        return StorageItemView.ITEM_WIDTH;
    }

    public float getItemHeight() {
        return StorageItemView.ITEM_HEIGHT;
    }

    public float getHorizontalSpacing() {
        return 10;
    }

    public float getVerticalSpacing() {
        return 0;
    }

    public float getContentPaddingLeft() {
        return 10;
    }

    public float getContentPaddingRight() {
        return 10;
    }

    public float getContentPaddingTop() {
        return 0;
    }

    public float getContentPaddingBottom() {
        return 0;
    }

    public int getNumberOfItems() {
        return storedItems.size();
    }

    public Class<? extends View> getItemViewClass(int index) {
        return StorageItemView.class;
    }

    public void setupView(int index, View view) {
        ((StorageItemView) view).setup(storedItems.get(index));
    }

    public S8ScrollView.FillingOrder getScrollViewFillingOrder() {
        return S8ScrollView.FillingOrder.RowFirst;
    }

    // S8ScrollView.PageChangeListener

    public void onNumberOfPageChanged(int newNumberOfPages) {
        pageControl.setNumberOfPages(newNumberOfPages);
    }

    public void onCurrentPageChanged(int newCurrentPage, boolean human) {
        pageControl.setCurrentPage(newCurrentPage);
    }
}
