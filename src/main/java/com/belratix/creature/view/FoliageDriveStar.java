/*
 * Drives the on-board display of a foliage cell: a status billboard set up from the "statusClear"
 * drive-star data, a progress billboard and a progress value. selfRefresh runs at most once per
 * 500 ms. While a CitizenDetailsActivity is current it hides all billboards; otherwise it shows
 * them and updates status and progress. Harvest and progress-bar checks apply only on the home
 * board, and progress comes from the cell's start time and its item's maturity.
 */
package com.belratix.creature.view;

import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;

public class FoliageDriveStar extends CreatureBuildingDriveStar {
    /**
     * Time in milliseconds of the last pass that got past the throttle; starting at 0 lets the
     * first call through.
     */
    private long lastRefreshTime = 0;
    public FoliageDriveStar(DriveModel model) {
        super(model);
        setRefreshFrequency(8);
        StormHashMap statusView = GameContext.instance().driveStarData.getDictionary("statusClear");
        statusBillboard().setWidth(statusView.getFloat("width"));
        statusBillboard().setHeight(statusView.getFloat("height"));
        float offsetX = statusView.getFloat("offsetX");
        float offsetZ = statusView.getFloat("offsetZ");
        // Only X and Z come from the configuration; the vertical offset is fixed at 0.
        statusBillboard().setOffset(Vertex.make(offsetX, 0, offsetZ));
        statusBillboard().setTextureFile(statusView.getString("texture"));
        // Starts hidden; updateStatus reveals it once the cell can be harvested.
        statusBillboard().setHidden(true);
        refreshTopLayerBillboard();
    }
    
    @Override 
    public void selfRefresh() {
        long now = System.currentTimeMillis();
        if(now - lastRefreshTime < 500)
            return;
        lastRefreshTime = now;
        
        // The billboard list is built lazily, on the first pass that is not throttled.
        if (totalBillboardList == null)
            addTotalBillboardList();
        
        boolean hide = 
            AppBase.instance().currentActivity() instanceof CitizenDetailsActivity;
        
        if (hide)
            selfRefreshHideAnimation(totalBillboardList);
        else {
            selfRefreshShowAnimation(totalBillboardList);
            updateStatus();
            updateProgressBar();
        }        
    }
    
    public boolean checkCanHarvest() {
        GameContext gcontext = GameContext.instance();
        // Away from the home board nothing can be harvested, so the board query is skipped.
        if (!gcontext.isCurrentBoardHome())
            return false;
        return BoardManager.instance().canCompleteFoliageRemovalAtCell(cell(), gcontext.now());
    }
    
    public void updateStatus() {
        if (checkCanHarvest())
            statusBillboard().setHidden(false);
        else {
            statusBillboard().setHidden(true);
            // The alpha multiplier is reset to 1 whenever the status is hidden, so it starts at
            // full opacity when shown again.
            statusBillboard().alphaMultiplier = 1;
        }
    }
    
    public void updateProgressBar() {
        if(!GameContext.instance().isCurrentBoardHome() ||
                CallCenter.getGameActivity().displayState() == GameActivityBase.GameDisplayState.Design) {
            progressBillboard().setHidden(true);
            return;
        }

        if (cell().canFertilizeFoliageRemoval(GameContext.instance().now())) {
            progressBillboard().setHidden(false);
        } else {
            progressBillboard().setHidden(true);
        }
        
        // progressBarIsHidden holds the last visibility seen, so the cell's contextual menu is
        // refreshed only when visibility flips, not on every pass.
        if (progressBarIsHidden != progressBillboard().isHidden()) {
            GameController.instance().refreshContextualMenu(cell());
            progressBarIsHidden = progressBillboard().isHidden();
        }
    }

    @Override
    public float progress()
    {
        GameContext gcontext = GameContext.instance();
        Cell cell = cell();
        float p = 0.0f;
        
        // Progress stays 0 when the item has no maturity, which also keeps the division below from
        // using a zero divisor, or when removal can still be started at this cell.
        if(cell.getItem().maturity != 0 && !BoardManager.instance().canStartFoliageRemovalAtCell(cell())) {
            
            // While fertilizable the value is elapsed time over maturity, e.g. start 1000, now
            // 1300, maturity 600 gives 0.5; otherwise it is 1.
            if(cell.canFertilizeFoliageRemoval(gcontext.now()))
                p = (float)(gcontext.nowAsDouble() - cell.getStartTime()) / cell.getItem().maturity;
            else
                p = 1.0f;            
        }
        return p;
    }
    
    public void refresh(){
        // Always passes true to the parent refresh.
        super.refresh(true);
    }
}
