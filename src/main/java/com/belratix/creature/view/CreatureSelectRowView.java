package com.belratix.creature.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.model.Citizen;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.creature.activity.CreatureBreedingActivity;
import com.belratix.creature.activity.CreatureSelectActivity;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.List;

/**
 * One row in a creature picker list. Clicking the row reports its ids to the hosting activity, so
 * setIDs should be called before the row can be clicked; otherwise both ids are still 0.
 */
public class CreatureSelectRowView extends RelativeLayout
{
	// Enumerator definitions
	public enum OverlayState {
		tooYoung,
		notReady,
		isMorphing,
		isBreeding,
	    gone,
	}

	// Outlets
	private S8ImageView creatureImageView;
	private S8AutoResizeTextView creatureNameLabel;
	private ImageView backgroundImageView;
	private ImageView backgroundImageSelectedView;
	private S8AutoResizeTextView creatureTypeLabel;
	private S8AutoResizeTextView creatureLevelLabel;
	private ImageView overlayHolder;
	private ImageView overlayTooYoung;
	private ImageView overlayMorphNotReady;
	private ImageView overlayIsMorphing;
	private ImageView overlayIsBreeding;

	// Outlets type icons
	private S8ImageView creatureElement1ImageView;
	private S8ImageView creatureElement2ImageView;
	private S8ImageView creatureElement3ImageView;
	private S8ImageView creatureElement4ImageView;

	// Properties
	private int creatureTableId;
	private int creatureRowId;

	
	public CreatureSelectRowView(Context context)
	{
		super(context);
		// Runs from the constructor, so all outlets exist as soon as the row is created.
		initOutlets();
	}

	
	protected void initOutlets()
	{
		 // On creation
		 S8LayoutInflater.getInflater(this.getContext()).inflate(R.layout.creature_select_row_view, this, true);   
	     
		 
	     // Init Outlets
		 creatureImageView = (S8ImageView)findViewById(R.id.creature_image_view);
	     creatureImageView.setUsePrivateDrawable(true);
	     creatureNameLabel = (S8AutoResizeTextView)findViewById(R.id.creature_name_label);
	     backgroundImageView = (ImageView)findViewById(R.id.background_image_view);
	     backgroundImageSelectedView = (ImageView)findViewById(R.id.background_image_selected_view);
	     creatureTypeLabel = (S8AutoResizeTextView)findViewById(R.id.creature_type_label);
	     creatureLevelLabel = (S8AutoResizeTextView)findViewById(R.id.creature_level_label);
	     overlayHolder = (ImageView)findViewById(R.id.overlay_holder);
	     
	     // Outlets for type image views
	     creatureElement1ImageView = (S8ImageView)findViewById(R.id.creature_element_1_image_view);
	     creatureElement2ImageView = (S8ImageView)findViewById(R.id.creature_element_2_image_view);
	     creatureElement3ImageView = (S8ImageView)findViewById(R.id.creature_element_3_image_view);
	     creatureElement4ImageView = (S8ImageView)findViewById(R.id.creature_element_4_image_view);
	     
	     // make view clickable
	     this.setOnClickListener(new OnClickListener()
	     {
			// The whole row is the click target rather than any one child view.
			public void onClick(View v) {
				CreatureSelectRowView.this.creautureRowViewSelected();
			}
	     });

	}


	public void setIDs(int creatureTableId, int creatureRowId) {
		this.creatureTableId = creatureTableId;
		this.creatureRowId = creatureRowId;
	}

	
	/**
	 * States are applied in order. When isSelected and isDisabled are both true, the disabled
	 * state runs last and wins, giving the unselected background and reduced alpha. Every state
	 * call also clears the overlay, which the overlay variants below rely on.
	 */
	public void setWithCreature(Citizen creature, boolean isSelected, boolean isDisabled)
	{
		// choose the correct state depending on the input
		if(isSelected) {
			this.showSelectedState();
		}
		if(isDisabled) {
			this.showDisabedState();
		}
		if((!isSelected && !isDisabled)) {
			this.showDefaultState();
		}

		//
		// setup cell view
		//
		String imageUrl = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(creature.hudImageName());
		creatureImageView.setImageUrl(imageUrl);
	
		creatureNameLabel.setText(creature.name);
		creatureTypeLabel.setText(creature.item().name);
		
		creatureLevelLabel.setText(Integer.toString(creature.level()));
	
		// add the type icons to the view
		this.populateTypeIcons(creature);
	}

	/**
	 * Overlays are layered on top of the state set by setWithCreature, which has just cleared any
	 * previous overlay, so at most one overlay is shown.
	 */
	public void setWithCreatureSelectedDisabledTooYoungIsMorphingIsBreeding(Citizen creature,
																		boolean isSelected, 
																		boolean isDisabled,
																		boolean isTooYoung,
																		boolean isMorphing,
																		boolean isBreeding)
	{
		// call primary setup method, will restore to normal state
		// all the required members and set up the view according to
		// isSelected and isDisabled state
		this.setWithCreature(creature, isSelected, isDisabled);
	
		//
		// setup overlays
		//

		// only one of the overlays may be active at a time. Morphing
		// has the highest priority.
		// so check each value and stop when one is found to be true;
		if(isMorphing == true) { // highest prio

			// set the overlay to be visible
			this.showIsMorphingState();
		}
		else if(isBreeding == true) { // 2nd highest prio

			// set the overlay to be visible
			this.showIsBreedingState();

		} else if(isTooYoung == true) { // 3rd highest prio

			// set the overlay to be visible

			this.showTooYoungState();
		}

	}



	/**
	 * Same priority chain as the tooYoung variant, except that the lowest overlay shows when
	 * morphReady is false.
	 */
	public void setWithCreatureSelectedDisabledMorphReadyIsMorphingIsBreeding(Citizen creature,
																		boolean isSelected, 
																		boolean isDisabled,
																		boolean morphReady,
																		boolean isMorphing,
																		boolean isBreeding)
	{
		// call primary setup method, will restore to normal state
		// all the required members and set up the view according to
		// isSelected and isDisabled state
		setWithCreature(creature, isSelected, isDisabled);
	
		//
		// setup overlays
		//

		// only one of the overlays may be active at a time. Morphing
		// has the highest priority.
		// so check each value and stop when one is found to be true;
		if(isMorphing == true) { // highest prio

			// set the overlay to be visible
			this.showIsMorphingState();
		}
		else if(isBreeding == true) { // 2nd highest prio

			// set the overlay to be visible
			this.showIsBreedingState();

		} else if(morphReady == false) { // 3rd highest prio

			// set the overlay to be visible

			this.showMorphNotReadyState();
		}
	}

	/**
	 * The four element slots are passed in fixed order, 1 to 4; populateImageTypeIcons decides how
	 * the type images map onto them.
	 */
	public void populateTypeIcons(Citizen creature) {
		List<String> typeImages = creature.item().typeImages();
		ArrayList<S8ImageView> typeImageViewArray = new ArrayList<S8ImageView>();
		typeImageViewArray.add(creatureElement1ImageView);
		typeImageViewArray.add(creatureElement2ImageView);
		typeImageViewArray.add(creatureElement3ImageView);
		typeImageViewArray.add(creatureElement4ImageView);
		
		CallCenter.getGameActivity().populateImageTypeIcons(typeImageViewArray, typeImages);
	}
	
	
	public void showDefaultState()
	{
		// non selected background
		backgroundImageSelectedView.setVisibility(View.INVISIBLE);
		backgroundImageView.setVisibility(View.VISIBLE);
		
		// all overlays not visible
		this.setOverlayImage(OverlayState.gone);
		
		// set alpha to full visibility
		ViewUtil.setAlpha(this, 255);
	}

	
	/**
	 * Disabled rows keep the unselected background and are drawn at alpha 76 of 255, about 30%
	 * opacity.
	 */
	public void showDisabedState()
	{
		backgroundImageSelectedView.setVisibility(View.INVISIBLE);
		backgroundImageView.setVisibility(View.VISIBLE);
		
		// all overlays not visible
		this.setOverlayImage(OverlayState.gone);
		
		// set alpha to reduced visibility
		ViewUtil.setAlpha(this, 76);
	}

	
	public void showSelectedState() {
		backgroundImageSelectedView.setVisibility(View.VISIBLE);
		backgroundImageView.setVisibility(View.INVISIBLE);
		
		// all overlays not visible
		setOverlayImage(OverlayState.gone);
		
		// set alpha to full visibility
		ViewUtil.setAlpha(this, 255);
	}

	
	public void showTooYoungState() {
		this.setOverlayImage(OverlayState.tooYoung);
	}

	
	public void showMorphNotReadyState() {
		this.setOverlayImage(OverlayState.notReady);
	}

	
	public void showIsMorphingState() {
		this.setOverlayImage(OverlayState.isMorphing);
	}

	
	public void showIsBreedingState() {
		this.setOverlayImage(OverlayState.isBreeding);
	}

	
	/**
	 * Dispatch depends on the hosting Context. The breeding screen needs both table and row id,
	 * and the select screen only the row id. Any other host makes the click do nothing.
	 */
	public void creautureRowViewSelected()
	{

		// inform the BreedingActivity or CreatureSelectActivity that this
		// row has been selected and a new screen should be opened with this
		// item
		if(getContext() instanceof CreatureBreedingActivity) {
			((CreatureBreedingActivity)getContext()).creatureRowViewSelected(creatureTableId, creatureRowId);
		}
		else if(getContext() instanceof CreatureSelectActivity) {
			((CreatureSelectActivity)getContext()).didSelectRow(creatureRowId);
		}
	}


	
	/**
	 * The previous drawable is cleared before the new one is set. Resource id 0 leaves the holder
	 * with no image, which is how gone and any other state hide the overlay.
	 */
	public void setOverlayImage(OverlayState overlayState) {
		if(overlayHolder.getDrawable() != null) {
			overlayHolder.setImageResource(0);	
		}
		
		// set the right overlay
		switch(overlayState) {
		
			case tooYoung:
				overlayHolder.setImageResource(R.drawable.breeding_feature_dragon_view_tooyoung_backgr);
				break;
			case notReady:
				overlayHolder.setImageResource(R.drawable.breeding_feature_dragon_view_notready_backgr);
				break;
			case isMorphing:
				overlayHolder.setImageResource(R.drawable.breeding_feature_dragon_view_evolving_backgr);
				break;
			case isBreeding:
				overlayHolder.setImageResource(R.drawable.breeding_feature_dragon_view_breeding_backgr);
				break;
			case gone:
				overlayHolder.setImageResource(0);
				break;
			default:
				overlayHolder.setImageResource(0);
				break;
		}

	}



	
}
