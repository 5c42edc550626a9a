/*
 * Lists the game's item categories as tappable buttons and routes each tap either to the market or
 * to an expansion action. Each refresh rebuilds the whole button strip from GameContext's
 * categorySlots, enables only the categories the tutorial allows, and shows the tutorial overlay
 * and arrows the current step needs. Opening the market sets openingMarket so that the pause
 * caused by that transition does not also send the user back to GameActivity; onResume clears it
 * again. Every other way of leaving, whether close, back or pause, goes through dismissed().
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class CategoryActivity extends S8Activity {

    protected View tutorialResidenceOverlay;
    protected View tutorialBusinessOverlay;
    protected View tutorialOverlayView;
    protected View tutorialView;
    protected ImageView residenceArrow;
    protected ImageView businessArrow;
    protected ImageView hintArrowImageView1;
    protected ImageView hintArrowImageView2;
    protected S8AutoResizeTextView titleLabel;
    protected HorizontalScrollView scrollView;
    protected ImageView nextPageImageView;
    protected ImageView prevPageImageView;
    /**
     * Tutorial hint read by refresh(): "animal" flashes the first hint arrow, "attraction" flashes
     * the second, and any other value, including null, hides both.
     */
    public String hint;
    public int currentCategory;
    private boolean openingMarket;

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.category_activity);

        scrollView = (HorizontalScrollView) findViewById(R.id.items_scrollview);
        nextPageImageView = (ImageView) findViewById(R.id.page_next_button);
        prevPageImageView = (ImageView) findViewById(R.id.page_prev_button);
        nextPageImageView.setVisibility(View.INVISIBLE);
        prevPageImageView.setVisibility(View.INVISIBLE);

        // hide the tutorial view if the user is not in the tutorial
        tutorialView = findViewById(R.id.tutorial_view);
        // The tutorial view is only hidden here and never made visible again, so leaving the
        // tutorial while this screen is open does not hide it until the activity is recreated.
        if (!TutorialParser.instance().isUserInTutorial()) {
            if (tutorialView != null) {
                tutorialView.setVisibility(View.GONE);
            }
        }

        tutorialResidenceOverlay = findViewById(R.id.tutorial_residence_overlay);
        tutorialBusinessOverlay = findViewById(R.id.tutorial_business_overlay);
        residenceArrow = (ImageView) findViewById(R.id.residence_arrow);
        businessArrow = (ImageView) findViewById(R.id.business_arrow);

        hintArrowImageView1 =
                (ImageView) findViewById(ResourceHelper.getId("hint_arrow_image_view_1"));
        hintArrowImageView2 =
                (ImageView) findViewById(ResourceHelper.getId("hint_arrow_image_view_2"));

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryActivity.this.dismissed(v);
            }
        });

        // The first layout and tutorial state come from refresh(), which onResume repeats so the
        // buttons reflect changes made on other screens.
        refresh();
    }

    /**
     * Leaving the screen other than by opening the market routes back to GameActivity through
     * dismissed(), which does nothing while the market is in single item mode.
     */
    public void onPause() {
        if (!openingMarket) {
            dismissed(null);
        }
        super.onPause();
    }

    public void onBackPressed() {
        // ViewUtil gets first chance at the back press; only when it does not consume it does the
        // screen close.
        if (!ViewUtil.handleBackPressed()) {
            dismissed(null);
        }
    }

    public void onResume() {
        super.onResume();
        // Clears the flag set by categoryButtonPressed, so a later pause that is not a market
        // transition dismisses the screen again.
        openingMarket = false;
        refresh();
    }

    /**
     * Rebuilds the category buttons, then sets the hint arrows; the arrows are handled only when
     * both views exist in the layout.
     */
    public void refresh() {
        refreshCategories();
        if (hintArrowImageView1 != null && hintArrowImageView2 != null) {
            if (hint != null && hint.equals("animal")) {
                hintArrowImageView1.setVisibility(View.VISIBLE);
                hintArrowImageView2.setVisibility(View.INVISIBLE);
                TutorialParser.flashArrow(hintArrowImageView1, 10.5f);
            } else if (hint != null && hint.equals("attraction")) {
                hintArrowImageView1.setVisibility(View.INVISIBLE);
                hintArrowImageView2.setVisibility(View.VISIBLE);
                TutorialParser.flashArrow(hintArrowImageView2, 10.5f);
            } else {
                hintArrowImageView1.setVisibility(View.INVISIBLE);
                hintArrowImageView2.setVisibility(View.INVISIBLE);
            }
        }
    }

    /* package */void refreshCategories() {
        // All sizes below are in dp and are multiplied by the display density to get pixels; the
        // padding set on each button is not scaled.
        float scale = getResources().getDisplayMetrics().density;
        HashMap<String, CategorySlot> categoryDictionary = GameContext.instance().categorySlots;

        int startX = (int) (10 * scale);
        // The buttons fill two rows column by column. The first slot of each pair goes in the top
        // row at 5dp, the second in the bottom row at 133dp, and only after the bottom slot does x
        // move on by 145dp. At density 2 the first two buttons sit at (20,10) and (20,266) and the
        // third at (310,10).
        Boolean isTop = true;
        int itemWidth = (int) (149 * scale);
        int itemHeight = (int) (124 * scale);
        int offset = (int) (0 * scale);
        int marginRight = (int) (0 * scale);

        ViewGroup container = (ViewGroup) findViewById(R.id.items_layout);
        // Old buttons are removed first, so repeated refreshes do not stack duplicate buttons.
        container.removeAllViews();

        String[] sortedKeys = new String[categoryDictionary.size()];
        categoryDictionary.keySet().toArray(sortedKeys);

        // Keys are compared as integers, so "10" sorts after "9" rather than before "2". A key
        // that is not a number makes parseInt throw and aborts the refresh.
        Arrays.sort(sortedKeys, new Comparator<String>() {
            public int compare(String object1, String object2) {
                int s1 = Integer.parseInt(object1);
                int s2 = Integer.parseInt(object2);
                if (s1 == s2) {
                    return 0;
                } else if (s1 < s2) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        int index = 1; // odd indexes go in the top row
        for (String key : sortedKeys) {
            CategorySlot categorySlot = categoryDictionary.get(key);
            S8ImageButton button = new S8ImageButton(this);
            button.setTag(categorySlot.id);
            // The tag holds the slot id as an Integer, which categoryButtonPressed casts back to
            // read the category.
            button.setEnabled(TutorialParser.instance().categoryAllowed(categorySlot.id));
            String imageUrl =
                    ImageUtilExtensions.itemCategoryImageUrlWithFileName(categorySlot.iconImagePath);
            button.setImageUrl(imageUrl);
            button.setBackgroundResource(0);
            button.setScaleType(ImageView.ScaleType.FIT_XY);
            isTop = (index % 2 == 1);
            offset = (int) ((isTop ? 5 : 133) * scale);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(itemWidth, itemHeight);
            layoutParams.setMargins(startX, offset, marginRight, 0);
            button.setLayoutParams(layoutParams);

            button.setPadding(7, 0, 0, 0);
            
            if (!isTop) {
                startX += (int) (145 * scale);
            }

            // With block expansion on, the expansion button is hidden when there is neither an
            // unfinished expansion nor a next one. It is dimmed when the next expansion needs a
            // higher level than the user has and none is in progress.
            if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) {
                try {
                    // The expansion category id is read by reflection from a static int field on
                    // Item. Any failure there is swallowed, and the button keeps its default
                    // visibility.
                    if (categorySlot.id == Item.class.getField("ITEM_CATEGORY_EXPANSION").getInt(null)) {
                        Expansion expansion = GameContext.instance().board.nextExpansion();
                        if ((GameContext.instance().board.incompleteUserExpansion() == null) &&
                                (expansion == null)) {
                            button.setVisibility(View.INVISIBLE);
                        } else {
                            if (expansion != null &&
                                    (GameContext.instance().board.incompleteUserExpansion() == null) &&
                                    (GameContext.instance().userInfo.getLevel() < expansion.minLevel)) {
                                button.setAlpha(127);
                            }
                            button.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                }
            }

            ViewUtil.addTouchFeedback(button);

            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CategoryActivity.this.categoryButtonPressed(v);
                }
            });

            container.addView(button);

            index++;
        }

        // Both overlays are hidden first, so at most one of them is shown again by the tutorial
        // branch below.
        if (tutorialResidenceOverlay != null) {
            tutorialResidenceOverlay.setVisibility(View.INVISIBLE);
        }
        if (tutorialBusinessOverlay != null) {
            tutorialBusinessOverlay.setVisibility(View.INVISIBLE);
        }
        if (TutorialParser.instance().isUserInTutorial()) {
            // if this is tutorial make opening house category required
            if (AppBase.CREATURE_STORY()) {
                // When category 4 is allowed, the step is "Tap on Habitat" and the residence
                // overlay shows; otherwise the business overlay shows.
                String[] tutorialOverlaySequence = {
                        "Tap on Habitat", "Tap on it"
                };
                String mode;
                if (TutorialParser.instance().categoryAllowed(4)) {
                    mode = tutorialOverlaySequence[0];
                } else {
                    mode = tutorialOverlaySequence[1];
                }
                if (mode != null && mode.equals(tutorialOverlaySequence[1])) {
                    if (tutorialBusinessOverlay != null) {
                        tutorialBusinessOverlay.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tutorialResidenceOverlay != null) {
                        tutorialResidenceOverlay.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Category 1 takes precedence over category 2; if neither is allowed, no overlay
                // or arrow is shown.
                if (TutorialParser.instance().categoryAllowed(1)) {
                    if (tutorialResidenceOverlay != null) {
                        tutorialResidenceOverlay.setVisibility(View.VISIBLE);
                    }
                    if (residenceArrow != null) {
                        TutorialParser.flashArrow(residenceArrow, 10f);
                    }
                } else if (TutorialParser.instance().categoryAllowed(2)) {
                    if (tutorialBusinessOverlay != null) {
                        tutorialBusinessOverlay.setVisibility(View.VISIBLE);
                    }
                    if (businessArrow != null) {
                        TutorialParser.flashArrow(businessArrow, 10f);
                    }
                }
            }
            // Scrolling is locked during the tutorial so the highlighted buttons stay under their
            // overlays.
            scrollView.setEnabled(false);
        } else {
            scrollView.setEnabled(true);
        }
    }

    public void dismissed(View sender) {
        // do not close while the market is in single item mode
        if (!TutorialParser.instance().isMarketInSingleItemMode()) {
            if (TutorialParser.instance().isUserInTutorial()) {
                // Tells the tutorial that the market closed without a choice, before the page
                // changes.
                TutorialParser.instance().marketClosedNoSelection();
            }
            AppBase.jumpToPage("GameActivity", 0, R.anim.slide_down, AppBase.menuSlideInSound);
            if (GameContext.instance().isCurrentBoardHome()) {
                GameActivity gvc = CallCenter.getGameActivity();
                // On the home board, any game mode other than 0 and 27 is reset to 0 before the
                // display returns to Home.
                if (gvc.mode != 0 && gvc.mode != 27) {
                    gvc.setMode(0);
                }
                gvc.setDisplayState(GameActivityBase.GameDisplayState.Home);
            }
        }
    }

    void offerButtonPressed() {
    }

    void categoryButtonPressed(View button) {

        // User has tapped a category in the market.
        if (TutorialParser.instance().isUserInTutorial()) {
            // The tutorial is notified before the tap is routed, even when the tapped category
            // turns out to be the expansion.
            TutorialParser.instance().marketOpenedFromPlow();
        }

        if (AppBase.CREATURE_STORY()) {
            // the expansion category expands the board instead of opening the market
            int tag = ((Integer) button.getTag());

            try {
                if (tag == Item.class.getField("ITEM_CATEGORY_EXPANSION").getInt(null)) {
                    Board.currentBoard().completeOrExpandOnBoardExpansions();

                    CategoryActivity.this.dismissed(null);
                    return;
                }
            } catch (Exception e) {
                CategoryActivity.this.dismissed(null);
                return;
            }
        }

        // In animal story mode the expansion button returns to GameActivity and then completes a
        // pending construction or starts a new expansion. A failed reflective lookup returns
        // without opening the market.
        if (AppBase.ANIMAL_STORY()) {
            int tag = ((Integer) button.getTag());

            try {
                if (tag == Item.class.getField("ITEM_CATEGORY_EXPANSION").getInt(null)) {
                    AppBase.jumpToPage("GameActivity", R.anim.slide_up, R.anim.slide_down,
                            AppBase.menuSlideOutSound);

                    OnBoardExpansion exp = OnBoardExpansion.instance();
                    if (exp.shouldShowConstruction()) {
                        exp.complete();
                    } else {
                        exp.expand();
                    }

                    return;
                }
            } catch (Exception e) {
                return;
            }
        }

        AppBase.instance().playTapSound();

        // The market's category, subcategory, page and return route are all set through CallCenter
        // before its intent is built, so it opens on the tapped category's first page. Its back
        // navigation returns here with the flip animations.
        Integer categoryId = (Integer) button.getTag();
        CallCenter.set("MarketActivity", "currentCategory", categoryId);
        CallCenter.set("MarketActivity", "currentSubcategory", 0);
        CallCenter.set("MarketActivity", "currentPage", 0);
        // From Category -> Market we do a flip over, not slide
        CallCenter.set("MarketActivity", "onBackEnterAnimation", R.anim.flip_show);
        CallCenter.set("MarketActivity", "onBackExitAnimation", R.anim.flip_hide);
        CallCenter.set("MarketActivity", "onBackPageName", "CategoryActivity");
        Intent intent = CallCenter.getActivityIntent(this, "MarketActivity");
        // Must be set before the transition starts, because the transition pauses this activity
        // and onPause checks the flag.
        openingMarket = true;
        transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide,
                AppBase.menuFlipOverSound);
    }
}
