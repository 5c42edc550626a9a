/*
 * Supplies the single billboard promotion shown on the home board of the drive scene. It lazily
 * takes the first entry of the billboard ads in the game data and decides visibility from the game
 * activity mode, the tutorial state and the current board. Taps are hit-tested by casting a camera
 * ray against its view, and popAd hands out the ad's dialog while consuming that entry.
 * Construction registers it for "ads" data updates, and both an update and a closed dialog refresh
 * its view and the on-board expansion.
 */
package com.belratix.dolphin.promotion.model;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.promotion.view.PromotionAdBillboardDriveStar;

import java.util.List;

public class PromotionAdBillboardModel extends DriveModel implements DialogView.Delegate, PostGameDataUpdateDelegate
{
    /**
     * Shared instance, created on the first call to instance().
     */
    private static PromotionAdBillboardModel instance = null;
    
    /**
     * First billboard ad from the game data, loaded by ad() and cleared by popAd() and dealloc();
     * while it is null, each ad() call retries the lookup.
     */
    private PromotionAdBillboard cachedAd = null;
    
    public static PromotionAdBillboardModel instance()
    {
        if (instance == null)
        {
            instance = new PromotionAdBillboardModel();
        }
        
        return instance;
    }
    
    public PromotionAdBillboardModel()
    {
        // Registering under "ads" makes gameDataDidUpdate run after that data changes; dealloc
        // unregisters with the same key.
        GameController.instance().registerPostGameDataUpdateDelegate("ads", this);
    }
    
    public void gameDataDidUpdate(String updatedDataName)
    {
        refreshView();
        OnBoardExpansion.instance().refreshView();
    }
    
    public void dealloc()
    {
        if (cachedAd != null)
        {
            cachedAd.dealloc();
        }
        cachedAd = null;
        GameController.instance().unregisterPostGameDataUpdateDelegate("ads", this);
    }
    
    public boolean wasTapped(Point screenPoint)
    {
        boolean tapped = false;
        
        // A hidden billboard never counts as tapped.
        if (this.shouldShow())
        {
            float scale = ScreenMetrics.scale();
            // Touch coordinates are scaled before ray casting; a tap at (100, 50) with scale 2
            // becomes (200, 100).
            Point scaledPoint = new Point((int)((float)screenPoint.x*scale), (int)((float)screenPoint.y*scale));
            Line cameraRay = DriveEngine.currentScene.getCamera().getRay(scaledPoint);
            Vertex intersectionPoint = Vertex.make();
            
            if (associatedView().intersectsWithRay(cameraRay, intersectionPoint)) 
            {
                tapped = true;
            }
        }
        
        return tapped;
    }
    
    @Override
    public void dialogDidClose(View sender)
    {
        // Refreshing after the dialog closes lets the billboard show the next ad, or hide once
        // popAd has consumed the last one.
        this.refreshView();
        OnBoardExpansion.instance().refreshView();
    }
    
    public PromotionAdBillboard ad()
    {
        // The lookup runs only while the cache is empty, so later changes to the ads data are not
        // picked up until popAd or dealloc clears it.
        if (cachedAd == null)
        {
            try
            {
                StormHashMap adsHashMap = GameContext.instance().ads;
                
                if (adsHashMap == null)
                {
                    return cachedAd;
                }
                
                StormHashMap billboardHashMap = adsHashMap.getDictionary("billboard");
                
                if (billboardHashMap == null)
                {
                    return cachedAd;
                }
                
                List billboardAds = billboardHashMap.getArray("ads");
                
                if (billboardAds != null)
                {
                    if (!billboardAds.isEmpty())
                    {
                        // Only the first entry is used; any exception here, such as a failed cast,
                        // is swallowed and leaves the cache null.
                        cachedAd = (PromotionAdBillboard)billboardAds.get(0);
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        
        return cachedAd;
    }
    
    public boolean shouldShow()
    {
        // Because && short-circuits, the ad() lookup at the end runs only after every mode,
        // tutorial and board check has passed.
        GameActivity gvc = CallCenter.getGameActivity();
        
        // The billboard stays hidden in these game view modes
        return (gvc.mode != 10) && 
        (gvc.mode != 8) && 
        (gvc.mode != 6) && 
        (gvc.mode != 23) && 
        (gvc.mode != 9) && 
        !TutorialParser.instance().isUserInTutorial() && 
        GameContext.instance().isCurrentBoardHome() &&
        (this.ad() != null);
    }
    
    public PromotionAdDialogView popAd(Context context)
    {
        // cachedAd must already be loaded, so callers check ad() or shouldShow() first; the dialog
        // is built before the ad is deallocated.
        PromotionAdDialogView adDialog = cachedAd.adDialogView(context);
        
        try
        {
            // Removing index 0 drops the same entry ad() cached, so the next ad() call picks the
            // following ad; a missing map or list is ignored.
            GameContext.instance().ads.getDictionary("billboard").getArray("ads").remove(0);
        }
        catch (Exception e)
        {
        }
        
        cachedAd.dealloc();
        cachedAd = null;
        return adDialog;
    }
    
    @Override
    public DriveStar driveStarInstanceForThisModel() 
    {
        // Each call creates a new star bound to this model.
        return new PromotionAdBillboardDriveStar(this);
    }
}
