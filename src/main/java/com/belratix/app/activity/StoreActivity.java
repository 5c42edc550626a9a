package com.belratix.app.activity;

import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.R;
import com.belratix.app.view.AndroidCashStoreView;
import com.belratix.app.view.AndroidFoodStoreView;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.view.BuyGemsView;

/**
 * The stores in three tabs: gems for money (BuyGemsView), coins and food for gems
 * (AndroidCashStoreView, AndroidFoodStoreView). Callers pick the tab with an onCreate callback
 * (loadAndroidStoreView, loadAndroidCashStoreView, loadAndroidFoodStoreView) or the section
 * "gems"; otherwise the page opens on the tab it last showed.
 */
public class StoreActivity extends S8Activity implements DialogView.Delegate {
    public static final String GEMS = "gems";
    public static final String COINS = "coins";
    public static final String FOOD = "food";

    public String onBackPageName;
    public String onClosePageName = "GameActivity";
    public String currentSection;

    protected ViewGroup xibContainer;
    protected View gemsButton;
    protected View coinsButton;
    protected View foodButton;

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.store_activity);

        xibContainer = (ViewGroup) findViewById(R.id.xib_container);
        gemsButton = findViewById(R.id.android_store_button);
        coinsButton = findViewById(R.id.android_cash_store_button);
        foodButton = findViewById(R.id.android_food_store_button);
        gemsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadAndroidStoreView();
            }
        });
        coinsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadAndroidCashStoreView();
            }
        });
        foodButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadAndroidFoodStoreView();
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissed();
            }
        });

        jumpToSection(currentSection);
    }

    /**
     * An unknown or unset section shows the gems.
     */
    @Override
    public void jumpToSection(String section) {
        if (COINS.equals(section)) {
            loadAndroidCashStoreView();
        } else if (FOOD.equals(section)) {
            loadAndroidFoodStoreView();
        } else {
            loadAndroidStoreView();
        }
    }

    public void loadAndroidStoreView() {
        showStore(GEMS, new BuyGemsView(this), gemsButton);
    }

    public void loadAndroidCashStoreView() {
        showStore(COINS, new AndroidCashStoreView(this), coinsButton);
    }

    public void loadAndroidFoodStoreView() {
        showStore(FOOD, new AndroidFoodStoreView(this), foodButton);
    }

    private void showStore(String section, DialogView storeView, View tabButton) {
        currentSection = section;
        xibContainer.removeAllViews();
        // A store that closes itself (the gem store's own close button) closes the page.
        storeView.setDelegate(this);
        xibContainer.addView(storeView);
        gemsButton.setBackgroundResource(R.drawable.dialog_tab_profile);
        coinsButton.setBackgroundResource(R.drawable.dialog_tab_profile);
        foodButton.setBackgroundResource(R.drawable.dialog_tab_profile);
        tabButton.setBackgroundResource(R.drawable.dialog_tab_profile_selected);
    }

    public void dialogDidClose(View sender) {
        dismissed();
    }

    public void dismissed() {
        AppBase.jumpToPage(onClosePageName, 0, 0, AppBase.menuSlideInSound);
    }

    /**
     * The back key returns to the page that opened the store when the caller named one (the
     * market), and otherwise closes.
     */
    @Override
    public void onBackPressed() {
        if (!ViewUtil.handleBackPressed()) {
            if (onBackPageName != null) {
                AppBase.jumpToPage(onBackPageName, 0, 0, AppBase.menuFlipOverSound);
            } else {
                dismissed();
            }
        }
    }
}
