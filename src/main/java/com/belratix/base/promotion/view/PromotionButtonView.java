/*
 * Button that opens the promotion menu overlay, with an optional frame animation and a
 * notification badge, all driven by the "menu" dictionary of the game's ads data. init wires the
 * tap and calls setupButton, which registers a game-loop timer that runs animate(0). animate shows
 * one frame URL and schedules a timer for the next one until it passes the last frame and restores
 * a bundled image. A tap disables this view and shows a PromotionMenuView overlay; closing slides
 * the menu out and re-enables the view when that animation ends. showPromotionButton sets
 * visibility from whether the menu ad list is non-empty.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.promotion.model.PromotionAdMenuItem;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;

import java.util.List;

public class PromotionButtonView extends FrameLayout implements Refreshable {
    protected S8AutoResizeButton promotionButton;
    public S8ImageView promotionImageView;
    protected S8AutoResizeButton promotionNotificationButton;
    /**
     * Sum of notificationBubble over the launchable menu ads, kept between calls and recomputed
     * only when the ad list reference changes.
     */
    protected int notificationCount;

    protected PromotionMenuView promotionMenuView;

    /**
     * Last visibility result of showPromotionButton. refresh passes it back in, so once it is
     * false, refresh alone never shows the button again.
     */
    protected boolean wasStorm8ButtonShown;

    private List<PromotionAdMenuItem> cachedApps;

    private final static String timerNameForRepeating = "PromotionButtonView.animate()";
    private final static String timerNameForStarting = "PromotionButtonView.setupButton()";


    public PromotionButtonView(Context androidContext) {
        super(androidContext);
        init();
    }

    public PromotionButtonView(Context androidContext, AttributeSet attrs) {
        super(androidContext, attrs);
        init();
    }

    protected void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.promotion_button_view, this, true);

        promotionNotificationButton = (S8AutoResizeButton) this.findViewById(R.id.promotion_notification_button);
        promotionImageView = (S8ImageView) this.findViewById(R.id.promotion_image_view);
        promotionButton = (S8AutoResizeButton) this.findViewById(R.id.promotion_button);

        // Without a promotion_button in the layout, there is no tap handling and no animation
        // timer.
        if (promotionButton != null) {
            promotionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromotionButtonView.this.promotionButtonTapped(v);
                }
            });

            setupButton();
        }
    }

    /**
     * Reads animationRepeatDelay from the menu ads data and registers a timer that runs
     * animate(0), restarting the frame sequence. A delay of zero or less, or any exception such as
     * a missing "menu" key, leaves the button static.
     */
    private void setupButton() {
        try {
            StormHashMap adsHash = RootGameContext.instance().ads;
            StormHashMap menuDictionary = adsHash.getDictionary("menu");
            int animationRepeatDelay = menuDictionary.getInt("animationRepeatDelay");

            if (animationRepeatDelay > 0) {
                GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector(
                        timerNameForStarting,
                        new Runnable() {
                            @Override
                            public void run() {
                                PromotionButtonView.this.animate(0);
                            }
                        },
                        animationRepeatDelay, animationRepeatDelay, true));
            }
        } catch (Exception e) {
            // do nothing; no animation
        }
    }

    /**
     * Runs only on devices configured as high-end. Each call shows frame animationIndex and, when
     * nextFrameInterval is positive, schedules a call for the next index. With 3 frames, calls 0,
     * 1 and 2 set URLs and call 3 restores the bundled image and stops. With an interval of zero
     * or less, the chain stops on the current frame. Any exception, such as a non-string frame,
     * silently ends the chain.
     */
    public void animate(int animationIndex) {
        boolean isHighEnd = ConfigManager.instance().boolValue("IS_HIGH_END_DEVICE");
        if (isHighEnd) {
            try {
                StormHashMap adsHash = RootGameContext.instance().ads;
                StormHashMap menuDictionary = adsHash.getDictionary("menu");
                List<?> frames = menuDictionary.getArray("animationFrames");

                if (animationIndex >= frames.size()) {
                    promotionImageView.setImageResource(R.drawable.crosspromo_storm8_button);
                    return;
                }

                String url = (String) frames.get(animationIndex);
                promotionImageView.setImageUrl(url);
                float nextFrameInterval = menuDictionary.getFloat("nextFrameInterval");
                if (nextFrameInterval > 0) {
                    final int nextFrame = animationIndex + 1;

                    GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector(
                            timerNameForRepeating,
                            new Runnable() {
                                @Override
                                public void run() {
                                    PromotionButtonView.this.animate(nextFrame);
                                }
                            },
                            nextFrameInterval, 0, true));
                }

            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    @Override
    public void refresh() {
        this.showPromotionButton(wasStorm8ButtonShown);
    }

    /**
     * Synchronized with the enabled check so a second tap is ignored: the view is disabled before
     * the menu opens and re-enabled only at the end of the slide-out. Taps do nothing unless
     * GameActivity is current.
     */
    synchronized
    public void promotionButtonTapped(View sender) {
        // block re-entrancy
        if (this.isEnabled() && AppBase.instance().currentActivity() instanceof GameActivity) {
            this.setEnabled(false);
            showPromotionMenu(true, true);
        }
    }

    /**
     * The menu view is created once and reused while it exists, and each show reloads its data
     * before adding it as an overlay. Animated branches need GameActivity to be current. Without
     * it, a hide falls through to the immediate removal below and an animated show does nothing.
     * An animated hide expects the menu view to exist.
     */
    public void showPromotionMenu(final boolean show, boolean animated) {
        // If we need to show the promotion view
        if (show) {
            // The menu is only shown while the GameActivity is current
            if (AppBase.instance().currentActivity() instanceof GameActivity) {
                if (promotionMenuView == null) {
                    promotionMenuView = new PromotionMenuView(getContext(), this);
                }
                promotionMenuView.refresh();
                ViewUtil.showOverlay(promotionMenuView);
            }
        }

        if (animated && AppBase.instance().currentActivity() instanceof GameActivity) {
            if (show) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.promotion_slide_down);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The menu's close button is enabled only once the slide-down finishes,
                        // and closeButtonPressed ignores presses while it is disabled.
                        promotionMenuView.closeButton.setEnabled(true);
                    }
                });
                promotionMenuView.setAnimation(animation);
            } else {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.promotion_slide_up_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Cleanup runs on the UI thread in this order: remove the overlay,
                        // re-enable this view so a tap can reopen the menu, release the menu's
                        // drawables, then drop the reference so the next show builds a fresh menu.
                        RootAppBase.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewUtil.hideOverlay(promotionMenuView);
                                PromotionButtonView.this.setEnabled(true);
                                S8ActivityBase.unbindDrawables(promotionMenuView);
                                promotionMenuView = null;
                                System.gc();
                            }
                        });
                    }
                });
                promotionMenuView.setAnimation(animation);
            }
        } else if (!show) {
            if (promotionMenuView != null) {
                ViewUtil.hideOverlay(promotionMenuView);
                promotionMenuView = null;
            }
        }
    }

    /**
     * Any failure reading the menu ads forces show to false, as does an empty list. Failures
     * include a missing GameContext or "menu" key, or a null list whose size call throws.
     */
    public void showPromotionButton(boolean show) {
        RootGameContext gameContext;
        List<PromotionAdMenuItem> menuAds = null;

        try {
            gameContext = (RootGameContext) ConfigManager.instance().getValue("GameContext");
            // Explicit check for empty ad dictionary on this dimension
            StormHashMap menuDictionary = gameContext.ads.getDictionary("menu");
            menuAds = (List<PromotionAdMenuItem>) menuDictionary.get("ads");
            if (menuAds.size() == 0) {
                show = false;
            }
        } catch (Exception e) {
            show = false;
        }

        wasStorm8ButtonShown = show;

        boolean showNotificationButton = false;
        if (show) {
            // Compared by reference, so the same list object skips the recount even if its items
            // changed. Launchable ads with bubbles of 2 and 3, plus a non-launchable ad with 4,
            // give a count of 5.
            if (cachedApps != menuAds) {
                // Update the app reference and its notification count.
                cachedApps = menuAds;

                // Sum over all sub-menu notifications
                int newCount = 0;
                if (cachedApps != null) {
                    for (PromotionAdMenuItem ad : cachedApps) {
                        if (ad.launchable()) {
                            newCount += ad.notificationBubble;
                        }
                    }
                }
                notificationCount = newCount;
                // The text is set only for a positive count; a zero count hides the badge below
                // instead.
                if (newCount > 0 && promotionNotificationButton != null) {
                    promotionNotificationButton.setText(String.valueOf(newCount));
                }
            }

            // Exclude notification button when count is zero.
            showNotificationButton = (notificationCount > 0);
        }

        if (promotionNotificationButton != null) {
            promotionNotificationButton.setVisibility(showNotificationButton ? View.VISIBLE : View.INVISIBLE);
        }

        this.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        // The open menu overlay follows the button's visibility.
        if (promotionMenuView != null) {
            promotionMenuView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
