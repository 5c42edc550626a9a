/*
 * Sets up the application process for this game. onCreate raises the calling thread's priority and
 * fills the public static String fields of StringUtil with resource text. loadSound extends the
 * base loading with a fixed list of names and then every raw resource name. registerActivities
 * registers the activity classes with CallCenter after the base class has registered its own.
 */
package com.misavik.dragon28;

import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.GiftActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.activity.StorageActivity;
import com.belratix.app.activity.StoreActivity;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.creature.activity.CreatureBreedingActivity;
import com.belratix.creature.activity.CreatureSelectActivity;
import com.belratix.creature.activity.ProductionActivity;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.CategoryActivity;
import com.belratix.dolphin.activity.ConstructableActivity;
import com.belratix.dolphin.activity.GiftRecipientActivity;
import com.belratix.dolphin.activity.HelpActivity;
import com.belratix.dolphin.activity.InviteActivity;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.activity.MasterySetActivity;
import com.belratix.dolphin.activity.OfferActivity;
import com.belratix.dolphin.activity.PartRequestActivity;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.QuestMenuActivity;
import com.belratix.dolphin.activity.QuestPartActivity;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.activity.SettingsActivity;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.activity.VisitingActivity;

import java.lang.reflect.Field;

public class App extends AppBase {
    public void onCreate() {
    	super.onCreate();
    	// This raises only the thread running onCreate, to Thread.MAX_PRIORITY, which is 10.
    	Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    	initStringUtil();
    }

    public void initStringUtil() {
		// getFields returns only public fields, inherited ones included. A non-static field makes
		// get(null) throw, and the catch below absorbs that.
		Field[] fields = StringUtil.class.getFields();
    	for (Field field : fields) {
    		try {
    			Object obj = field.get(null);
    			// The current value is used as a resource name and turned into an id for
    			// getResources().getString. So the field must hold that name when this runs, and
    			// afterwards it holds the resolved text. Values that are not Strings are skipped.
    			if (obj instanceof String) {
    				field.set(null,getResources().getString(ResourceHelper.getString((String)obj)));
    			}
    		} catch (Exception e) {
    			// A failure on one field leaves that field unchanged, and the loop goes on with
    			// the next.
    			e.printStackTrace();
    		}
    	}
    }
    
	@Override
	public void loadSound() {
		// Base sounds load first, then this list, then the loop below. A name that is in both this
		// list and R.raw is passed to loadSound twice.
		super.loadSound();
		loadSound("camera_snap");
		loadSound("cash");
		loadSound("construction");
		loadSound("delete_item");
		loadSound("eat2");
		loadSound("fertilize_all");
		loadSound("fertilize_crop");
		loadSound("found_cash");
		loadSound("harvest_crop");
		loadSound("harvest_tree");
		loadSound("level_up");
		loadSound("main_menu_clicked");
		loadSound("market_category_change");
		loadSound("plant_crop");
		loadSound("plant_decoration");
		loadSound("plow_land");
		// The field names of the generated R.raw class are the raw resource file names without
		// their extensions, so every bundled raw file is loaded by name.
		Field[] fields = com.belratix.app.R.raw.class.getFields();
    	for (Field field : fields) {
    		String name = field.getName();
    		loadSound(name);
    	}
	}
	
	@Override
	protected void registerActivities() {
		super.registerActivities();
		
		CallCenter.registerActivityClass(CategoryActivity.class);
		CallCenter.registerActivityClass(GiftActivity.class);
		CallCenter.registerActivityClass(GiftRecipientActivity.class);
		CallCenter.registerActivityClass(HelpActivity.class);
		CallCenter.registerActivityClass(MainMenuActivity.class);
		CallCenter.registerActivityClass(MarketActivity.class);
		CallCenter.registerActivityClass(GameActivity.class);
		CallCenter.registerActivityClass(ProductionActivity.class);
		CallCenter.registerActivityClass(ProfileActivity.class);
		CallCenter.registerActivityClass(QuestMenuActivity.class);
		CallCenter.registerActivityClass(QuestPartActivity.class);
		CallCenter.registerActivityClass(SettingsActivity.class);
		CallCenter.registerActivityClass(SocialActivity.class);
		CallCenter.registerActivityClass(StorageActivity.class);
		CallCenter.registerActivityClass(VisitingActivity.class);
		CallCenter.registerActivityClass(ConstructableActivity.class);
		CallCenter.registerActivityClass(PartRequestActivity.class);
		CallCenter.registerActivityClass(ScreenShotActivity.class);
		CallCenter.registerActivityClass(InviteActivity.class);
		CallCenter.registerActivityClass(MessageCenterActivity.class);
		CallCenter.registerActivityClass(CitizenDetailsActivity.class);
		CallCenter.registerActivityClass(StoreActivity.class);
		CallCenter.registerActivityClass(CreatureBreedingActivity.class);
		CallCenter.registerActivityClass(CreatureSelectActivity.class);
		CallCenter.registerActivityClass(OfferActivity.class);
		CallCenter.registerActivityClass(MasterySetActivity.class);
	}
}
