package com.belratix.app.controllers.helpers;

import com.belratix.app.model.Cell;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The actions the player has tapped and that are still to be carried out. The game loop takes
 * one every 0.2 seconds (handleFrame), so a row of taps plays out one cell after the other; the
 * cells still waiting are shown tinted as queued.
 */
public class ActionQueue {
    private static ActionQueue instance;

    private final LinkedList<ActionWrapper> queue = new LinkedList<ActionWrapper>();
    // Cells currently shown as queued.
    private final List<Cell> queuedCells = new ArrayList<Cell>();

    public static ActionQueue instance() {
        if (instance == null) {
            instance = new ActionQueue();
        }
        return instance;
    }

    public void enqueueWrapper(ActionWrapper wrapper) {
        synchronized (queue) {
            queue.add(wrapper);
        }
    }

    /**
     * Carries out the oldest queued action.
     */
    public void handleFrame() {
        ActionWrapper wrapper;
        synchronized (queue) {
            wrapper = queue.poll();
        }
        if (wrapper != null) {
            ActionTransitions.performAction(wrapper);
        }
    }

    /**
     * Carries out every queued action at once, before the state is sent or the board left.
     */
    public void instantlyCompleteQueue() {
        while (!isEmpty()) {
            handleFrame();
        }
    }

    private boolean isEmpty() {
        synchronized (queue) {
            return queue.isEmpty();
        }
    }

    public void removeActions(int action) {
        synchronized (queue) {
            for (Iterator<ActionWrapper> it = queue.iterator(); it.hasNext(); ) {
                if (it.next().action == action) {
                    it.remove();
                }
            }
        }
    }

    /**
     * The item a new action at point acts on: that of the last action still queued there, or else
     * the item the player holds.
     */
    public int getQueuedItemId(Vertex point) {
        synchronized (queue) {
            for (Iterator<ActionWrapper> it = queue.descendingIterator(); it.hasNext(); ) {
                ActionWrapper wrapper = it.next();
                if (wrapper.getTargetPoint().equals(point)) {
                    return wrapper.itemId;
                }
            }
        }
        return CallCenter.getGameActivity().getCurrentItemId();
    }

    /**
     * Marks the cells that queued actions point at, and unmarks those whose actions are done.
     */
    public void refreshView() {
        List<Cell> cells = new ArrayList<Cell>();
        synchronized (queue) {
            for (ActionWrapper wrapper : queue) {
                Cell cell = ActionTransitions.getTargetCellForWrapper(wrapper);
                if (cell != null) {
                    cells.add(cell);
                }
            }
        }
        for (Cell cell : queuedCells) {
            if (!cells.contains(cell)) {
                cell.setQueued(false);
            }
        }
        for (Cell cell : cells) {
            if (!cell.queued) {
                cell.setQueued(true);
            }
        }
        queuedCells.clear();
        queuedCells.addAll(cells);
    }
}
