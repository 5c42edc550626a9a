package com.belratix.dolphin.view;

import android.os.SystemClock;

import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * A reward on the board, drawn as a bubble with the image of its type ("reward_cash.s8i" ...): it
 * pops out of where it was earned, lands on its spot and hovers there until it is collected, then
 * flies to the point given to collect() and counts as collected once there.
 */
public class RewardBillboardPrimitive extends FarmBillboardPrimitive {
    private static final long kPopMillis = 500;
    private static final long kFlyMillis = 600;
    private static final float kHoverHeight = 0.6f;
    private static final float kPopHeight = 1.0f; // above the hover height at the top of the pop
    private static final float kSize = 0.5f;

    public InteractiveReward.RewardType rewardType;
    public int value;
    /**
     * Set once the changes that earned the reward have gone to the server, which then counts it.
     */
    public boolean sentToServer;

    final long shownTime = SystemClock.uptimeMillis();
    private long flyStartTime;
    // the current move: the pop from the origin to the spot, or the flight to the collection point
    private final Vertex from = Vertex.make();
    private final Vertex to = Vertex.make();

    public RewardBillboardPrimitive(DriveStar owner, InteractiveReward.RewardType rewardType, int value, Vertex origin, Vertex spot) {
        super(owner);
        this.rewardType = rewardType;
        this.value = value;
        from.set(origin);
        to.set(spot);
        to.y = kHoverHeight;
        setWidth(kSize);
        setHeight(kSize);
        setLayer(REWARD_LAYER);
        setTextureFile("reward_" + rewardType.name().toLowerCase() + ".s8i");
    }

    /**
     * Starts the flight to target; a reward already flying keeps its course. Whether it started.
     */
    public boolean collect(Vertex target) {
        if (flyStartTime == 0) {
            from.set(position.x, offset.y, position.z);
            to.set(target);
            flyStartTime = SystemClock.uptimeMillis();
            return true;
        }
        return false;
    }

    public boolean isCollected() {
        return flyStartTime != 0 && SystemClock.uptimeMillis() - flyStartTime >= kFlyMillis;
    }

    @Override
    public void draw() {
        long now = SystemClock.uptimeMillis();
        float t;
        float lift = 0.0f;
        if (flyStartTime == 0) {
            t = Math.min(1.0f, (now - shownTime) / (float)kPopMillis);
            // a parabola over the way out, then a slow bob
            lift = t < 1.0f ? kPopHeight * 4 * t * (1 - t) : 0.05f * (float)Math.sin(now / 300.0);
        } else {
            t = Math.min(1.0f, (now - flyStartTime) / (float)kFlyMillis);
        }
        // the height of a billboard is its offset's
        setPosition(from.x + (to.x - from.x) * t, 0.0f, from.z + (to.z - from.z) * t);
        setOffset(0.0f, from.y + (to.y - from.y) * t + lift, 0.0f);
        super.draw();
    }
}
