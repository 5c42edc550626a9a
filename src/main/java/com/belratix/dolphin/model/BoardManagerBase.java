/*
 * Holds the rules and actions for the current board. It checks whether items may be placed, moved,
 * bought, stored, harvested, fertilized, prepared or expanded, and then applies each action.
 * Mutating actions follow one order: a can-method validates, a ChangeEvent is recorded through
 * GameContext, then the cell, the UserInfo totals, quests and achievements are updated. Many gains
 * and costs are queued with InteractiveReward rather than written to UserInfo, and come back
 * through rewardCollected. Empty methods act as subclass hooks reached through
 * BoardManager.instance(), and grid vertices are scaled by 120 into the units stored on cells and
 * events.
 */
package com.belratix.dolphin.model;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemMasteryDialogView;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.activity.ProductionActivityBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.utilities.DialogManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BoardManagerBase implements InteractiveReward.Delegate {
  /**
   * Caps the number of floating harvest labels that gather shows; gather divides the count of
   * gatherable cells by it to pick every Nth cell.
   */
  protected static final int MAX_ANIMATED_LABELS_TO_SHOW = 10;

  /**
   * Mean of paramRatingStars, recomputed by updateBoardRatingStar, which also derives
   * userInfo.happiness from it.
   */
  public float overallBoardRatingStar;

  /**
   * Stars per board rating parameter, in the order of the scores returned by
   * Board.updateBoardRatingScores; set to null when there are no scores.
   */
  public List<Float> paramRatingStars;

  /**
   * The delegate field holds a single reference, so the instance built last receives every
   * rewardCollected callback.
   */
  protected BoardManagerBase() {
    InteractiveReward.instance().delegate = this;
  }

  /**
   * Failed is what fertilizeAll returns when the computed favor cost is 0, and what the gather
   * wrappers return when the selector method cannot be looked up.
   */
  public static final int BoardManagerResultFailed = 0;

  public static final int BoardManagerResultSuccess = 1;

  /**
   * Returned when userInfo.favorAmount is below the required cost, before any cell is touched.
   */
  public static final int BoardManagerResultInsufficientFavor = 2;

  /**
   * Returned when favor suffices but no cell matched; in that case no change event is recorded and
   * nothing is charged.
   */
  public static final int BoardManagerResultNoTarget = 3;

  /**
   * Detaches the cell from the cursor, the confirm model and the selection,
   * then removes it from the board.
   */
  protected void removeCellFromBoard(Cell cell) {
    // The cursor, the confirm model and the selection are cleared before the board drops the cell,
    // so no input component is left pointing at a cell that is no longer on the board.
    if (Cursor.instance().getAttachedCell() == cell) {
      Cursor.instance().setAttachedCell(null);
    }
    if (ConfirmModel.instance().getAttachedCell() == cell) {
      ConfirmModel.instance().setAttachedCell(null);
    }
    if (GameController.instance().selectedCell == cell) {
      GameController.instance().setSelectedCell(null);
    }
    GameContext.instance().board.removeCell(cell);
    // The removed flag is set last. The cellSold and cellStored hooks receive the cell after this
    // point, so they see it already flagged.
    cell.setRemoved(true);
  }

  /**
   * Untyped entry point that ignores anything other than a GainMasteryResult, so callers can pass
   * any callback payload.
   */
  public static void showItemMasteryRankedUpDialog(Object o) {
    if (o instanceof UserInfo.GainMasteryResult) {
      UserInfo.GainMasteryResult result = (UserInfo.GainMasteryResult)o;
      showItemMasteryRankedUpDialog(result);
    }
  }

  public static void showItemMasteryRankedUpDialog(UserInfo.GainMasteryResult result) {
    // The dialog opens only for a successful gain that also raised the rank; a null result is
    // ignored.
    if (result == null || !result.success || !result.rankedUp) {
      return;
    }
    String itemIdString = String.valueOf(result.itemId);
    UserItemMastery itemMastery = GameContext.instance().userItemMastery.get(itemIdString);
    // The item's mastery list is indexed with masteryLevel - 1, so a new level of 1 maps to the
    // first entry. A user mastery record must already exist under the item id string.
    ItemMastery newMastery = GameContext.instance().itemMastery.get(itemIdString).get(itemMastery.masteryLevel - 1);
    ItemMasteryDialogView view = new ItemMasteryDialogView(CallCenter.getGameActivity(), itemMastery, newMastery);
    ViewUtil.showOverlay(view);
  }

  public void reset() {
    // Only the on-board expansion view is refreshed; no board or user state is cleared here.
    OnBoardExpansion.instance().refreshView();
  }

  /**
   * Provides a list of {@link Cell}s in the current Board, filtered by category
   * and subcategory.  If a cell is under construction or being built, then it
   * will be returned iff this item's _base_ item has a matching
   * category/subcategory.
   *
   * @param category
   *            The item category of the cells to return
   * @param subcategory
   *            The item subcategory of the cells to return
   * @return A list of the matching Cells.
   */
  public List<Cell> getCells(int category, int subcategory) {
    // Null cells and cells without an item are skipped. For a cell under construction or being
    // built, baseItem() replaces the item before the comparison, and a null base item excludes the
    // cell.
    List<Cell> cellsOfCategory = new ArrayList<Cell>();
    List<Cell> allCells = Board.currentBoard().getCells();

    for (Cell cell : allCells) {
      if (cell != null) {
        Item item = cell.getItem();
        if (item != null) {
          if (cell.isUnderConstruction() || cell.isBeingBuilt()) {
            item = item.baseItem();
          }
          if (item != null && item.category == category && item.subcategory == subcategory) {
            cellsOfCategory.add(cell);
          }
        }
      }
    }

    return cellsOfCategory;
  }

  /**
   * Builds the value/icon pairs shown by the animated label after a harvest.
   *
   * @param itemId
   *            The ID of the harvested item
   * @param coinsHarvested
   *            Number of coins harvested from the item
   * @param previousXp
   *            Experience gained from the harvest
   * @param userLevel
   *            The level of the user
   * @return The list of values, each followed by its icon resource
   */
  public static List<Long> setupHarvestAnimationData(int itemId, long coinsHarvested, long previousXp, int userLevel,
      int masteryProgressBonus) {
    // The list alternates a value with the drawable resource id of its icon, and callers must read
    // it in pairs. For example, 50 coins and 12 XP give [50, coin icon, 12, xp icon]. The loaded
    // item is dereferenced without a null check.
    Item item = Item.loadById(itemId);
    List<Long> data = new LinkedList<Long>();

    data.add(new Long(coinsHarvested));
    data.add(new Long(R.drawable.rewardcoin32));

    data.add(new Long(previousXp));
    data.add(new Long(R.drawable.rewardxp32));

    // The mastery pair is appended only when the user has reached the configured minimum level and
    // the item has mastery, so the list holds four or six entries.
    if (userLevel >= GameContext.instance().appConstants.minimumLevelForItemMastery && item.hasItemMastery()) {
      data.add(new Long(masteryProgressBonus));
      data.add(new Long(R.drawable.masterygem));
    }

    return data;
  }

  /**
   * Determines the width of the board area in which items may be placed.
   * Limited during the beginner tutorial.
   *
   * @return The allowed width, in world units.
   */
  public int allowedWidth() {
    // Tutorial caps apply only while the user is in the tutorial and not on a foreign board. The
    // cap is 240 at level 1, 360 at level 2, and there is none at other levels or without
    // userInfo.
    GameContext context = GameContext.instance();
    int maxWidth = 0;
    if (TutorialParser.instance().isUserInTutorial() && !context.isCurrentBoardForeign()) {
      int level = 0;
      if (context.userInfo != null) {
        level = context.userInfo.getLevel();
      }
      if (level == 1) maxWidth = 240;
      else if (level == 2) maxWidth = 360;
    }
    Board board = Board.currentBoard();
    int boardWidth = 0;
    if (board != null) boardWidth = board.width;
    // A maxWidth of 0 means no cap. A 600-wide board at tutorial level 1 yields 240, a 200-wide
    // board stays 200, and a missing board yields 0.
    if (maxWidth > 0 && boardWidth > maxWidth) boardWidth = maxWidth;
    return boardWidth;
  }

  /**
   * Determines the depth of the board area in which items may be placed.
   * Limited during the beginner tutorial.
   *
   * @return The allowed depth, in world units.
   */
  public int allowedHeight() {
    // Mirrors allowedWidth on the z axis with the same caps by level, so the two sizes describe a
    // rectangle anchored at the origin.
    GameContext context = GameContext.instance();
    int maxHeight = 0;
    if (TutorialParser.instance().isUserInTutorial() && !context.isCurrentBoardForeign()) {
      int level = 0;
      if (context.userInfo != null) {
        level = context.userInfo.getLevel();
      }
      if (level == 1) maxHeight = 240;
      else if (level == 2) maxHeight = 360;
    }
    Board board = Board.currentBoard();
    int boardHeight = 0;
    if (board != null) boardHeight = board.height;
    if (maxHeight > 0 && boardHeight > maxHeight) boardHeight = maxHeight;
    return boardHeight;
  }

  /**
   * Determines if an item placed at a given vertex lies entirely within the
   * allowed board area. When the allowed area covers the whole board the
   * board's own check is used; otherwise the item rectangle must be contained
   * in the allowed rectangle.
   *
   * @param item
   *            The Item to test
   * @param point
   *            The {@link Vertex} of the upper left hand corner of the item
   * @return True if the item is completely within the allowed area.
   */
  public boolean insideAllowedBoardWithItem(Item item, Vertex point) {
    // The item's top-left corner is scaled by 120, while its width and height are used as they
    // are, because item sizes are already in the scaled units.
    Rect bb = new Rect(point.x * 120.0f, point.z * 120.0f, item.width, item.height);

    int width = allowedWidth();
    int height = allowedHeight();
    // When either axis is capped, the footprint must lie inside the origin-anchored allowed
    // rectangle; otherwise the board's own isOnBoard check decides.
    if (width < Board.currentBoard().width || height < Board.currentBoard().height) {
      return Board.rectContainsRect(new Rect(0, 0, width, height), bb);
    } else {
      return Board.currentBoard().isOnBoard(point, item);
    }
  }

  /**
   * Determines if a given vertex is within the allowed board area or inside a
   * completed block expansion.
   *
   * @param point
   *            The {@link Vertex} to test
   * @return True if the vertex is within the allowed area.
   */
  public boolean insideAllowedBoard(Vertex point) {
    // The point is scaled the same way as in insideAllowedBoardWithItem; only x and z are tested,
    // and y is fixed at 0.
    Vertex checkPoint = Vertex.make(point.x * 120.0f, 0.0f, point.z * 120.0f);
    int width = allowedWidth();
    int height = allowedHeight();
    if (Board.rectContainsPoint(new Rect(0, 0, width, height), checkPoint)) {
      return true;
    } else {
      // Completed block expansions extend the allowed area only when the feature flag is on and no
      // tutorial cap shrinks the board. Under a cap, a point outside the capped rectangle returns
      // false.
      if (!ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) {
        return false;
      } else {
        if (width >= Board.currentBoard().width && height >= Board.currentBoard().height) {
          for (String expansionIdString : GameContext.instance().expansions.keySet()) {
            Expansion expansion = (Expansion)GameContext.instance().expansions.get(expansionIdString);
            // Each configured expansion is looked up among the board's user expansions. Only a
            // complete one whose rectangle contains the point allows placement, so an expansion
            // still in progress does not.
            UserExpansion userExpansion = Board.currentBoard().userExpansion(expansion.id);
            if (userExpansion != null && userExpansion.isComplete()
                && Board.rectContainsPoint(userExpansion.expansion().rect(), checkPoint)) {
              return true;
            }
          }
          return false;
        } else {
          return false;
        }
      }
    }
  }

  /**
   * Provides the bounding box within which placement is allowed.
   *
   * @return A {@link Rect} representing the allowed boundary.
   */
  public Rect allowedBoundingBox() {
    // With no board both sizes are 0, giving an empty rectangle at the origin. Without a tutorial
    // cap the board's own bounding box is returned; with a cap, the capped rectangle is.
    int width = allowedWidth();
    int height = allowedHeight();

    Rect boundingBox;
    Board board = Board.currentBoard();
    if (board == null) {
      boundingBox = new Rect(0, 0, width, height);
    } else if (width >= board.width && height >= board.height) {
      boundingBox = board.boundingBox();
    } else {
      boundingBox = new Rect(0, 0, width, height);
    }
    return boundingBox;
  }

  /**
   * Starts from the board rectangle and grows it to cover every user expansion on the board,
   * complete or not.
   */
  public Rect expansionBoundingBox() {
    Board board = Board.currentBoard();

    int minX = board.x;
    int minZ = board.z;
    int maxX = board.x + board.width;
    int maxZ = board.z + board.height;

    if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) {
      if (board.userExpansions != null) {
        for (String expansionIdString : board.userExpansions.keySet()) {
          UserExpansion userExpansion = board.userExpansions.get(expansionIdString);
          // expansion() is dereferenced for every entry, so each stored user expansion must
          // resolve to an expansion definition.
          Expansion expansion = userExpansion.expansion();

          minX = Math.min(minX, expansion.x);
          minZ = Math.min(minZ, expansion.z);
          maxX = Math.max(expansion.x + expansion.width, maxX);
          maxZ = Math.max(expansion.z + expansion.height, maxZ);
        }
        // On the home board the next offered expansion is added too, unless the block-expansion
        // construction is being shown. This step is skipped when the board has no user expansions
        // map.
        if (GameContext.instance().isCurrentBoardHome()) {
          if (!OnBoardBlockExpansion.instance().shouldShowConstruction()) {
            Expansion nextExpansion = board.nextExpansion();
            if (nextExpansion != null) {
              minX = Math.min(minX, nextExpansion.x);
              minZ = Math.min(minZ, nextExpansion.z);
              maxX = Math.max(nextExpansion.x + nextExpansion.width, maxX);
              maxZ = Math.max(nextExpansion.z + nextExpansion.height, maxZ);
            }
          }
        }
      }
    }

    // Min/max edges are converted to an origin plus a size. For example, a board spanning 0..480
    // with an expansion spanning 480..600 on x gives a box 600 wide.
    Rect boundingBox = new Rect(minX, minZ, maxX - minX, maxZ - minZ);
    return boundingBox;
  }

  /**
   * Builds an origin-anchored rectangle whose width and height stop where the expansion row along
   * the right and bottom edges of the expansion bounding box ends. innerCornerSize subtracts this
   * rectangle from that box.
   */
  private Rect bottomAndRightBoardSize() {
    Rect boundingBox = BoardManager.instance().expansionBoundingBox();
    if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) {
      GameContext gc = GameContext.instance();
      // Only the home, foreign and rival boards get the adjusted rectangle; on other boards the
      // expansion bounding box is returned unchanged.
      if (gc.isCurrentBoardHome() || gc.isCurrentBoardForeign() || gc.isCurrentBoardRival()) {
        Expansion lastExpansion = null;
        // An expansion in progress is used first. On the home board, if none is in progress, the
        // next offered expansion is used instead.
        UserExpansion userExpansion = Board.currentBoard().incompleteUserExpansion();
        if (userExpansion != null) {
          lastExpansion = userExpansion.expansion();
        }

        if (lastExpansion == null && gc.isCurrentBoardHome()) {
          lastExpansion = Board.currentBoard().nextExpansion();
        }

        if (lastExpansion == null) {
          Board board = Board.currentBoard();
          int fenceX = 0;
          int fenceZ = 0;
          // With no such expansion, completed expansions are scanned. One whose right edge equals
          // the box width pushes fenceZ to its bottom, and one whose bottom equals the box height
          // pushes fenceX to its right edge; the largest value of each is kept.
          for (Object expansionObject : gc.expansions.values()) {
            Expansion expansion = (Expansion)expansionObject;
            userExpansion = board.userExpansion(expansion.id);
            if (userExpansion != null && userExpansion.isComplete()) {
              int expansionRight = expansion.x + expansion.width;
              int expansionBottom = expansion.z + expansion.height;
              if (expansionRight == boundingBox.width && expansionBottom > fenceZ) {
                fenceZ = expansionBottom;
              }
              if (expansionBottom == boundingBox.height && expansionRight > fenceX) {
                fenceX = expansionRight;
              }
            }
          }
          // When no completed expansion touches that edge, the plain board size is used.
          if (fenceX == 0) {
            fenceX = board.width;
          }
          if (fenceZ == 0) {
            fenceZ = board.height;
          }
          boundingBox = new Rect(0, 0, fenceX, fenceZ);
        } else {
          // Otherwise the rectangle ends at the chosen expansion's origin, extended by its height
          // when it touches the right edge and by its width when it touches the bottom edge. For
          // example, a 480x480 box and an expansion at (360, 0) sized 120x120 touch only the right
          // edge, giving Rect(0, 0, 360, 120).
          int fenceX = lastExpansion.x;
          int fenceZ = lastExpansion.z;
          if (lastExpansion.x + lastExpansion.width == boundingBox.width) {
            fenceZ += lastExpansion.height;
          }
          if (lastExpansion.z + lastExpansion.height == boundingBox.height) {
            fenceX += lastExpansion.width;
          }
          boundingBox = new Rect(0, 0, fenceX, fenceZ);
        }
      }
    }
    return boundingBox;
  }

  /**
   * The expansion bounding box minus the rectangle above. Continuing that example, 480x480 minus
   * 360x120 gives Size(120, 360). Without block expansion the size is 0 by 0.
   */
  public Size innerCornerSize() {
    Size innerCornerSize;
    if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) {
      Rect fencedBottomSize = bottomAndRightBoardSize();
      Rect expansionBoundingBox = expansionBoundingBox();
      innerCornerSize = new Size(expansionBoundingBox.width - fencedBottomSize.width, expansionBoundingBox.height
          - fencedBottomSize.height);
    } else {
      innerCornerSize = new Size(0, 0);
    }
    return innerCornerSize;
  }

  /**
   * Determines if a given vertex is within the current board or inside a
   * completed block expansion.
   *
   * @param point
   *            The {@link Vertex} to test
   * @return True if the vertex is within the board boundaries
   */
  public boolean insideCurrentBoard(Vertex point) {
    // Unlike insideAllowedBoard, this ignores tutorial caps and checks only the board's own user
    // expansions, still requiring them to be complete.
    Vertex checkPoint = Vertex.make(point.x * 120.0f, 0.0f, point.z * 120.0f);

    if (Board.rectContainsPoint(new Rect(0, 0, Board.currentBoard().width, Board.currentBoard().height), checkPoint)) {
      return true;
    } else {
      if (!ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION") || Board.currentBoard().userExpansions == null) {
        return false;
      } else {
        for (String expansionIdString : Board.currentBoard().userExpansions.keySet()) {
          UserExpansion userExpansion = Board.currentBoard().userExpansions.get(expansionIdString);
          if (userExpansion != null && userExpansion.isComplete()
              && Board.rectContainsPoint(userExpansion.expansion().rect(), checkPoint)) {
            return true;
          }
        }
        return false;
      }
    }
  }

  /**
   * Trims r2 along its longer axis by the length of its shorter side at both ends before testing
   * it against r1. For a 360x120 r2 with left edge 0, the tested span is x 120..240, so two such
   * rectangles touching only at their ends do not overlap. The int casts truncate the edges.
   */
  protected boolean rectIntersectsRect2Body(RectF r1, RectF r2) {
    int insideHorizontal = 0;
    int insideVertical = 0;
    if (r2.width() > r2.height())
      insideHorizontal = (int)r2.height();
    else
      insideVertical = (int)r2.width();

    // RectF's instance intersects overwrites r1 with the overlap when it returns true.
    return r1.intersects((int)r2.left + insideHorizontal,
                         (int)r2.top + insideVertical,
                         (int)r2.left + insideHorizontal + r2.width() - insideHorizontal * 2,
                         (int)r2.top + insideVertical + r2.height() - insideVertical * 2);
  }

  /**
   * Determines if a cell at the given Vertex and of the given Item ID can be
   * placed on a wall. The base class implementation always returns false;
   * subclasses may override it.
   *
   * @param point
   *            The {@link Vertex} location to test
   * @param itemId
   *            The ID of the item to test
   * @param wallSide
   *            The wall type to test
   * @return True if the item can be placed. Default is false.
   */
  public boolean canPlaceOnWall(Vertex point, int itemId, int wallSide) {
    return false;
  }

  /**
   * @param cell
   *            The cell to test
   * @param point
   *            The location of the test cell
   * @param item
   *            The item of the test cell
   * @return True if a cell at the given Vertex and of the given Item ID can be
   *         intersected with the given cell.
   */
  public boolean intersectsAtPoint(Cell cell, Vertex point, Item item) {
    // cell.x and cell.z are already in scaled units, while the candidate point is scaled by 120
    // here, so both rectangles are compared in the same space. The existing cell must have an
    // item.
    Item existingItem = cell.getItem();

    int itemRectX = (int)(point.x * 120.0f);
    int itemRectY = (int)(point.z * 120.0f);
    RectF cellRect = new RectF(cell.x, cell.z, cell.x + existingItem.width, cell.z + existingItem.height);
    RectF itemRect = new RectF(itemRectX, itemRectY, itemRectX + item.width,
        itemRectY + item.height);
    boolean intersects = RectF.intersects(cellRect, itemRect);

    // Two fence items count as overlapping only if either one, with its ends trimmed, still meets
    // the other, so fences can share end segments. Because || short-circuits, the second call runs
    // only when the first returned false and left cellRect unchanged.
    if (intersects && item.isFence() && existingItem.isFence()) {
      intersects = rectIntersectsRect2Body(cellRect, itemRect)
          || rectIntersectsRect2Body(itemRect, cellRect);
    }

    return intersects;
  }

  /**
   * @param point
   *            The location of the test cell
   * @param itemId
   *            The item of the test cell
   * @return True if a cell at the given Vertex and of the given Item ID can be
   *         occupied.
   */
  public boolean canOccupyCell(Vertex point, int itemId, Cell replacedCell) {
    // Contract items are refused without a replaced cell, and virtual items skip the on-board
    // test. Every board cell except replacedCell must then stay clear of the candidate footprint,
    // so the cost grows with the number of cells.
    boolean canPutAtCell = false;
    Item item = Item.loadById(itemId);
    if (item != null && !(replacedCell == null && item.isContract())) { // contract can be planted only
                                                                        // on top of existing cells
      boolean onBoard = item.isVirtual() || Board.currentBoard().isOnBoard(point, item);
      if (onBoard) {
        List<Cell> cells = Board.currentBoard().getCells();
        canPutAtCell = true;
        for (final Cell cell : cells) {
          // equals is called on the board cell, so a null replacedCell never matches and no cell
          // is excluded.
          if (!cell.equals(replacedCell) && intersectsAtPoint(cell, point, item)) {
            canPutAtCell = false;
            break;
          }
        }
      }
    }
    return canPutAtCell;
  }

  /**
   * @param cell
   *            The test cell
   * @return True if this cell can be prepared for plant
   */
  public boolean canPrepareCell(Cell cell) {
    // The tutorial gate runs first, so during the tutorial a cell in preparation can still be
    // refused.
    if (!TutorialParser.instance().prepareAllowedForCell(cell)) {
      return false;
    }
    return cell.isInPreparation();
  }

  /**
   * Advances the given cell to its next preparation stage; saves a
   * {@link ChangeEvent.PrepareCell} to track this change.
   *
   * @param cell
   *            The cell to prepare
   * @return True if the cell was successfully prepared
   */
  public boolean prepareCell(Cell cell) {
    boolean success = false;
    if (canPrepareCell(cell)) {
      GameContext context = GameContext.instance();

      // The event stores the cell's position and item before its state advances, so the log
      // matches the state before the action.
      ChangeEvent.PrepareCell changeEvent = new ChangeEvent.PrepareCell();
      changeEvent.time = context.now();
      changeEvent.x = cell.x;
      changeEvent.z = cell.z;
      changeEvent.itemId = cell.itemId;
      context.addChangeEvent(changeEvent);

      // Each call advances one stage. A negative currentPreparationStage() afterwards means every
      // stage is done.
      cell.setState(cell.getState() + 1);

      UserInfo user = context.userInfo;
      if (cell.currentPreparationStage() < 0) {
        // Clears bit 0x200, the bit addCell sets for items with preparation stages, and resets the
        // state to 0.
        cell.flags &= ~0x200;
        cell.setState(0);

        if (cell.getItem().isConstructable()) {
          // Constructable items move to bit 0x100, which addCell also sets for constructables and
          // buildConstructable clears, and the activity shows the construction actions for the
          // cell.
          cell.flags |= 0x100;

          GameActivity gameActivity = CallCenter.getGameActivity();
          gameActivity.showConstructableActionsIfNeeded(cell);
        } else {
          // Otherwise the timer starts now, and each entry of the net finish experience is queued
          // as its own reward.
          cell.setStartTime(context.now());

          // Award experience points only when preparation is complete.
          List<Integer> experiences = cell.getItem().netFinishExperience();
          for (int experience : experiences) {
            InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, experience, cell);
          }
        }
      } else {
        // Intermediate stages grant only the item's per-stage preparation experience.
        InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience,
            cell.getItem().preparationExperience(), cell);
      }

      // Planting mastery is granted on every successful stage, not only the last one.
      UserInfo.GainMasteryResult result = user.gainMastery(cell.itemId, context.appConstants.masteryPointsForPlantingItem);
      showItemMasteryRankedUpDialog(result);
      cell.refreshView();
      success = true;
    }
    return success;
  }

  /**
   * Returns true if the cell can be changed to the given new item id: the ids
   * differ, the cell allows the transition and the new item can be added in
   * place of the cell.
   *
   * @param cell
   *            The cell to update
   * @param newItemId
   *            The new item id
   */
  public boolean canUpdateCell(Cell cell, int newItemId) {
    // The cell itself is passed as the replaced cell, so it does not collide with its own
    // footprint in canOccupyCell.
    return cell != null && cell.itemId != newItemId && cell.canTransitionToItemId(newItemId)
        && canAddCell(cell.getPoint(), newItemId, cell);
  }

  /**
   * Replaces the cell's item in place and pays for the new item. Unlike addCell, cash and favor
   * are deducted from UserInfo at once rather than queued as rewards.
   */
  public boolean updateCell(Cell cell, int newItemId) {
    boolean success = false;
    int currentTime = GameContext.instance().now();
    if (canUpdateCell(cell, newItemId)) {
      Item newItem = Item.loadById(newItemId);
      if (newItem != null) {
        // Runs before the deduction, so cached cash changes in a subclass are settled when the
        // cached balance might not cover the cost.
        flushCachedQuantityChangesIfNecessary(newItem.cost);
        // Create a change event tracking the change
        ChangeEvent.UpdateCell changeEvent = new ChangeEvent.UpdateCell();
        changeEvent.time = currentTime;
        changeEvent.x = cell.x;
        changeEvent.z = cell.z;
        changeEvent.itemId = cell.itemId;
        changeEvent.newItemId = newItemId;
        GameContext.instance().addChangeEvent(changeEvent);

        // Apply the change
        cell.setItemId(newItemId);
        // The start time is 0 for an item with no maturity and now otherwise; a positive
        // buildMaturity overrides both with now plus buildMaturity. At time 1000 with
        // buildMaturity 300, the cell starts at 1300.
        if (newItem.maturity == 0) {
          cell.startTime = 0;
        } else {
          cell.startTime = currentTime;
        }
        if (newItem.buildMaturity > 0) {
          cell.startTime = currentTime + newItem.buildMaturity;
        }
        // All previous flags are dropped. Bit 0x100 is set again while the new item still lacks
        // parts in storage, which is what canBuildConstructable checks.
        cell.flags = 0;
        if (!BoardManager.instance().missingParts(newItemId).isEmpty()) {
          cell.flags |= 0x100;
        }
        UserInfo userInfo = GameContext.instance().userInfo;
        userInfo.cash -= newItem.cost;
        userInfo.favorAmount -= newItem.favorCost;
        InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, newItem.experience, cell);
        UserInfo.GainMasteryResult result = userInfo.gainMastery(newItemId,
            GameContext.instance().appConstants.masteryPointsForPlantingItem);
        showItemMasteryRankedUpDialog(result);
        // For quests, crops count as a started contract; any other item counts as gained, placed
        // and upgraded.
        if (newItem.isCrop()) {
          QuestManager.instance().startContract(newItem);
        } else {
          QuestManager.instance().gainItem(newItem, 1);
          QuestManager.instance().placeItem(newItem);
          QuestManager.instance().upgradeItem(newItem);
        }
        QuestManager.instance().spendCash((int)newItem.cost, newItem);

        // Lifetime totals use the item's list cost. The ranks for ids 70 and 60 and the item-count
        // rank are rechecked afterwards.
        userInfo.totalSpentCash = (int)(userInfo.totalSpentCash + newItem.cost);
        userInfo.totalSpentFavorPoints += newItem.favorCost;
        UserAchievement.increaseRankIfNeeded(70, true, true);
        UserAchievement.increaseRankIfNeeded(60, true, true);
        UserAchievement.increaseItemCountRankIfNeeded(true, true);

        success = true;
      }
    }
    return success;
  }

  /**
   * New placements have no replaced cell.
   */
  public boolean canAddCell(Vertex point, int itemId) {
    return canAddCell(point, itemId, null);
  }

  /**
   * Determines if an item can be placed at the given point, either paid for
   * or taken from storage, respecting factory and item count limits.
   */
  public boolean canAddCell(Vertex point, int itemId, Cell replacedCell) {
    // Only positions that canOccupyCell accepts are checked further.
    boolean canAdd = false;
    if (canOccupyCell(point, itemId, replacedCell)) {
      Item item = Item.loadById(itemId);
      UserInfo userInfo = GameContext.instance().userInfo;
      int numberInStorage = BoardManager.instance().numberOfItemsInStorage(itemId);
      // Java precedence groups the first clause as "affordable and eligible" or "at least one copy
      // in storage", so a stored copy alone passes it. Group size counts the user plus one. With
      // FASHION_STORY, a factory is allowed below the limit or when it has a favor cost; otherwise
      // special factories are always allowed and regular ones only below the limit. Contract items
      // never pass, and hasMaxItems blocks items already at their allowed count.
      if ((userInfo.cash >= item.cost && userInfo.favorAmount >= item.favorCost
          && userInfo.groupSize + 1 >= item.minGroupSize
          && (userInfo.getLevel() >= item.minLevel || item.isUnlocked()) || numberInStorage != 0)
          && (AppBase.FASHION_STORY() ? !item.isFactory() || !hasMaxFactories() || item.favorCost != 0
              : !item.isFactory() || item.isSpecialFactory() || !hasMaxFactories())
          && (!item.isContract() && !hasMaxItems(item))) {
        canAdd = true;
      }
    }
    return canAdd;
  }

  /**
   * Buys an item and places it at the given point; saves a
   * {@link ChangeEvent.AddCell} to track this change.
   *
   * @return The new cell, or null if it could not be added
   */
  public Cell addCell(Vertex point, int itemId) {
    // Charges buyCost and buyFavorCost whenever it succeeds; taking an item out of storage is done
    // by unstore.
    if (!canAddCell(point, itemId, null)) {
      return null;
    }
    Item item = Item.loadById(itemId);
    if (item == null) {
      return null;
    }

    flushCachedQuantityChangesIfNecessary(item.cost);
    int currentTime = GameContext.instance().now();
    // The event is recorded before the cell exists, with the grid point scaled by 120 exactly as
    // the cell's coordinates are.
    ChangeEvent.AddCell changeEvent = new ChangeEvent.AddCell();
    changeEvent.time = currentTime;
    changeEvent.x = (int)(point.x * 120.0f);
    changeEvent.z = (int)(point.z * 120.0f);
    changeEvent.itemId = itemId;
    GameContext.instance().addChangeEvent(changeEvent);

    Cell cell = new Cell((int)(point.x * 120.0f), (int)(point.z * 120.0f), itemId, currentTime);
    // Bit 8 is set on every newly bought cell, and the state starts at 0.
    cell.flags |= 8;
    cell.state = 0;
    int expBonus = cell.getItem().addToWorldExperience();
    // Only the first matching branch applies. Items with preparation stages get bit 0x200 and wait
    // with a start time of 0. Constructables get bit 0x100 and also wait. Items with a
    // buildMaturity start that far in the future.
    if (cell.getItem().preparationStages != null && !cell.getItem().preparationStages.isEmpty()) {
      cell.flags |= 0x200;
      cell.startTime = 0;
    } else if (cell.getItem().isConstructable()) {
      cell.flags |= 0x100;
      cell.startTime = 0;
    } else if (cell.getItem().buildMaturity > 0) {
      cell.startTime = currentTime + cell.getItem().buildMaturity;
    }
    // The costs come from the overridable buyCost and buyFavorCost hooks and are queued as
    // negative rewards. rewardCollected applies them to the balances when InteractiveReward
    // delivers them.
    int buyCost = (int)buyCost(item);
    int buyFavorCost = buyFavorCost(item);
    Board.currentBoard().addCell(cell);

    UserInfo userInfo = GameContext.instance().userInfo;
    InteractiveReward.instance().addReward(InteractiveReward.RewardType.Cash, -buyCost, cell);
    InteractiveReward.instance().addReward(InteractiveReward.RewardType.Gem, -buyFavorCost, cell);
    InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, expBonus, cell);
    // A cell still under construction is not counted as gained for quests until buildConstructable
    // runs.
    if (!cell.isUnderConstruction()) {
      QuestManager.instance().gainItem(item, 1);
    }
    QuestManager.instance().placeItem(item);
    QuestManager.instance().spendCash(buyCost, item);

    // Lifetime spending uses item.cost and item.favorCost, not the values from the hooks.
    userInfo.totalSpentCash = (int)(userInfo.totalSpentCash + item.cost);
    userInfo.totalSpentFavorPoints += item.favorCost;
    UserAchievement.increaseRankIfNeeded(70, true, true);
    UserAchievement.increaseRankIfNeeded(60, true, true);
    UserAchievement.increaseItemCountRankIfNeeded(true, true);

    // Placing a constructable sets the game screen to mode 0 and the Home display state.
    if (cell.getItem().isConstructable()) {
      GameActivity gameActivity = CallCenter.getGameActivity();
      gameActivity.setMode(0);
      gameActivity.setDisplayState(GameActivityBase.GameDisplayState.Home);
    }

    // The subclass hook runs last, after the cell is on the board and every reward is queued.
    cellAdded(cell, currentTime);
    return cell;
  }

  public boolean canWaterCell(Cell cell) {
    // Watering is possible only on a foreign board, for cells that accept water, while the visited
    // profile still has waterings left.
    return cell != null && cell.canWater() && GameContext.instance().isCurrentBoardForeign()
        && GameContext.instance().foreignProfileInfo.water > 0;
  }

  public boolean waterCell(Cell cell) {
    return waterCell(cell, true);
  }

  /**
   * Waters a cell on a foreign board, using up one of the available waterings
   * and granting the watering rewards.
   */
  public boolean waterCell(Cell cell, boolean sendChangeEvent) {
    if (!canWaterCell(cell)) {
      return false;
    }

    GameContext gc = GameContext.instance();
    int currentTime = gc.now();
    // With sendChangeEvent false, no event is recorded and the watering quest does not advance,
    // but the cell, the water count and the rewards still change.
    if (sendChangeEvent) {
      ChangeEvent.WaterCell changeEvent = new ChangeEvent.WaterCell();
      changeEvent.time = currentTime;
      changeEvent.x = cell.x;
      changeEvent.z = cell.z;
      changeEvent.itemId = cell.itemId;
      changeEvent.profileId = GameContext.instance().foreignProfileInfo.profileId;
      gc.addChangeEvent(changeEvent);
      QuestManager.instance().waterItem(Item.loadById(cell.itemId), GameContext.instance().foreignProfileInfo);
    }

    // Bit 1 marks the cell as watered; harvestCell reads it to add the watering bonus and then
    // clears it.
    cell.flags |= 1;
    gc.foreignProfileInfo.water--;
    // Players below level 10 are told when the last watering has been used.
    if (gc.foreignProfileInfo.water == 0 && gc.userInfo.getLevel() < 10) {
      CallCenter.getGameActivity().showInfoMessage(
          AppBase.instance().getBaseContext().getResources().getString(R.string.S_WATER_OUT_OF_WATER), 0, 5);
    }

    // The karma, cash and experience bonuses come from AppConstants; the cash bonus is truncated
    // to int.
    InteractiveReward.instance().addReward(InteractiveReward.RewardType.Karma, gc.appConstants.waterActionKarmaBonus, cell);
    InteractiveReward.instance().addReward(InteractiveReward.RewardType.Cash, (int)gc.appConstants.waterActionCashBonus,
        cell);
    InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, gc.appConstants.waterActionExpBonus,
        cell);

    gc.userInfo.totalWaterings++;
    UserAchievement.increaseRankIfNeeded(50, true, true);
    return true;
  }

  /**
   * @return True if the board already holds the maximum number of regular
   *         (non-special) factories.
   */
  public boolean hasMaxFactories() {
    // The limit is the user's base factory allowance plus the slots bought through unlockSlot, and
    // a limit of 0 or less means no limit. With an allowance of 3 and one unlocked slot, the
    // fourth regular factory on the board makes this true. Special factories are not counted.
    GameContext gc = GameContext.instance();
    int maxFactories = gc.userInfo.maxFactories() + gc.userInfo.slotsUnlocked;
    if (maxFactories > 0) {
      int factoryCount = 0;
      for (Cell cell : gc.board.cells) {
        Item item = cell.getItem();
        if (item != null && item.isFactory() && !item.isSpecialFactory() && ++factoryCount >= maxFactories) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * @return The expansion if it can be added now with the given payment type,
   *         otherwise null.
   */
  public Expansion canAddExpansion(int expansionId, boolean withFavor) {
    // Only one expansion can be in progress at a time, and an expansion the board already has
    // cannot be added again.
    GameContext gc = GameContext.instance();
    Board board = gc.board;
    if (board.incompleteUserExpansion() != null || board.userExpansion(expansionId) != null) {
      return null;
    }

    Expansion expansion = (Expansion)gc.expansions.get(String.valueOf(expansionId));
    // The expansion must exist and be adjacent to the current board.
    if (expansion == null || !Board.currentBoard().isAdjacentExpansion(expansion)) {
      return null;
    }

    UserInfo userInfo = gc.userInfo;
    if (userInfo.getLevel() < expansion.minLevel) {
      return null;
    }

    // The keys numPermits, favorCost, cost and groupSize are unboxed directly, so each must be
    // present in the cost map.
    HashMap<String, Integer> costDict = Board.currentBoard().addBlockExpansionCost(expansionId);
    int numPermits = costDict.get("numPermits").intValue();
    int favorCost = costDict.get("favorCost").intValue();
    int cost = costDict.get("cost").intValue();
    int groupSize = costDict.get("groupSize").intValue();

    // Permits are checked only when a permit item id is configured. Then storage must exist, and
    // the stored permits must cover numPermits whenever any are required.
    if (gc.appConstants.expansionPermitId != 0) {
      if (gc.storedItems() == null) {
        return null;
      }
      UserItem permits = gc.storedItems().get(String.valueOf(gc.appConstants.expansionPermitId));
      if (numPermits > 0 && (permits == null || permits.count < numPermits)) {
        return null;
      }
    }

    // withFavor takes the favor path only when the favor cost is positive; otherwise the cash cost
    // and group size must both be met.
    if (withFavor && favorCost > 0) {
      if (userInfo.favorAmount < favorCost) {
        return null;
      }
    } else if (userInfo.cash < cost || userInfo.groupSize < groupSize) {
      return null;
    }
    return expansion;
  }

  /**
   * Starts a block expansion and pays for it; saves a
   * {@link ChangeEvent.AddExpansion} to track this change.
   *
   * @return The new user expansion, or null if it could not be added
   */
  public UserExpansion addExpansion(int expansionId, boolean withFavor) {
    Expansion expansion = canAddExpansion(expansionId, withFavor);
    if (expansion == null) {
      return null;
    }

    GameContext gc = GameContext.instance();
    int currentTime = gc.now();
    ChangeEvent.AddExpansion changeEvent = new ChangeEvent.AddExpansion();
    changeEvent.time = currentTime;
    changeEvent.expansionId = expansionId;
    changeEvent.withFavor = withFavor;
    gc.addChangeEvent(changeEvent);

    // The cost map is fetched again after the event is recorded. It also supplies maturity, so the
    // new user expansion matures at now plus maturity.
    HashMap<String, Integer> costDict = Board.currentBoard().addBlockExpansionCost(expansionId);
    int numPermits = costDict.get("numPermits").intValue();
    int favorCost = costDict.get("favorCost").intValue();
    int cost = costDict.get("cost").intValue();
    int maturity = costDict.get("maturity").intValue();

    UserExpansion userExpansion = UserExpansion.userExpansion(expansionId, currentTime + maturity);
    // userExpansionsChanged marks the board's expansion map as modified.
    gc.board.userExpansions.put(String.valueOf(expansionId), userExpansion);
    gc.board.userExpansionsChanged = true;

    // Disabled expansions are added without charging cash, favor or permits.
    if (!expansion.isDisabled()) {
      UserInfo userInfo = gc.userInfo;
      if (withFavor && favorCost > 0) {
        userInfo.favorAmount -= favorCost;
        userInfo.totalSpentFavorPoints += favorCost;
        UserAchievement.increaseRankIfNeeded(60, true, true);
      } else {
        userInfo.cash -= (long)cost;
        userInfo.totalSpentCash += cost;
        UserAchievement.increaseRankIfNeeded(70, true, true);
      }
      // Permits leave storage through unstoreItem only when a permit item id is configured.
      if (gc.appConstants.expansionPermitId != 0) {
        userInfo.unstoreItem(gc.appConstants.expansionPermitId, numPermits);
      }
    }

    expansion.hasReward();
    QuestManager.instance().expandBlock();
    // The on-board expansion views are rebuilt last, so they include the new expansion.
    Board.currentBoard().refreshOnBoardExpansions();
    return userExpansion;
  }

  public void expandIfNeeded() {
    // expand() is called only when complete() returns false.
    boolean hasInCompleteExpansion = OnBoardBlockExpansion.instance().complete();
    if (!hasInCompleteExpansion) {
      OnBoardBlockExpansion.instance().expand();
    }
  }

  public boolean expandIfNeeded(CGPoint tappedScreenPoint) {
    // Offers the tap to each on-board expansion in map order and stops at the first one that
    // handles it.
    for (final Object expansionObject : Board.currentBoard().onBoardExpansions.values()) {
      OnBoardExpansion expansion = (OnBoardExpansion)expansionObject;
      if (expansion.expandIfNeeded(tappedScreenPoint)) {
        return true;
      }
    }
    return false;
  }

  public boolean showExpansionRewardInfo(CGPoint tappedScreenPoint) {
    boolean rewardInfoShown = false;
    if (Board.currentBoard().expansionRewards != null) {
      // The first reward that shows its info for the tap ends the search; without a rewards map
      // nothing is shown.
      for (final Object rewardObject : Board.currentBoard().expansionRewards.values()) {
        BlockExpansionReward reward = (BlockExpansionReward)rewardObject;
        if (reward.showRewardInfo(tappedScreenPoint)) {
          rewardInfoShown = true;
          break;
        }
      }
    }

    return rewardInfoShown;
  }

  /**
   * @param item
   *            The test item
   * @return True if <code>item.maxAllowed</code> is positive and at least that
   *         many items of the same unrotated ID exist on the board and in
   *         storage together.
   */
  public boolean hasMaxItems(ItemBase item) {
    // Rotated variants count as the same item, because the item and every board cell are compared
    // by unrotated id. The board is counted first, and storage is added only when the board alone
    // is below the limit. With maxAllowed 2, one copy on the board and one in storage return true.
    if (item.maxAllowed > 0) {
      int allowedMax = item.maxAllowed;
      int totalItemQty = 0;

      int itemId = item.getUnrotatedItemId();
      GameContext gc = GameContext.instance();
      for (Cell cell : gc.board.cells) {
        if (cell.getItem().getUnrotatedItemId() == itemId) {
          ++totalItemQty;
        }
      }

      if (totalItemQty >= allowedMax) {
        return true;
      }

      UserItem storageItem = gc.storedItems().get(String.valueOf(itemId));
      if (storageItem != null) {
        totalItemQty += storageItem.count;
      }

      return totalItemQty >= allowedMax;
    }

    return false;
  }

  public boolean canFertilizeExpansion(int expansionId) {
    // Only an existing, incomplete expansion that allows fertilizing qualifies, and the user needs
    // at least its current prorated favor cost.
    UserExpansion userExpansion = GameContext.instance().board.userExpansion(expansionId);
    if (userExpansion != null && userExpansion.canFertilize()) {
      Expansion expansion = userExpansion.expansion();
      if (expansion != null && (!userExpansion.isComplete())) {
        int fertilizeCost = BoardManager.instance().fertilizeBlockExpansionCost(expansionId);
        UserInfo userInfo = GameContext.instance().userInfo;
        return userInfo.favorAmount >= fertilizeCost;
      }
    }
    return false;
  }

  public boolean fertilizeExpansion(int expansionId) {
    if (!canFertilizeExpansion(expansionId)) {
      return false;
    }

    ChangeEvent.FertilizeExpansion changeEvent = new ChangeEvent.FertilizeExpansion();
    changeEvent.time = GameContext.instance().now();
    changeEvent.expansionId = expansionId;
    // The cost is computed once, stored in the event and charged from that same field, so the
    // recorded and charged amounts match even though the cost depends on the current time.
    changeEvent.fertilizeCost = fertilizeBlockExpansionCost(expansionId);

    GameContext.instance().addChangeEvent(changeEvent);

    UserExpansion userExpansion = GameContext.instance().board.userExpansion(expansionId);
    // The expansion is fertilized before favor is taken. The ranks for ids 70 and 60 are then
    // rechecked, and the expansion views are refreshed last.
    userExpansion.fertilize();
    UserInfo userInfo = GameContext.instance().userInfo;
    userInfo.favorAmount -= changeEvent.fertilizeCost;
    userInfo.totalSpentFavorPoints += changeEvent.fertilizeCost;
    UserAchievement.increaseRankIfNeeded(70, true, true);
    UserAchievement.increaseRankIfNeeded(60, true, true);
    QuestManager.instance().fertilizeItem(Item.loadById(expansionId));
    GameContext.instance().board.userExpansionsChanged = true;
    Board.currentBoard().refreshOnBoardExpansions();
    return true;
  }

  /**
   * Retrieves the number of items of given itemId available in the user's
   * storage
   *
   * @param itemId
   * @return number of items in storage; 0 if itemId is invalid or no UserItem
   *         exists.
   */
  public int numberOfItemsInStorage(int itemId) {
    Item item = Item.loadById(itemId);
    int itemQty = 0;
    if (item != null) {
      // Storage is keyed by the unrotated item id as a decimal string, so every rotation of an
      // item reports the same count.
      UserItem storageItem = GameContext.instance().storedItems().get(Integer.valueOf(item.getUnrotatedItemId()).toString());
      if (storageItem != null) {
        itemQty = storageItem.count;
      }
    }
    return itemQty;
  }

  /**
   * Determines if it's possible to move a cell to a given point and change its
   * item ID to the given itemId
   *
   * @param cell
   *            The cell to be moved
   * @param newPoint
   *            The new location for the cell
   * @param newItemId
   *            The new item ID
   * @return True if the move is allowed.
   */
  public boolean canMoveCell(Cell cell, Vertex newPoint, int newItemId) {
    if (cell == null) return false;

    // A call with the same point and a newItemId of 0 or the current id changes nothing and
    // returns false.
    if (!cell.getPoint().equals(newPoint) || (newItemId != 0 && cell.itemId != newItemId)) {
      if (!cell.canMove()) return false;

      // Changing the item during a move requires the old item to have a nonzero group and subgroup
      // and the new item to share both. For example, an item in group 4, subgroup 2 may only
      // become another item in group 4, subgroup 2.
      if (newItemId > 0) {
        Item item = Item.loadById(cell.itemId);

        if (item.group == 0 || item.subgroup == 0) {
          return false;
        }

        Item newItem = Item.loadById(newItemId);
        if (newItem == null || item.group != newItem.group || item.subgroup != newItem.subgroup) {
          return false;
        }
      }

      // The cell itself is passed as the replaced cell, so it does not collide with its old
      // footprint.
      return canOccupyCell(newPoint, newItemId > 0 ? newItemId : cell.itemId, cell);
    }

    return false;
  }

  public boolean moveCell(Cell cell, Vertex newPoint, int newItemId) {
    return moveCell(cell, newPoint, newItemId, true);
  }

  /**
   * Attempts to move the given cell to a new location and change the item ID at
   * the new location; saves a {@link ChangeEvent.MoveCell} to track this
   * change.
   *
   * @param cell
   *            The cell to move
   * @param newPoint
   *            A Vertex indicating the new location
   * @param newItemId
   * @return True if the cell was successfully moved
   */
  public boolean moveCell(Cell cell, Vertex newPoint, int newItemId, boolean generateChangeEvent) {
    if (!canMoveCell(cell, newPoint, newItemId)) {
      return false;
    }

    int currentTime = GameContext.instance().now();
    if (generateChangeEvent) {
      // First, add a change event tracking the change
      ChangeEvent.MoveCell changeEvent = new ChangeEvent.MoveCell();
      changeEvent.time = currentTime;
      changeEvent.x = cell.x;
      changeEvent.z = cell.z;
      changeEvent.itemId = cell.itemId;
      changeEvent.newX = (int)(newPoint.x * 120.0f);
      changeEvent.newZ = (int)(newPoint.z * 120.0f);
      changeEvent.newItemId = newItemId;
      GameContext.instance().addChangeEvent(changeEvent);
    }

    // Apply the change
    cell.x = (int)(newPoint.x * 120.0f);
    cell.z = (int)(newPoint.z * 120.0f);
    // A newItemId of 0 keeps the current item. The coordinates above are truncated after scaling
    // by 120, matching how addCell stores them.
    if (newItemId > 0) {
      cell.setItemId(newItemId);
    }

    // cellMoved is tied to generateChangeEvent, so moves made without an event do not notify
    // subclasses.
    if (generateChangeEvent) {
      cellMoved(cell, currentTime);
    }

    return true;
  }

  /**
   * Called by moveCell only when a change event was generated.
   */
  public void cellMoved(Cell cell, int currentTime) {
    // To be overriden in subclasses
  }

  /**
   * Called at the end of addCell with the purchase time.
   */
  public void cellAdded(Cell cell, int currentTime) {
    // To be overriden in subclasses
  }

  /**
   * Called by unstore after the new cell is on the board.
   */
  public void cellUnstored(Cell cell, int currentTime) {
    // To be overriden in subclasses
  }

  /**
   * Called by storeCell after the cell is removed and its item is added to storage.
   */
  public void cellStored(Cell cell, int currentTime) {
    // To be overriden in subclasses
  }

  /**
   * Called by sellCell after the cell has been removed and flagged as removed.
   */
  public void cellSold(Cell cell, int currentTime) {
    // To be overriden in subclasses
  }

  /**
   * Determines if a cell that is in storage can be placed at a given vertex
   *
   * @param point
   *            The vertex to check
   * @param itemId
   *            The item id of the storage unit
   * @return true if storage unit can be placed
   */
  public boolean canUnstore(Vertex point, int itemId) {
    // Space is checked before storage: the item must fit with no replaced cell, and a stored copy
    // under its unrotated id must exist.
    boolean canUnstore = false;
    if (canOccupyCell(point, itemId, null)) { // We can place it here
      Item item = Item.loadById(itemId);
      if (item != null) {
        canUnstore = hasStoredItemId(itemId);
      }
    }
    return canUnstore;
  }

  /**
   * An entry with a count of 0 counts as not stored; unstoreOrBuyItemId leaves such entries in
   * place.
   */
  public boolean hasStoredItemId(int itemId) {
    Item item = Item.loadById(itemId);
    int unRotatedItemId = item.getUnrotatedItemId();

    UserItem storageItem = GameContext.instance().storedItems().get(String.valueOf(unRotatedItemId));
    return storageItem != null && storageItem.count > 0;
  }

  /**
   * Determines if a cell has a harvestable item
   *
   * @param cell
   *            The cell to check
   * @return true if item can be harvested
   */
  public boolean canHarvestCell(Cell cell) {
    // Also applies the tutorial gate for harvesting.
    return (cell != null) && cell.canHarvest() && TutorialParser.instance().harvestAllowedForCell(cell);
  }

  /**
   * The tutorial is notified only after a successful harvest that recorded a change event.
   */
  public boolean harvestCell(Cell cell) {
    if (harvestCell(cell, true)) {
      TutorialParser.instance().harvestCell(cell);
      return true;
    }

    return false;
  }

  /**
   * Attempts to harvest the item on the given cell; saves a
   * {@link ChangeEvent.HarvestCell} to track this change.
   *
   * @param cell
   *            The cell to harvest
   * @return True if the cell was harvested
   */
  public boolean harvestCell(Cell cell, boolean generateChangeEvent) {
    // A watered cell passes even when it is not harvestable. In that case only the watering bonus
    // below is paid, and the cell's timer and its other flags stay as they were.
    if (!cell.isWatered() && !canHarvestCell(cell)) {
      return false;
    }

    GameContext gc = GameContext.instance();
    int currentTime = gc.now();
    if (generateChangeEvent) {
      // First, add a change event tracking the change
      ChangeEvent.HarvestCell changeEvent = new ChangeEvent.HarvestCell();
      changeEvent.time = currentTime;
      changeEvent.x = cell.x;
      changeEvent.z = cell.z;
      changeEvent.itemId = cell.itemId;
      gc.addChangeEvent(changeEvent);
    }

    long cashHarvested = 0;
    int expGained = 0;
    Item item = Item.loadById(cell.itemId);
    boolean wasWateredCell = false;
    // The watered bit is read before the harvest branch resets the flags, so the bonus still
    // applies.
    if ((cell.flags & 1) != 0) {
      wasWateredCell = true;
    }

    UserInfo userInfo = gc.userInfo;

    // Income and harvest experience are earned only when the cell is actually harvestable.
    if (canHarvestCell(cell)) {
      cashHarvested += cell.income();
      expGained += cell.harvestExperience();

      UserInfo.GainMasteryResult result = userInfo.gainMastery(cell.itemId, gc.appConstants.masteryPointsForHarvestingItem);
      showItemMasteryRankedUpDialog(result);
      // Quest and harvest-count updates happen only when an event is generated. gather passes
      // false and records one event for the whole batch.
      if (generateChangeEvent) {
        QuestManager.instance().harvestContract(cell.getItem());

        if (item.isAnimal() || item.isTree() || item.isCrop() || item.isFactory() || item.isContract()
            || item.isHarvestable()) {
          userInfo.totalHarvestings++;
          UserAchievement.increaseRankIfNeeded(10, true, true);
        }
      }

      // A positive harvestedItemId turns the cell into that item after the harvest.
      if (item.harvestedItemId > 0) {
        cell.setItemId(item.harvestedItemId);
      }

      // Only bit 0x400 survives the harvest. The timer restarts now for items with maturity and is
      // 0 otherwise.
      int showExtraFlag = cell.flags & 0x400;
      cell.flags = 0;
      cell.flags |= showExtraFlag;
      cell.setStartTime(item.maturity > 0 ? currentTime : 0);
    }

    // Watering pays karma directly and cash through applyWateringBonusToCash, which subclasses can
    // override, adds extra experience, and then clears the watered bit.
    if (wasWateredCell) {
      gc.userInfo.karmaAmount += gc.appConstants.waterHarvestKarmaBonus;
      cashHarvested = applyWateringBonusToCash(cashHarvested, cell);
      expGained += gc.appConstants.waterHarvestExperienceBonus;
      cell.flags &= ~1;
    }

    // All rewards are given after flags-update has been done
    InteractiveReward.instance().addReward(InteractiveReward.RewardType.Cash, (int)cashHarvested, cell);
    InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, expGained, cell);

    return true;
  }

  /**
   * Long overload, used by harvestCell; adds the flat watering cash bonus.
   */
  public long applyWateringBonusToCash(long currentCashHarvested, Cell cell) {
    return currentCashHarvested + GameContext.instance().appConstants.waterHarvestCashBonus;
  }

  /**
   * Retrieves a stored item and places it on the board
   *
   * @param point
   *            The location to place the item
   * @param itemId
   *            The item id
   * @return The placed cell, or null on failure
   */
  public Cell unstore(Vertex point, int itemId) {
    int unRotatedItemId = Item.loadById(itemId).getUnrotatedItemId();
    if (!canUnstore(point, itemId)) {
      return null;
    }

    GameContext gc = GameContext.instance();
    Cell unstoredCell = null;
    UserItem storageItem = gc.storedItems().get(String.valueOf(unRotatedItemId));
    if (storageItem != null && storageItem.count > 0) {
      // Taking the last copy removes the map entry; otherwise the count drops by one.
      if (storageItem.count == 1) {
        gc.storedItems().remove(String.valueOf(unRotatedItemId));
      } else {
        storageItem.count--;
      }

      // First, add a change event tracking the change
      int currentTime = gc.now();
      // The event records the given, possibly rotated, item id, while storage is keyed by the
      // unrotated id.
      ChangeEvent.UnstoreCell changeEvent = new ChangeEvent.UnstoreCell();
      changeEvent.time = currentTime;
      changeEvent.x = (int)(point.x * 120.0f);
      changeEvent.z = (int)(point.z * 120.0f);
      changeEvent.itemId = itemId;
      GameContext.instance().addChangeEvent(changeEvent);

      Item item = Item.loadById(itemId);
      // The timer starts now only for items that mature; otherwise it is 0.
      unstoredCell = new Cell((int)(point.x * 120.0f), (int)(point.z * 120.0f), itemId, item.maturity > 0
          ? currentTime : 0);
      gc.board.addCell(unstoredCell);

      cellUnstored(unstoredCell, currentTime);
    }
    return unstoredCell;
  }

  /**
   * Attempts to remove the cell from the board and sell it; saves a
   * {@link ChangeEvent.SellCell} to track this change.
   *
   * @param cell
   *            The cell to sell
   * @return True if the cell was removed
   */
  public boolean sellCell(Cell cell) {
    if (cell == null) {
      return false;
    }

    Item item = Item.loadById(cell.itemId);
    // When walls and ground are enabled, the selling price is paid through the reward queue;
    // otherwise cash is credited at once.
    if (AppBase.HAS_WALLS_AND_GROUND()) {
      InteractiveReward.instance().addReward(InteractiveReward.RewardType.Cash, (int)item.sellingPrice, cell);
    } else {
      GameContext.instance().userInfo.cash += item.sellingPrice;
    }

    // Happiness and population are taken back only for cells that are not under construction.
    if (!cell.isUnderConstruction()) {
      GameContext.instance().userInfo.happiness -= item.happiness;
      GameContext.instance().userInfo.population -= item.population;
    }

    int currentTime = GameContext.instance().now();
    ChangeEvent.SellCell changeEvent = new ChangeEvent.SellCell();
    changeEvent.time = currentTime;

    Cursor userCursor = Cursor.instance();

    // A cell the cursor is dragging is logged at the position and item it had before the drag, so
    // the event names the cell as it was last recorded.
    if (cell == userCursor.getAttachedCell()) {
      Vertex originalPosition = userCursor.originalCellPosition();
      changeEvent.x = (int)(originalPosition.x * 120.0f);
      changeEvent.z = (int)(originalPosition.z * 120.0f);
      changeEvent.itemId = userCursor.originalCellItemId;
    } else {
      changeEvent.x = cell.x;
      changeEvent.z = cell.z;
      changeEvent.itemId = cell.itemId;
    }

    GameContext.instance().addChangeEvent(changeEvent);

    removeCellFromBoard(cell);

    cellSold(cell, currentTime);

    return true;
  }

  /**
   * Attempts to remove the cell from the board and put it in storage; saves a
   * {@link ChangeEvent.StoreCell} to track this change.
   *
   * @param cell
   *            The cell to store
   * @return True if the cell was removed
   */
  public boolean storeCell(Cell cell) {
    if (cell == null) {
      return false;
    }

    int currentTime = GameContext.instance().now();
    // Cells in preparation, under construction or still being built are refused, as are cells
    // without an item, non-storable items and contracts; nothing is recorded for them.
    if (cell.isInPreparation() || cell.isUnderConstruction() || cell.isBeingBuilt(currentTime) || cell.getItem() == null
        || !cell.getItem().isStorable() || cell.getItem().isContract()) {
      // Trying to store a non-storable item
      return false;
    }

    // First, add a change event tracking the change
    ChangeEvent.StoreCell changeEvent = new ChangeEvent.StoreCell();
    changeEvent.time = currentTime;
    changeEvent.x = cell.x;
    changeEvent.z = cell.z;
    changeEvent.itemId = cell.itemId;
    GameContext.instance().addChangeEvent(changeEvent);

    // Now apply the change
    removeCellFromBoard(cell);
    // The cell is removed first, then one copy of its item id is added to storage, where storeItem
    // merges it under the unrotated id.
    storeItem(cell.itemId, 1);

    cellStored(cell, currentTime);
    return true;
  }

  public boolean canFertilizeCell(Cell cell) {
    if (cell != null) {
      // The favor check runs before the cell's own test, and the cell needs at least its
      // getFertilizeCost in favor.
      if (GameContext.instance().userInfo.favorAmount >= cell.getFertilizeCost()) {
        return cell.canFertilize();
      }
    }

    return false;
  }

  /**
   * Consumes favor to fertilize the given cell if possible; saves a
   * {@link ChangeEvent.FertilizeCell} to track this change.
   *
   * @param cell
   *            The cell to fertilize
   * @return True if the cell was fertilized
   */
  public boolean fertilizeCell(Cell cell) {
    if (cell == null || !canFertilizeCell(cell)) {
      return false;
    }

    GameContext gc = GameContext.instance();
    int currentTime = gc.now();
    ChangeEvent.FertilizeCell changeEvent = new ChangeEvent.FertilizeCell();
    changeEvent.time = currentTime;
    changeEvent.x = cell.x;
    changeEvent.z = cell.z;
    changeEvent.itemId = cell.itemId;
    GameContext.instance().addChangeEvent(changeEvent);

    // Take FP for fertilizing.
    int fertilizeCost = cell.getFertilizeCost();
    // Favor is deducted at once here, unlike the queued costs in addCell.
    gc.userInfo.favorAmount -= fertilizeCost;

    // Bit 2 marks the cell as fertilized; canPrepareContractCell reads it to allow preparation
    // before maturity.
    cell.flags |= 2;

    boolean isInstantCompletion = !cell.isDead();// Fertilize is
                                                 // valid if the
                                                 // plant is not wilted

    gc.userInfo.totalSpentFavorPoints += fertilizeCost;

    // Only a cell that is not dead counts for fertilize quests. When a contract is running, its
    // secondary item is reported instead of the base item.
    if (isInstantCompletion) {
      Item fertilizedItem;
      if (cell.secondaryItemId > 0) {
        fertilizedItem = Item.loadById(cell.secondaryItemId);
      } else {
        fertilizedItem = Item.loadById(cell.itemId);
      }
      QuestManager.instance().fertilizeItem(fertilizedItem);
    }

    return true;
  }

  /**
   * The cost depends on currentTime, so fertilizeBuilding uses the same time for this check and
   * for the charge.
   */
  public boolean canFertilizeBuilding(Cell cell, int currentTime) {
    return (cell != null)
        && cell.canFertilizeBuilding(currentTime)
        && (GameContext.instance().userInfo.favorAmount >= cell.fertilizeBuildingCost(currentTime));
  }

  /**
   * Consumes favor to complete the construction of a building with
   * {@link Cell#canFertilizeBuilding(int)}; saves a
   * {@link ChangeEvent.FertilizeBuilding} to track this change.
   *
   * @param cell
   *            The cell to fertilize
   * @return True if the cell was fertilized
   */
  public boolean fertilizeBuilding(Cell cell) {
    GameContext gc = GameContext.instance();
    int currentTime = gc.now();
    if (!canFertilizeBuilding(cell, currentTime)) {
      return false;
    }

    ChangeEvent.FertilizeBuilding changeEvent = new ChangeEvent.FertilizeBuilding();
    changeEvent.time = currentTime;
    changeEvent.x = cell.x;
    changeEvent.z = cell.z;
    changeEvent.itemId = cell.itemId;
    gc.addChangeEvent(changeEvent);

    // The cost is recomputed with the same currentTime as the check, so the amount passed to
    // adjustFavorAmount matches what was validated.
    gc.userInfo.adjustFavorAmount(cell.fertilizeBuildingCost(currentTime));

    // startTime moves to the current time, replacing any later start set from buildMaturity.
    cell.startTime = currentTime;
    cell.refreshView();

    QuestManager.instance().fertilizeItem(Item.loadById(cell.itemId));

    return true;
  }

  public boolean canHarvestContractCell(Cell cell) {
    return (cell == null ? false : cell.canHarvestContract());
  }

  public boolean harvestContractCell(Cell cell) {
    if (canHarvestContractCell(cell)) {
      GameContext gc = GameContext.instance();
      ChangeEvent.HarvestContractCell changeEvent = new ChangeEvent.HarvestContractCell();
      changeEvent.time = gc.now();
      changeEvent.x = cell.x;
      changeEvent.z = cell.z;
      changeEvent.itemId = cell.itemId;
      gc.addChangeEvent(changeEvent);

      int cashHarvested = 0;
      int expHarvested = 0;
      UserInfo userInfo = gc.userInfo;

      Item secondaryItem = Item.loadById(cell.secondaryItemId);

      // The watering bonus is added before the income, and its karma is paid directly rather than
      // queued.
      if (cell.isWatered()) {
        AppConstants appConstants = gc.appConstants;

        userInfo.karmaAmount += appConstants.waterHarvestKarmaBonus;
        cashHarvested += appConstants.waterHarvestCashBonus;
        expHarvested += appConstants.waterHarvestExperienceBonus;
      }

      // Income is scaled by the item's mastery multiplier and truncated to int; income 100 with a
      // multiplier of 1.25 gives 125.
      cashHarvested += (int)(secondaryItem.income * UserItemMastery.incomeMultiplier(secondaryItem.id));
      expHarvested += secondaryItem.harvestExperience;

      InteractiveReward.instance().addReward(InteractiveReward.RewardType.Cash, cashHarvested, cell);
      InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, expHarvested, cell);

      // Mastery goes to the contract's secondary item, not to the factory cell's item.
      UserInfo.GainMasteryResult result = userInfo.gainMastery(cell.secondaryItemId,
          gc.appConstants.masteryPointsForHarvestingItem);
      showItemMasteryRankedUpDialog(result);

      TutorialParser.instance().harvestContract(secondaryItem.id);

      QuestManager.instance().harvestContract(secondaryItem);

      // The cell returns to an idle state with no contract, no state and no timer.
      cell.secondaryItemId = 0;
      cell.state = 0;
      cell.startTime = 0;
      cell.flags = 0;// clear all other flags, including the watered flag

      userInfo.totalHarvestings++;
      UserAchievement.increaseRankIfNeeded(10, true, true);
      return true;
    }
    return false;
  }

  public boolean existsSomethingToFertilize() {
    // Returns at the first cell that can be fertilized; an empty board returns false.
    List<Cell> cells = GameContext.instance().board.getCells();
    for (Cell cell : cells) {
      if (cell.canFertilize()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Fertilize all items in the board in a single action.
   */
  public int fertilizeAll() {
    return fertilizeAll(null);
  }

  public int fertilizeAll(List<Cell> optionalCells) {
    int favorCost = 0;
    boolean useFixedCost = false;

    List<Cell> cells;

    // Without a list, the whole board is fertilized for the fixed favor cost of the configured
    // fertilize-all item. With a list, the cost is the sum of each listed cell's getFertilizeCost,
    // including cells that cannot be fertilized; cells costing 2, 3 and 0 give 5.
    if (optionalCells == null) {
      useFixedCost = true;
      favorCost = Item.loadById(GameContext.instance().appConstants.fertilizeAllItemId).favorCost;
      cells = GameContext.instance().board.cells;
    } else {
      cells = optionalCells;

      for (Cell cell : cells) {
        favorCost += cell.getFertilizeCost();
      }
    }

    // A total cost of 0 returns Failed without touching anything.
    if (favorCost > 0) {
      if (GameContext.instance().userInfo.favorAmount >= favorCost) {
        boolean orderFound = false;
        List<Item> fertilizedItems = new ArrayList<Item>();

        // Only fertilizable cells get bit 2. Cells that are not dead are collected for quests, as
        // in fertilizeCell.
        for (Cell cell : cells) {
          if (cell.canFertilize()) {
            boolean isInstantCompletion = !cell.isDead();// Fertilize is
                                                         // valid if the
                                                         // plant is not whithered

            orderFound = true;
            cell.flags |= 2;
            if (isInstantCompletion) {
              Item fertilizedItem;
              if (cell.secondaryItemId > 0) {
                fertilizedItem = Item.loadById(cell.secondaryItemId);
              } else {
                fertilizedItem = Item.loadById(cell.itemId);
              }
              fertilizedItems.add(fertilizedItem);
            }
          }
        }

        // Without a fertilizable cell there is no event and no charge.
        if (!orderFound) {
          return BoardManagerResultNoTarget;
        }

        ChangeEvent event;
        // The variable-cost event carries the list it was given, so the recorded cells match the
        // ones paid for.
        if (useFixedCost) {
          event = new ChangeEvent.FertilizeAll();
        } else {
          ChangeEvent.FertilizeAllWithVariableCost thisEvent = new ChangeEvent.FertilizeAllWithVariableCost();
          thisEvent.cellsFertilized = cells;
          event = thisEvent;
        }
        GameContext.instance().addChangeEvent(event);

        // The favor adjustment follows the event, and then each collected item is reported to
        // quests.
        GameContext.instance().userInfo.adjustFavorAmount(favorCost);

        for (Item fertilizedItem : fertilizedItems) {
          QuestManager.instance().fertilizeItem(fertilizedItem);
        }

        return BoardManagerResultSuccess;
      }

      return BoardManagerResultInsufficientFavor;
    }

    return BoardManagerResultFailed;
  }

  protected int gather(int itemId, ChangeEvent event, Method isTapSelectorMethod) {
    int result = BoardManagerResultFailed;

    Item thisItem = Item.loadById(itemId);
    // The whole batch costs the favor cost of one configured item, checked once up front and
    // charged once at the end.
    boolean hasEnoughFavor = GameContext.instance().userInfo.favorAmount >= thisItem.favorCost;
    if (hasEnoughFavor) {
      boolean gatheredAtLeastOne = false;

      int numberOfCanGatheredCells = 0;
      List<Cell> cells = GameContext.instance().board.getCells();
      for (Cell cell : cells) {
        try {
          // A first pass counts the cells the selector accepts; a selector that throws counts as
          // not gatherable.
          if ((Boolean)isTapSelectorMethod.invoke(cell)) {
            numberOfCanGatheredCells++;
          }
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
      }

      // Show at most about MAX_ANIMATED_LABELS_TO_SHOW labels
      int everyNthLabelToShow = (int)Math.max(Math.floor(numberOfCanGatheredCells / MAX_ANIMATED_LABELS_TO_SHOW), 1.0f);
      int userLevel = GameContext.instance().userInfo.getLevel();
      long startingCoins = 0;
      int startingXp = GameContext.instance().userInfo.experience;
      // Labels are thinned to about ten. With 35 gatherable cells, floor(35 / 10) is 3, so every
      // third index shows a label. The modulo uses the index into all board cells, not the count
      // of gathered cells.
      for (int gatherCount = 0; gatherCount < cells.size(); ++gatherCount) {
        Cell cell = cells.get(gatherCount);
        // Cash and experience are sampled before each harvest, so a label shows only that cell's
        // gain.
        startingCoins = GameContext.instance().userInfo.cash;
        startingXp = GameContext.instance().userInfo.experience;
        try {
          if ((Boolean)isTapSelectorMethod.invoke(cell)) {
            gatheredAtLeastOne = true;
            // harvestCell runs without a change event; the single batch event below stands for all
            // of these harvests.
            if (!harvestCell(cell, false)) {
              Log.d("GameLog", "How can we failed to harvest [" + cell + "] that is ready to be harvested??");
            } else if (everyNthLabelToShow == 1 || gatherCount % everyNthLabelToShow == 0) {
              List<Long> animationData = BoardManager.setupHarvestAnimationData(cell.itemId,
                  GameContext.instance().userInfo.cash - startingCoins,
                  GameContext.instance().userInfo.experience - startingXp, userLevel,
                  GameContext.instance().appConstants.masteryPointsForHarvestingItem);
              CallCenter.getGameActivity().addNewAnimatedLabel(animationData, cell.getPoint());
            }
          }
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
      }

      // Queued labels are shown together once the loop ends, even when none were added.
      CallCenter.getGameActivity().showDynamicAnimatedLabels();

      // Only when at least one cell was gathered is the event stamped and recorded and the favor
      // deducted; otherwise the result is NoTarget.
      if (gatheredAtLeastOne) {
        // Create an event
        event.time = GameContext.instance().now();
        GameContext.instance().addChangeEvent(event);

        // Apply favor cost
        GameContext.instance().userInfo.favorAmount -= thisItem.favorCost;
        result = BoardManagerResultSuccess;
      } else {
        result = BoardManagerResultNoTarget;
      }
    } else {
      result = BoardManagerResultInsufficientFavor;
    }

    return result;
  }

  public int gatherAllAnimalsTrees() {
    int result = BoardManagerResultFailed;
    try {
      // Cell.canGather is looked up by reflection and passed to gather as the selector; a failed
      // lookup leaves the result Failed.
      Method isCanGatherSelector = Cell.class.getMethod("canGather");
      ChangeEvent newEvent = new ChangeEvent.GatherAllAnimalsTrees();
      result = gather(GameContext.instance().appConstants.gatherAllAnimalsTreesItemId, newEvent, isCanGatherSelector);
    } catch (SecurityException e) {
    } catch (NoSuchMethodException e) {
    }
    return result;
  }

  public int gatherAllWateredBuildings() {
    int result = BoardManagerResultFailed;
    try {
      // Same flow as gatherAllAnimalsTrees, with Cell.canGatherWateredBuildings as the selector
      // and its own event and item id.
      Method isCanGatherWateredBuildingSelector = Cell.class.getMethod("canGatherWateredBuildings");
      ChangeEvent newEvent = new ChangeEvent.GatherAllWateredBuildings();
      result = gather(GameContext.instance().appConstants.gatherAllWateredBuildingItemId, newEvent,
          isCanGatherWateredBuildingSelector);
    } catch (SecurityException e) {
    } catch (NoSuchMethodException e) {
    }
    return result;
  }

  /**
   * Empty here, and cachedCashDelta returns 0, so flushCachedQuantityChangesIfNecessary has effect
   * only when a subclass overrides these.
   */
  public void flushCachedQuantityChanges() {

  }

  public int cachedCashDelta() {
    return 0;
  }

  public void flushCachedQuantityChangesIfNecessary(long requiredCash) {
    // Flushes when the required cash exceeds cash minus the cached delta. With cash 500, a delta
    // of 100 and 450 required, 450 > 400, so it flushes.
    if (requiredCash > GameContext.instance().userInfo.cash - cachedCashDelta()) {
      flushCachedQuantityChanges();
    }
  }

  /**
   * @return One more than the highest citizen id on the current board.
   */
  public int nextAvailableCitizenId() {
    // Citizen keys are decimal strings. Keys 3 and 7 give 8, an empty map gives 1, and gaps below
    // the maximum are not reused.
    int maxCitizenId = 0;

    for (String currentKey : GameContext.instance().board.citizens.keySet()) {
      int currentKeyInt = Integer.parseInt(currentKey);
      if (currentKeyInt > maxCitizenId) {
        maxCitizenId = currentKeyInt;
      }
    }
    return maxCitizenId + 1;
  }

  public boolean hasCitizen(int citizenId) {
    return findCitizen(citizenId) != null;
  }

  public Citizen findCitizen(int citizenId) {
    return Board.currentBoard().citizens.get(Integer.toString(citizenId));
  }

  public void addCitizen(Citizen citizen) {
    GameContext.instance().board.citizens.put(Integer.toString(citizen.citizenId), citizen);
  }

  public int numItems(String methodName) {
    int totalItems = 0;
    GameContext gc = GameContext.instance();
    List<Cell> cells = gc.board.getCells();
    for (Cell cell : cells) {
      if (cell.getItem() != null) {
        Item item = cell.getItem();
        // Calls the named no-argument boolean method on each item by reflection and counts the
        // true results. A missing method or any exception skips that cell, so a misspelled name
        // yields 0.
        try {
          Class<? extends Item> classToCheck = item.getClass();
          Method booleanMethod = classToCheck.getMethod(methodName);
          if (booleanMethod != null) {
            boolean result = (Boolean)booleanMethod.invoke(item);
            if (result) {
              ++totalItems;
            }
          }
        } catch (Exception e) {
        }
      }
    }
    return totalItems;
  }

  /**
   * Recomputes the per-parameter and overall board rating stars from the
   * board rating scores and the rating schedule.
   */
  public void updateBoardRatingStar() {
    if (!ConfigManager.instance().boolValue("USE_BOARD_RATING")) {
      return;
    }

    // Scores are recomputed for the user's current level. Without scores, paramRatingStars becomes
    // null and overallBoardRatingStar keeps its old value.
    List<Float> userScores = GameContext.instance().board.updateBoardRatingScores(GameContext.instance().userInfo.getLevel());
    if (userScores == null || userScores.size() == 0) {
      paramRatingStars = null;
      return;
    }

    if (paramRatingStars == null) {
      paramRatingStars = new ArrayList<Float>();
    }
    paramRatingStars.clear();

    StormHashMap ratingSchedule = GameContext.instance().appConstants.ratingSchedule;
    for (int index = 0; index < userScores.size(); index++) {
      // Each parameter starts at 1.1 stars and is raised to the stars of every schedule threshold
      // its score reaches. With a schedule {0:1, 100:2, 200:3}, a score of 250 gives 3, and a
      // score of 40 stays at 1.1 because 1 is lower.
      paramRatingStars.add(Float.valueOf(1.1f));
      for (String scoreKey : ratingSchedule.keySet()) {
        int minScore = Integer.parseInt(scoreKey);
        if (userScores.get(index).floatValue() >= minScore) {
          float ratingStar = Math.max(paramRatingStars.get(index).floatValue(), ratingSchedule.getInt(scoreKey));
          paramRatingStars.set(index, ratingStar);
        }
      }
    }

    // The overall rating is the mean; [3, 1.1] gives 2.05, and happiness becomes 205.
    overallBoardRatingStar = 0.0f;
    for (int i = 0; i < paramRatingStars.size(); i++) {
      overallBoardRatingStar = paramRatingStars.get(i).floatValue() + overallBoardRatingStar;
    }
    if (paramRatingStars.size() != 0) {
      overallBoardRatingStar /= (float)paramRatingStars.size();
    } else {
      overallBoardRatingStar = 1.0f;
    }

    GameContext.instance().userInfo.happiness = (int)(100.0f * overallBoardRatingStar);

    // Quests receive the floored overall rating first, then each parameter rating; for the
    // example, [2.0, 3.0, 1.1].
    List<Float> questBoardRatings = new ArrayList<Float>();
    questBoardRatings.add(Float.valueOf((float)Math.floor(overallBoardRatingStar)));
    questBoardRatings.addAll(paramRatingStars);
    QuestManager.instance().updateBoardRating(questBoardRatings);
  }

  /**
   * Overridable price hooks. addCell charges through them, while the spending totals still use
   * item.cost.
   */
  public long buyCost(Item item) {
    return item.cost;
  }

  public int buyFavorCost(Item item) {
    return item.favorCost;
  }

  /**
   * The base class adds nothing.
   */
  public int limitIncrease(Item item) {

    return 0;
  }

  public static int proratedFertilizeCostWithMaturityCostStart(int maturity, int fertilizeCost, int maturityCostStart) {
    // Uses an interval of 1 and the current game time.
    return proratedFertilizeCostWithMaturityCostStartInterval(maturity, fertilizeCost, maturityCostStart, 1);
  }

  public static int proratedFertilizeCostWithMaturityCostStartNow(int maturity, int fertilizeCost, int maturityCostStart,
      int now) {
    return proratedFertilizeCostWithMaturityCostStartNowInterval(maturity, fertilizeCost, maturityCostStart, now, 1);
  }

  public static int proratedFertilizeCostWithMaturityCostStartInterval(int maturity, int fertilizeCost,
      int maturityCostStart, int now) {
    int nowTime = GameContext.instance().now();
    // The fourth parameter, named now, is passed on as the interval.
    return proratedFertilizeCostWithMaturityCostStartNowInterval(maturity, fertilizeCost, maturityCostStart, nowTime, now);
  }

  public static int proratedFertilizeCostWithMaturityCostStartNowInterval(int maturity, int fertilizeCost,
      int maturityCostStart, int nowTime, int interval) {
    // Charges only for the remaining maturity, rounded up per interval. With maturity 3600, cost
    // 10, interval 1 and a start 900 before now: t = 900, 2700 remains, the rate is 10/3600, and
    // the result is ceil(7.5) = 8. A start in the future counts as t = 0, giving the full cost,
    // and time past maturity gives 0.
    double t = nowTime - maturityCostStart;
    if (t < 0) {
      t = 0;
    }
    double tp = maturity - t;

    // A maturity of 0 gives zero intervals and a cost of 0, avoiding a division by zero.
    int numIntervals = (int)Math.ceil((double)maturity / interval);
    int prorata;
    if (numIntervals == 0) {
      prorata = 0;
    } else {
      double rate = ((double)fertilizeCost) / numIntervals;
      prorata = Math.max(0, (int)Math.ceil(rate * (tp / interval)));
    }

    return prorata;
  }

  public HashMap<Integer, HashMap<Integer, Integer>> itemCountByCategory() {
    int NUM_CATEGORIES = 10;
    int NUM_SUBCATEGORIES = 6;
    // Counts go into a fixed 10 by 6 table; items outside those category and subcategory ranges
    // are ignored.
    int[][] categoryCounts = new int[NUM_CATEGORIES][NUM_SUBCATEGORIES];

    GameContext gc = GameContext.instance();
    for (Cell cell : gc.board.cells) {
      if (cell.getItem() != null) {
        int category = cell.getItem().category;
        int subcategory = cell.getItem().subcategory;

        if (category >= 0 && subcategory >= 0 && category < NUM_CATEGORIES && subcategory < NUM_SUBCATEGORIES) {
          // Cells under construction or being built are left out of the board count.
          if (!cell.isUnderConstruction() && !cell.isBeingBuilt()) {
            categoryCounts[category][subcategory]++;
          }
        }
      }
    }

    // Stored copies are added by count, and each stored item id must resolve through
    // Item.loadById. Two stored items in category 2, subcategory 1 end up as {2: {1: 2}}.
    for (UserItem uitem : gc.storedItems().values()) {
      if (uitem != null && uitem.count > 0) {
        Item item = Item.loadById(uitem.itemId);
        int category = item.category;
        int subcategory = item.subcategory;

        if (category >= 0 && subcategory >= 0 && category < NUM_CATEGORIES && subcategory < NUM_SUBCATEGORIES) {
          categoryCounts[category][subcategory] += uitem.count;
        }
      }
    }

    // Only nonzero counts create entries, so a category with no items has no inner map.
    HashMap<Integer, HashMap<Integer, Integer>> categoryCountsHashMap = new HashMap<Integer, HashMap<Integer, Integer>>();
    for (int category = 0; category < NUM_CATEGORIES; category++) {
      Integer categoryKey = Integer.valueOf(category);
      for (int subcategory = 0; subcategory < NUM_SUBCATEGORIES; subcategory++) {
        if (categoryCounts[category][subcategory] > 0) {
          HashMap<Integer, Integer> categoryMap = categoryCountsHashMap.get(categoryKey);
          if (categoryMap == null) {
            categoryMap = new HashMap<Integer, Integer>();
            categoryCountsHashMap.put(categoryKey, categoryMap);
          }
          Integer subcategoryKey = Integer.valueOf(subcategory);
          categoryMap.put(subcategoryKey, Integer.valueOf(categoryCounts[category][subcategory]));
        }
      }
    }
    return categoryCountsHashMap;
  }

  public boolean unlockSlot(int cost) {
    boolean result = false;

    // Without enough favor, the insufficient-favor dialog is shown and nothing changes. Otherwise
    // the event is recorded, one more slot counts toward hasMaxFactories, and favor is adjusted by
    // the cost.
    if (cost > GameContext.instance().userInfo.favorAmount) {
      DialogManager.instance().showDialog(CallCenter.getGameActivity(), "dialogInsufficientFP");
      result = false;
    } else {
      ChangeEvent.UnlockSlot unlockSlotChangeEvent = new ChangeEvent.UnlockSlot();
      unlockSlotChangeEvent.time = GameContext.instance().now();
      GameContext.instance().addChangeEvent(unlockSlotChangeEvent);

      GameContext.instance().userInfo.slotsUnlocked++;
      GameContext.instance().userInfo.adjustFavorAmount(cost);
      result = true;
    }

    return result;
  }

  /**
   * Adds the user's off board item counts to the provided dictionary that is
   * keyed on item id
   */
  private void addOffBoardItemCountsToDictionary(HashMap<Integer, Integer> itemCounts) {
    // Stored counts are added onto any existing value for the same item id, and entries with count
    // 0 are skipped; 2 on the board and 3 stored give 5.
    for (UserItem uitem : GameContext.instance().storedItems().values()) {
      if (uitem.count != 0) {
        int count = uitem.count;
        if (itemCounts.containsKey(uitem.itemId)) {
          count += itemCounts.get(uitem.itemId);
        }
        itemCounts.put(uitem.itemId, count);
      }
    }
  }

  /**
   * Returns the counts of the user's off board items, keyed by item id.
   *
   * @return The counts of the user's off board items
   */
  public HashMap<Integer, Integer> offBoardItemCounts() {
    HashMap<Integer, Integer> itemCounts = new HashMap<Integer, Integer>();
    addOffBoardItemCountsToDictionary(itemCounts);
    return itemCounts;
  }

  /**
   * Returns the counts of the user's on and off board items, keyed by item id.
   *
   * @return The counts of the user's on and off board items
   */
  public HashMap<Integer, Integer> onAndOffBoardItemCounts() {
    // Starts from the board's own counts map and adds the storage counts into it.
    HashMap<Integer, Integer> itemCounts = GameContext.instance().board.itemCounts();
    addOffBoardItemCountsToDictionary(itemCounts);
    return itemCounts;
  }

  /**
   * Returns true if itemId can be unstored or bought (checks existing off
   * board items, cost, favor, group size, user level)
   */
  public boolean canUnstoreOrBuyItemId(int itemId) {
    // A stored copy is enough on its own; only without one are cash, favor, group size and level
    // or unlock state checked.
    boolean result = true;
    UserItem uitem = GameContext.instance().storedItems().get(String.valueOf(itemId));
    if (uitem == null || uitem.count <= 0) {
      UserInfo userInfo = GameContext.instance().userInfo;
      Item item = Item.loadById(itemId);
      if (userInfo.cash < item.cost) {
        result = false;
      } else if (userInfo.favorAmount < item.favorCost) {
        result = false;
      } else if (userInfo.groupSize < item.minGroupSize) {
        result = false;
      } else if (userInfo.getLevel() < item.minLevel && !item.isUnlocked()) {
        result = false;
      }
    }
    return result;
  }

  /**
   * If itemId is an off board item, decrements its count and returns false;
   * otherwise buys it and returns true.
   */
  public boolean unstoreOrBuyItemId(int itemId) {
    // The return value tells which path ran: false for a stored copy, true for a purchase.
    UserItem uitem = GameContext.instance().storedItems().get(String.valueOf(itemId));
    if (uitem != null && uitem.count > 0) {
      // The count drops, but the entry stays even at 0, unlike in unstore, which removes the entry
      // for the last copy.
      uitem.count--;
      Item item = Item.loadById(uitem.itemId);
      // Items with flag bit 4 also refresh the market tab mode; the market tab view is refreshed
      // in both cases.
      if ((item.flags & 4) != 0) {
        CallCenter.getGameActivity().refreshMarketTabMode();
      }
      CallCenter.getGameActivity().updateMarketTabView();

      return false;
    } else {
      UserInfo userInfo = GameContext.instance().userInfo;
      Item item = Item.loadById(itemId);

      // A purchase deducts cash and favor directly, then updates the lifetime totals and the ranks
      // for ids 70 and 60.
      flushCachedQuantityChangesIfNecessary(item.cost);
      userInfo.cash -= item.cost;
      userInfo.favorAmount -= item.favorCost;

      userInfo.totalSpentCash = (int)(userInfo.totalSpentCash + item.cost);
      userInfo.totalSpentFavorPoints += item.favorCost;
      UserAchievement.increaseRankIfNeeded(70, true, true);
      UserAchievement.increaseRankIfNeeded(60, true, true);

      return true;
    }
  }

  public boolean isItemOnBoard(int itemId) {
    // The base class reports false for every id.
    return false;
  }

  /**
   * If the given itemId is a rotatable chair next to a dining table, returns
   * the rotation of the chair that faces the table.
   */
  public int alignChairWithTable(Vertex point, int itemId) {
    Item item = Item.loadById(itemId);

    if (item != null && item.isChair() && item.isRotatable()) {
      int unrotatedItemId = item.getUnrotatedItemId();

      int x = (int)point.x;
      int z = (int)point.z;

      Board board = Board.currentBoard();

      Vertex pt = Vertex.make(point);
      int itemIdOffset = 0;
      // Checks the four neighbours of the truncated point in this order: z + 1, x + 1, z - 1, x -
      // 1, adding 100 to the id offset after each miss. The first dining table found picks the
      // chair id; a table at x - 1 gives unrotatedItemId + 300. Without a table, the given itemId
      // is returned unchanged.
      for (int i = 1; i >= -1; i -= 2) {
        pt.z = z + i;
        pt.x = x;

        // getItem() is dereferenced for any neighbouring cell found.
        Cell cell = board.getCell(pt);
        if (cell != null && cell.getItem().isDiningTable()) {
          itemId = unrotatedItemId + itemIdOffset;
          break;
        }
        itemIdOffset += 100;

        pt.z = z;
        pt.x = x + i;

        cell = board.getCell(pt);
        if (cell != null && cell.getItem().isDiningTable()) {
          itemId = unrotatedItemId + itemIdOffset;
          break;
        }
        itemIdOffset += 100;
      }
    }

    return itemId;
  }

  public int fertilizeBlockExpansionCost(int expansionId) {
    UserExpansion userExpansion = GameContext.instance().board.userExpansion(expansionId);
    int fertilizeCost = 0;

    Expansion expansion = (Expansion)GameContext.instance().expansions
        .get(String.valueOf(expansionId));

    // With flexible expansions, the cost entry is chosen by how many enabled user expansions
    // exist, and disabled expansions cost 0.
    if (ConfigManager.instance().boolValue("USE_FLEX_BLOCK_EXPANSION")) {
      if (expansion.isDisabled()) {
        fertilizeCost = 0;
      } else {
        int countOfEnabledExpansions = Board.currentBoard().countOfEnabledUserExpansions();
        ExpansionCost expansionCost = (ExpansionCost)GameContext.instance().expansionCosts
            .get(String.valueOf(countOfEnabledExpansions));

        // For an existing expansion, the start passed to the proration is matureTime minus
        // maturity, so the charge shrinks as the expansion nears maturity; without one, the full
        // cost applies.
        if (userExpansion != null) {
          fertilizeCost = proratedFertilizeCostWithMaturityCostStart(expansionCost.maturity,
              expansionCost.fertilizeCost, userExpansion.matureTime - expansionCost.maturity);
        } else {
          fertilizeCost = expansionCost.fertilizeCost;
        }
      }
    } else {
      // Fixed mode prorates the same way, using the expansion's own maturity and fertilize cost.
      if (userExpansion != null) {
        fertilizeCost = proratedFertilizeCostWithMaturityCostStart(
            expansion.maturity, expansion.fertilizeCost, userExpansion.matureTime - expansion.maturity);
      } else {
        fertilizeCost = expansion.fertilizeCost;
      }
    }
    return fertilizeCost;
  }

  public int blockExpansionMaturity(int expansionId) {
    // Stays 1 when no cost entry or expansion definition is found.
    int maturity = 1;
    if (ConfigManager.instance().boolValue("USE_FLEX_BLOCK_EXPANSION")) {
      int countOfEnabledExpansions = Board.currentBoard().countOfEnabledUserExpansions();
      Object costObject = GameContext.instance().expansionCosts.get(String.valueOf(countOfEnabledExpansions));
      if (costObject != null) {
        ExpansionCost expansionCost = (ExpansionCost)costObject;
        maturity = expansionCost.maturity;
      }
    } else {
      Object expansionObject = GameContext.instance().expansions.get(String.valueOf(expansionId));
      if (expansionObject != null) {
        Expansion expansion = (Expansion)expansionObject;
        maturity = expansion.maturity;
      }
    }
    return maturity;
  }

  public static Cell selectCellAtScreenPoint(CGPoint screenPoint) {
    // The screen point is scaled by ScreenMetrics before the camera builds a pick ray from it.
    float scale = ScreenMetrics.scale();
    Point scaledPoint = new Point((int)(screenPoint.x * scale), (int)(screenPoint.y * scale));
    Camera thisCamera = DriveEngine.currentScene().camera;
    Line ray = thisCamera.getRay(scaledPoint);

    List<BillboardPrimitive> primitivesTouched = new ArrayList<BillboardPrimitive>();

    // Every board cell, the cursor's attached cell, the cursor itself and the confirm model's cell
    // add the billboard primitives the ray hits to one list.
    for (Cell boardCell : GameContext.instance().currentBoard().cells) {
      boardCell.associatedView().intersectsWithRay(ray, primitivesTouched);
    }
    Cell cell = Cursor.instance().getAttachedCell();
    if (cell != null) {
      cell.associatedView().intersectsWithRay(ray, primitivesTouched);
    }
    Cursor.instance().associatedView().intersectsWithRay(ray, primitivesTouched);

    cell = ConfirmModel.instance().attachedCell;
    if (cell != null) {
      cell.associatedView().intersectsWithRay(ray, primitivesTouched);
    }

    if (primitivesTouched.size() == 0) {
      cell = null;
    } else {
      // Only the isometric camera sorts the hits with the scene's billboard comparator; in every
      // case the last element of the list is the one picked.
      if (thisCamera.cameraType == Camera.CameraType.CameraIsometric) {
        Collections.sort(primitivesTouched, DriveScene.billBoardComparator());
      }

      DriveModel driveModel = primitivesTouched.get(primitivesTouched.size() - 1).owner.model;
      // A hit on the cursor resolves to the cell it carries, which may be null; any other owner
      // model is cast to Cell.
      if (driveModel == Cursor.instance()) {
        cell = Cursor.instance().getAttachedCell();
      } else {
        cell = (Cell)driveModel;
      }
    }
    return cell;
  }

  public static boolean canTapCell(Cell cell) {
    return (cell != null);
  }

  public static Cell selectAtScreenPoint(CGPoint screenPoint) {
    Cell cell = BoardManager.selectCellAtScreenPoint(screenPoint);
    if (BoardManager.canTapCell(cell) == false) {
      // When picking finds nothing, the tap is mapped to a world point. The cursor's attached cell
      // is used if it sits there; otherwise the board cell at that point is used, excluding cells
      // with no item or a virtual item.
      Vertex touchedPoint = DriveEngine.currentScene().worldPointFromScreenPoint(screenPoint);
      if (Cursor.instance().getAttachedCell() != null && Cursor.instance().getAttachedCell().getPoint().equals(touchedPoint)) {
        cell = Cursor.instance().getAttachedCell();
      } else {
        cell = Board.currentBoard().getCell(touchedPoint);
        if (cell == null || cell.getItem() == null || cell.getItem().isVirtual()) {
          cell = null;
        }
      }
    }

    return cell;
  }

  public void receiveExpandBoardResponse(StormHashMap response) {
    // The processing indicator is cleared and the response dialog is shown before success is read,
    // so failures still get their dialog. On success the market (reset to page 0) or production
    // screen is refreshed, the expansion view is redrawn, and achievements are rechecked with the
    // server.
    ViewUtil.setProcessing(false);
    DialogManager.instance().showDialog(AppBase.instance().currentActivity(), response);
    boolean success  = response.getBoolean("success");
    if (success) {
      Activity current = AppBase.instance().currentActivity();
      if(current instanceof MarketActivityBase) {
        MarketActivityBase market = (MarketActivityBase)current;
        market.currentPage = 0;
        market.refresh();
      } else if(current instanceof ProductionActivityBase) {
        ProductionActivityBase production = (ProductionActivityBase)current;
        production.refresh();
      }
      Board.currentBoard().refreshOnBoardExpansionsView();
      GameContext.instance().userAchievements().checkForServerUpdate(true);
    }
  }

  public int collectIncomeFromCell(Cell cell, int now) {
    // Delegates to the cell's income at the given time.
    return cell.income(now);
  }

  public int getItemRotationForWallType(int wallSide) {
    // Inverse of wallTypeForItemRotation: wall side 1 maps to rotation 0, side 2 to rotation 1.
    return wallSide - 1;
  }

  public boolean canUnstoreAtPoint(Vertex point, int itemId) {
    // Same checks as canUnstore.
    boolean canUnstore = false;
    if (canOccupyCell(point, itemId, null)) { // We can place it here
      Item item = Item.loadById(itemId);

      if (item != null) {
        canUnstore = hasStoredItemId(itemId);
      }
    }
    return canUnstore;
  }

  public int wallTypeForItemRotation(int rotation) {
    // Inverse of getItemRotationForWallType: rotation 0 maps to wall side 1.
    return rotation + 1;
  }

  /**
   * Adds items to the user's storage. If the storage is successful, the gift
   * name of the stored entry is set to senderName.
   *
   * @param itemId
   *            Storage unit identifier
   * @return Return True on success and False on failure
   */
  public boolean storeItem(int itemId, int quantity, String giftName) {
    boolean result = false;
    // After a successful store, the gift name is written to the merged storage entry, replacing
    // any name it already had.
    if (storeItem(itemId, quantity)) {
      if (itemId > 0) {
        Item item = Item.loadById(itemId);
        HashMap<String, UserItem> storedItems = GameContext.instance().storedItems();
        int unrotatedItemId = item.getUnrotatedItemId();
        if (item != null) {
          UserItem uitem = storedItems.get(Integer.valueOf(unrotatedItemId).toString());
          if (uitem != null) {
            uitem.giftName = giftName;
          }
        }
      }
      result = true;
    }
    return result;
  }

  public boolean storeItem(Item item) {
    return storeItem(item.id, 1);
  }

  public boolean storeItem(int itemId, int quantity) {
    boolean success = false;
    // Ids of 0 or less and non-storable items are refused. Copies merge under the unrotated id, so
    // a rotated item adds to the same entry, and lastStoredTime is set to now in both branches. A
    // new entry starts with an empty gift name.
    if (itemId > 0) {
      Item item = Item.loadById(itemId);

      if (item.isStorable()) {
        HashMap<String, UserItem> storedItems = GameContext.instance().storedItems();
        int unrotatedItemId = item.getUnrotatedItemId();
        UserItem uitem = storedItems.get(Integer.valueOf(unrotatedItemId).toString());
        if (uitem != null) {
          uitem.count += quantity;
          uitem.lastStoredTime = GameContext.instance().now();
        } else {
          uitem = new UserItem();
          uitem.itemId = unrotatedItemId;
          uitem.count = quantity;
          uitem.giftName = "";
          uitem.lastStoredTime = GameContext.instance().now();
          storedItems.put(Integer.valueOf(unrotatedItemId).toString(), uitem);
        }

        // The item-count rank is rechecked after every successful store.
        UserAchievement.increaseItemCountRankIfNeeded(true, true);
        success = true;
      }
    }
    return success;
  }

  public boolean storeItem(int itemId) {
    return storeItem(itemId, 1);
  }

  public int applyWateringBonusToCash(int currentCashHarvested, Cell cell) {

    // Int overload with the same flat bonus; harvestCell passes a long and so reaches the long
    // overload.
    return currentCashHarvested + GameContext.instance().appConstants.waterHarvestCashBonus;
  }

  public boolean canStartContractCell(Cell cell, int itemId) {
    // The cell must accept this secondary item, and the user must afford it and meet its group
    // size and its level or unlock requirement.
    if (cell.canStartContractWithSecondaryItemId(itemId)) {
      UserInfo userInfo = GameContext.instance().userInfo;
      Item item = Item.loadById(itemId);
      if (userInfo.cash >= item.cost && userInfo.favorAmount >= item.favorCost
          && userInfo.groupSize >= item.minGroupSize && (userInfo.getLevel() >= item.minLevel || item.isUnlocked())) {
        return true;
      }
    }
    return false;
  }

  public boolean startContractCell(Cell cell, int secondaryItemId) {
    boolean result = false;
    if (canStartContractCell(cell, secondaryItemId)) {
      Item secondaryItem = Item.loadById(secondaryItemId);

      flushCachedQuantityChangesIfNecessary(secondaryItem.cost);

      int currentTime = GameContext.instance().now();

      // First, add a change event tracking the change
      ChangeEvent.StartContractCell changeEvent = new ChangeEvent.StartContractCell();
      changeEvent.time = currentTime;
      changeEvent.x = cell.x;
      changeEvent.z = cell.z;
      changeEvent.itemId = cell.itemId;
      changeEvent.secondaryItemId = secondaryItemId;
      GameContext.instance().addChangeEvent(changeEvent);

      // Now apply the change
      UserInfo userInfo = GameContext.instance().userInfo;
      // The contract's cost is deducted from UserInfo at once, after the event is recorded.
      userInfo.cash -= secondaryItem.cost;
      userInfo.favorAmount -= secondaryItem.favorCost;

      int experience = 0;
      // A contract with no preparation stages grants its experience and planting mastery right
      // away.
      if (secondaryItem.preparationStages == null || secondaryItem.preparationStages.size() == 0) {
        experience = secondaryItem.experience;

        UserInfo.GainMasteryResult masteryResult = userInfo.gainMastery(secondaryItemId,
            GameContext.instance().appConstants.masteryPointsForPlantingItem);
        BoardManagerBase.showItemMasteryRankedUpDialog(masteryResult);
      }

      QuestManager.instance().startContract(secondaryItem);
      QuestManager.instance().spendCash((int)secondaryItem.cost, secondaryItem);

      // The cell is reset to state 0 with no start time before the branches below decide how it
      // begins.
      cell.secondaryItemId = secondaryItemId;
      cell.setState(0);
      cell.setStartTime(0);

      int preprocessingStageCount = 0;
      if (secondaryItem.preparationStages != null) {
        preprocessingStageCount = secondaryItem.preparationStages.size();
      }
      // On an easy base item, all preparation stages are skipped: the state jumps to the stage
      // count, the timer starts now, and experience and mastery are granted. Otherwise the timer
      // starts now when there are no preprocessing stages, and stays 0 until prepareContractCell
      // reaches the last one.
      if (cell.getItem().isEasy() && preprocessingStageCount > 0) {
        cell.setState(preprocessingStageCount);
        cell.setStartTime(currentTime);

        experience = secondaryItem.experience;

        UserInfo.GainMasteryResult masteryResult = userInfo.gainMastery(secondaryItemId,
            GameContext.instance().appConstants.masteryPointsForPlantingItem);
        BoardManagerBase.showItemMasteryRankedUpDialog(masteryResult);
      } else if (secondaryItem.getPreprocessingStageCount() <= 0) {
        cell.setStartTime(currentTime);
      }

      // Experience is queued as a reward, except for a virtual base item under FASHION_STORY,
      // which adds it to UserInfo directly.
      Item cellBaseItem = cell.getItem();
      if (!cellBaseItem.isVirtual()) {
        InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, experience, cell);
      } else if (AppBase.FASHION_STORY()) {
        userInfo.setExperience(userInfo.experience + experience);
      } else {
        InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, experience, cell);
      }

      userInfo.totalSpentCash = (int)(userInfo.totalSpentCash + secondaryItem.cost);
      userInfo.totalSpentFavorPoints += secondaryItem.favorCost;

      UserAchievement.increaseRankIfNeeded(70, true, true);

      UserAchievement.increaseRankIfNeeded(60, true, true);

      result = true;
    }
    return result;
  }

  public void refreshAllCells() {
    GameContext.instance().board.refreshAll();
  }

  public boolean canClearContractCell(Cell cell) {
    return cell.canClearContract();
  }

  public boolean clearContractCell(Cell cell) {
    boolean result = false;
    if (canClearContractCell(cell)) {
      ChangeEvent.ClearContractCell changeEvent = new ChangeEvent.ClearContractCell();
      changeEvent.time = GameContext.instance().now();
      changeEvent.x = cell.x;
      changeEvent.z = cell.z;
      changeEvent.itemId = cell.itemId;
      GameContext.instance().addChangeEvent(changeEvent);

      // Resets the cell as a contract harvest does, but pays and refunds nothing.
      cell.secondaryItemId = 0;
      cell.setState(0);
      cell.setStartTime(0);
      cell.flags = 0;// clear all other flags, including the watered flag

      result = true;
    }
    return result;
  }

  public boolean canCancelContract(Cell cell) {
    return cell.canCancelContract();
  }

  public boolean cancelContract(Cell cell) {
    boolean result = false;
    if (canCancelContract(cell)) {
      ChangeEvent.CancelContractCell changeEvent = new ChangeEvent.CancelContractCell();
      changeEvent.time = GameContext.instance().now();
      changeEvent.x = cell.x;
      changeEvent.z = cell.z;
      changeEvent.itemId = cell.itemId;
      GameContext.instance().addChangeEvent(changeEvent);

      int refundCash = 0;
      Item secondaryItem = Item.loadById(cell.secondaryItemId);

      UserInfo userInfo = GameContext.instance().userInfo;
      AppConstants appConstants = GameContext.instance().appConstants;

      // The refund is a percentage of the contract's cash cost, truncated by the int cast; a cost
      // of 199 at 50 percent gives 99. Favor spent is not refunded.
      refundCash = (int)(secondaryItem.cost * appConstants.cancelFactoryContractRefundPercentage / 100L);
      userInfo.cash += (long)refundCash;

      cell.secondaryItemId = 0;
      cell.state = 0;
      cell.startTime = 0;
      cell.flags = 0;// clear all other flags, including the watered flag
      result = true;
    }
    return result;
  }

  boolean canPrepareContractCell(Cell cell) {
    // Requires tutorial permission, a running contract on a factory that is not dead, remaining
    // stages, and a base item that is not easy.
    if (!TutorialParser.instance().prepareAllowedForCell(cell)) {
      return false;
    }

    if (!cell.isFactoryWithContract()) {
      return false;
    }

    if (cell.isDead()) {
      return false;// the contract is dead. We can't prepare a dead cell
    }

    List<StormHashMap> preparationStages = cell.getSecondaryItem().preparationStages;

    int numPrepapareStages = preparationStages == null ? 0 : preparationStages.size();
    if (cell.state >= numPrepapareStages) {
      return false;
    }

    if (cell.getItem().isEasy()) {
      return false;
    }

    // Stages whose timer has not started can be prepared at once.
    if (cell.startTime <= 0) {
      return true;
    }

    // Once started, only prepareable when matured or fertilized
    Item secondaryItem = cell.getSecondaryItem();
    int currentTime = GameContext.instance().now();

    // Once the timer has started, the next stage waits until startTime plus the contract's
    // maturity times the factory's multiplier, unless bit 2, set by fertilizeCell and
    // fertilizeAll, is present. With a start of 1000, maturity 600 and multiplier 2, the stage is
    // ready at 2200.
    if (currentTime < (cell.startTime + (secondaryItem.maturity * cell.getItem().getMaturityMultiplier()))
        && (cell.flags & 2) == 0) {
      return false;
    }
    return true;
  }

  public boolean prepareContractCell(Cell cell) {
    if (!canPrepareContractCell(cell)) {
      return false;
    }
    // Create a change event tracking the change
    ChangeEvent.PrepareContractCell changeEvent = new ChangeEvent.PrepareContractCell();
    changeEvent.time = GameContext.instance().now();
    changeEvent.x = cell.x;
    changeEvent.z = cell.z;
    changeEvent.itemId = cell.itemId;
    GameContext.instance().addChangeEvent(changeEvent);

    // Apply the change
    cell.state = cell.state + 1;
    // When the state reaches the preprocessing stage count, the timer starts now.
    if (cell.state == cell.getSecondaryItem().getPreprocessingStageCount()) {
      cell.startTime = GameContext.instance().now();
    }

    // Experience is split evenly over the stages with integer division; 100 over 3 stages gives 33
    // per stage.
    InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience,
        (cell.getSecondaryItem().experience / cell.getSecondaryItem().preparationStages.size()), cell);
    UserInfo userInfo = GameContext.instance().userInfo;
    UserInfo.GainMasteryResult result = userInfo.gainMastery(cell.secondaryItemId,
        GameContext.instance().appConstants.masteryPointsForPlantingItem);
    BoardManagerBase.showItemMasteryRankedUpDialog(result);
    TutorialParser.instance().advancePreparationOnCell(cell);
    cell.refreshView();
    return true;
  }

  public boolean canBuildConstructable(Cell cell) {
    // Building needs every part in storage and the cell still under construction.
    StormHashMap missingParts = missingParts(cell.itemId);

    if (missingParts.isEmpty() && cell.isUnderConstruction()) {
      return true;
    }

    return false;
  }

  public boolean buildConstructable(Cell cell) {
    if (canBuildConstructable(cell)) {
      ChangeEvent.BuildConstructable changeEvent = new ChangeEvent.BuildConstructable();
      changeEvent.time = GameContext.instance().now();
      changeEvent.x = cell.x;
      changeEvent.z = cell.z;
      changeEvent.itemId = cell.itemId;
      GameContext.instance().addChangeEvent(changeEvent);

      // Clearing 0x100 ends construction. With a buildMaturity, the cell starts that far after the
      // event time; otherwise at the event time.
      cell.flags &= ~0x100;
      if (cell.getItem() != null && cell.getItem().buildMaturity > 0) {
        cell.startTime = changeEvent.time + cell.getItem().buildMaturity;
      } else {
        cell.startTime = changeEvent.time;
      }

      QuestManager.instance().gainItem(cell.getItem(), 1);

      UserInfo userInfo = GameContext.instance().userInfo;
      Item item = cell.getItem();
      // Each part's quantity is taken out of storage; part ids are map keys parsed as integers.
      for (String part : cell.getItem().parts().keySet()) {
        int quantity = item.parts().getDictionary(part).getInt("quantity");
        userInfo.unstoreItem(Integer.valueOf(part).intValue(), quantity);
      }

      UserAchievement.increaseItemCountRankIfNeeded(true, true);
      // One experience reward is queued per entry of the item's net finish experience.
      List<Integer> experiences = item.netFinishExperience();
      for (Integer experience : experiences) {
        InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, experience.intValue(), cell);
      }

      return true;
    }
    return false;
  }

  public StormHashMap missingParts(int itemId) {
    Item item = Item.loadById(itemId);
    StormHashMap parts;
    // Returns an empty map when the item has no parts. Otherwise it lists, per part id string, how
    // many more are needed and the part's name; needing 3 with 1 stored gives a quantity of 2.
    // Parts already covered by storage are left out.
    if (item.parts() == null) {
      parts = new StormHashMap();
    } else {
      parts = item.parts();
      StormHashMap missingParts = new StormHashMap();
      for (String partIdString:parts.keySet()) {
        StormHashMap part = parts.getDictionary(partIdString);
        int validQuantity = part.getInt("quantity");
        int itemQuantityInStorage = numberOfItemsInStorage(Integer.valueOf(partIdString).intValue());
        int diff = validQuantity - itemQuantityInStorage;
        if (diff > 0) {
          StormHashMap thisPart = new StormHashMap();
          thisPart.put("quantity", diff);
          thisPart.put("name", Item.loadById(Integer.valueOf(partIdString).intValue()).name);
          missingParts.put(partIdString, thisPart);
        }
      }
      return missingParts;
    }
    return parts;
  }

  @Override
  public void rewardCollected(InteractiveReward.RewardType deferredRewardType, int deferredRewardValue) {
    GameContext gc = GameContext.instance();
    // Applies a deferred reward queued through InteractiveReward. Negative values, such as the
    // purchase costs from addCell, lower the balance.
    switch (deferredRewardType) {
      case Cash:
        gc.userInfo.cash += (long)deferredRewardValue;
        break;
      case Gem:
        gc.userInfo.favorAmount += deferredRewardValue;
        break;
      case Experience:
        // Experience goes to the displayed experience rather than the experience field.
        gc.userInfo.setDisplayExperience(gc.userInfo.displayExperience + deferredRewardValue);
        break;
      case Karma:
        gc.userInfo.karmaAmount += deferredRewardValue;
        CallCenter.getGameActivity().updateKarmaBar();
        break;
      case Food:
        // Food moves from the pending amount to the actual amount.
        gc.userInfo.food += deferredRewardValue;
        gc.userInfo.pendingFood -= deferredRewardValue;
        break;
      default:
        break;
    }
  }

  public DjSet getCurrentDjSet() {

    // The base class returns null.
    return null;
  }
}
