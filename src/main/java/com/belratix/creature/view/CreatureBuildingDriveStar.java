package com.belratix.creature.view;

import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.view.BuildingDriveStar;
import com.belratix.dolphin.view.FarmBillboardPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drive star of a creature building (habitat, roost, cave...). Besides what a building shows it
 * draws the item's top layer over the citizens inside, fades out while a citizen's details are
 * shown, and refreshes the contextual menu when the progress bar comes or goes.
 */
public class CreatureBuildingDriveStar extends BuildingDriveStar {
    // Citizens sort above their building by 1,000,000 plus 1,000 for each tile of their depth.
    private static final int kTopLayerPriority = 2000000;

    /**
     * The billboards the details fade hides and brings back, taken at the first self refresh.
     */
    protected List<BillboardPrimitive> totalBillboardList;
    protected boolean progressBarIsHidden = true;
    private FarmBillboardPrimitive topLayerBillboard;

    public CreatureBuildingDriveStar(DriveModel model) {
        super(model);
    }

    public void dealloc() {
        if (topLayerBillboard != null) {
            topLayerBillboard.ownerRelease();
            topLayerBillboard.dealloc();
            topLayerBillboard = null;
        }
        super.dealloc();
    }

    public void updateBillboard() {
        super.updateBillboard();
        refreshTopLayerBillboard();
    }

    /**
     * The item view's "topLayer" (texture, width, height, offsetX, offsetZ) is the front of the
     * building, drawn over the citizens in it: it has their size for the draw order and a
     * priority above theirs. Items without one, and buildings under construction, show none.
     */
    public void refreshTopLayerBillboard() {
        StormHashMap view = cell().isUnderConstruction() || cell().isBeingAdded() ? null : itemView().getDictionary("topLayer");
        if (view == null) {
            if (topLayerBillboard != null) {
                topLayerBillboard.setHidden(true);
            }
            return;
        }
        if (topLayerBillboard == null) {
            Item item = cell().getItem();
            topLayerBillboard = new FarmBillboardPrimitive(this);
            topLayerBillboard.setLayer(BillboardPrimitive.ITEM_LAYER);
            topLayerBillboard.setCachedBaseSize(item.width / 120.0f, item.height / 120.0f);
        }
        topLayerBillboard.priority = billboard().priority + kTopLayerPriority;
        topLayerBillboard.setupWithView(view);
    }

    protected void addTotalBillboardList() {
        totalBillboardList = new ArrayList<BillboardPrimitive>(Arrays.asList(billboardList()));
    }

    public int billboardList(BillboardPrimitive[] list) {
        int count = super.billboardList(list);
        if (topLayerBillboard != null && !topLayerBillboard.isHidden()) {
            list[count++] = topLayerBillboard;
        }
        return count;
    }

    public void selfRefresh() {
        if (totalBillboardList == null) {
            addTotalBillboardList();
        }
        // Only the citizen whose details are open is shown, so the buildings fade out meanwhile.
        if (AppBase.instance().currentActivity() instanceof CitizenDetailsActivity) {
            selfRefreshHideAnimation(totalBillboardList);
            return;
        }
        selfRefreshShowAnimation(totalBillboardList);

        // The menu offers to speed up what the bar shows, so it follows the bar.
        boolean hidden = progressBillboard == null || progressBillboard.isHidden();
        if (hidden != progressBarIsHidden) {
            progressBarIsHidden = hidden;
            GameController.instance().refreshContextualMenu(cell());
        }
        super.selfRefresh();
    }
}
