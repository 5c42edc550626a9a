package com.belratix.dolphin.model;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.DisplayNotice;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Follows the player's quests. A quest is current from when its level and required quests are
 * reached until it is completed or, once expired, closed (finishExpiredQuest). Its record in
 * UserInfo.questRecords holds its status (QUEST_*), its start time (set when the player opens it)
 * and the count of each task.
 *
 * Counts move as the player acts, for current quests that have not expired, on the tasks whose
 * criteria match the item involved:
 * - added per action: GainItem (+quantity), PlaceItem, UpgradeItem, SpendCash (+coins spent),
 *   StartContract, HarvestContract, FertilizeItem, WaterItem, VisitProfile, ExpandBlock,
 *   FeedAnimal, StartBreeding, FinishBreeding, FinishCrossbreeding, CompleteEvolution,
 *   ClearFoliage, CollectMicroTappable (+1 each);
 * - set to the current state: LevelUp (player level), DailyBonusCount (login bonus day),
 *   BoardRating (the rating of criterion "index", 0 for the overall one), HaveItem (items owned on
 *   the board and stored), InstallApp (1 once the game of criterion "appLaunchUrl" is installed);
 * - raised to the highest seen: CitizenLevel (level of a matching citizen).
 * A task is complete when its count reaches its value, a quest when all its tasks are; it then
 * pays its reward (coins, gems, food, experience, rewardItemId into storage, rewardUnlockItemId
 * unlocked) and the quests it required become current. Each change is also recorded as a
 * ChangeEvent (StartQuest, UpdateQuestTask, SkipQuestTask, CompleteQuest, FinishExpiredQuest).
 *
 * Observers hear "progressedQuestTasks", "unstartedQuests" and "completedQuests"
 * (info holds the list under the same key). While notifications are blocked nothing is sent;
 * unblocking announces the unstarted quests, and quests completed meanwhile are kept as
 * QuestCompletionNotice. A new quest with a non-mandatory intro gets a QuestIntroNotice.
 */
public class QuestManager {
    public static final int QUEST_NEW = 0;
    public static final int QUEST_STARTED = 1;
    public static final int QUEST_COMPLETED = 2;
    public static final int QUEST_CLOSED = 3;

    public interface NotificationObserver {
        public void questManagerNotification(Notification notification);
    }

    public static class Notification {
        private final String name;
        private final StormHashMap info;

        public Notification(String name, List<?> objects) {
            this.name = name;
            this.info = new StormHashMap();
            info.put(name, objects);
        }

        public String name() {
            return name;
        }

        public StormHashMap info() {
            return info;
        }
    }

    private static QuestManager instance;

    public HashSet<Quest> completedQuests = new HashSet<Quest>();
    private HashSet<Quest> currentQuests = new HashSet<Quest>();
    private final List<NotificationObserver> observers = new ArrayList<NotificationObserver>();
    private boolean blockNotifications = true;
    private final HashSet<String> installedApps = new HashSet<String>();

    public static synchronized QuestManager instance() {
        if (instance == null) {
            instance = new QuestManager();
        }
        return instance;
    }

    public synchronized void addObserver(NotificationObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(NotificationObserver observer) {
        observers.remove(observer);
    }

    /**
     * Unblocking announces the quests still unstarted.
     */
    public synchronized void setBlockNotifications(boolean block) {
        boolean wasBlocked = blockNotifications;
        blockNotifications = block;
        if (wasBlocked && !block) {
            List<Quest> unstarted = new ArrayList<Quest>();
            for (Quest quest : currentQuests) {
                if (quest.isNew()) {
                    unstarted.add(quest);
                }
            }
            notify("unstartedQuests", unstarted);
        }
    }

    /**
     * Takes the quests of the player's record, brings the state counts up to date and completes
     * what they finish.
     */
    public synchronized void start() {
        requestRefreshingCurrentQuests();
        updateHaveItem();
        levelUp();
        updateDailyBonusCount();
    }

    // Records

    private StormHashMap records() {
        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo.questRecords == null) {
            userInfo.questRecords = new StormHashMap();
        }
        return userInfo.questRecords;
    }

    private StormHashMap record(Quest quest) {
        String key = String.valueOf(quest.questId);
        StormHashMap record = records().getDictionary(key);
        if (record == null) {
            record = new StormHashMap();
            records().put(key, record);
        }
        return record;
    }

    private StormHashMap progress(Quest quest) {
        StormHashMap record = record(quest);
        StormHashMap progress = record.getDictionary("progress");
        if (progress == null) {
            progress = new StormHashMap();
            record.put("progress", progress);
        }
        return progress;
    }

    public synchronized int statusForQuest(Quest quest) {
        StormHashMap record = records().getDictionary(String.valueOf(quest.questId));
        return record == null ? QUEST_NEW : record.getInt("status");
    }

    public synchronized int startTimeForQuest(Quest quest) {
        StormHashMap record = records().getDictionary(String.valueOf(quest.questId));
        return record == null ? 0 : record.getInt("startTime");
    }

    public synchronized boolean isCompletedQuest(Quest quest) {
        return statusForQuest(quest) == QUEST_COMPLETED;
    }

    public synchronized int progressForTask(QuestTask task) {
        Quest quest = task.quest();
        StormHashMap record = quest == null ? null : records().getDictionary(String.valueOf(quest.questId));
        StormHashMap progress = record == null ? null : record.getDictionary("progress");
        return progress == null ? 0 : progress.getInt(task.taskId);
    }

    public synchronized boolean isCompleteTask(QuestTask task) {
        Quest quest = task.quest();
        return (quest != null && isCompletedQuest(quest)) || progressForTask(task) >= task.value;
    }

    // Current quests

    public synchronized HashSet<Quest> currentQuests() {
        return currentQuests;
    }

    public synchronized HashSet<Quest> currentQuestsWithCustomType(Quest.CustomType customType) {
        HashSet<Quest> quests = new HashSet<Quest>();
        for (Quest quest : currentQuests) {
            if (quest.customType == customType) {
                quests.add(quest);
            }
        }
        return quests;
    }

    public synchronized HashSet<Quest> completedQuestsWithCustomType(Quest.CustomType customType) {
        HashSet<Quest> quests = new HashSet<Quest>();
        for (Quest quest : completedQuests) {
            if (quest.customType == customType) {
                quests.add(quest);
            }
        }
        return quests;
    }

    /**
     * Works out the current and completed quests again. Quests that have just become current are
     * announced, and get an intro notice when their intro is not mandatory.
     */
    public synchronized void requestRefreshingCurrentQuests() {
        GameContext gc = GameContext.instance();
        if (gc.quests == null || gc.userInfo == null) {
            return;
        }
        boolean firstRefresh = currentQuests.isEmpty() && completedQuests.isEmpty();
        HashSet<Quest> current = new HashSet<Quest>();
        HashSet<Quest> completed = new HashSet<Quest>();
        int level = gc.userInfo.getLevel();
        for (Object questObject : gc.quests.values()) {
            Quest quest = (Quest)questObject;
            quest.taskList();
            int status = statusForQuest(quest);
            if (status == QUEST_COMPLETED) {
                completed.add(quest);
            } else if (status != QUEST_CLOSED && level >= quest.minLevel && requiredQuestsCompleted(quest)) {
                current.add(quest);
            }
        }
        List<Quest> added = new ArrayList<Quest>();
        for (Quest quest : current) {
            if (!currentQuests.contains(quest) && quest.isNew()) {
                added.add(quest);
            }
        }
        currentQuests = current;
        completedQuests = completed;
        if (!firstRefresh && !added.isEmpty()) {
            for (Quest quest : added) {
                if (quest.introView != null && !quest.introView.getBoolean("mandatory") && !quest.isHidden()) {
                    if (gc.optionalNotices == null) {
                        gc.optionalNotices = new ArrayList<DisplayNotice>();
                    }
                    gc.optionalNotices.add(new QuestIntroNotice(quest));
                }
            }
            notify("unstartedQuests", added);
        }
    }

    private boolean requiredQuestsCompleted(Quest quest) {
        if (quest.requiredQuestIds != null) {
            for (Integer requiredId : quest.requiredQuestIds) {
                StormHashMap record = records().getDictionary(String.valueOf(requiredId));
                if (record == null || record.getInt("status") != QUEST_COMPLETED) {
                    return false;
                }
            }
        }
        return true;
    }

    // Player actions

    /**
     * The player opened the quest: it is no longer new, and its time limit starts.
     */
    public synchronized void startQuest(Quest quest) {
        if (statusForQuest(quest) == QUEST_NEW) {
            GameContext gc = GameContext.instance();
            StormHashMap record = record(quest);
            record.put("status", QUEST_STARTED);
            record.put("startTime", gc.now());
            ChangeEvent.StartQuest changeEvent = new ChangeEvent.StartQuest();
            changeEvent.time = gc.now();
            changeEvent.questId = quest.questId;
            gc.addChangeEvent(changeEvent);
        }
    }

    public synchronized int skipCostForTask(QuestTask task) {
        return isCompleteTask(task) ? 0 : task.skipCost;
    }

    /**
     * Completes the task for its skip cost in gems; the caller has checked the player can pay.
     */
    public synchronized void skipTask(QuestTask task) {
        Quest quest = task.quest();
        int cost = skipCostForTask(task);
        if (quest == null || cost <= 0) {
            return;
        }
        GameContext gc = GameContext.instance();
        ChangeEvent.SkipQuestTask changeEvent = new ChangeEvent.SkipQuestTask();
        changeEvent.time = gc.now();
        changeEvent.questId = quest.questId;
        changeEvent.taskId = task.taskId;
        changeEvent.cost = cost;
        gc.addChangeEvent(changeEvent);

        gc.userInfo.adjustFavorAmount(cost);
        progress(quest).put(task.taskId, task.value);
        List<QuestTask> progressed = new ArrayList<QuestTask>();
        progressed.add(task);
        notify("progressedQuestTasks", progressed);
        completeQuestIfDone(quest);
    }

    /**
     * Closes an expired quest. Buying it (for its expiredChainRewardCost in gems) gives the chain
     * reward item; without enough gems nothing happens but the insufficient-gems dialog.
     */
    public synchronized void finishExpiredQuest(Quest quest, boolean buyNow) {
        GameContext gc = GameContext.instance();
        int cost = buyNow ? quest.expiredChainRewardCost() : 0;
        if (gc.userInfo.favorAmount < cost) {
            DialogManager.instance().showDialog(AppBase.instance().currentActivity(), "dialogInsufficientFP");
            return;
        }
        ChangeEvent.FinishExpiredQuest changeEvent = new ChangeEvent.FinishExpiredQuest();
        changeEvent.time = gc.now();
        changeEvent.questId = quest.questId;
        changeEvent.buyNow = buyNow;
        changeEvent.cost = cost;
        gc.addChangeEvent(changeEvent);

        if (buyNow) {
            gc.userInfo.adjustFavorAmount(cost);
            if (quest.chainRewardItemId() > 0) {
                BoardManager.instance().storeItem(quest.chainRewardItemId());
            }
        }
        record(quest).put("status", QUEST_CLOSED);
        requestRefreshingCurrentQuests();
        notify("unstartedQuests", new ArrayList<Quest>());
    }

    public void gainItem(Item item, int quantity) {
        count(QuestTask.TaskType.GainItem, item, quantity);
        updateHaveItem();
    }

    public void loseItem(Item item, int quantity) {
        updateHaveItem();
    }

    public void placeItem(Item item) {
        count(QuestTask.TaskType.PlaceItem, item, 1);
    }

    public void upgradeItem(Item item) {
        count(QuestTask.TaskType.UpgradeItem, item, 1);
    }

    public void spendCash(int cash, Item item) {
        count(QuestTask.TaskType.SpendCash, item, cash);
    }

    public void startContract(Item item) {
        count(QuestTask.TaskType.StartContract, item, 1);
    }

    public void harvestContract(Item item) {
        count(QuestTask.TaskType.HarvestContract, item, 1);
    }

    public void fertilizeItem(Item item) {
        count(QuestTask.TaskType.FertilizeItem, item, 1);
    }

    public void waterItem(Item item, ProfileInfo profileInfo) {
        count(QuestTask.TaskType.WaterItem, item, 1);
    }

    public void visitProfile(ProfileInfo profileInfo) {
        count(QuestTask.TaskType.VisitProfile, null, 1);
    }

    public void expandBlock() {
        count(QuestTask.TaskType.ExpandBlock, null, 1);
    }

    public void feedAnimal(Item item) {
        count(QuestTask.TaskType.FeedAnimal, item, 1);
    }

    public void startBreeding(Item item) {
        count(QuestTask.TaskType.StartBreeding, item, 1);
    }

    public void finishBreeding(Item item) {
        count(QuestTask.TaskType.FinishBreeding, item, 1);
    }

    public void finishCrossbreeding(Item item) {
        count(QuestTask.TaskType.FinishCrossbreeding, item, 1);
    }

    public void completeEvolution(Item item, int level) {
        count(QuestTask.TaskType.CompleteEvolution, item, 1);
    }

    public void clearFoliage(Item item) {
        count(QuestTask.TaskType.ClearFoliage, item, 1);
    }

    public void collectMicroTappable() {
        count(QuestTask.TaskType.CollectMicroTappable, null, 1);
    }

    /**
     * A new level may also make quests current.
     */
    public synchronized void levelUp() {
        requestRefreshingCurrentQuests();
        final int level = GameContext.instance().userInfo.getLevel();
        update(QuestTask.TaskType.LevelUp, new TaskCount() {
            public int count(QuestTask task, int progress) {
                return level;
            }
        });
    }

    public void updateDailyBonusCount() {
        LoginInfo loginInfo = GameContext.instance().loginInfo;
        final int dailyBonusCount = loginInfo == null ? 0 : loginInfo.dailyBonusCount;
        update(QuestTask.TaskType.DailyBonusCount, new TaskCount() {
            public int count(QuestTask task, int progress) {
                return dailyBonusCount;
            }
        });
    }

    /**
     * ratings holds the overall rating first, then each parameter's.
     */
    public void updateBoardRating(final List<Float> ratings) {
        update(QuestTask.TaskType.BoardRating, new TaskCount() {
            public int count(QuestTask task, int progress) {
                int index = task.criteria == null || task.criteria.isEmpty() ? 0 : task.criteria.get(0).getInt("index");
                return index < ratings.size() ? (int)Math.floor(ratings.get(index)) : progress;
            }
        });
    }

    public void updateCitizenAtLevel(final int level, final Item item) {
        update(QuestTask.TaskType.CitizenLevel, new TaskCount() {
            public int count(QuestTask task, int progress) {
                return task.matchesItem(item) ? Math.max(progress, level) : progress;
            }
        });
    }

    /**
     * Counts the matching items owned, on the board and in storage.
     */
    public void updateHaveItem() {
        final HashMap<Integer, Integer> itemCounts = BoardManager.instance().onAndOffBoardItemCounts();
        update(QuestTask.TaskType.HaveItem, new TaskCount() {
            public int count(QuestTask task, int progress) {
                int count = 0;
                for (Integer itemId : itemCounts.keySet()) {
                    if (task.matchesItem(Item.loadById(itemId))) {
                        count += itemCounts.get(itemId);
                    }
                }
                return count;
            }
        });
    }

    /**
     * Looks up which of the offered games are installed, for the InstallApp tasks.
     */
    public void getInstalledBinaryList() {
        ArrayList<GameAppDescription> apps = GameContext.instance().availableGameApps;
        synchronized (this) {
            installedApps.clear();
            if (apps != null) {
                for (GameAppDescription app : apps) {
                    try {
                        if (app.launchable(AppBase.instance())) {
                            installedApps.add(app.appLaunchUrl);
                        }
                    } catch (Exception e) {
                        // Neither installed nor available from a store.
                    }
                }
            }
        }
        update(QuestTask.TaskType.InstallApp, new TaskCount() {
            public int count(QuestTask task, int progress) {
                return task.criteria != null && !task.criteria.isEmpty() && installedApps.contains(task.criteria.get(0).getString("appLaunchUrl")) ? 1 : progress;
            }
        });
    }

    // Counting

    private interface TaskCount {
        int count(QuestTask task, int progress);
    }

    private void count(QuestTask.TaskType taskType, final Item item, final int amount) {
        update(taskType, new TaskCount() {
            public int count(QuestTask task, int progress) {
                return task.matchesItem(item) ? progress + amount : progress;
            }
        });
    }

    /**
     * Gives every open task of the type its new count, records and announces the changes, and
     * completes the quests that are done.
     */
    private synchronized void update(QuestTask.TaskType taskType, TaskCount taskCount) {
        GameContext gc = GameContext.instance();
        if (gc.userInfo == null) {
            return;
        }
        List<QuestTask> progressed = new ArrayList<QuestTask>();
        List<Quest> touched = new ArrayList<Quest>();
        for (Quest quest : new ArrayList<Quest>(currentQuests)) {
            if (quest.isExpired()) {
                continue;
            }
            for (QuestTask task : quest.taskList()) {
                if (task.taskType != taskType || isCompleteTask(task)) {
                    continue;
                }
                int progress = progressForTask(task);
                int newProgress = taskCount.count(task, progress);
                if (newProgress != progress) {
                    progress(quest).put(task.taskId, newProgress);
                    ChangeEvent.UpdateQuestTask changeEvent = new ChangeEvent.UpdateQuestTask();
                    changeEvent.time = gc.now();
                    changeEvent.questId = quest.questId;
                    changeEvent.taskId = task.taskId;
                    changeEvent.progress = newProgress;
                    gc.addChangeEvent(changeEvent);
                    if (newProgress > progress) {
                        progressed.add(task);
                    }
                    if (!touched.contains(quest)) {
                        touched.add(quest);
                    }
                }
            }
        }
        if (!progressed.isEmpty()) {
            notify("progressedQuestTasks", progressed);
        }
        for (Quest quest : touched) {
            completeQuestIfDone(quest);
        }
    }

    private void completeQuestIfDone(Quest quest) {
        for (QuestTask task : quest.taskList()) {
            if (progressForTask(task) < task.value) {
                return;
            }
        }
        GameContext gc = GameContext.instance();
        ChangeEvent.CompleteQuest changeEvent = new ChangeEvent.CompleteQuest();
        changeEvent.time = gc.now();
        changeEvent.questId = quest.questId;
        gc.addChangeEvent(changeEvent);

        record(quest).put("status", QUEST_COMPLETED);
        UserInfo userInfo = gc.userInfo;
        userInfo.cash += quest.rewardCash;
        userInfo.favorAmount += quest.rewardFavorPoints;
        userInfo.food += quest.rewardFood;
        userInfo.setExperience(userInfo.experience + quest.rewardExperience);
        if (quest.rewardItemId > 0) {
            BoardManager.instance().storeItem(quest.rewardItemId);
        }
        if (quest.rewardUnlockItemId > 0) {
            if (userInfo.unlockedItemIds == null) {
                userInfo.unlockedItemIds = new ArrayList<Integer>();
            }
            userInfo.unlockedItemIds.add(quest.rewardUnlockItemId);
        }

        List<Quest> completed = new ArrayList<Quest>();
        completed.add(quest);
        if (blockNotifications) {
            if (gc.optionalNotices == null) {
                gc.optionalNotices = new ArrayList<DisplayNotice>();
            }
            gc.optionalNotices.add(new QuestCompletionNotice(quest));
        }
        notify("completedQuests", completed);
        requestRefreshingCurrentQuests();
    }

    /**
     * Observers hear on the main thread; nothing is sent while notifications are blocked.
     */
    private void notify(String name, List<?> objects) {
        if (blockNotifications) {
            return;
        }
        final Notification notification = new Notification(name, objects);
        final List<NotificationObserver> receivers = new ArrayList<NotificationObserver>(observers);
        RootAppBase.runOnUiThread(new Runnable() {
            public void run() {
                for (NotificationObserver observer : receivers) {
                    observer.questManagerNotification(notification);
                }
            }
        });
    }
}
