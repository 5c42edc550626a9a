package com.belratix.dolphin.model;

import com.belratix.app.model.Cell;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * One player action, queued by GameContextBase.addChangeEvent and sent to the server in batches.
 * csv() gives its text form: the event's type name, its version and time, then its own fields in
 * a fixed order, all separated by ','. Numbers are written in decimal, booleans as 1 or 0, texts
 * URL-encoded (UTF-8), so no field holds ',' or ';'. Example: "MoveCell,12,1300000000,120,240,5,360,240,0".
 * GameContextBase adds the collection item id as a last field and joins the events with ';'.
 */
public abstract class ChangeEvent {
    public int version;
    public int time;
    public int collectionItemId;

    public String csv() {
        StringBuilder csv = new StringBuilder(getClass().getSimpleName());
        add(csv, version);
        add(csv, time);
        appendFields(csv);
        return csv.toString();
    }

    /**
     * Adds the event's own fields, after those of its superclass.
     */
    protected void appendFields(StringBuilder csv) {
    }

    protected static void add(StringBuilder csv, long value) {
        csv.append(',').append(value);
    }

    protected static void add(StringBuilder csv, boolean value) {
        csv.append(',').append(value ? 1 : 0);
    }

    protected static void add(StringBuilder csv, String value) {
        csv.append(',');
        if (value != null) {
            try {
                csv.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported.
            }
        }
    }

    /**
     * An action on the cell at x,z holding itemId: x, z, itemId.
     */
    public abstract static class CellEvent extends ChangeEvent {
        public int x;
        public int z;
        public int itemId;

        @Override
        protected void appendFields(StringBuilder csv) {
            add(csv, x);
            add(csv, z);
            add(csv, itemId);
        }
    }

    public static class AddCell extends CellEvent {
    }

    public static class StoreCell extends CellEvent {
    }

    public static class UnstoreCell extends CellEvent {
    }

    public static class SellCell extends CellEvent {
    }

    public static class HarvestCell extends CellEvent {
    }

    public static class PrepareCell extends CellEvent {
    }

    public static class FertilizeCell extends CellEvent {
    }

    public static class FertilizeBuilding extends CellEvent {
    }

    public static class HarvestContractCell extends CellEvent {
    }

    public static class ClearContractCell extends CellEvent {
    }

    public static class CancelContractCell extends CellEvent {
    }

    public static class PrepareContractCell extends CellEvent {
    }

    public static class BuildConstructable extends CellEvent {
    }

    public static class TradeCitizenEgg extends CellEvent {
    }

    public static class FoliageStartRemoval extends CellEvent {
    }

    public static class FoliageFertilizeRemoval extends CellEvent {
    }

    public static class FoliageCompleteRemoval extends CellEvent {
    }

    /**
     * Cell fields, newItemId.
     */
    public static class UpdateCell extends CellEvent {
        public int newItemId;

        @Override
        protected void appendFields(StringBuilder csv) {
            super.appendFields(csv);
            add(csv, newItemId);
        }
    }

    /**
     * Cell fields, newX, newZ, newItemId (0 keeps the item).
     */
    public static class MoveCell extends CellEvent {
        public int newX;
        public int newZ;
        public int newItemId;

        @Override
        protected void appendFields(StringBuilder csv) {
            super.appendFields(csv);
            add(csv, newX);
            add(csv, newZ);
            add(csv, newItemId);
        }
    }

    /**
     * As MoveCell, with newItemId the upgraded item.
     */
    public static class UpgradeAndMoveCell extends MoveCell {
    }

    /**
     * Cell fields, secondaryItemId (the contract).
     */
    public static class StartContractCell extends CellEvent {
        public int secondaryItemId;

        @Override
        protected void appendFields(StringBuilder csv) {
            super.appendFields(csv);
            add(csv, secondaryItemId);
        }
    }

    /**
     * Cell fields, fertilizeCost (gems).
     */
    public static class FertilizeContract extends CellEvent {
        public int fertilizeCost;

        @Override
        protected void appendFields(StringBuilder csv) {
            super.appendFields(csv);
            add(csv, fertilizeCost);
        }
    }

    public static class FertilizeMetamorphosis extends FertilizeContract {
    }

    /**
     * Cell fields, nowInMilliseconds.
     */
    public static class HarvestHabitatCell extends CellEvent {
        public long nowInMilliseconds;

        @Override
        protected void appendFields(StringBuilder csv) {
            super.appendFields(csv);
            add(csv, nowInMilliseconds);
        }
    }

    /**
     * Cell fields, profileId (the board's owner).
     */
    public static class WaterCell extends CellEvent {
        public String profileId;

        @Override
        protected void appendFields(StringBuilder csv) {
            super.appendFields(csv);
            add(csv, profileId);
        }
    }

    /**
     * Roost cell fields, citizenItemId (the egg bought).
     */
    public static class BuyCitizenToRoost extends CellEvent {
        public int citizenItemId;

        @Override
        protected void appendFields(StringBuilder csv) {
            super.appendFields(csv);
            add(csv, citizenItemId);
        }
    }

    /**
     * Destination habitat fields, citizenId.
     */
    public static class MoveCitizen extends CellEvent {
        public int citizenId;

        @Override
        protected void appendFields(StringBuilder csv) {
            super.appendFields(csv);
            add(csv, citizenId);
        }
    }

    /**
     * Source cell fields, citizenItemId, citizenId (0 for an egg), newX, newZ, newItemId of the
     * destination cell, name.
     */
    public static class MoveCitizenFromCellToCell extends CellEvent {
        public int citizenItemId;
        public int citizenId;
        public int newX;
        public int newZ;
        public int newItemId;
        public String name;

        @Override
        protected void appendFields(StringBuilder csv) {
            super.appendFields(csv);
            add(csv, citizenItemId);
            add(csv, citizenId);
            add(csv, newX);
            add(csv, newZ);
            add(csv, newItemId);
            add(csv, name);
        }
    }

    /**
     * citizenId.
     */
    public static class FeedCitizen extends ChangeEvent {
        public int citizenId;

        @Override
        protected void appendFields(StringBuilder csv) {
            add(csv, citizenId);
        }
    }

    public static class SellCitizen extends FeedCitizen {
    }

    /**
     * citizenId, changedName.
     */
    public static class CitizenNameChange extends ChangeEvent {
        public int citizenId;
        public String changedName;

        @Override
        protected void appendFields(StringBuilder csv) {
            add(csv, citizenId);
            add(csv, changedName);
        }
    }

    /**
     * expansionId, withFavor.
     */
    public static class AddExpansion extends ChangeEvent {
        public int expansionId;
        public boolean withFavor;

        @Override
        protected void appendFields(StringBuilder csv) {
            add(csv, expansionId);
            add(csv, withFavor);
        }
    }

    /**
     * expansionId, fertilizeCost.
     */
    public static class FertilizeExpansion extends ChangeEvent {
        public int expansionId;
        public int fertilizeCost;

        @Override
        protected void appendFields(StringBuilder csv) {
            add(csv, expansionId);
            add(csv, fertilizeCost);
        }
    }

    /**
     * itemId (the constructable).
     */
    public static class BuyAllConstructableParts extends ChangeEvent {
        public int itemId;

        @Override
        protected void appendFields(StringBuilder csv) {
            add(csv, itemId);
        }
    }

    /**
     * itemId (the part), quantity, constructableId (0 for expansion permits).
     */
    public static class BuyPart extends ChangeEvent {
        public int itemId;
        public int quantity;
        public int constructableId;

        @Override
        protected void appendFields(StringBuilder csv) {
            add(csv, itemId);
            add(csv, quantity);
            add(csv, constructableId);
        }
    }

    /**
     * No fields: the price is the fertilize-all item's.
     */
    public static class FertilizeAll extends ChangeEvent {
    }

    /**
     * The cells fertilized, each as x:z, joined by '|'.
     */
    public static class FertilizeAllWithVariableCost extends ChangeEvent {
        public List<Cell> cellsFertilized;

        @Override
        protected void appendFields(StringBuilder csv) {
            csv.append(',');
            if (cellsFertilized != null) {
                for (int i = 0; i < cellsFertilized.size(); i++) {
                    Cell cell = cellsFertilized.get(i);
                    csv.append(i > 0 ? "|" : "").append(cell.x).append(':').append(cell.z);
                }
            }
        }
    }

    public static class GatherAllAnimalsTrees extends ChangeEvent {
    }

    public static class GatherAllWateredBuildings extends ChangeEvent {
    }

    public static class UnlockSlot extends ChangeEvent {
    }

    /**
     * payload, a free text the server counts.
     */
    public static class Counter extends ChangeEvent {
        public String payload;

        @Override
        protected void appendFields(StringBuilder csv) {
            add(csv, payload);
        }
    }

    /**
     * tappableId.
     */
    public static class MicroTappable extends ChangeEvent {
        public int tappableId;

        @Override
        protected void appendFields(StringBuilder csv) {
            add(csv, tappableId);
        }
    }

    /**
     * action.
     */
    public static class PerformAction extends ChangeEvent {
        public String action;

        @Override
        protected void appendFields(StringBuilder csv) {
            add(csv, action);
        }
    }

    /**
     * ensembleId.
     */
    public static class RedeemEnsemble extends ChangeEvent {
        public int ensembleId;

        @Override
        protected void appendFields(StringBuilder csv) {
            add(csv, ensembleId);
        }
    }

    /**
     * avatar.
     */
    public static class SetAvatar extends ChangeEvent {
        public String avatar;

        @Override
        protected void appendFields(StringBuilder csv) {
            add(csv, avatar);
        }
    }

    /**
     * itemId, cost (gems): an item unlocked before its level.
     */
    public static class UnlockItem extends ChangeEvent {
        public int itemId;
        public int cost;

        @Override
        protected void appendFields(StringBuilder csv) {
            add(csv, itemId);
            add(csv, cost);
        }
    }

    /**
     * giftId.
     */
    public static class AcceptGift extends ChangeEvent {
        public String giftId;

        @Override
        protected void appendFields(StringBuilder csv) {
            add(csv, giftId);
        }
    }

    /**
     * questId: the player opened the quest, which starts its clock.
     */
    public static class StartQuest extends ChangeEvent {
        public int questId;

        @Override
        protected void appendFields(StringBuilder csv) {
            add(csv, questId);
        }
    }

    /**
     * questId: all tasks are done; the server pays the reward.
     */
    public static class CompleteQuest extends StartQuest {
    }

    /**
     * questId, taskId, progress: the task's new count.
     */
    public static class UpdateQuestTask extends StartQuest {
        public String taskId;
        public int progress;

        @Override
        protected void appendFields(StringBuilder csv) {
            super.appendFields(csv);
            add(csv, taskId);
            add(csv, progress);
        }
    }

    /**
     * questId, taskId, cost (gems).
     */
    public static class SkipQuestTask extends StartQuest {
        public String taskId;
        public int cost;

        @Override
        protected void appendFields(StringBuilder csv) {
            super.appendFields(csv);
            add(csv, taskId);
            add(csv, cost);
        }
    }

    /**
     * questId, buyNow, cost (gems, 0 when declined): an expired quest is closed, and bought
     * quests give their chain reward item.
     */
    public static class FinishExpiredQuest extends StartQuest {
        public boolean buyNow;
        public int cost;

        @Override
        protected void appendFields(StringBuilder csv) {
            super.appendFields(csv);
            add(csv, buyNow);
            add(csv, cost);
        }
    }
}
