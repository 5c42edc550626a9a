/*
 * Holds a notice's icon and action and decides whether it can appear: only when the current
 * activity's simple class name equals the required screen name and no processing indicator is
 * showing.
 */
package com.belratix.base;

import com.belratix.base.util.ViewUtil;

import java.util.ArrayList;

public class DisplayNotice extends ModelObject {
	
	public String icon;
	public String action;
	protected String requiredVC;
    public boolean showingNotice;
    
    public DisplayNotice() {
    }
    
    public String requiredVC() {
        // An unset or empty requiredVC falls back to "GameActivity", so a notice that names no
        // screen waits for that activity.
        return (requiredVC == null || requiredVC.length() == 0) ? "GameActivity" : requiredVC;
    }
    
    public boolean readyToShow() {
        RootAppBase app = (RootAppBase)ConfigManager.instance().getValue("AppBase");
        return app.currentActivity().getClass().getSimpleName().equals(requiredVC()) && 
               !ViewUtil.isProcessingShowing();
    }
    
	public ArrayList<String> allImages() {
		ArrayList<String> resList = new ArrayList<String>();
		if (icon != null && icon.length() > 0)
			resList.add(icon);
		
		return resList;
	}
	
}
