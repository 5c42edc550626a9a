/*
 * Starts the game, then checks that the drive star's billboard list grows as the player's server
 * time moves on, and that touching a billboard collects its reward locally and on the server. A
 * tap is a down and an up event sent to the GL view at the billboard's projected screen point,
 * each followed by game-loop time. saved() turns the asynchronous applyChanges callback into a
 * blocking call through the one-slot answer array, so each reading of the server's cash also sends
 * the pending change events. The steps depend on each other: three billboards exist before the
 * first tap, so each collection shows as one fewer.
 */
package com.belratix.dolphin.controllers.InputHandling;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.MicroTappableBillboardPrimitive;
import com.belratix.dolphin.view.MicroTappableDriveStar;
import com.misavik.dragon28.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Micro-tappables appear on the home board over time, and a tap collects one, on unowned land too. */
@RunWith(RobolectricTestRunner.class)
public class MicroTappableTest {
    /**
     * A one-element array lets the anonymous delegate hand its result out; every call to saved()
     * shares this slot.
     */
    private final StormHashMap[] answer = new StormHashMap[1];

    /** The player's record on the server after it has applied the pending change events. */
    private StormHashMap saved() throws Exception {
        // Cleared first so the wait below cannot end on the result of an earlier call.
        answer[0] = null;
        StormApi.instance().applyChanges(new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                answer[0] = result;
            }
        });
        // Polls until the delegate has stored a non-null record.
        GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    /**
     * A single-finger event at p; the 100 ms of loop time let the view handle it before the next
     * event.
     */
    private static void touch(int action, CGPoint p) {
        long now = SystemClock.uptimeMillis();
        CallCenter.getGameActivity().glview.dispatchTouchEvent(MotionEvent.obtain(now, now, action, p.x, p.y, 0));
        GameHost.run(100);
    }

    @Test
    public void theyAppearEveryIntervalUpToTheMostAndATapCollectsOne() throws Exception {
        GameHost.start();
        MicroTappableDriveStar star = MicroTappable.instance().microTappableDriveStar();
        UserInfo user = GameContext.instance().userInfo;
        // world.json: one a minute (microtappableInterval 60), 3 at most; the game looks every 10 s.
        assertEquals(1, star.billboardList().length);
        // Game time passes but serverTime does not, so no new billboard appears.
        GameHost.run(20000);
        assertEquals(1, star.billboardList().length);
        for (int minutes = 1; minutes <= 3; minutes++) {
            // Each pass moves server time on by one interval, and 10 s of loop time covers one
            // check: 1 becomes 2, then 3, and on the third pass min(4, 3) keeps it at 3.
            user.serverTime += 60;
            GameHost.run(10000);
            assertEquals(Math.min(1 + minutes, 3), star.billboardList().length);
        }

        // A tap on one collects its reward, even over a habitat, and the server applies it.
        long cash = saved().getLong("cash");
        MicroTappableBillboardPrimitive tappable = (MicroTappableBillboardPrimitive) star.billboardList()[0];
        StormHashMap reward = (StormHashMap) GameContext.instance().microTappableRewardInfo.get(tappable.rewardIndex);
        tappable.setPosition(7, 0, 3); // on the plant habitat
        // One frame so the moved billboard is placed before its centre is projected to the screen.
        GameHost.frames(1);
        long coins = user.cash;
        long experience = user.experience;
        CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(tappable.billboardCenter());
        touch(MotionEvent.ACTION_DOWN, p);
        touch(MotionEvent.ACTION_UP, p);

        // Three minus the one collected.
        assertEquals(2, star.billboardList().length);
        // The tap went to the billboard, not to the habitat cell drawn under it.
        assertNull(GameController.instance().selectedCell);
        assertEquals(coins + reward.getInt("cash"), user.cash);
        assertEquals(experience + reward.getInt("experience"), user.experience);
        // The newest change event is the collection and carries the reward's id.
        ChangeEvent event = GameContext.instance().changeEvents.get(GameContext.instance().changeEvents.size() - 1);
        assertEquals(reward.getInt("id"), ((ChangeEvent.MicroTappable) event).tappableId);
        // This second save sends the collection event, and the server's cash grows by exactly the
        // reward.
        assertEquals(cash + reward.getInt("cash"), saved().getLong("cash"));

        // One lying on the unowned land is collected too, rather than starting an expansion.
        tappable = (MicroTappableBillboardPrimitive) star.billboardList()[0];
        reward = (StormHashMap) GameContext.instance().microTappableRewardInfo.get(tappable.rewardIndex);
        // Moved onto unowned land, where a tap would otherwise start an expansion.
        tappable.setPosition(13, 0, 7);
        GameHost.frames(1);
        coins = user.cash;
        p = DriveEngine.currentScene.screenCoordinatesForVertex(tappable.billboardCenter());
        touch(MotionEvent.ACTION_DOWN, p);
        touch(MotionEvent.ACTION_UP, p);
        assertEquals(1, star.billboardList().length);
        assertFalse(CallCenter.getGameActivity().selectExpansionMode);
        assertEquals(coins + reward.getInt("cash"), user.cash);
    }
}
