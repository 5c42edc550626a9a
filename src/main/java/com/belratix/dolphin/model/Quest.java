package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A quest as the server defines it, kept in GameContext.quests by id. It becomes current once the
 * player reaches minLevel and has completed every quest of requiredQuestIds; it is complete when
 * all its tasks are. detailsView, introView ("mandatory" intros are shown at once) and rewardView
 * hold its texts ("title", "text", "image"). A chain quest describes its chain in chain:
 * "length", "part" (zero-based), "rewardImage", "rewardItemId", "expiredImage",
 * "expiredRewardCost" (gems) and "expiredRewardText". The player's progress is kept by
 * QuestManager.
 */
public class Quest extends ModelObject {
    public enum CustomType {
        None,
        MasterySet
    }

    public static class DisplayPriorityComparator implements Comparator<Quest> {
        public static final DisplayPriorityComparator instance = new DisplayPriorityComparator();

        public int compare(Quest quest1, Quest quest2) {
            return quest1.displayPriority != quest2.displayPriority ? quest1.displayPriority - quest2.displayPriority : quest1.questId - quest2.questId;
        }
    }

    public static class ExternalPriorityComparator implements Comparator<Quest> {
        public static final ExternalPriorityComparator instance = new ExternalPriorityComparator();

        public int compare(Quest quest1, Quest quest2) {
            return quest1.externalPriority != quest2.externalPriority ? quest1.externalPriority - quest2.externalPriority : quest1.questId - quest2.questId;
        }
    }

    public int questId;
    public String title;
    public String iconImage;
    public CustomType customType = CustomType.None;
    public int minLevel;
    public ArrayList<Integer> requiredQuestIds;
    public HashMap<String, QuestTask> tasks;
    /**
     * Guided quests take the player through their tasks; their tasks get no Go button.
     */
    public boolean guided;
    public int displayPriority;
    /**
     * -1 keeps the quest off the HUD quest buttons; lower values come first.
     */
    public int externalPriority = -1;
    /**
     * An absolute end time, or 0.
     */
    public int expirationTime;
    /**
     * Seconds allowed from the start, or 0.
     */
    public int timeLimit;

    public StormHashMap detailsView;
    public StormHashMap introView;
    public StormHashMap rewardView;
    public StormHashMap chain;

    public long rewardCash;
    public int rewardExperience;
    public int rewardFavorPoints;
    public int rewardFood;
    public int rewardItemId;
    public int rewardUnlockItemId;
    public boolean rewardHidden;

    public static Quest loadById(int questId) {
        StormHashMap quests = GameContext.instance().quests;
        return quests == null ? null : (Quest)quests.get(String.valueOf(questId));
    }

    public List<QuestTask> taskList() {
        List<QuestTask> taskList = new ArrayList<QuestTask>();
        if (tasks != null) {
            for (String taskId : tasks.keySet()) {
                QuestTask task = tasks.get(taskId);
                task.questId = questId;
                task.taskId = taskId;
                taskList.add(task);
            }
        }
        return taskList;
    }

    public String icon() {
        return iconImage != null ? iconImage : detailsView.getString("image");
    }

    public boolean isGuided() {
        return guided;
    }

    public boolean isTutorial() {
        Quest tutorialQuest = GameContext.instance().tutorialQuest;
        return tutorialQuest != null && tutorialQuest.questId == questId;
    }

    public boolean isHidden() {
        List<Integer> hiddenQuestIds = GameContext.instance().appConstants.hiddenQuestIds;
        return hiddenQuestIds != null && hiddenQuestIds.contains(questId);
    }

    /**
     * Current and not opened yet.
     */
    public boolean isNew() {
        return QuestManager.instance().statusForQuest(this) == QuestManager.QUEST_NEW;
    }

    /**
     * Not completed, and past expirationTime or past timeLimit after its start.
     */
    public boolean isExpired() {
        QuestManager questManager = QuestManager.instance();
        int status = questManager.statusForQuest(this);
        if (status == QuestManager.QUEST_COMPLETED || status == QuestManager.QUEST_CLOSED) {
            return false;
        }
        int now = GameContext.instance().now();
        int startTime = questManager.startTimeForQuest(this);
        return (expirationTime > 0 && now >= expirationTime) || (timeLimit > 0 && startTime > 0 && now >= startTime + timeLimit);
    }

    public boolean isChain() {
        return chain != null;
    }

    public int chainLength() {
        return chain == null ? 0 : chain.getInt("length");
    }

    public int chainPart() {
        return chain == null ? 0 : chain.getInt("part");
    }

    public String chainRewardImageName() {
        return chain == null ? "" : chain.getString("rewardImage");
    }

    public int chainRewardItemId() {
        return chain == null ? 0 : chain.getInt("rewardItemId");
    }

    public String expiredChainImage() {
        return chain == null ? null : chain.getString("expiredImage");
    }

    public int expiredChainRewardCost() {
        return chain == null ? 0 : chain.getInt("expiredRewardCost");
    }

    public String expiredChainRewardText() {
        return chain == null ? "" : chain.getString("expiredRewardText");
    }
}
