package com.belratix.app.model;

import com.belratix.app.view.CitizenDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.creature.model.CreatureCitizen;
import com.belratix.creature.model.CreatureItem;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.Comparator;
import java.util.HashMap;

public class Citizen extends CreatureCitizen
{
	public String name;
	
	public Citizen()
	{
		super();
	}
	
	public Citizen(StormHashMap dictionary)
	{
		super(dictionary);
	}

	public static Citizen citizenWithDictionary(StormHashMap dictionary)
	{
		Citizen citizen = new Citizen(dictionary);
		return citizen;
	}
	
	public static final Comparator<Citizen> NameComparator = new Comparator<Citizen>()
	{
		public int compare(Citizen my1, Citizen my2)
		{
			// Case-insensitive by name. item() and its name must be non-null.
			String citizen1 = my1.item().name.toLowerCase();
			String citizen2 = my2.item().name.toLowerCase();
			return citizen1.compareTo(citizen2);
		}
	};
	
	/**
	 * Sorts by colour: red through diamond come first, then unknown types (50), then "multiple"
	 * (99).
	 */
	public static final Comparator<Citizen> TypeComparator = new Comparator<Citizen>()
	{
		public int compare(Citizen my1, Citizen my2)
		{
			HashMap<String, Integer> typeValueMap = new HashMap<String, Integer>();
			typeValueMap.put("red", 1); typeValueMap.put("green", 2); typeValueMap.put("blue", 3);
			typeValueMap.put("yellow", 4); typeValueMap.put("purple", 5); 
			typeValueMap.put("diamond", 6); typeValueMap.put("multiple", 99);
			
			int citizen1Value = 0;
			if ( typeValueMap.containsKey(my1.typeForComparison()))
				citizen1Value = typeValueMap.get(my1.typeForComparison());
			int citizen2Value = 0;
			if ( typeValueMap.containsKey(my2.typeForComparison()))
				citizen2Value = typeValueMap.get(my2.typeForComparison());
			
			if (citizen1Value == 0) citizen1Value = 50;
			if (citizen2Value == 0) citizen2Value = 50;
			return citizen1Value - citizen2Value;
		}
	};
	
	public static final Comparator<Citizen> LevelComparator = new Comparator<Citizen>()
	{
		public int compare(Citizen my1, Citizen my2)
		{
			int citizen1Level = my1.level();
			int citizen2Level = my2.level();
			// Sorts by highest level first.
			return citizen2Level - citizen1Level;
		}
	};
	
	public static final Comparator<Citizen> MorphableComparator = new Comparator<Citizen>()
	{
		public int compare(Citizen my1, Citizen my2)
		{
			int citizen1CanMorph = my1.canMorph() ? 1 : 0; 
			int citizen2CanMorph = my2.canMorph() ? 1 : 0;
			// Sorts morphable citizens first.
			return citizen2CanMorph - citizen1CanMorph;
		}
	};
	
	@Override
	public DriveStar driveStarInstanceForThisModel()
	{
		return new CitizenDriveStar(this);
	}

    /**
     * Reads settings keyed "stage" + currentStage(), for example "stage2". priority is set only
     * when the item has creature info.
     */
    public void update()
    {
        CreatureItem creItem = Item.loadById(itemId);
        StringBuffer versionName = new StringBuffer("stage");
        versionName.append(currentStage());
        if(creItem != null && creItem.creature != null && creItem.creature.info != null)
        {
            StormHashMap info = creItem.creature.info.getDictionary(versionName.toString());
            if(info == null)
            {
                scale = GameContext.instance().appConstants.defaultAnimationScale;
            }
            else
            {
                scale = info.getFloat("scale");
                float scaleIncreRate = info.getFloat("scaleIncreRate");
                if(scaleIncreRate != 0)
                {
                    // Scale grows within each group of three levels. Level 5 with rate 0.1 gives 1
                    // + (4 % 3) * 0.1 = 1.1 times the base scale.
                    scale *= 1.0 + ((level()-1)%3) * scaleIncreRate;
                }
            }
            priority = 20;
        }
    }
    
    /**
     * Keeps the stored orientation when there is no valid path node. Otherwise it picks the
     * dominant direction toward the node: +z gives 0, +x gives 1, -z gives 2, -x gives 3. A zero
     * move gives 0.
     */
    public int orientation()
    {
    	if(currentPathIndex < 0 || currentPathIndex >= path.size())
    	{
    		return orientation;
    	}
    	
    	Vertex currentPathNode = path.get(currentPathIndex);
    	float dx = currentPathNode.x - lastPosition.x;
    	float dz = currentPathNode.z - lastPosition.z;
		int orientation = 0;
    	if(dz < dx)
    	{
    		if(dz >= -dx)
    		{
				orientation = 1;
			}
    		else
    		{
				orientation = 2;
			}
		}
    	else
    	{
    		if(dz >= -dx)
    		{
				orientation = 0;
			}
    		else
    		{
				orientation = 3;
			}
    	}
    	return orientation;
    }
    
    public boolean canMorph()
	{
	    // Integer division, and numberOfFeedingPerLevel must be nonzero. With 3 feedings per level
	    // and experience 7, the result is 2. Level 2 therefore cannot morph, while level 1 can.
	    return (experience / GameContext.instance().appConstants.numberOfFeedingPerLevel != level());
	}
	
	public String hudImageName()
	{
		int currentStage = level();
		// Levels 1-3 map to image 1 and 4-6 to image 2. Item 12 at level 5 gives
		// "hud_button_creature_12_2.png".
		currentStage = (int)Math.ceil(currentStage/3.0f);
		StringBuffer bName = new StringBuffer("hud_button_creature_");
		bName.append(itemId);
		bName.append("_");
		bName.append(currentStage);
		bName.append(".png");
		return bName.toString();		
	}
	
	public String typeForComparison() 
	{
		// types must be non-empty; more than one type reports "multiple".
		return item().types.size() > 1 ? "multiple" : item().types.get(0);
	}
	
}
