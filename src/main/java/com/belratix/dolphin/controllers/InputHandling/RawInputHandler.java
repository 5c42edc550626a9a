package com.belratix.dolphin.controllers.InputHandling;

import android.view.MotionEvent;
import android.view.View;

import com.belratix.dolphin.drive.geometry.CGPoint;

/**
 * Touches on their way to the game: the GLView hands over its MotionEvents (as its touch listener),
 * a market tab its single-finger drags of an item, and both are queued for GameInputHandlerBase,
 * which handles them on the game loop.
 */
public class RawInputHandler implements View.OnTouchListener
{
    private static RawInputHandler instance;

    public static RawInputHandler instance()
    {
        if (instance == null) {
            instance = new RawInputHandler();
        }
        return instance;
    }

    /**
     * Queues where the fingers are after the event, in view pixels. A finger going down or up while
     * another stays is queued as a new start with the fingers that remain.
     */
    public boolean onTouch(View view, MotionEvent event)
    {
        int phase;
        int lifted = -1;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            phase = GameInputHandlerBase.BEGAN;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            phase = GameInputHandlerBase.BEGAN;
            lifted = event.getActionIndex();
            break;
        case MotionEvent.ACTION_MOVE:
            phase = GameInputHandlerBase.MOVED;
            break;
        case MotionEvent.ACTION_UP:
            phase = GameInputHandlerBase.ENDED;
            break;
        default:
            phase = GameInputHandlerBase.CANCELLED;
            break;
        }

        CGPoint[] points = new CGPoint[event.getPointerCount() - (lifted >= 0 ? 1 : 0)];
        for (int i = 0, n = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                points[n++] = new CGPoint(event.getX(i), event.getY(i));
            }
        }
        GameInputHandlerBase.instance().enqueueTouch(new GameInputHandlerBase.Touch(phase, points, false));
        return true;
    }

    public void touchesBegan(float x, float y)
    {
        enqueueSpriteTouch(GameInputHandlerBase.BEGAN, x, y);
    }

    public void touchesMoved(float x, float y)
    {
        enqueueSpriteTouch(GameInputHandlerBase.MOVED, x, y);
    }

    public void touchesEnded(float x, float y)
    {
        enqueueSpriteTouch(GameInputHandlerBase.ENDED, x, y);
    }

    private void enqueueSpriteTouch(int phase, float x, float y)
    {
        GameInputHandlerBase.instance().enqueueTouch(new GameInputHandlerBase.Touch(phase, new CGPoint[] { new CGPoint(x, y) }, true));
    }
}
