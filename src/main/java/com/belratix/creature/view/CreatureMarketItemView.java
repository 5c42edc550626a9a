/*
 * Shows a creature market item as a two-sided card: the front holds trait icons, price and stats,
 * and a separately inflated back page holds counts against building limits and descriptive text.
 * The constructor wires both sides and their flip buttons; setup fills them from the item and
 * CreatureBoardManager and always ends on the front side. Roost, breeding cave and metamorphosis
 * cave prices come from CreatureBoardManager rather than the item, both for display in setup and
 * in canAffordItem, so the two places must stay in step.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.creature.model.CreatureBoardManager;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.utilities.PurchaseManager;
import com.belratix.dolphin.view.MarketItemView;

import java.util.ArrayList;

public class CreatureMarketItemView extends MarketItemView
{

	public static final float ITEM_WIDTH = 134.0f;
	public static final float ITEM_HEIGHT = 180.0f;
	private android.widget.ImageButton goToBackViewButton;
	private S8ImageView traitIcon1;
	private S8ImageView traitIcon2;
	private S8ImageView traitIcon3;
	private S8ImageView traitIcon4;
	/**
	 * frontView comes from this view's own layout and backView is inflated on its own; the flip
	 * methods swap which one is this view's only child.
	 */
	protected View frontView;
	protected View backView;
	private S8AutoResizeTextView quantityInfoLabel;
	private S8AutoResizeTextView quantityOverAllowedLabel;
	private S8AutoResizeTextView infoText;
	private ScrollView backPageScrollView;
	private android.widget.ImageButton goToFrontViewButton;

	public CreatureMarketItemView(Context context)
	{
		super(context);
		frontView = findViewById(R.id.front_view);
		goToBackViewButton = (ImageButton)findViewById(R.id.go_to_back_view_button);
		// Listeners are anonymous inner classes, so each calls the flip method on this same
		// instance.
		goToBackViewButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				goToBackView();
			}
		});
		traitIcon1 = (S8ImageView)findViewById(R.id.trait_icon_1);
		traitIcon2 = (S8ImageView)findViewById(R.id.trait_icon_2);
		traitIcon3 = (S8ImageView)findViewById(R.id.trait_icon_3);
		traitIcon4 = (S8ImageView)findViewById(R.id.trait_icon_4);
		LayoutInflater li = S8LayoutInflater.getInflater(getContext());
		// Inflated with no root and attachToRoot false, so it shows nothing until goToBackView
		// adds it; that is also why its children are looked up on backView, not on this view.
		backView = li.inflate(getItemViewBackLayout(), null, false);
		quantityInfoLabel = (S8AutoResizeTextView)backView.findViewById(R.id.quantity_info_label);
		quantityOverAllowedLabel = (S8AutoResizeTextView)backView.findViewById(R.id.quantity_over_allowed_label);
		infoText = (S8AutoResizeTextView)backView.findViewById(R.id.info_text);
		backPageScrollView = (ScrollView)backView.findViewById(R.id.back_page_scroll_view);
		goToFrontViewButton = (ImageButton)backView.findViewById(R.id.go_to_front_view_button);
		goToFrontViewButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				goToFrontView();
			}
		});
	}

	/**
	 * Back-page layout; an override must still contain the five ids looked up in the constructor,
	 * or those fields end up null.
	 */
	protected int getItemViewBackLayout()
	{
		return R.layout.market_item_view_back;
	}

	public void setup(Object data)
	{
		super.setup(data);
		if (item != null) {
			// The four icon slots are handed over in order, and populateImageTypeIcons fills them
			// from item.typeImages().
			ArrayList traitIcons = new ArrayList();
			traitIcons.add(traitIcon1);
			traitIcons.add(traitIcon2);
			traitIcons.add(traitIcon3);
			traitIcons.add(traitIcon4);
			CallCenter.getGameActivity().populateImageTypeIcons(traitIcons, item.typeImages());
			// quantity and limit stay 0 for items outside the five limited building kinds, which
			// hides the limit labels below.
			int quantity = 0;
			int limit = 0;
			if (item.isFactory()) {
				quantity = CreatureBoardManager.instance().numItems("isFactory");
				limit = CreatureBoardManager.instance().limitAtCurrentLevel(getResources().getString(R.string.farm_limit));
			} else if (item.isHabitat()) {
				quantity = CreatureBoardManager.instance().numItems("isHabitat");
				limit = CreatureBoardManager.instance().limitAtCurrentLevel(getResources().getString(R.string.habitat_limit));
			} else if (item.isRoost()) {
				quantity = CreatureBoardManager.instance().numItems("isRoost");
				limit = CreatureBoardManager.instance().limitAtCurrentLevel(getResources().getString(R.string.roost_limit));
				// The roost price from the manager replaces what the parent wrote into the cost
				// views: gems when the favor cost is above 0, coins otherwise; the two caves below
				// follow the same rule.
				int favoritePointCost = CreatureBoardManager.instance().roostFavorCost();
				if (favoritePointCost > 0) {
					costImage.setImageResource(R.drawable.gem_xsmall);
					costLabel.setText(Long.toString(favoritePointCost));
				} else {
					costImage.setImageResource(R.drawable.coins_xsmall);
					costLabel.setText(Long.toString(CreatureBoardManager.instance().roostCoinCost()));
				}
			} else if (item.isBreedingCave()) {
				quantity = CreatureBoardManager.instance().numItems("isBreedingCave");
				limit = CreatureBoardManager.instance().limitAtCurrentLevel(getResources().getString(R.string.breeding_cave_limit));
				int favoritePointCost = CreatureBoardManager.instance().breedingCaveFavorCost();
				if (favoritePointCost > 0) {
					costImage.setImageResource(R.drawable.gem_xsmall);
					costLabel.setText(Long.toString(favoritePointCost));
				} else {
					costImage.setImageResource(R.drawable.coins_xsmall);
					costLabel.setText(Long.toString(CreatureBoardManager.instance().breedingCaveCoinCost()));
				}
			} else if (item.isMetamorphosisCave()) {
				quantity = CreatureBoardManager.instance().numItems("isMetamorphosisCave");
				limit = CreatureBoardManager.instance().limitAtCurrentLevel(getResources().getString(R.string.metamorphosis_cave_limit));
				int favoritePointCost = CreatureBoardManager.instance().metaMorphosisCaveFavorCost();
				if (favoritePointCost > 0) {
					costImage.setImageResource(R.drawable.gem_xsmall);
					costLabel.setText(Long.toString(favoritePointCost));
				} else {
					costImage.setImageResource(R.drawable.coins_xsmall);
					costLabel.setText(Long.toString(CreatureBoardManager.instance().metaMorphosisCaveCoinCost()));
				}
			}
			// For example, 3 owned with a limit of 5 reads "3 / 5". Setting GONE removes the
			// labels' space entirely.
			if (limit > 0) {
				if (quantityOverAllowedLabel != null) {
					quantityOverAllowedLabel.setText(new StringBuilder().append(quantity).append(" / ").append(limit).toString());
					quantityOverAllowedLabel.setVisibility(VISIBLE);
				}
				if (quantityInfoLabel != null) {
					quantityInfoLabel.setVisibility(VISIBLE);
				}
			} else {
				if (quantityOverAllowedLabel != null) {
					quantityOverAllowedLabel.setVisibility(GONE);
				}
				if (quantityInfoLabel != null) {
					quantityInfoLabel.setVisibility(GONE);
				}
			}
			// Cleared first so text from an earlier setup call does not stay behind.
			infoText.setText("");

			if (item.isHabitat()) {
				StringBuilder infoTextBuilder = new StringBuilder();
				// Habitats start with two capacity lines; population 6 and income 40 give the
				// population label with ": 6", a blank line, then the coin label with ": 40" and a
				// trailing newline.
				infoText.setText(infoTextBuilder.append(getResources().getString(R.string.S_POPULATION_CAPACITY)).append(": ").append(item.population)
						.append("\n").toString());
				infoText.setText(infoText.getText() + "\n" + getResources().getString(R.string.S_COIN_CAPACITY) + ": " + item.income + "\n");
			}
			// The item's "info" string is appended, with a separating newline only when habitat
			// text is already there.
			if ((item.info != null) && (item.info.getString("info") != null)) {
				String info = item.info.getString("info");
				if ((infoText.getText() != null) && (infoText.getText().length() > 0))
					infoText.setText(infoText.getText() + "\n" + info);
				else
					infoText.setText(infoText.getText() + info);
			}
			// 4 and 0 are INVISIBLE and VISIBLE, so the flip button shows only when the back page
			// has some text.
			goToBackViewButton.setVisibility(infoText.getText() == null || infoText.getText().length() == 0 ? 4 : 0);
			// Each setup ends on the front side, even if the back page was showing before.
			goToFrontView();
		}
	}

	/**
	 * Shows the sum of experience and harvestExperience: 10 and 5 read "Bonus +15 XP", and a total
	 * of 0 or less hides both label and icon.
	 */
	protected void updateExperienceInfo()
	{
		if (this.item.experience + this.item.harvestExperience > 0)
		{
			this.experienceLabel.setVisibility(VISIBLE);
			this.experienceImage.setVisibility(VISIBLE);
			this.experienceLabel.setText("Bonus +" + (this.item.experience + this.item.harvestExperience) + " XP");
		}
		else {
			this.experienceLabel.setVisibility(INVISIBLE);
			this.experienceImage.setVisibility(INVISIBLE);
		}
	}

	protected void updateIncomeInfo()
	{
		// Decorations hide income and harvest views; other items show income times the mastery
		// multiplier with a coin icon, while crops and trees show food times it with a food icon,
		// so income 20 at a multiplier of 2 reads "+40".
		if ((this.item.income > 0L) || (this.item.food > 0))
		{
			this.incomeLabel.setVisibility(VISIBLE);
			this.incomeImage.setVisibility(VISIBLE);
			if (this.item.isDecoration()) {
				this.incomeLabel.setVisibility(INVISIBLE);
				this.incomeImage.setVisibility(INVISIBLE);
				this.harvestTimeLabel.setVisibility(INVISIBLE);
				this.harvestTime.setVisibility(INVISIBLE);
				this.harvestTimeClock.setVisibility(INVISIBLE);
				this.extraInfoLabel.setVisibility(INVISIBLE);

				StringBuilder spaceString = new StringBuilder();
				spaceString.append("+").append(this.item.population).append(" Animal\nExhibits Allowed");
				this.extraInfoLabel.setText(spaceString.toString());
				this.experienceLabel.setVisibility(INVISIBLE);
			} else 
			{
				if (!this.item.isCrop()) 
				{
					if (!this.item.isTree()) 
					{
						this.incomeLabel.setText("+" + this.item.income * UserItemMastery.incomeMultiplier(this.item.id));
						this.incomeImage.setImageResource(R.drawable.coins_xsmall);
					} 
					else 
					{
						this.incomeLabel.setText("+" + this.item.food * UserItemMastery.incomeMultiplier(this.item.id));
						this.incomeImage.setImageResource(R.drawable.food_xsmall);
					}
				} 
				else 
				{
					this.incomeLabel.setText("+" + this.item.food * UserItemMastery.incomeMultiplier(this.item.id));
					this.incomeImage.setImageResource(R.drawable.food_xsmall);
				}
			}
		} 
		else 
		{
			this.incomeLabel.setVisibility(INVISIBLE);
			this.incomeImage.setVisibility(INVISIBLE);
		}
	}

	protected void updateGroupInfo()
	{
		// The label shows minGroupSize minus one, so a size of 3 reads "2 neighbors required";
		// sizes of 1 or less hide it.
		if (this.item.minGroupSize > 1)
		{
			this.extraInfoLabel.setVisibility(VISIBLE);
			this.extraInfoLabel.setText(Integer.toString(this.item.minGroupSize - 1) + " neighbors required");
		}
		else {
			this.extraInfoLabel.setVisibility(INVISIBLE);
			if (this.item.isDecoration())
				this.extraInfoLabel.setVisibility(INVISIBLE);
		}
	}

	protected String getDefaultBackgroundName()
	{
		return "thumbnail_backgr_animal.png";
	}

	/**
	 * During the tutorial the tap is ignored and the front stays in place.
	 */
	public void goToBackView() {
		if (!TutorialParser.instance().isUserInTutorial()) {
			removeAllViews();
			addView(backView);
		}
	}

	@Override
	public boolean canAffordItem()
	{
		// Holds the manager's gem price for the three manager-priced buildings, which replaces the
		// item's own cost.
		int favoradaPointsCost;
		int coinscost;
		if (item.isRoost()) {
			favoradaPointsCost = CreatureBoardManager.instance().roostFavorCost();
			coinscost = CreatureBoardManager.instance().roostCoinCost();
		} else if (item.isBreedingCave()) {
			favoradaPointsCost = CreatureBoardManager.instance().breedingCaveFavorCost();
			coinscost = CreatureBoardManager.instance().breedingCaveCoinCost();
		} else if (item.isMetamorphosisCave()) {
			favoradaPointsCost = CreatureBoardManager.instance().metaMorphosisCaveFavorCost();
			coinscost = CreatureBoardManager.instance().metaMorphosisCaveCoinCost();
		} else {
			return super.canAffordItem();
		}
		// Both the gem and the coin price must be affordable, and the item must be within the
		// player's level or already unlocked; any item not matched above falls back to the
		// parent's check.
		return PurchaseManager
				.instance()
				.checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_MARKET_ITEM, favoradaPointsCost, PurchaseManager.CurrencyType.FAVORPOINTS,
						item.id)
				&& (PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_MARKET_ITEM, coinscost,
						PurchaseManager.CurrencyType.CASH, item.id))
				&& ((item.minLevel <= GameContext.instance().userInfo.getLevel()) || (item.isUnlocked()));
	}

	public void goToFrontView()
	{
		// Every child is removed, the back page included, before the front is added again.
		removeAllViews();
		addView(frontView);
	}

	protected void itemButtonPressed(View sender)
	{
		// The tutorial is told about the tap first, then the parent handles it, then any open
		// context menu is hidden.
		TutorialParser.instance().tappedOnAcceptButton();
		super.itemButtonPressed(sender);
		ContextMenu.menu().hideMenu();
	}
}
