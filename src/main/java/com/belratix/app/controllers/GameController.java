package com.belratix.app.controllers;

import android.util.DisplayMetrics;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.creature.controllers.CreatureGameController;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.motionLib.MotionSystem;

public class GameController extends CreatureGameController
{

	protected static GameController instance = null;
	
    /**
     * Created on the first call; later calls return the same object.
     */
    public static GameController instance() 
    {
        if (instance == null) 
        {
            instance = new GameController();
        }
        return instance;
    }
    
    /**
     * Needs a current DriveEngine scene. Bounds and scroll border start at zero until
     * resetBounds() sets them.
     */
    public GameController()
    {
        DriveScene scene =DriveEngine.currentScene();
        scene.setMinBoundsModifier(0);
        scene.setMaxBoundsModifier(0);
        scene.setScrollBorder(0);
        scene.setTopGradientColor(0xA2, 0xFF, 0xF2, 0xFF);
        scene.setBottomGradientColor(0x1E, 0xA3, 0xD3, 0xFF);
        // This falls back to 1 if appConstants is not loaded yet.
        scene.camera.setTranslateSpeedMultiplier(getTranslateSpeedMultiplier());
    }

    @Override
    public void resetCurrentZoomMaxModifier()
    {
        // Base value is set first and then scaled. Base 1.0 gives 5.0 on dense screens or tablets,
        // and 2.0 elsewhere.
        super.resetCurrentZoomMaxModifier();
        DisplayMetrics metrics = CallCenter.getGameActivity().getResources().getDisplayMetrics();
        if(metrics.density >= 2.0f || CallCenter.getGameActivity().isTablet())
        {
            currentZoomMaxModifier *= 5;
        }
        else
        {
            currentZoomMaxModifier *= 2;
        }
    }

    @Override
    public void resetBounds()
    {
        // Replaces the base behaviour entirely, since super is not called. Tablets get 50 and
        // other devices get 10.
        DriveScene scene =DriveEngine.currentScene();
        if(CallCenter.getGameActivity().isTablet())
        {
            scene.setMinBoundsModifier(50);
            scene.setMaxBoundsModifier(50);
        }
        else
        {
            scene.setMinBoundsModifier(10);
            scene.setMaxBoundsModifier(10);
        }
    }

    @Override
    public float getTranslateSpeedMultiplier()
    {
        AppConstants appConstants = GameContext.instance().appConstants;
        // Doubles the configured value, so 0.75 becomes 1.5. Returns 1 when constants are missing.
        return appConstants == null ? 1 : appConstants.translateSpeedMultiplier * 2f;
    }

    @Override
    public void removeBoardFromWorld(Board board)
    {
        super.removeBoardFromWorld(board);
        // Views are cleared after the base removal.
        board.getLand().clearAssociatedView();
        board.getProceduralLand().clearAssociatedView();
        int ishighEndDevice = GameContext.instance().isHighEndDevice();
        // The motion and particle cache is dropped only when isHighEndDevice() returns 0.
        if(ishighEndDevice == 0){
        	MotionSystem.instance.clearMotionAndParticleCache();
        }
    }
}
