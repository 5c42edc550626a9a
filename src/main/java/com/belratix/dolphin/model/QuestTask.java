package com.belratix.dolphin.model;

import com.belratix.app.model.Item;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;

/**
 * One task of a quest: reach value in the count its taskType keeps, counting only what matches
 * criteria. A criterion matches an item when each of its "itemId" (unrotated), "category" and
 * "subcategory" present equals the item's; no criteria match everything. How each type counts is
 * described with QuestManager.
 */
public class QuestTask extends ModelObject {
    public enum TaskType {
        GainItem(1),
        PlaceItem(2),
        UpgradeItem(3),
        SpendCash(4),
        StartContract(5),
        HarvestContract(6),
        FertilizeItem(7),
        WaterItem(8),
        VisitProfile(9),
        ExpandBlock(10),
        LevelUp(11),
        BoardRating(12),
        CitizenLevel(13),
        FeedAnimal(14),
        StartBreeding(15),
        FinishBreeding(16),
        FinishCrossbreeding(17),
        CompleteEvolution(18),
        ClearFoliage(19),
        CollectMicroTappable(20),
        DailyBonusCount(21),
        HaveItem(22),
        InstallApp(23);

        private final int value;

        TaskType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * Filled from the quest (Quest.taskList), not sent by the server.
     */
    public int questId;
    public String taskId;

    public TaskType taskType;
    public int value;
    public ArrayList<StormHashMap> criteria;
    public String text;
    public String hint;
    public String image;
    /**
     * What the Go button does (DialogManager.handleAction) and its label.
     */
    public String action;
    public String actionButtonText;
    /**
     * Gems to skip the task; 0 means it cannot be skipped.
     */
    public int skipCost;

    public Quest quest() {
        return Quest.loadById(questId);
    }

    public boolean matchesItem(Item item) {
        if (criteria == null || criteria.isEmpty()) {
            return true;
        }
        if (item == null) {
            return false;
        }
        for (StormHashMap criterion : criteria) {
            if ((!criterion.containsKey("itemId") || criterion.getInt("itemId") == item.getUnrotatedItemId())
                    && (!criterion.containsKey("category") || criterion.getInt("category") == item.category)
                    && (!criterion.containsKey("subcategory") || criterion.getInt("subcategory") == item.subcategory)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The task's image, else the picture of the item its first criterion names.
     */
    public String image() {
        if (image == null && criteria != null && !criteria.isEmpty()) {
            Item item = Item.loadById(criteria.get(0).getInt("itemId"));
            if (item != null) {
                return item.imagePath;
            }
        }
        return image;
    }

    public int displayProgress() {
        return QuestManager.instance().progressForTask(this);
    }

    public int displayTarget() {
        return value;
    }

    public boolean displayComplete() {
        return QuestManager.instance().isCompleteTask(this);
    }
}
