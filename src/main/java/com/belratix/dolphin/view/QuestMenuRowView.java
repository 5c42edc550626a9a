/*
 * Renders one quest as a row in a quest menu and keeps its countdown current. A quest is shown in
 * one of four lazily inflated sub-layouts: expired, chained, unstarted (new) or timed/normal. The
 * same precedence of checks (expired, then chain, then new, then the rest) picks the layout in
 * refresh(), fadeOutProgressStamp(), setupTimer() and updateTimer(), so each method only touches
 * fields that the matching setup method has looked up. setQuest() must be called before anything
 * that reads the quest. While time remains, a java.util.Timer ticks every 100 ms and posts
 * updateTimer() to the UI thread; reset() and detaching from the window cancel it.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.QuestPartActivity;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.QuestHelper;

import java.util.Timer;
import java.util.TimerTask;

public class QuestMenuRowView extends FrameLayout {
    
    /**
     * Countdown timer for the current quest, or null when none is running. It is replaced on every
     * setupTimer() call and cancelled by reset().
     */
    public Timer timer;
    
    /**
     * Quest being displayed, set by setQuest(). Most methods dereference it without a null check,
     * so they must not run before the first setQuest().
     */
    private Quest quest;
    
    
    private ImageButton questMenuRowButton;
    /**
     * Looked up from whichever of the chained or timed layouts is inflated first, and looked up
     * again when the other one is inflated. When it is non-null, the chained layout uses it
     * instead of the image-and-bubbles progress display.
     */
    private IncrementalProgressBar progressBarView;
    private ViewStub unstartedQuestViewStub;
    private ViewStub expiredQuestViewStub;
    private S8ImageView expiredQuestIconImageView;
    private S8AutoResizeTextView expiredQuestNameLabel;
    private ViewGroup expiredQuestView;
    private ImageView finishButton;
    private ImageView tutorialArrowImageView;
    
    /**
     * Whether the progress stamp of the active layout is shown. It is stored by setQuest() and
     * read back through isProgresssed().
     */
    private boolean progressStampShown;
    private ViewStub chainedQuestViewStub;
    private ViewStub timedQuestViewStub;
    
    private S8ImageView chainedQuestIconImageView;
    private S8ImageView chainedQuestRewardImageView;
    private ImageView chainedQuestProgressImageView;
    private ViewGroup chainedQuestBubblesView;
    private S8AutoResizeTextView chainedQuestNameLabel;
    private S8AutoResizeTextView chainedQuestTimeLabel;
    private S8AutoResizeTextView chainedQuestTimeUnitLabel;
    private View chainedQuestTimeView;
    private ImageView chainedProgressStampImageView;
    
    private S8ImageView unstartedQuestIconImageView;
    private S8AutoResizeTextView unstartedQuestNameLabel;
    private S8AutoResizeTextView unstartedQuestTimeLabel;
    private S8AutoResizeTextView unstartedQuestTimeUnitLabel;
    private View unstartedQuestTimeView;
    private ImageView unstartedProgressStampImageView;
    
    private S8ImageView timedQuestIconImageView;
    private S8AutoResizeTextView timedQuestNameLabel;
    private S8AutoResizeTextView timedQuestTimeLabel;
    private S8AutoResizeTextView timedQuestTimeUnitLabel;
    private View timedQuestTimeView;
    private S8AutoResizeTextView timedQuestXPLabel;
    private S8AutoResizeTextView timedQuestCashLabel;
    private ImageView timedQuestXPImageView;
    private ImageView timedQuestCashImageView;
    private ImageView timedProgressStampImageView;
    
    /**
     * Root views of the inflated sub-layouts. Each stays null until its ViewStub is first
     * inflated, and hideAllExcept() skips the null ones.
     */
    private ViewGroup unstartedQuestView;
    private ViewGroup chainedQuestView;
    private ViewGroup timedQuestView;

    public QuestMenuRowView(Context context) {
        super(context);
        init();
    }
    
    /**
     * Inflates the row layout into this FrameLayout and keeps references to the four stubs, the
     * row button and the tutorial arrow. The per-state child views are looked up later, when their
     * stub is inflated.
     */
    protected void init() {
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(ResourceHelper.getLayout("quest_menu_row_view"), this, true);
        
        questMenuRowButton = (ImageButton) findViewById(ResourceHelper.getId("quest_menu_row_botton"));
        unstartedQuestViewStub = (ViewStub) findViewById(ResourceHelper.getId("unstarted_quest_view_stub"));
        chainedQuestViewStub = (ViewStub) findViewById(ResourceHelper.getId("chained_quest_view_stub"));
        timedQuestViewStub = (ViewStub) findViewById(ResourceHelper.getId("timed_quest_view_stub"));
        expiredQuestViewStub = (ViewStub) findViewById(ResourceHelper.getId("expired_quest_view_stub"));
        tutorialArrowImageView = (ImageView) findViewById(ResourceHelper.getId("tutorial_arrow_image_view"));
    }
    
    public void setQuest(Quest quest, boolean progressStampShown) {
        // Cancel the old quest's timer before swapping the quest, so a pending tick cannot update
        // labels for the new quest with stale state.
        reset();
        this.quest = quest;
        this.progressStampShown = progressStampShown;
        // refresh() rebuilds the visible layout and restarts the timer for the new quest.
        refresh();
    }
    
    public void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    /**
     * Picks exactly one layout by precedence, so an expired chain quest shows the expired layout.
     * It then (re)starts the countdown. It is safe to call repeatedly because each setup method
     * inflates its stub only once.
     */
    public void refresh() {
        if (quest.isExpired()) {
            setupExpiredQuest();
        } else if (quest.isChain()) {
            setupChainQuest();
        } else if (quest.isNew()) {
            setupNewQuest();
        } else {
            setupNormalQuest();
        }
        setupTimer();
    }
    
    /**
     * Icon names starting with "thumb" resolve to an item thumbnail URL. Every other name resolves
     * to a quest thumbnail URL.
     */
    private String iconUrl() {
        String iconName = quest.icon();
        if (iconName.startsWith("thumb")) {
            return ImageUtilExtensions.itemThumbnailImageUrlWithFileName(iconName);
        }
        return ImageUtilExtensions.questThumbnailImageUrlWithFileName(iconName);
    }
    
    private void showProgressStamp(View stampImageView) {
        if (progressStampShown) {
            stampImageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the stamp's space in the layout, so the row does
            // not shift when the stamp is toggled.
            stampImageView.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Uses the same precedence as refresh() to choose the active layout's stamp. Expired quests
     * have no stamp, so null is passed and nothing happens.
     */
    public void fadeOutProgressStamp() {
        View stampImageView = null;
        if (quest.isExpired()) {
            stampImageView = null;
        } else if (quest.isChain()) {
            stampImageView = chainedProgressStampImageView;
        } else if (quest.isNew()) {
            stampImageView = unstartedProgressStampImageView;
        } else {
            stampImageView = timedProgressStampImageView;
        }
        
        fadeOutProgressStamp(stampImageView);
    }
    
    /**
     * Despite the name, this hides the stamp immediately without animation. A null view is
     * ignored.
     */
    public void fadeOutProgressStamp(View stampImageView) {
        if (stampImageView != null) {
            stampImageView.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Returns the first direct child that is an ImageButton or Button, or null. Only one level is
     * searched, so a button nested deeper in the sub-layout is not found.
     */
    private View findButtonView(ViewGroup parentView) {
        int childCount = parentView.getChildCount();
        for (int i=0; i<childCount; i++) {
            View childView = parentView.getChildAt(i);
            if (childView instanceof ImageButton || childView instanceof Button) {
                return childView;
            }
        }
        return null;
    }
    
    /**
     * Shows only the given sub-layout and sets the other inflated ones to GONE, so they take no
     * space. The tutorial arrow is hidden here for every layout except the unstarted one, whose
     * setup decides it separately.
     */
    private void hideAllExcept(View unhiddenView) {
        View[] subviews = {unstartedQuestView, chainedQuestView, timedQuestView, expiredQuestView};
        for (View view : subviews) {
            if (view != null) {
                if (view == unhiddenView) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
        if (tutorialArrowImageView != null && unhiddenView != unstartedQuestView) {
            tutorialArrowImageView.clearAnimation();
            tutorialArrowImageView.setVisibility(View.GONE);
        }
    }
    
    /**
     * The first call inflates the unstarted stub and looks up its children. findViewById searches
     * the whole row, so the ids must be unique across the four sub-layouts.
     */
    private void setupNewQuest() {
        if (unstartedQuestView == null) {
            unstartedQuestView = (ViewGroup) unstartedQuestViewStub.inflate();
            unstartedQuestIconImageView = (S8ImageView) findViewById(ResourceHelper.getId("unstarted_quest_icon_image_view"));
            unstartedQuestNameLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("unstarted_quest_name_label"));
            unstartedQuestTimeLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("unstarted_quest_time_label"));
            unstartedQuestTimeUnitLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("unstarted_quest_time_unit_label"));
            unstartedQuestTimeView = findViewById(ResourceHelper.getId("unstarted_quest_time_view"));
            unstartedProgressStampImageView = (ImageView) findViewById(ResourceHelper.getId("unstarted_progress_stamp_image_view"));
        }
        hideAllExcept(unstartedQuestView);
        unstartedQuestNameLabel.setText(quest.title);
        unstartedQuestIconImageView.setImageUrl(iconUrl());
        
        // A tap on the row's button opens the quest (the intro dialog or the quest part screen)
        // through showQuestPartView().
        final View button = findButtonView(unstartedQuestView);
        ViewUtil.addTouchFeedback(button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQuestPartView();
                }
            });
        }
        
        showProgressStamp(unstartedProgressStampImageView);
        
        // Only a tutorial quest shows the flashing arrow. For any other quest the animation is
        // cleared before hiding, so a recycled row does not keep flashing.
        if (tutorialArrowImageView != null) {
            if (quest != null && quest.isTutorial()) {
                tutorialArrowImageView.setVisibility(View.VISIBLE);
                TutorialParser.flashArrow(tutorialArrowImageView, 10.0F);
            } else {
                tutorialArrowImageView.clearAnimation();
                tutorialArrowImageView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Expired layout. It shows a name, an icon and a finish button but no timer or stamp. Its
     * button finishes the quest instead of opening it.
     */
    private void setupExpiredQuest() {
        if (expiredQuestView == null) {
            expiredQuestView = (ViewGroup) expiredQuestViewStub.inflate();
            expiredQuestIconImageView = (S8ImageView) findViewById(ResourceHelper.getId("expired_quest_icon_image_view"));
            expiredQuestNameLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("expired_quest_name_label"));
            finishButton = (ImageView) findViewById(ResourceHelper.getId("finish_button"));
        }
        hideAllExcept(expiredQuestView);
        expiredQuestNameLabel.setText(quest.title);
        expiredQuestIconImageView.setImageUrl(iconUrl());
        
        final View button = findButtonView(expiredQuestView);
        ViewUtil.addTouchFeedback(button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishExpiredQuest();
                }
            });
        }
    }
    
    /**
     * Chained layout. It adds a reward image and a progress display over the chain's parts.
     */
    private void setupChainQuest() {
        if (chainedQuestView == null) {
            chainedQuestView = (ViewGroup) chainedQuestViewStub.inflate();
            chainedQuestIconImageView = (S8ImageView) findViewById(ResourceHelper.getId("chained_quest_icon_image_view"));
            chainedQuestRewardImageView = (S8ImageView) findViewById(ResourceHelper.getId("chained_quest_reward_image_view"));
            chainedQuestProgressImageView = (ImageView) findViewById(ResourceHelper.getId("chained_quest_progress_image_view"));
            chainedQuestBubblesView = (ViewGroup) findViewById(ResourceHelper.getId("chained_quest_bubbles_view"));
            chainedQuestNameLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("chained_quest_name_label"));
            chainedQuestTimeLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("chained_quest_time_label"));
            chainedQuestTimeUnitLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("chained_quest_time_unit_label"));
            chainedQuestTimeView = findViewById(ResourceHelper.getId("chained_quest_time_view"));
            chainedProgressStampImageView = (ImageView) findViewById(ResourceHelper.getId("chained_progress_stamp_image_view"));
            progressBarView = (IncrementalProgressBar) findViewById(ResourceHelper.getId("progress_bar_view"));
        }
        hideAllExcept(chainedQuestView);
        chainedQuestNameLabel.setText(quest.title);
        chainedQuestIconImageView.setImageUrl(iconUrl());
        
        final View button = findButtonView(chainedQuestView);
        ViewUtil.addTouchFeedback(button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQuestPartView();
                }
            });
        }
        
        // The reward image follows the same "thumb" prefix rule as iconUrl().
        String imageName = quest.chainRewardImageName();
        String imageUrl;
        if (imageName.startsWith("thumb")) {
            imageUrl = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(imageName);
        } else {
            imageUrl = ImageUtilExtensions.questThumbnailImageUrlWithFileName(imageName);
        }
        chainedQuestRewardImageView.setImageUrl(imageUrl);
        
        // If the layout provides an IncrementalProgressBar, it shows the chain position and the
        // stamp is left untouched. Otherwise QuestHelper draws progress into the image view and
        // bubbles, and the stamp visibility is applied.
        if (progressBarView != null) {
            progressBarView.setBarProgress(quest.chainLength(), quest.chainPart());
        } else {
            QuestHelper.setBarProgress(quest.chainLength(), quest.chainPart(), this.chainedQuestProgressImageView, this.chainedQuestBubblesView);
            showProgressStamp(chainedProgressStampImageView);
        }
    }
    
    /**
     * Normal quest layout. It shows the title, the icon, at most one currency reward, the XP
     * reward and the progress stamp.
     */
    private void setupNormalQuest() {
        if (timedQuestView == null) {
            timedQuestView = (ViewGroup) timedQuestViewStub.inflate();
            timedQuestIconImageView = (S8ImageView) findViewById(ResourceHelper.getId("timed_quest_icon_image_view"));
            timedQuestNameLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("timed_quest_name_label"));
            timedQuestTimeLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("timed_quest_time_label"));
            timedQuestTimeUnitLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("timed_quest_time_unit_label"));
            timedQuestTimeView = findViewById(ResourceHelper.getId("timed_quest_time_view"));
            timedQuestXPLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("timed_quest_xp_label"));
            timedQuestCashLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("timed_quest_cash_label"));
            timedQuestXPImageView = (ImageView)findViewById(ResourceHelper.getId("timed_quest_xp_image_view"));
            timedQuestCashImageView = (ImageView) findViewById(ResourceHelper.getId("timed_quest_cash_image_view"));
            timedProgressStampImageView = (ImageView) findViewById(ResourceHelper.getId("timed_progress_stamp_image_view"));
            progressBarView = (IncrementalProgressBar) findViewById(ResourceHelper.getId("progress_bar_view"));
        }
        hideAllExcept(timedQuestView);
        timedQuestNameLabel.setText(quest.title);
        timedQuestIconImageView.setImageUrl(iconUrl());
        
        final View button = findButtonView(timedQuestView);
        ViewUtil.addTouchFeedback(button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQuestPartView();
                }
            });
        }
        
        // Both views are made visible first because a reused row may have hidden them for a
        // previous quest with no reward.
        timedQuestCashImageView.setVisibility(View.VISIBLE);
        timedQuestCashLabel.setVisibility(View.VISIBLE);
        // Only one currency reward is shown, chosen by precedence: favor points (gem icon), then
        // cash (coins), then food. A quest with none of these hides both views. For example,
        // rewardFavorPoints 0 and rewardCash 250 shows the coins icon with "+" and the amount as
        // formatted by StringUtil.
        if (quest.rewardFavorPoints > 0) {
            timedQuestCashImageView.setImageResource(R.drawable.gem_small);
            timedQuestCashLabel.setText("+" + StringUtil.stringWithAmount(quest.rewardFavorPoints));
        } else if (quest.rewardCash > 0) {
            timedQuestCashImageView.setImageResource(R.drawable.coins_small);
            timedQuestCashLabel.setText("+" + StringUtil.stringWithAmount(quest.rewardCash));
        } else if (quest.rewardFood > 0) {
            timedQuestCashImageView.setImageResource(ResourceHelper.getDrawable("food_small"));
            timedQuestCashLabel.setText("+" + StringUtil.stringWithAmount(quest.rewardFood));
        } else {
            timedQuestCashImageView.setVisibility(View.INVISIBLE);
            timedQuestCashLabel.setVisibility(View.INVISIBLE);
        }
        
        timedQuestXPImageView.setVisibility(View.VISIBLE);
        timedQuestXPLabel.setVisibility(View.VISIBLE);
        // XP uses a string resource with an int argument. A zero or negative reward hides both the
        // label and its icon.
        if (quest.rewardExperience > 0) {
            timedQuestXPLabel.setText(getResources().getString(R.string.S_BASE_LABEL_PLUS_INT, quest.rewardExperience));
        } else {
            timedQuestXPLabel.setVisibility(View.INVISIBLE);
            timedQuestXPImageView.setVisibility(View.INVISIBLE);
        }
        
        showProgressStamp(timedProgressStampImageView);
    }

    // Called from refresh(); cancels any running timer and starts a new one while the quest has time left
    public void setupTimer() {
        // Cancels any earlier timer first, so repeated refresh() calls never leave two timers
        // ticking on one row.
        reset();
        
        boolean startTimer = false;
        // An expired quest gets no timer, and its time views are not touched. For the others, the
        // time view is INVISIBLE when no time remains, keeping its layout space.
        if (!quest.isExpired()) {
            if (quest.isChain()) {
                if (timeLeft() > 0) {
                    chainedQuestTimeView.setVisibility(View.VISIBLE);
                    startTimer = true;
                } else {
                    chainedQuestTimeView.setVisibility(View.INVISIBLE);
                }
            } else if (quest.isNew()) {
                if (timeLeft() > 0) {
                    unstartedQuestTimeView.setVisibility(View.VISIBLE);
                    startTimer = true;
                } else {
                    unstartedQuestTimeView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (timeLeft() > 0) {
                    timedQuestTimeView.setVisibility(View.VISIBLE);
                    startTimer = true;
                } else {
                    timedQuestTimeView.setVisibility(View.INVISIBLE);
                }
            }
        }
        
        if (startTimer) {
            // The thread name includes the quest title only as a label. java.util.Timer runs its
            // tasks on its own background thread.
            timer = new Timer("QuestMenuRowView.setupTimer with Quest" + quest.title);
            final QuestRunnable actualTask = new QuestRunnable(this);
            // The first tick comes after 100 ms, then one every 100 ms. Each tick posts a
            // QuestRunnable to the UI thread, because views may only be changed there.
            timer.scheduleAtFixedRate(new TimerTask() {
                private final QuestRunnable task;
                {
                    this.task = actualTask;
                }
                    @Override
                    public void run() {
                        AppBase.runOnUiThread(task);
                    }
                }, 100, 100);
        }
    }
    
    /**
     * Runs on the UI thread on every tick. When the time has run out and the quest now reports
     * expired, the row switches to the expired layout. Otherwise it returns without changing the
     * labels.
     */
    public void updateTimer() {
        int timeLeft = timeLeft();
        String timeStr;
        String timeUnitStr;
        
        if (timeLeft <= 0) {
            if (quest != null && quest.isExpired()) {
                setupExpiredQuest();
            }
            return;
        } else {
            int timeUnit;
            // Below 60 the exact seconds are shown. For example 59 gives "59" with the plural
            // unit, and 1 gives the singular unit.
            if (timeLeft < 60) {
                timeUnit = timeLeft;
                timeStr = String.valueOf(timeUnit);
                if (timeLeft != 1) {
                    timeUnitStr = getResources().getString(R.string.S_BASE_SECS);
                } else {
                    timeUnitStr = getResources().getString(R.string.S_BASE_SEC);
                }
            } else if (timeLeft < 3600) {
                // Minutes round up. For example 61 s gives 61/60 ≈ 1.02, which rounds up to "2"
                // minutes. Exactly 60 s gives "1" with the singular unit.
                timeUnit = (int) Math.ceil(((float) timeLeft) / 60);
                timeStr = String.valueOf(timeUnit);
                if (timeUnit != 1) {
                    timeUnitStr = getResources().getString(R.string.S_BASE_MINS);
                } else {
                    timeUnitStr = getResources().getString(R.string.S_BASE_MIN);
                }
            } else if (timeLeft < 86400) {
                // Hours round up the same way. For example 3601 s gives "2" hours, and 3600 s
                // gives "1" hour.
                timeUnit = (int) Math.ceil(((float) timeLeft) / 3600);
                timeStr = String.valueOf(timeUnit);
                if (timeUnit != 1) {
                    timeUnitStr = getResources().getString(R.string.S_BASE_HOURS);
                } else {
                    timeUnitStr = getResources().getString(R.string.S_BASE_HOUR);
                }
            } else {
                // From 86400 s upward, days round up. For example 86400 gives "1" day and 90000
                // gives "2" days.
                timeUnit = (int) Math.ceil(((float) timeLeft) / 86400);
                timeStr = String.valueOf(timeUnit);
                if (timeUnit != 1) {
                    timeUnitStr = getResources().getString(R.string.S_BASE_DAYS);
                } else {
                    timeUnitStr = getResources().getString(R.string.S_BASE_DAY);
                }
            }
        }
        
        // Only the active layout's labels are updated. Each label is written only when its text
        // differs, so most 100 ms ticks leave the views unchanged and trigger no relayout.
        if (quest != null) {
            if (!quest.isExpired()) {
                if (quest.isChain()) {
                    if (this.chainedQuestTimeLabel != null && 
                        !this.chainedQuestTimeLabel.getText().equals(timeStr)) {
                        this.chainedQuestTimeLabel.setText(timeStr);
                    }
                    if (this.chainedQuestTimeUnitLabel != null && 
                            !this.chainedQuestTimeUnitLabel.getText().equals(timeUnitStr)) {
                            this.chainedQuestTimeUnitLabel.setText(timeUnitStr);
                        }
                } else if (quest.isNew()) {
                    if (this.unstartedQuestTimeLabel != null && 
                        !this.unstartedQuestTimeLabel.getText().equals(timeStr)) {
                        this.unstartedQuestTimeLabel.setText(timeStr);
                    }
                    if (this.unstartedQuestTimeUnitLabel != null && 
                            !this.unstartedQuestTimeUnitLabel.getText().equals(timeUnitStr)) {
                            this.unstartedQuestTimeUnitLabel.setText(timeUnitStr);
                        }
                } else {
                    if (this.timedQuestTimeLabel != null && 
                        !this.timedQuestTimeLabel.getText().equals(timeStr)) {
                        this.timedQuestTimeLabel.setText(timeStr);
                    }
                    if (this.timedQuestTimeUnitLabel != null && 
                            !this.timedQuestTimeUnitLabel.getText().equals(timeUnitStr)) {
                            this.timedQuestTimeUnitLabel.setText(timeUnitStr);
                        }
                }
            }
        }
    }
    
    /**
     * Returns the remaining time, in the units that updateTimer() formats as seconds. A fixed
     * expirationTime takes priority. Otherwise a time limit counts from the quest's start time;
     * for example, start 1000, limit 300 and now 1200 leave 100. It returns 0 when neither applies
     * or the quest has not started, and a negative value once the deadline has passed.
     */
    private int timeLeft() {
        int timeLeft = 0;
        if (quest.expirationTime > 0) {
            timeLeft = quest.expirationTime - GameContext.instance().now();
        } else if (quest.timeLimit > 0) {
            int startTime = QuestManager.instance().startTimeForQuest(quest);
            if (startTime > 0) {
                timeLeft = (startTime + quest.timeLimit) - GameContext.instance().now();
            }
        }
        return timeLeft;
    }
    
    /**
     * Notifies the tutorial logic of the tap first. Expired quests are then ignored. A new quest
     * with an intro view shows the intro dialog instead of the quest part screen.
     */
    private void showQuestPartView() {
        TutorialParser.instance().tappedOnTutorialQuest();
        if (!quest.isExpired()) {
            if (quest.isNew() && quest.introView != null) {
                new QuestAlertDialogView(getContext(), quest).display();
            } else {
                // Gets the QuestPartActivity instance, hands it the quest, navigates to that page
                // with flip animations and then releases the instance obtained here.
                QuestPartActivity questPartView = S8Activity.instance(QuestPartActivity.class);
                questPartView.quest = this.quest;
                
                AppBase.jumpToPage("QuestPartActivity", ResourceHelper.getAnim("flip_show"), ResourceHelper.getAnim("flip_hide"), 0);
                
                S8Activity.releaseInstance(questPartView);
            }
            
            // Re-renders the row after opening the quest, because the quest's state may have
            // changed. This also restarts the timer.
            refresh();
        }
    }
    
    /**
     * A chain quest with a reward item shows the quest dialog. Any other expired quest is finished
     * directly through QuestManager, with false as the second argument.
     */
    private void finishExpiredQuest() {
        if (quest.chainRewardItemId() > 0) {
            new QuestAlertDialogView(getContext(), quest).display();
        } else {
            QuestManager.instance().finishExpiredQuest(this.quest, false);
        }
    }
    
    public boolean isProgresssed() {
        return progressStampShown;
    }
    
    /**
     * Stops the timer when the row leaves the window, so its background thread no longer posts
     * updates for a view that is off screen.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    // Forwards timer ticks to the row view's updateTimer().
    class QuestRunnable implements Runnable {
        /**
         * The row whose updateTimer() each tick calls. Holding it keeps the row reachable for as
         * long as the timer holds this task.
         */
        private final QuestMenuRowView itemView;
        public QuestRunnable(QuestMenuRowView itemView) {
            this.itemView = itemView;
        }
        public void run() {
            this.itemView.updateTimer();
        } 
    }
}
