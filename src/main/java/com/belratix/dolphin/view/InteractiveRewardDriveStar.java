package com.belratix.dolphin.view;

import android.os.SystemClock;
import android.view.View;

import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward.RewardType;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Drive star of the InteractiveReward: the rewards earned on the board, shown as bubbles over the
 * cells that gave them. A bubble is collected after InteractiveReward.rewardShowingPeriod()
 * milliseconds, by a tap near it or by collectAll; it then flies to the header and, once there, its value goes to
 * the reward delegate.
 */
public class InteractiveRewardDriveStar extends DriveStar {
    // height of the plane under the header that collected bubbles fly to
    private static final float kCollectionHeight = 2.0f;

    /**
     * The bubbles on show, a list of RewardBillboardPrimitive under each type's flag ("1" for
     * cash).
     */
    public final StormHashMap rewardBillboards = new StormHashMap();
    private final CGPoint collectionTarget = new CGPoint(ScreenMetrics.orientedWidth() / 2, 0);
    private boolean visible = true;

    public InteractiveRewardDriveStar(DriveModel model) {
        super(model);
        for (RewardType rewardType : RewardType.values()) {
            rewardBillboards.put(rewardType.toString(), new ArrayList<RewardBillboardPrimitive>());
        }
    }

    @SuppressWarnings("unchecked")
    private List<RewardBillboardPrimitive> billboards(RewardType rewardType) {
        return (List<RewardBillboardPrimitive>)rewardBillboards.getArray(rewardType.toString());
    }

    /**
     * Cash comes in bubbles of at most cashRewardPileAmount each, every other type in one. They
     * pop out of the frame's centre (x and y of the frame are the board's x and z) to random spots
     * inside it. A negative value is a charge, taken at once.
     */
    public void showReward(RewardType rewardType, int value, Rect originFrame) {
        if (value < 0) {
            InteractiveReward.instance().delegate.rewardCollected(rewardType, value);
            return;
        }
        int pile = rewardType == RewardType.Cash ? InteractiveReward.cashRewardPileAmount() : value;
        Vertex origin = Vertex.make(originFrame.x + originFrame.width / 2, 0.0f, originFrame.y + originFrame.height / 2);
        for (int left = value; left > 0; left -= pile) {
            Vertex spot = Vertex.make(originFrame.x + (float)Math.random() * originFrame.width, 0.0f,
                    originFrame.y + (float)Math.random() * originFrame.height);
            RewardBillboardPrimitive billboard = new RewardBillboardPrimitive(this, rewardType, Math.min(left, pile), origin, spot);
            billboard.setHidden(!visible);
            billboards(rewardType).add(billboard);
        }
    }

    /**
     * The world point under the header that bubbles fly to.
     */
    private Vertex collectionPoint() {
        return DriveEngine.currentScene.worldPointFromScreenPoint(collectionTarget, 0, 0, kCollectionHeight);
    }

    public void collectAll(RewardType rewardType) {
        Vertex target = collectionPoint();
        for (RewardBillboardPrimitive billboard : billboards(rewardType)) {
            billboard.collect(target);
        }
    }

    /**
     * Sends on their way the bubbles shown within radius screen points of the tapped point;
     * whether there were any.
     */
    public boolean collectNear(CGPoint screenPoint, float radius) {
        boolean collected = false;
        for (RewardType rewardType : RewardType.values()) {
            for (RewardBillboardPrimitive billboard : billboards(rewardType)) {
                CGPoint shown = DriveEngine.currentScene.screenCoordinatesForVertex(billboard.billboardCenter());
                if (!billboard.isHidden() && Math.hypot(shown.x - screenPoint.x, shown.y - screenPoint.y) <= radius) {
                    collected |= billboard.collect(collectionPoint());
                }
            }
        }
        return collected;
    }

    /**
     * Called on every tick of the game: hands out the bubbles that have arrived and sends those
     * shown long enough on their way.
     */
    public void removeCollectedRewards() {
        long showingPeriod = (long)InteractiveReward.rewardShowingPeriod();
        for (RewardType rewardType : RewardType.values()) {
            Iterator<RewardBillboardPrimitive> iterator = billboards(rewardType).iterator();
            while (iterator.hasNext()) {
                RewardBillboardPrimitive billboard = iterator.next();
                if (billboard.isCollected()) {
                    iterator.remove();
                    release(billboard, true);
                } else if (SystemClock.uptimeMillis() - billboard.shownTime >= showingPeriod) {
                    billboard.collect(collectionPoint());
                }
            }
        }
    }

    /**
     * Hands out every bubble of the type now, without the flight.
     */
    public void instantlyCollectAll(RewardType rewardType) {
        removeAll(rewardType, true);
    }

    /**
     * Drops the bubbles of the type without handing them out: the server's new figures hold them.
     */
    public void cancelAll(RewardType rewardType) {
        removeAll(rewardType, false);
    }

    private void removeAll(RewardType rewardType, boolean collect) {
        for (RewardBillboardPrimitive billboard : billboards(rewardType)) {
            release(billboard, collect);
        }
        billboards(rewardType).clear();
    }

    private void release(RewardBillboardPrimitive billboard, boolean collect) {
        billboard.dealloc();
        if (collect) {
            InteractiveReward.instance().delegate.rewardCollected(billboard.rewardType, billboard.value);
        }
    }

    /**
     * Marks the bubbles on show now as counted by the server, whose answer to the save then
     * holds them.
     */
    public void markAsSentToServer() {
        for (RewardType rewardType : RewardType.values()) {
            for (RewardBillboardPrimitive billboard : billboards(rewardType)) {
                billboard.sentToServer = true;
            }
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        for (RewardType rewardType : RewardType.values()) {
            for (RewardBillboardPrimitive billboard : billboards(rewardType)) {
                billboard.setHidden(!visible);
            }
        }
    }

    /**
     * Bubbles fly to the middle of the header; while the header is hidden (market tab mode), to the
     * top of the screen.
     */
    public void updateCollectionTarget() {
        View header = CallCenter.getGameActivity().topHeaderView;
        if (header.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            header.getLocationOnScreen(location);
            collectionTarget.x = location[0] + header.getWidth() / 2;
            collectionTarget.y = location[1] + header.getHeight() / 2;
        } else {
            collectionTarget.x = ScreenMetrics.orientedWidth() / 2;
            collectionTarget.y = 0;
        }
    }
}
