/*
 * A creature on the board whose growth is tracked as a feeding count: level comes from experience,
 * stage from level, and stage picks the "stageN" animation timing dictionary, thumbnail suffix and
 * animation base name from the creature's item. The animation helpers treat names of up to two
 * characters as primary animations and longer names as transitions whose tail is the animation
 * they lead into; the letters 'a', 'b' and 'c' mark land, swimming and flying animations.
 * availableNextAnimationTimings keeps a per-stage cache filtered by whether the creature's path is
 * water, and is rebuilt whenever the stage changes. Income, naming, breeding and avatar-ad taps
 * read global settings from GameContext and GameController.
 */
package com.belratix.creature.model;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.creature.view.CreatureCitizenDriveStar;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CitizenBase;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;
import com.belratix.dolphin.view.ParticleDecorator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CreatureCitizen extends CitizenBase{

	
	public int experience;
	/**
	 * Read by level(): when set, the level is not held back after a morphing level.
	 */
	public boolean justMorphed;
	
	//an ID of the corresponding item's graphics path
	public int graphicsPathIndex;
	
	public boolean swimming;
	
	protected StormHashMap availableNextAnimationTimings; // cached value, please don't depend on it for anything important
	protected int stage;              // cached stage used to determine if the availableNextAnimationTimings has to be recalculated
	/**
	 * Only the no-argument constructor runs this; stage starts at 0 so that the first
	 * availableNextAnimationTimings() call rebuilds the cache, and graphicsPathIndex -1 makes the
	 * water-path lookup fail and count as land.
	 */
	protected void init()
	{
		this.experience = 0;
		this.justMorphed = false;
		this.graphicsPathIndex = -1;
		this.swimming = false;
		this.stage = 0;
		availableNextAnimationTimings = null;
	}
	
	/**
	 * Empties the cached animation map before the base class releases its own state.
	 */
	public void dealloc()
	{
		if(availableNextAnimationTimings != null)
			availableNextAnimationTimings.clear();
		super.dealloc();
	}
	
	public CreatureCitizen()
	{
		init();
	}
	
	public CreatureCitizen(StormHashMap dictionary)
	{
		super(dictionary);
	}
	
	/**
	 * Each overload forwards to the particle decorator only when the view is a
	 * CreatureCitizenDriveStar and has a decorator; otherwise the call does nothing.
	 */
	public void showEventParticle(String particleID)
	{
		DriveStar driveStar = associatedView(); //drivestarview
		if(driveStar != null && driveStar instanceof CreatureCitizenDriveStar)
		{
			CreatureCitizenDriveStar citizenDriveStar = (CreatureCitizenDriveStar)driveStar;
			ParticleDecorator particleDecorator = citizenDriveStar.particleDecorator();
			if(particleDecorator != null)
			{
				particleDecorator.showEventParticle(particleID);
			}
		}
	}
	
	public void showEventParticle(String particleID, Vertex offset)
	{
		DriveStar driveStar = associatedView();
		if(driveStar != null && driveStar instanceof CreatureCitizenDriveStar)
		{
			CreatureCitizenDriveStar citizenDriveStar = (CreatureCitizenDriveStar)driveStar;
			ParticleDecorator particleDecorator = citizenDriveStar.particleDecorator();
			if(particleDecorator != null)
			{
				particleDecorator.showEventParticle(particleID, offset);
			}
		}
	}
	
	public void showEventParticle(String particleID, Vertex offset, int depth)
	{
		DriveStar driveStar = associatedView();
		if(driveStar != null && driveStar instanceof CreatureCitizenDriveStar)
		{
			CreatureCitizenDriveStar citizenDriveStar = (CreatureCitizenDriveStar)driveStar;
			ParticleDecorator particleDecorator = citizenDriveStar.particleDecorator();
			if(particleDecorator != null)
			{
				particleDecorator.showEventParticle(particleID, offset, depth);
			}
		}
	}
	
	/**
	 * Returns the level derived from the number of feedings (experience).
	 * When the feedings are an exact multiple of numberOfFeedingPerLevel and the
	 * level is one past a morphing level, the level is held back by one unless
	 * the creature has just morphed.
	 */ 
	public int level()
	{
        int feedingPerLevel = GameContext.instance().appConstants.numberOfFeedingPerLevel;
		int level = experience / feedingPerLevel;
		int el = experience % feedingPerLevel;
        // Held-back levels are only possible at exact multiples; for example, with 3 feedings per
        // level, experience 12 gives level 4, and if 3 is a morphing level and justMorphed is
        // false the result is 3, while experience 13 stays at level 4.
        if(el==0) {
        	
            List<Object> morphingLevels = GameContext.instance().appConstants.morphingLevels;

            // Check if current level is the one right after a morphing level
            for(Object obj : morphingLevels) {
               
                if(obj == null || !(obj instanceof Integer)) continue;
                
                int morphLevel = (Integer)obj;
                
                if(level == morphLevel + 1 && !justMorphed) { 
                    --level;
                    break;
                }
            }
        }
        return level;
	}
	
	public int currentStage(){
		
		 // Groups levels in threes: levels 1 to 3 give stage 1 and levels 4 to 6 give stage 2;
		 // level 0 also gives stage 1 because Java integer division truncates -1/3 to 0.
		 return ((level() - 1) / 3) +1;
	}
	
	public void update()
	{
	}
	
	public int foodNeededAtCurrentLevel()
	{
		// The item's own schedule wins; the global schedule is only a fallback, and a missing
		// global table yields 0.
		StormHashMap foodSchedule = null;
		Item item = item();
		if(item != null)
		{
			if(item.info != null)
				foodSchedule = item.info.getDictionary("foodSchedule");
		}
		if(foodSchedule == null)
		{
			StormHashMap cachedSchedules = GameContext.instance().schedules;
			if( cachedSchedules == null )
			{
				return 0;
			}
			foodSchedule = cachedSchedules.getDictionary("foodSchedule");	
		}
		if( foodSchedule != null )
		{
			int feedingPerLevel = GameContext.instance().appConstants.numberOfFeedingPerLevel;
			if(feedingPerLevel != 0)
			{
				// The schedule is keyed by the level as a string; for example, an entry "4" of 30
				// with 3 feedings per level gives 10.
				int exp = foodSchedule.getInt(String.valueOf(this.level()));
				return exp/feedingPerLevel;
			}
		}

		return 0;
	}
	
	public boolean canBreed()
	{
		CreatureBoardManager board = (CreatureBoardManager)BoardManager.instance();
		// Breeding needs both conditions: the board must report the citizen as home and the level
		// must reach the configured breeding level.
		if ( board.isCitizenHome(citizenId) && this.level() >= GameContext.instance().appConstants.breedingLevel )return true;
		return false;

	}
	
	//gets animation base name for current stage
	@Override
	public String animationBaseName()
	{
		// Result looks like "<base>_<stage>", for example "dragon_2"; any failure, such as a null
		// item or view, leaves the empty string.
		String baseName = "";
		try
		{
			Item item = item();
			String itemBaseName = item.itemView.getString("animationBaseName");
			int stage = this.currentStage();
			StringBuffer name = new StringBuffer(itemBaseName);
			name.append('_');
			name.append(stage);
			baseName = name.toString();
		}
		catch (Exception e)
		{
		}
		return baseName;
	}

	public StormHashMap animationTiming()
	{
		// Looks up the current stage's dictionary ("stage2", for example), then the entry for the
		// animation now playing; null when any step fails.
		StormHashMap dict = null;
		try
		{
			Item item = item();
			StormHashMap allTiming = (StormHashMap)(item.animationTimings);
			StringBuffer stageStr = new StringBuffer("stage");
			int stage = this.currentStage();
			stageStr.append(stage);
			StormHashMap stageDict = allTiming.getDictionary(stageStr.toString());
			dict = stageDict.getDictionary(this.animation);
		}
		catch (Exception e)
		{
		}
		return dict;
	}
	public StormHashMap animationTiming(String animation)
	{
		// Same lookup as above but for the given animation name instead of the current one.
		StormHashMap dict = null;
		try
		{
			Item item = item();
			StormHashMap allTiming = (StormHashMap)(item.animationTimings);
			StringBuffer stageStr = new StringBuffer("stage");
			int stage = this.currentStage();
			stageStr.append(stage);
			StormHashMap stageDict = allTiming.getDictionary(stageStr.toString());
			dict = stageDict.getDictionary(animation);
		}
		catch (Exception e)
		{
		}
		return dict;
	}
	public StormHashMap animationTimings()
	{
        // Returns the whole timing dictionary for the current stage, or null when the item or its
        // timings are missing.
        StormHashMap dd = null;
        try
        {
            Item item = item();
            StormHashMap allTiming = (StormHashMap)(item.animationTimings);
            StringBuffer stageStr = new StringBuffer("stage");
            int stage = this.currentStage();
            stageStr.append(stage);
            dd = allTiming.getDictionary(stageStr.toString());
        }
        catch (Exception e)
        {
        }
        return dd;
	}
	
	public boolean canWalk()
	{
		StormHashMap dd = animationTimings();

		// Walking is possible only if the current stage defines a non-null "a3" timing.
		if(dd != null && dd.containsKey("a3") && (dd.get("a3") != null))
			return true;
		return false;
	}
	
	public boolean canSwim()
	{
		StormHashMap dd = animationTimings();

		// Swimming is likewise gated on a non-null "b3" timing for the current stage.
		if(dd != null && dd.containsKey("b3") && (dd.get("b3") != null))
			return true;
		return false;
	}
	
	
	
	
	
	//We calculate this based on the current stage. 
	//whenever the animal goes on next stage, re-calculate the next animation probabilities.
	public StormHashMap availableNextAnimationTimings()
	{	
		// currentStage() is recomputed after loading so the cache is tagged with the stage it was
		// built for.
		if(this.stage != this.currentStage())
		{
			availableNextAnimationTimings = null;
			loadAvailableNextAnimationTimings();
			this.stage  = this.currentStage();
		}
		
		return availableNextAnimationTimings;
	}
	
	protected void loadAvailableNextAnimationTimings()
	{
		//STEP 0: initialize available next animation timings with animations from main list
		availableNextAnimationTimings=new StormHashMap();
		StormHashMap allTiming = this.animationTimings();
		String key;
		Object val;
		// An empty iterator lets a missing stage dictionary produce an empty cache instead of an
		// exception.
		Iterator it = (allTiming != null) ? allTiming.keySet().iterator() : new ArrayList<String>().iterator();
		while(it.hasNext())
		{
			key = (String)it.next();
			val = allTiming.get(key);
			this.availableNextAnimationTimings.put(key,val);
		}
		
		
		//STEP 1: are we on a water path?
		boolean onWaterPath = AppBase.DRAGON_STORY()? GameContext.instance().isHighEndDevice() == 0 : false;
		// Any failure here (no cell, no item, no "paths" list, or an index such as -1 out of
		// range) counts as not on water; only a positive "water" value on the path at
		// graphicsPathIndex marks a water path.
		try {
			ArrayList<StormHashMap> paths =(ArrayList<StormHashMap>)this.cell.getItem().info.get("paths");
			onWaterPath = (paths.get(this.graphicsPathIndex).getInt("water")>0);
		} catch(Exception e){
			onWaterPath=false;
		}
		
		//STEP 2: now remove animations that do not match the requirements
		List<String> keys = new ArrayList<String>(availableNextAnimationTimings.keySet());
		if ( onWaterPath )
		{
			boolean shouldRemove;
			for (String removeTest : keys) 
			{
				// always leave one behind
				if ( availableNextAnimationTimings.size() < 2 )
				{
					break;
				}
				shouldRemove = isLandAnimation(removeTest);
				if ( shouldRemove ) 
				{
					availableNextAnimationTimings.remove(removeTest);
				}				
			}
		}
		else
		{
			boolean shouldRemove;
			for (String removeTest : keys) 
			{
				// always leave one behind
				if ( availableNextAnimationTimings.size() < 2 )
				{
					break;
				}
				// Off water, swimming animations are dropped; for example, {a1, b1} becomes {a1}.
				shouldRemove = isSwimmingAnimation(removeTest);
				if ( shouldRemove ) 
				{
					availableNextAnimationTimings.remove(removeTest);
				}
			}
		}
		
		
	}
	
	public boolean isPrimaryAnimation(String animName)
	{
		// A null name counts as primary, so the type checks below return false for it.
		return (animName == null) || (animName.length() <= 2);		
	}
	public boolean inPrimaryAnimation() 
	{
		return isPrimaryAnimation(animation);
	}
	
	public boolean isLandAnimation(String animName)
	{
		boolean rv = true;
		if ( isPrimaryAnimation(animName) )
		{
			//animName is the primary animation name
			rv = (animName != null && animName.length() >= 1 && animName.charAt(0)=='a');
		}
		else
		{
			//animName is the primary+transition		
			String inner = animationFollowingTransitionAnimation(animName);
			// The transition's target decides the type; a three-character name like "a1b" is
			// judged by "b".
			rv = (inner != null && inner.length() >= 1 && inner.charAt(0)=='a');
		}
		return rv;
	}
	public boolean isSwimmingAnimation(String animName)
	{
		boolean rv = true;
		if ( isPrimaryAnimation(animName) )
		{
			//animName is the primary animation name
			rv = (animName != null && animName.length() >= 1 && animName.charAt(0)=='b');
		}
		else
		{
			//animName is the primary+transition		
			String inner = animationFollowingTransitionAnimation(animName);
			rv = (inner != null && inner.length() >= 1 && inner.charAt(0)=='b');
		}
		return rv;
	}
	public boolean isFlyingAnimation(String animName)
	{
		boolean rv = true;
		if ( isPrimaryAnimation(animName) )
		{
			//animName is the primary animation name
			rv = (animName != null && animName.length() >= 1 && animName.charAt(0)=='c');
		}
		else
		{
			//animName is the primary+transition		
			String inner = animationFollowingTransitionAnimation(animName);
			rv = (inner != null && inner.length() >= 1 && inner.charAt(0)=='c');
		}
		return rv;
	}
	public boolean isInLandAnimation() 
	{
		return isLandAnimation(animation);
	}
	public boolean isInSwimmingAnimation() 
	{
		return isSwimmingAnimation(animation);
	}
	public boolean isInFlyingAnimation() 
	{
		return isFlyingAnimation(animation);
	}
	
	// Return the probability weight for an animation from the animation
	// timings of the current stage.
	//
	// For a transition animation, for example "b5b4", the weight of the
	// animation it leads into is returned.
	//
	// If the animation is not found, return 0.
	public int probabilityWeightForAnimation(String animName)
	{

		// Finding out if the input is primary animation or not.
		// If it is not primary animation, finding out the primary animation.
		String tempAnimName;
		if (this.isPrimaryAnimation(animName) == true)
		{
			tempAnimName = animName;
		}
		else	
		{
			tempAnimName = this.animationFollowingTransitionAnimation(animName);
		}
		
		// Reading the probabilityWeight for the animation
		try 
		{
			// Weights come from the current stage's dictionary; a missing entry or any lookup
			// failure falls through to 0.
			StormHashMap allTiming = this.animationTimings();
			StormHashMap animInfo = allTiming.getDictionary(tempAnimName);
			if (animInfo != null)
			{
				return animInfo.getInt("probabilityWeight");
			}
		} 
		catch (Exception e)
		{
			
		}
		
		// Returning 0 for the animation with no probabilityWeight.
		return 0;
	}

	
	// Determine the primary animation from transition animation.
	public String animationFollowingTransitionAnimation(String animName)
	{
		// Drops the first two characters; names of two characters or fewer give the empty string.
		if (animName != null && animName.length() > 2)
			return animName.substring(2);
		else
			return "";
	}
	
	public double hourlyIncomeRate()
	{
		double rate = 0.0;
		Item citizenItem = Item.loadById(this.itemId);
		// A missing item or creature leaves the rate at 0.0.
		if(citizenItem != null){
			Creature citizenCreature = citizenItem.creature;
			if(citizenCreature != null){
				double hourlyIncomeRate = citizenItem.income;
				double discountFactor = 1.0;
				int incomeScheduleId = citizenCreature.incomeScheduleId;
				StormHashMap levelIncomeMultipliers = null;
						// Schedule ids 2 and 3 select special tables; every other id uses the
						// standard table.
						if(incomeScheduleId == 2)
							levelIncomeMultipliers = GameContext.instance().appConstants.citizenIncomeLevelMultiplierSpecialSchedule;
						else if(incomeScheduleId == 3)
							levelIncomeMultipliers  = GameContext.instance().appConstants.citizenIncomeLevelMultiplierAdditionalSchedule;
						else
							levelIncomeMultipliers = GameContext.instance().appConstants.citizenIncomeLevelMultiplierStandardSchedule;
				
				int lev = this.level();

				double multiplier;
				String levelStr = String.valueOf(lev);
				// Without a table entry for the level the multiplier is level/4; for example,
				// income 100 at level 6 gives 100 × 1.5 = 150.
				if(levelIncomeMultipliers != null && levelIncomeMultipliers.containsKey(levelStr)){
					multiplier = levelIncomeMultipliers.getFloat(levelStr);
				} else {
					/* default for all levels */
					multiplier = (lev / 4.0);
				}		
				discountFactor = multiplier;
				
				rate = hourlyIncomeRate * discountFactor;
			}
		}
	return rate;
	}

	// build names based on the item's types
	public String generateName()
	{
		String name = "";
		StormHashMap names = GameContext.instance().appConstants.names;
		
		Item item = item();
		if( item == null )
		{
			// Default value instead of crashing
			return "Julian";
		}
		
		List<String> types = item.types;
		if( (names != null) && (types != null) )
		{
			List<String> candidateNames = new ArrayList<String>();
			// Names from all of the item's types are pooled, so a type that appears in several
			// lists adds weight to those names; a failing list is skipped.
			for (String catalogId : types) 
			{
				if ( names.containsKey(catalogId) ) 
				{
					try {
						List<String> nameList = (List<String>)names.getArray(catalogId);
						candidateNames.addAll(nameList);		
					}catch(Exception e){}					
				}
			}
			if ( candidateNames.isEmpty() ) {
				return "Julian";
			}
			
			// Math.random() is below 1, so the index always falls inside the pooled list.
			int ct = (int)(Math.random() * candidateNames.size());
			name = candidateNames.get(ct);
		}
		else 
		{
			name = "Julian";
		}

		return name;
	}
	
	public String getThumbNailImagePath()
	{
		String path = null;
		Item realItem = Item.loadById(this.itemId);
		// A missing item yields null, unlike a missing image path, which becomes "".
		if(realItem == null) return path;

		path = realItem.imagePath;
		if(path == null) path = "";
		int stage = this.currentStage();

		//if stage is first then return the image path from plist
		//else concate the image path in this form. "coolAnimal-2.png", if image path is "coolAnimal.png"
		if(stage == 1)
		{
			path = new String(path);
			
		}
		else
		{
			// Later stages swap the extension for "-<stage>.png"; for example, "fish.jpg" at stage
			// 3 becomes "fish-3.png", and "fish" with no dot also becomes "fish-3.png".
			StringBuffer resourcePath = new StringBuffer();
			int dotIndex = path.lastIndexOf('.');
			resourcePath.append(dotIndex >= 0 ? path.substring(0, dotIndex) : path);
			resourcePath.append('-');
			resourcePath.append(this.currentStage());
			resourcePath.append(".png");
			path = resourcePath.toString();
		}

		return path;
	}

	@Override
	public boolean isTappable() {
		GameController game = GameController.instance();
		// The citizen responds to taps only while an avatar ad is assigned to it.
		boolean isTappable = game.adShowingCitizenId == citizenId;
		return isTappable;
	}
	
	
	public void tapped() {
		GameController game = GameController.instance();
		boolean isAvatarAdShowing = game.adShowingCitizenId == citizenId;
		boolean isFlying = this.isFlyingAnimation(this.animation);
		// Taps are ignored while flying, and also when the first ad is not a PromotionAdAvatar, in
		// which case the ad assignment stays in place.
		if(isAvatarAdShowing && !isFlying){
			
			StormHashMap ads = GameContext.instance().ads;
			if(ads != null)
			{
				StormHashMap adsSh = ads.getDictionary("avatar");
				if(adsSh != null)
				{
					List<?> allAds = adsSh.getArray("ads");
					if(allAds != null && allAds.size() >= 1)
					{
						//get the first element
						Object adObj = allAds.get(0);
						if(adObj != null && adObj instanceof PromotionAdAvatar)
						{
							PromotionAdAvatar pad = (PromotionAdAvatar)adObj;
							PromotionAdDialogView promotionAdDialogView = new PromotionAdDialogView(CallCenter.getGameActivity().getContext(),pad.dialog);
							promotionAdDialogView.show();
							
							// After showing the dialog, the status billboard is hidden, the ad
							// assignment is cleared so isTappable() turns false, and the used ad
							// is removed so the next avatar ad comes first.
							game.sawPromotionAd();
							
							DriveStar dview = this.associatedView();
							if(dview != null && dview instanceof CreatureCitizenDriveStar)
							{
								CreatureCitizenDriveStar ccountView = (CreatureCitizenDriveStar)dview;
								BillboardPrimitive billboard = ccountView.statusBillboard();
								if(billboard != null) 
								{
									billboard.setTextureFile("empty");
									billboard.setHidden(true);
								}
							}
							
							
							game.adShowingCitizenId = -1;
							// Remove Ad
							if(!allAds.isEmpty()){
								allAds.remove(0);
							}
							
						}
					}
				}
			}
		}
	}

	

}
