package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.JsonParserYajl;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A player's board as the server sends it ("__class":"Board"): its area in server units (120 per
 * world unit), its block expansions, and its cells and citizens in serialized form, which prepare()
 * turns into objects before the board is shown. serializedCells is a JSON array of cell objects:
 * x, z, itemId, secondaryItemId, state, startTime, flags, plus any other cell field by name.
 */
public abstract class BoardBase extends DriveModel {
    public int x;
    public int z;
    public int width;
    public int height;

    public String serializedCells;
    public String serializedCitizens;
    public String serializedRemovedFoliages;

    public List<Cell> cells = new ArrayList<Cell>();
    public HashMap<String, Citizen> citizens = new HashMap<String, Citizen>();
    public HashMap<String, UserExpansion> userExpansions = new HashMap<String, UserExpansion>();
    public boolean userExpansionsChanged;
    /**
     * The expansions the player can act on (the one in progress and the next ones), by id.
     */
    public HashMap<String, OnBoardExpansion> onBoardExpansions = new HashMap<String, OnBoardExpansion>();
    public HashMap<String, BlockExpansionReward> expansionRewards = new HashMap<String, BlockExpansionReward>();
    protected HashMap<BoardFeature.FeatureType, BoardFeature> boardFeatures = new HashMap<BoardFeature.FeatureType, BoardFeature>();

    private CurrentBoardType cellBoardType = CurrentBoardType.Home;

    public abstract void setupPathfinder();
    public abstract void reconstructScene(boolean backgroundChange);
    public abstract List<Expansion> nextExpansions();
    public abstract void completeOrExpandOnBoardExpansions();
    public abstract boolean isAdjacentExpansion(Expansion expansion);
    /**
     * The raw values the board rating scores, in the order of the rating targets.
     */
    public abstract List<Integer> specificRatingParameters();
    public abstract void setSerializedCitizens(String serializedCitizens);
    public abstract void setSerializedRemovedFoliages(String serializedRemovedFoliages);

    public static Board currentBoard() {
        return GameContext.instance().currentBoard();
    }

    /**
     * The rect's y is the board's z. The far edges are outside: (0,0,120,120) holds z 119 but not
     * 120.
     */
    public static boolean rectContainsPoint(Rect rect, Vertex point) {
        return point.x >= rect.x && point.x < rect.x + rect.width && point.z >= rect.y && point.z < rect.y + rect.height;
    }

    public static boolean rectContainsRect(Rect outer, Rect inner) {
        return inner.x >= outer.x && inner.y >= outer.y && inner.x + inner.width <= outer.x + outer.width
                && inner.y + inner.height <= outer.y + outer.height;
    }

    /**
     * True when the rects share part of an edge without overlapping; touching corners do not count.
     */
    public static boolean rectAdjacentRect(Rect r1, Rect r2) {
        boolean overlapX = r1.x < r2.x + r2.width && r2.x < r1.x + r1.width;
        boolean overlapZ = r1.y < r2.y + r2.height && r2.y < r1.y + r1.height;
        boolean touchX = r1.x + r1.width == r2.x || r2.x + r2.width == r1.x;
        boolean touchZ = r1.y + r1.height == r2.y || r2.y + r2.height == r1.y;
        return (touchX && overlapZ) || (touchZ && overlapX);
    }

    /**
     * Server units to world units, in place: divides every field by 120.
     */
    public static void rectConvertToGridPoint(Rect rect) {
        rect.x /= 120.0f;
        rect.y /= 120.0f;
        rect.width /= 120.0f;
        rect.height /= 120.0f;
    }

    public static void CGSizeConvertToGridPoint(Size size) {
        size.width /= 120.0f;
        size.height /= 120.0f;
    }

    /**
     * Turns the serialized cells, citizens and removed foliages into objects, once per string
     * received.
     */
    public void prepare() {
        if (serializedCells != null) {
            String serialized = serializedCells;
            serializedCells = null;
            setSerializedCells(serialized);
        }
        if (serializedCitizens != null) {
            String serialized = serializedCitizens;
            serializedCitizens = null;
            setSerializedCitizens(serialized);
        }
        if (serializedRemovedFoliages != null) {
            String serialized = serializedRemovedFoliages;
            serializedRemovedFoliages = null;
            setSerializedRemovedFoliages(serialized);
        }
    }

    public void setSerializedCells(String serialized) {
        for (Cell cell : cells) {
            cell.clearAssociatedView();
        }
        cells = new ArrayList<Cell>();
        List<?> cellList = JsonParserYajl.instance().parse("{\"cells\":" + serialized + "}").getArray("cells");
        if (cellList != null) {
            for (Object cellObject : cellList) {
                StormHashMap cellData = (StormHashMap)cellObject;
                cells.add(new Cell(cellData.getInt("x"), cellData.getInt("z"), cellData.getInt("itemId"), cellData.getInt("secondaryItemId"),
                        cellData.getInt("state"), cellData.getInt("startTime"), cellData.getInt("flags"), cellBoardType, cellData));
            }
        }
    }

    public List<Cell> getCells() {
        if (serializedCells != null) {
            prepare();
        }
        return cells;
    }

    /**
     * The cell whose item covers the world point, or null.
     */
    public Cell getCell(Vertex point) {
        float pointX = point.x * 120.0f;
        float pointZ = point.z * 120.0f;
        for (Cell cell : getCells()) {
            Item item = cell.getItem();
            if (pointX >= cell.x && pointX < cell.x + Math.max(item.width, 1) && pointZ >= cell.z && pointZ < cell.z + Math.max(item.height, 1)) {
                return cell;
            }
        }
        return null;
    }

    /**
     * The cell placed exactly at the world point and holding itemId, or null.
     */
    public Cell exactCellAtPoint(Vertex point, int itemId) {
        int cellX = (int)(point.x * 120.0f);
        int cellZ = (int)(point.z * 120.0f);
        for (Cell cell : getCells()) {
            if (cell.x == cellX && cell.z == cellZ && cell.itemId == itemId) {
                return cell;
            }
        }
        return null;
    }

    public Cell firstCellWithItemId(int itemId) {
        for (Cell cell : getCells()) {
            if (cell.itemId == itemId) {
                return cell;
            }
        }
        return null;
    }

    public void addCell(Cell cell) {
        cell.cellBoardType = cellBoardType;
        getCells().add(cell);
        cell.refreshView();
    }

    public void removeCell(Cell cell) {
        getCells().remove(cell);
        cell.clearAssociatedView();
    }

    public void refreshAll() {
        for (Cell cell : getCells()) {
            cell.refreshView();
        }
    }

    public void setCellsToBoardType(CurrentBoardType boardType) {
        cellBoardType = boardType;
        for (Cell cell : getCells()) {
            cell.cellBoardType = boardType;
        }
    }

    /**
     * Marks the ground tile at x,z (world units) as watered.
     */
    public void setGroundFlags(int groundX, int groundZ) {
        Cell cell = getCell(Vertex.make(groundX, 0, groundZ));
        if (cell != null && cell.getItem().isGroundTile()) {
            cell.flags |= CellBase.CELL_FLAG_WATERED;
        }
    }

    public Rect boundingBox() {
        return new Rect(x, z, width, height);
    }

    /**
     * True when the item at the world point lies on the board or inside one completed expansion.
     */
    public boolean isOnBoard(Vertex point, Item item) {
        Rect itemRect = new Rect(point.x * 120.0f, point.z * 120.0f, item.width, item.height);
        if (rectContainsRect(boundingBox(), itemRect)) {
            return true;
        }
        if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) {
            for (UserExpansion userExpansion : userExpansions.values()) {
                Expansion expansion = userExpansion.expansion();
                if (expansion != null && userExpansion.isComplete() && rectContainsRect(expansion.rect(), itemRect)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows every cell and citizen.
     */
    public void addToWorld() {
        for (Cell cell : getCells()) {
            cell.refreshView();
        }
        for (Citizen citizen : citizens.values()) {
            citizen.refreshView();
        }
    }

    public void removeFromWorld() {
        for (Cell cell : getCells()) {
            cell.clearAssociatedView();
        }
        for (Citizen citizen : citizens.values()) {
            citizen.clearAssociatedView();
        }
    }

    /**
     * Redraws the cells whose picture has moved to another frame since it was last drawn.
     */
    public void checkForUpdatedFrame() {
        for (Cell cell : getCells()) {
            if (cell.getItem().updatesFrame()) {
                int frameId = cell.frameId();
                if (frameId != cell.lastFrameId) {
                    cell.lastFrameId = frameId;
                    cell.refreshView();
                }
            }
        }
    }

    /**
     * Road and river pictures depend on their neighbours, which are counted again on next use.
     */
    public void updateRoadCells() {
        for (Cell cell : getCells()) {
            if (cell.isRoad() || cell.isRiver()) {
                cell.roadNeighbors = -1;
                cell.riverNeighbors = -1;
                cell.refreshView();
            }
        }
    }

    /**
     * Number of each item (by unrotated id) on the board, leaving out cells under construction.
     */
    public HashMap<Integer, Integer> itemCounts() {
        HashMap<Integer, Integer> itemCounts = new HashMap<Integer, Integer>();
        for (Cell cell : getCells()) {
            if (!cell.isUnderConstruction()) {
                int itemId = cell.getItem().getUnrotatedItemId();
                Integer count = itemCounts.get(itemId);
                itemCounts.put(itemId, count == null ? 1 : count + 1);
            }
        }
        return itemCounts;
    }

    public BoardFeature boardFeatureForType(BoardFeature.FeatureType type) {
        return boardFeatures.get(type);
    }

    public UserExpansion userExpansion(int expansionId) {
        return userExpansions.get(String.valueOf(expansionId));
    }

    /**
     * The expansion bought but not yet matured; there is at most one.
     */
    public UserExpansion incompleteUserExpansion() {
        for (UserExpansion userExpansion : userExpansions.values()) {
            if (!userExpansion.isComplete()) {
                return userExpansion;
            }
        }
        return null;
    }

    /**
     * The next expansion to offer: the lowest minimum level first, then the lowest id.
     */
    public Expansion nextExpansion() {
        Expansion next = null;
        for (Expansion expansion : nextExpansions()) {
            if (next == null || expansion.minLevel < next.minLevel || (expansion.minLevel == next.minLevel && expansion.id < next.id)) {
                next = expansion;
            }
        }
        return next;
    }

    /**
     * The enabled expansions the player has finished: the row of the expansion costs that prices
     * the next expansion, and the one still being built.
     */
    public int countOfEnabledUserExpansions() {
        int count = 0;
        for (UserExpansion userExpansion : userExpansions.values()) {
            Expansion expansion = userExpansion.expansion();
            if (expansion != null && !expansion.isDisabled() && userExpansion.isComplete()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Price of an expansion: "cost", "favorCost", "groupSize", "numPermits" and "maturity". With
     * flexible expansion the price depends on how many enabled expansions the board has, not on
     * which one is bought. A disabled expansion is free and immediate.
     */
    public HashMap<String, Integer> addBlockExpansionCost(int expansionId) {
        HashMap<String, Integer> cost = new HashMap<String, Integer>();
        GameContext gc = GameContext.instance();
        Expansion expansion = (Expansion)gc.expansions.get(String.valueOf(expansionId));
        int cash = 0;
        int favorCost = 0;
        int groupSize = 0;
        int numPermits = 0;
        int maturity = 0;
        if (expansion != null && !expansion.isDisabled()) {
            if (ConfigManager.instance().boolValue("USE_FLEX_BLOCK_EXPANSION")) {
                ExpansionCost expansionCost = (ExpansionCost)gc.expansionCosts.get(String.valueOf(countOfEnabledUserExpansions()));
                if (expansionCost != null) {
                    cash = (int)expansionCost.cost;
                    favorCost = expansionCost.favorCost;
                    groupSize = expansionCost.groupSize;
                    numPermits = expansionCost.numPermits;
                    maturity = expansionCost.maturity;
                }
            } else {
                cash = (int)expansion.cost;
                favorCost = expansion.favorCost;
                groupSize = expansion.groupSize;
                numPermits = expansion.numPermits;
                maturity = expansion.maturity;
            }
        }
        cost.put("cost", cash);
        cost.put("favorCost", favorCost);
        cost.put("groupSize", groupSize);
        cost.put("numPermits", numPermits);
        cost.put("maturity", maturity);
        return cost;
    }

    /**
     * Rebuilds the on-board expansions (the one in progress and the next ones) and their rewards.
     */
    public void refreshOnBoardExpansions() {
        for (OnBoardExpansion expansion : onBoardExpansions.values()) {
            expansion.clearAssociatedView();
        }
        for (BlockExpansionReward reward : expansionRewards.values()) {
            reward.clearAssociatedView();
        }
        onBoardExpansions.clear();
        expansionRewards.clear();
        List<Expansion> expansions = new ArrayList<Expansion>(nextExpansions());
        UserExpansion incomplete = incompleteUserExpansion();
        if (incomplete != null && incomplete.expansion() != null) {
            expansions.add(incomplete.expansion());
        }
        for (Expansion expansion : expansions) {
            String key = String.valueOf(expansion.id);
            onBoardExpansions.put(key, new OnBoardBlockExpansion(expansion.id));
            if (expansion.hasReward()) {
                expansionRewards.put(key, new BlockExpansionReward(expansion.id));
            }
        }
        userExpansionsChanged = false;
    }

    public void refreshOnBoardExpansionsView() {
        for (OnBoardExpansion expansion : onBoardExpansions.values()) {
            expansion.refreshView();
        }
    }

    public void refreshBlockExpansionRewardsView() {
        for (BlockExpansionReward reward : expansionRewards.values()) {
            reward.refreshView();
        }
    }

    /**
     * Sets up the expansions of a board that has just been shown.
     */
    public void initOnBoardExpansions() {
        if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) {
            refreshOnBoardExpansions();
            refreshOnBoardExpansionsView();
            refreshBlockExpansionRewardsView();
        }
    }

    /**
     * Scores of the rating parameters, 0 to 100 each: the share of the targets for the player's
     * level that the board reaches. Example: 3 habitats against a target of 4 score 75. Null
     * without rating targets.
     */
    public List<Float> updateBoardRatingScores(int level) {
        BoardRating rating = BoardRating.ratingForLevel(level);
        if (rating == null || rating.targets == null) {
            return null;
        }
        List<Integer> parameters = specificRatingParameters();
        List<Float> scores = new ArrayList<Float>();
        for (int i = 0; i < parameters.size() && i < rating.targets.size(); i++) {
            float target = Math.max(rating.targets.get(i), 1);
            scores.add(Math.min(100.0f, 100.0f * parameters.get(i) / target));
        }
        return scores;
    }
}
