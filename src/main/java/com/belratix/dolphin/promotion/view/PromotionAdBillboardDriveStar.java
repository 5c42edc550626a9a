/*
 * Renders the billboard ad in the drive scene as two billboard primitives at the same spot: a
 * frame texture with priority 1 and an ad texture with priority 2, both sized from the ad. They
 * are created on refresh once the model has an ad and are hidden or shown from the model's
 * shouldShow(). They sit just beyond the far edge of the current board and its expansions.
 * billboardList appends the visible ones after the parent's entries, and dealloc releases both.
 */
package com.belratix.dolphin.promotion.view;

import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.promotion.model.PromotionAdBillboard;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.dolphin.view.FarmBillboardPrimitive;

public class PromotionAdBillboardDriveStar extends DriveStar 
{
    /**
     * Frame primitive; it stays null until billboard() runs while an ad is available.
     */
    private FarmBillboardPrimitive billboard;
    private FarmBillboardPrimitive adBillboard;
    private PromotionAdBillboard ad;
    
    public PromotionAdBillboardDriveStar(DriveModel model_)
    {
        super(model_);
    }
    
    /**
     * Reads the model each call, so the star follows the model's cached ad, including after popAd
     * clears it.
     */
    public PromotionAdBillboard ad()
    {
        return ((PromotionAdBillboardModel)model).ad();
    }
    
    @Override
    public void dealloc() 
    {
        if (billboard != null)
        {
            // Each created primitive is owner-released and then deallocated before the parent
            // cleanup; null ones were never created.
            billboard.ownerRelease();
            billboard.dealloc();     
        }
        if (adBillboard != null)
        {
            adBillboard.ownerRelease();
            adBillboard.dealloc();     
        }
        
        super.dealloc();
    }
    
    @Override
    public void refresh()
    {
        PromotionAdBillboardModel model = (PromotionAdBillboardModel)this.model;
        
        // Calling the getter also creates the primitive on the first refresh that finds an ad.
        if (this.billboard() != null)
        {
            this.billboard().setHidden(!model.shouldShow());
        }      
        
        if (this.adBillboard() != null)
        {
            this.adBillboard().setHidden(!model.shouldShow());
        }
        
        // Position is recomputed on every refresh, even when hidden, so new ad offsets take
        // effect.
        this.updatePosition();
    }
    
    private void updatePosition()
    {
        if (GameContext.instance().currentBoard()!=null)
        {
            Rect boardBox = GameContext.instance().currentBoard().boundingBox();
            
            // The far edge is the largest y + height among the board box, the incomplete user
            // expansion and the next expansion; a missing expansion contributes an empty Rect.
            float currentMaxHeight = boardBox.y+boardBox.height;
            Rect incompleteExpRect;
            
            if (Board.currentBoard().incompleteUserExpansion() != null)
            {
                incompleteExpRect = Board.currentBoard().incompleteUserExpansion().expansion().rect();
            }
            else
            {
                incompleteExpRect = new Rect();
            }
            
            currentMaxHeight = Math.max(currentMaxHeight, incompleteExpRect.y + incompleteExpRect.height);
            Rect nextExpRect;
            
            if (Board.currentBoard().nextExpansion() != null)
            {
                nextExpRect = Board.currentBoard().nextExpansion().rect();
            }
            else
            {
                nextExpRect = new Rect();
            }
            
            currentMaxHeight = Math.max(currentMaxHeight, nextExpRect.y + nextExpRect.height);
            
            // Board units are divided by 120; for example, box x 0 and width 2400 give 1200 / 120
            // = 10, and a max height of 3600 gives z = 1.5 + 30 = 31.5, before the ad offsets.
            float billboardX = ((boardBox.x+boardBox.width)/2f)/120f + ((this.ad() == null) ? 0f : ad().offsetX);
            float billboardZ = 1.5f + currentMaxHeight/120f + ((this.ad() == null) ? 0f : ad().offsetZ);
            
            if (this.billboard()!=null)
            {
                this.billboard().setPosition(Vertex.make(billboardX,0,billboardZ));
            }
            
            if (this.adBillboard() != null)
            {
                adBillboard().setPosition(Vertex.make(billboardX,0,billboardZ));
            }
        }
    }
    
    private FarmBillboardPrimitive billboard() 
    {
        if (billboard == null && (this.ad() != null))
        {
            billboard = new FarmBillboardPrimitive(this);
            billboard.setWidth(this.ad().width);
            billboard.setHeight(this.ad().height);
            // Same layer as the ad primitive; the two differ only in texture and priority.
            billboard.layer = 100;
            billboard.priority = 1;
            billboard.setTextureFile(this.ad().billboardFrameTexture);
        }
        
        return billboard;
    }
    
    private FarmBillboardPrimitive adBillboard() 
    {
        if (adBillboard == null && (this.ad() != null))
        {
            adBillboard = new FarmBillboardPrimitive(this);
            adBillboard.setWidth(this.ad().width);
            adBillboard.setHeight(this.ad().height);
            adBillboard.setTextureFile(this.ad().billboardAdTexture);
            adBillboard.layer = 100;
            adBillboard.priority = 2;
        }
        
        return adBillboard;
    }
    
    @Override
    public int billboardList(BillboardPrimitive[] billboards) 
    {
        // The parent fills the array first and returns its count, so the array needs room for two
        // more entries; the fields are read directly, so nothing is created here.
        int count = super.billboardList(billboards);
        
        if (billboard != null && !billboard.isHidden())
        {
            billboards[count++] = billboard;
        }
        
        if (adBillboard != null && !adBillboard.isHidden())
        {
            billboards[count++] = adBillboard;
        }
        
        return count;
    }
}
