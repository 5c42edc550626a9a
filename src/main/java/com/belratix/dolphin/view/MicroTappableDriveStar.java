package com.belratix.dolphin.view;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Drive star of the MicroTappable: the micro-tappables waiting on the board. Each shows the view
 * of its reward (texture, width, height of the microTappableRewardInfo entry); they show on the
 * home board only, and not while items are being moved or edited.
 */
public class MicroTappableDriveStar extends DriveStar {
    private final List<MicroTappableBillboardPrimitive> tappables = new ArrayList<MicroTappableBillboardPrimitive>();

    public MicroTappableDriveStar(DriveModel model) {
        super(model);
    }

    public void dealloc() {
        for (MicroTappableBillboardPrimitive tappable : tappables) {
            tappable.dealloc();
        }
        tappables.clear();
        super.dealloc();
    }

    /**
     * Places the reward at the board point x, z (server units).
     */
    public void addMicroTappableBillboard(int rewardIndex, int x, int z) {
        MicroTappableBillboardPrimitive tappable = new MicroTappableBillboardPrimitive(this, rewardIndex);
        tappable.setupWithView((StormHashMap)GameContext.instance().microTappableRewardInfo.get(rewardIndex));
        Vertex position = Vertex.make();
        position.setWithServerPoint(x, 0.0f, z);
        tappable.setPosition(position.x, 0.0f, position.z);
        tappable.setHidden(!shouldShow());
        tappables.add(tappable);
    }

    /**
     * Takes the tapped one off the board; its reward has been given.
     */
    public void collect(MicroTappableBillboardPrimitive tappable) {
        tappables.remove(tappable);
        tappable.dealloc();
    }

    private boolean shouldShow() {
        int mode = CallCenter.getGameActivity().mode;
        return GameContext.instance().isCurrentBoardHome() && mode != 10 && mode != 9 && mode != 8 && mode != 6 && mode != 23;
    }

    /**
     * Shows or hides the tappables after a change of board or mode.
     */
    public void refresh() {
        boolean show = shouldShow();
        for (MicroTappableBillboardPrimitive tappable : tappables) {
            tappable.setHidden(!show);
        }
        super.refresh();
    }

    public int billboardList(BillboardPrimitive[] list) {
        int count = super.billboardList(list);
        for (MicroTappableBillboardPrimitive tappable : tappables) {
            if (!tappable.isHidden()) {
                list[count++] = tappable;
            }
        }
        return count;
    }
}
