package com.belratix.app.model;

import com.belratix.base.StormHashMap;
import com.belratix.creature.model.CreatureGameConstants;

import java.util.ArrayList;

/**
 * App-specific tuning values added to CreatureGameConstants.
 */
public class AppConstants extends CreatureGameConstants 
{
	public int tutorialCollectionIncrease;
	
	public int tutorialCameraOffsetX;
	public int tutorialCameraOffsetZ;
	
	public int tutorialHabitatPositionX;
	public int tutorialHabitatPositionZ;
	
    public int tutorialHabitat2PositionX;
    public int tutorialHabitat2PositionZ;
	
	public float tutorialArrowDownBounceAnimationSpeed;
	public float tutorialArrowLeftBounceAnimationSpeed;
	
	public float tutorialTranslateSpeedMultiplierDifference;
	
	public float defaultCameraX;
	public float defaultCameraY;
	public float defaultCameraZ;
	public float defaultZoom;

	public float citizenStatusBillboardWidth;
	public float citizenStatusBillboardHeight;
	
	/**
	 * GameController doubles this when setting the camera translate speed.
	 */
	public float translateSpeedMultiplier;

    public ArrayList<String> lowerEndDeviceAnimations;
    
    public StormHashMap names;
}
