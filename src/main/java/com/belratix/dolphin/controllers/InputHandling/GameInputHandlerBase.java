package com.belratix.dolphin.controllers.InputHandling;

import android.graphics.Point;
import android.view.KeyEvent;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ItemMoveView;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.dolphin.view.MicroTappableBillboardPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Turns the touches RawInputHandler queues and the keys the game activity queues into game
 * actions, on the game loop (processInputQueue, every 0.02 s). One finger that lifts within TAP_SLOP
 * dp of where it went down is a tap: on the promotion billboard, near reward bubbles, on a micro-tappable, on board
 * expansions, else it goes to SelectionHelper. One finger moving further pans the camera, or drags the item the cursor
 * carries when the touch started on it (or came from a market tab); near a screen edge the board
 * then scrolls under the dragged item. Two fingers pinch-zoom around their midpoint. Keys go to
 * handleKeyEvent.
 */
public class GameInputHandlerBase
{
    /**
     * Movement, in dp, under which a touch still counts as a tap.
     */
    protected static final float TAP_SLOP = 10.0f;
    /**
     * Width of the screen border, as a share of the screen, where a dragged item scrolls the board.
     */
    protected static final float EDGE_SCROLL_BORDER = 0.1f;
    protected static final float EDGE_SCROLL_STEP = 8.0f;
    protected static final String EDGE_SCROLL_SELECTOR = "GameInputHandler.scrollingSpriteFrom(float,float,boolean)";

    static final int BEGAN = 0;
    static final int MOVED = 1;
    static final int ENDED = 2;
    static final int CANCELLED = 3;

    /**
     * One change of the fingers on the screen: which, and where the fingers then are.
     */
    static class Touch
    {
        final int phase;
        final CGPoint[] points;
        /**
         * An item dragged in from outside the board (a market tab); it is never a tap or a pan.
         */
        final boolean sprite;

        Touch(int phase, CGPoint[] points, boolean sprite)
        {
            this.phase = phase;
            this.points = points;
            this.sprite = sprite;
        }
    }

    private static GameInputHandlerBase instance;

    /**
     * The screen point of the tap being handled, for handlers that need more than the world point.
     */
    public CGPoint currentlyProcessingScreenTouchPoint;

    private final LinkedList<Object> inputQueue = new LinkedList<Object>();

    private boolean touching;
    private boolean moved;
    private boolean pinched;
    private boolean sprite;
    private boolean draggingCell;
    private CGPoint touchStart;
    private CGPoint lastPoint;
    private float lastSpan;

    public static GameInputHandlerBase instance()
    {
        if (instance == null) {
            instance = new GameInputHandler();
        }
        return instance;
    }

    void enqueueTouch(Touch touch)
    {
        synchronized (inputQueue) {
            inputQueue.add(touch);
        }
    }

    public void enqueueInput(KeyEvent event)
    {
        synchronized (inputQueue) {
            inputQueue.add(event);
        }
    }

    /**
     * The keys the game takes from the activity: Back, when released while the cursor carries an
     * item being moved or placed.
     */
    public boolean canConsume(KeyEvent event)
    {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && Cursor.instance().getAttachedCell() != null;
    }

    /**
     * Back puts down the item being moved, leaving edit mode.
     */
    protected void handleKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            CallCenter.getGameActivity().exitEditMode(null);
        }
    }

    /**
     * Drops moves still waiting, so a dropped item stays where it was dropped.
     */
    public void removePendingDragEvents()
    {
        synchronized (inputQueue) {
            for (Iterator<Object> iterator = inputQueue.iterator(); iterator.hasNext();) {
                Object input = iterator.next();
                if (input instanceof Touch && ((Touch)input).phase == MOVED) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Forgets the touch under way: what is left of it neither taps, pans nor drags.
     */
    public void cancelTouch()
    {
        touching = false;
        draggingCell = false;
        DriveEngine.currentScene.touchInProgress = false;
        GameController.instance().removeGameLoopTimerSelector(EDGE_SCROLL_SELECTOR);
    }

    public void processInputQueue()
    {
        List<Object> inputs;
        synchronized (inputQueue) {
            inputs = new ArrayList<Object>(inputQueue);
            inputQueue.clear();
        }
        for (Object input : inputs) {
            if (input instanceof KeyEvent) {
                handleKeyEvent((KeyEvent)input);
            } else {
                handleTouch((Touch)input);
            }
        }
    }

    protected void handleTouch(Touch touch)
    {
        CGPoint[] points = touch.points;
        DriveScene scene = DriveEngine.currentScene;
        switch (touch.phase) {
        case BEGAN:
            if (!touching) {
                touching = true;
                moved = false;
                pinched = false;
                sprite = touch.sprite;
                touchStart = points[0];
                draggingCell = sprite || touchesAttachedCell(points[0]);
                scene.touchInProgress = true;
            }
            // A finger added or lifted starts the gesture's measures afresh; two fingers are never
            // a tap.
            lastPoint = points[0];
            lastSpan = points.length > 1 ? distance(points[0], points[1]) : 0;
            if (points.length > 1) {
                pinched = true;
                GameController.instance().removeGameLoopTimerSelector(EDGE_SCROLL_SELECTOR);
            }
            break;
        case MOVED:
            if (!touching) {
                break;
            }
            if (points.length > 1) {
                float span = distance(points[0], points[1]);
                if (lastSpan > 0 && span > 0) {
                    // Fingers spreading to twice their distance halve the camera's zoom distance.
                    scene.zoom(lastSpan / span, new CGPoint((points[0].x + points[1].x) / 2, (points[0].y + points[1].y) / 2));
                }
                lastSpan = span;
                break;
            }
            if (!moved && distance(touchStart, points[0]) > TAP_SLOP * ScreenMetrics.density) {
                moved = true;
            }
            if (moved || sprite) {
                if (draggingCell && !pinched) {
                    dragAttachedCellTo(points[0]);
                } else if (!sprite) {
                    scene.scrollFromScreenPoint(lastPoint, points[0]);
                }
            }
            lastPoint = points[0];
            break;
        case ENDED:
            if (touching && !moved && !pinched && !sprite) {
                tapped(points[0]);
            }
            cancelTouch();
            break;
        default:
            cancelTouch();
            break;
        }
    }

    private boolean touchesAttachedCell(CGPoint screenPoint)
    {
        Cell attachedCell = Cursor.instance().getAttachedCell();
        return attachedCell != null && BoardManager.selectCellAtScreenPoint(screenPoint) == attachedCell;
    }

    /**
     * Moves the item the cursor carries under the finger and scrolls the board while the finger
     * stays near a screen edge.
     */
    protected void dragAttachedCellTo(CGPoint screenPoint)
    {
        Cell cell = Cursor.instance().getAttachedCell();
        if (cell == null) {
            return;
        }
        Cursor.instance().moveAttachedCellToPoint(DriveEngine.currentScene.worldPointFromScreenPoint(screenPoint));
        if (ItemMoveView.instance().showing()) {
            ItemMoveView.instance().update(cell);
        }

        if (edgeDirection(screenPoint.x, ScreenMetrics.orientedWidth()) != 0 || edgeDirection(screenPoint.y, ScreenMetrics.orientedHeight()) != 0) {
            final float x = screenPoint.x;
            final float y = screenPoint.y;
            GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector(EDGE_SCROLL_SELECTOR, new Runnable() {
                public void run()
                {
                    scrollingSpriteFrom(x, y, true);
                }
            }, 0.0, 0.05, true));
        } else {
            GameController.instance().removeGameLoopTimerSelector(EDGE_SCROLL_SELECTOR);
        }
    }

    /**
     * One step of scrolling the board toward the screen edge (x, y) is near, keeping the dragged
     * item under the finger when moveSprite is set.
     */
    public void scrollingSpriteFrom(float x, float y, boolean moveSprite)
    {
        int dx = edgeDirection(x, ScreenMetrics.orientedWidth());
        int dy = edgeDirection(y, ScreenMetrics.orientedHeight());
        CGPoint center = ScreenMetrics.center();
        // Dragging the ground from the edge side toward the centre brings that edge's side into view.
        DriveEngine.currentScene.scrollFromScreenPoint(new CGPoint(center.x + dx * EDGE_SCROLL_STEP, center.y + dy * EDGE_SCROLL_STEP), center);
        if (moveSprite) {
            Cursor.instance().moveAttachedCellToPoint(DriveEngine.currentScene.worldPointFromScreenPoint(new CGPoint(x, y)));
        }
    }

    /**
     * -1 near the start of the axis, 1 near its end, 0 between.
     */
    private static int edgeDirection(float position, int size)
    {
        if (position < size * EDGE_SCROLL_BORDER) {
            return -1;
        }
        return position > size * (1 - EDGE_SCROLL_BORDER) ? 1 : 0;
    }

    private static float distance(CGPoint a, CGPoint b)
    {
        return (float)Math.hypot(a.x - b.x, a.y - b.y);
    }

    protected void tapped(CGPoint screenPoint)
    {
        currentlyProcessingScreenTouchPoint = screenPoint;
        GameActivity gameActivity = CallCenter.getGameActivity();
        PromotionAdBillboardModel billboard = PromotionAdBillboardModel.instance();
        if (billboard.wasTapped(new Point((int)screenPoint.x, (int)screenPoint.y))) {
            billboard.popAd(gameActivity).show(billboard);
        } else if (!InteractiveReward.instance().interactiveRewardDriveStar().collectNear(screenPoint,
                GameContext.instance().appConstants.rewardCollectionRadius)
                && !collectMicroTappable(screenPoint) && !BoardManager.instance().expandIfNeeded(screenPoint)) {
            SelectionHelper.instance().tappedAtScreenPoint(screenPoint);
        }
        currentlyProcessingScreenTouchPoint = null;
    }

    private boolean collectMicroTappable(CGPoint screenPoint)
    {
        List<BillboardPrimitive> hits = new ArrayList<BillboardPrimitive>();
        MicroTappable microTappable = MicroTappable.instance();
        Point pixel = new Point((int)(screenPoint.x * ScreenMetrics.scale()), (int)(screenPoint.y * ScreenMetrics.scale()));
        microTappable.associatedView().intersectsWithRay(DriveEngine.currentScene.getCamera().getRay(pixel), hits);
        for (BillboardPrimitive hit : hits) {
            if (hit instanceof MicroTappableBillboardPrimitive) {
                microTappable.collect((MicroTappableBillboardPrimitive)hit);
                return true;
            }
        }
        return false;
    }
}
