/*
 * Fills one market card for a creature item and runs the purchase flow when its button is tapped.
 * setup copies the price, experience, hourly income and stage-one rarity into the labels, and
 * shows a gem price whenever favorCost is positive. itemButtonPressed first advances any running
 * tutorial. It then checks the user's level or unlock status and both currencies. If all pass, it
 * places the creature in a cell cached by the board selection, or in the only open roost, or
 * through place-citizen mode, and then leaves the market page.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.Setupable;
import com.belratix.creature.activity.CreatureGameActivity;
import com.belratix.creature.model.CreatureBoardManager;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.utilities.PurchaseManager;

public class CreatureCitizenMarketItemView extends CreatureMarketItemView implements Setupable {

	private S8AutoResizeTextView earnLabel;
	private S8AutoResizeTextView rarityLabel;
	
	@Override
	protected int getItemViewBackLayout() {
		return R.layout.creature_citizen_market_item_view_back;
	}
	
	public CreatureCitizenMarketItemView(Context context) {
		super(context);

		// Relies on the superclass constructor having set backView; the two back-side labels are
		// looked up once here and reused by every setup.
		earnLabel = (S8AutoResizeTextView)backView.findViewById(R.id.earn_label);
		rarityLabel = (S8AutoResizeTextView)backView.findViewById(R.id.rarity_label);		
	}

	@Override
	protected int getLayout() {
		return R.layout.creature_citizen_market_item_view;
	}

	public void setup(Object param) {
		super.setup(param);
		// With no item, the card keeps whatever the superclass setup left; nothing here is
		// cleared.
		if (item != null) {
			if (experienceLabel != null) {
				experienceLabel.setText(Long.toString(item.experience));
			}

			// Gem price wins when favorCost is positive. For example, favorCost 5 with cost 2000
			// shows the gem icon and 5, while favorCost 0 with cost 2000 shows coins and 2000.
			if (item.favorCost > 0) {
				costImage.setImageResource(R.drawable.gem_xsmall);
				costLabel.setText(Long.toString(item.favorCost));
			} else {
				costImage.setImageResource(R.drawable.coins_xsmall);
				costLabel.setText(Long.toString(item.cost));			
			}
			
			// income becomes the argument of the coins-per-hour string resource.
			earnLabel.setText(getResources().getString(R.string.S_COINS_PER_HOUR, Long.toString(item.income)));
			
			// Rarity is read from the stage1 dictionary of the creature's info; if any level of
			// that chain is missing, the label keeps its previous text.
			if (item.creature != null && item.creature.info != null) {
				StormHashMap stage1 = item.creature.info.getDictionary("stage1");
			
				if (stage1 != null) {
					rarityLabel.setText(stage1.getString("rarity"));
				}
			}
		}
	}

	public boolean canBeOnSale() {
		return true;
	}

    public void playTapSound() {
        AppBase.instance().playTapSound();
    }

    @Override
	public void constructableInfoButtonPressed() {
	    String message = String.format(getResources().getString(R.string.S_CONSTRUCTABLE_INFO_ANIMAL_MESSAGE), item.name);
	    MessageDialogView alert = MessageDialogView.getViewWithSuccessMessage(this.getContext(), message);
	    ViewUtil.showOverlay(alert);	
	}

	public void itemButtonPressed(View sender) {
	    if (TutorialParser.instance().isUserInTutorial()) {
    		TutorialParser.instance().tappedOnAcceptButton();
    		GameController.instance().refreshContextualMenu(null);
	    }

    	// Proceeds when the user's level has reached minLevel or the item is already unlocked;
    	// otherwise a tap does nothing beyond the tutorial step above.
    	if (item.minLevel <= GameContext.instance().userInfo.getLevel() || item.isUnlocked()) {
	        // The purchase runs only while the market activity is current, because its
	        // onClosePageName is needed to leave the page afterwards.
	        if (AppBase.instance().currentActivity() instanceof MarketActivity) {
	            int cost = item.favorCost;
	            PurchaseManager.PurchaseType purchaseType = PurchaseManager.PurchaseType.BUY_ANIMAL_MARKET;
	            PurchaseManager.CurrencyType currencyType = PurchaseManager.CurrencyType.FAVORPOINTS;
	            // Both checks use BUY_ANIMAL_MARKET and both must pass: gems against favorCost
	            // first, then cash against cost. An amount of zero is still passed through to
	            // checkIfUserCanAfford.
	            if (PurchaseManager.instance().checkIfUserCanAfford(purchaseType, cost, currencyType, item.id)) {
	                long cashCost = item.cost;
	                purchaseType = PurchaseManager.PurchaseType.BUY_ANIMAL_MARKET;
                    currencyType = PurchaseManager.CurrencyType.CASH;
                    if (PurchaseManager.instance().checkIfUserCanAfford(purchaseType, cashCost, currencyType, item.id)) {
                        MarketActivity activity = (MarketActivity)AppBase.instance().currentActivity();

                        // A cached cell is looked up again on the current board by point and item
                        // id before buying. It is then cleared so a later purchase does not reuse
                        // it.
                        Cell startingCell = SelectionHelper.instance().cachedCellForMarket;
                        if (startingCell != null)
                        {
                            startingCell = GameContext.instance().board.exactCellAtPoint(startingCell.point(), startingCell.itemId);
                            BoardManager.instance().buyCitizen(item.id, startingCell);
                            SelectionHelper.instance().cachedCellForMarket = null;
                            AppBase.jumpToPage(activity.onClosePageName, 0, 0, AppBase.menuFlipOverSound);
                        }
                        else
                        {
                            // Without a cached cell the creature goes to a roost. If only one
                            // roost is unfull and it can take an egg, the creature is bought
                            // straight into it and the camera focuses there. Otherwise
                            // place-citizen mode starts from the first unfull roost.
                            Cell roostCell = BoardManager.instance().firstUnfullRoostCell();
                            if (roostCell != null)
                            {
                                //there is only one space to put the creature in, put it there and focus
                                if (CreatureBoardManager.instance().numberofUnfullRoostCell() == 1 && roostCell.canAddEgg())
                                {
                                    BoardManager.instance().buyCitizen(item.id, roostCell);
                                    GameController.instance().setSelectedCellWithCameraFocus(roostCell);
                                }
                                else
                                {
                                    CallCenter.getGameActivity().enterPlaceCitizenMode(CreatureGameActivity.PlaceCitizenMode.Roost, 0, item.id, null, roostCell);
                                }
                                AppBase.jumpToPage(activity.onClosePageName, 0, 0, AppBase.menuFlipOverSound);
                            }
                            else
                            {
                                // No unfull roost exists, so a dialog explains this and the market
                                // page stays open.
                                CallCenter.getGameActivity().showNoRoostDialog(getContext());
                            }
                        }
                    }
	            }
	        }
		}
	}

	@Override
	public void adaptButtonEnabledState() {
		// The item button is enabled only when the tutorial allows this item id.
		itemButton.setEnabled(TutorialParser.instance().categoryAllowed(item.id));
	}

}
