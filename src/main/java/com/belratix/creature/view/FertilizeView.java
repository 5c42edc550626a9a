/*
 * Shows a dialog for a board cell whose timed process is still running (a building under
 * construction, a factory contract, foliage being cleared, a roost hatching, a metamorphosis or a
 * breeding cave), with the time left, a progress bar and the favor-point cost to finish at once.
 * initWithCell stores the cell, fills the labels once and registers a game-loop timer that
 * refreshes them on every tick. The action button charges the cost and tells BoardManager to
 * complete the process, while dismissal always unregisters the timer before closing. initWithCell
 * must run before any tick, because every refresh reads the stored cell.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StormUtil;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.utilities.PurchaseManager;
import com.belratix.dolphin.view.TutorialDialogView;

public class FertilizeView extends TutorialDialogView {
	// Constants
	private static final float REFRESHFREQUENCY = 1;

	// Outlets
	private ImageView progressBarImageView;
	/**
	 * Its layout width is the width of a full bar, and the foreground bar's width is scaled
	 * against it.
	 */
	private View progressBarImageViewHolder;
	private View coinsView;
	private S8AutoResizeTextView fertilizeCostLabel;
	private S8AutoResizeTextView descriptionLabel;
	private S8AutoResizeTextView timerLabel;
	private S8AutoResizeButton actionButton;
	private S8AutoResizeButton cancelButton;

	// Properties
	private Cell cell;
	/**
	 * Non-null only while the refresh is registered with the GameController, so a null value means
	 * there is nothing to remove.
	 */
	private GameLoopTimerSelector timer;

	// constructor
	public FertilizeView(Context context) {
		super(context);

		// set up the appearance of the view
		S8LayoutInflater.getInflater(this.getContext()).inflate(R.layout.fertilize_view, this, true);
		// Runs after inflation, since the findViewById lookups only succeed once the layout is
		// attached to this view.
		this.initOutlets();
	}

	// Outlets
	protected void initOutlets() {
		fertilizeCostLabel = (S8AutoResizeTextView) findViewById(R.id.fertilize_cost_label);
		descriptionLabel = (S8AutoResizeTextView) findViewById(R.id.description_label);
		timerLabel = (S8AutoResizeTextView) findViewById(R.id.timer_label);
		actionButton = (S8AutoResizeButton) findViewById(R.id.action_button);
		// This field is inherited from TutorialDialogView and is filled here so flashTutorialArrow
		// has a view to animate.
		tutorialArrowImageView = (ImageView) findViewById(R.id.tutorial_arrow_image_view);

		actionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				completeOrRestore();
			}
		});

		cancelButton = (S8AutoResizeButton) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissed();
			}
		});

		progressBarImageView = (ImageView) findViewById(R.id.progress_bar_image_view);
		progressBarImageViewHolder = findViewById(R.id.progress_bar_image_view_holder);
		coinsView = findViewById(R.id.coins_view);
	}

	// Timers
	protected void clearTimer() {
		// Removal is by name, which works because timerName gives the same string for the same
		// instance.
		if (this.timer != null) {
			GameController.instance().removeGameLoopTimerSelector(this.timerName());
			this.timer = null;
		}
	}

	private String timerName() {
		// The hash code gives each open dialog its own timer name, so two dialogs do not remove
		// each other's timers.
		return "FertilizeView" + this.hashCode();
	}

	protected void initTimer() {
		// Guarding on null keeps a second initWithCell call from registering a duplicate timer.
		if (this.timer == null) {
			this.timer = new GameLoopTimerSelector(this.timerName(), new Runnable() {
				public void run() {
					setMaturityTimingLabel();
				}
			}, 0, FertilizeView.REFRESHFREQUENCY, true);
			GameController.instance().addGameLoopTimerSelector(this.timer, true);
		}
	}

	// appearance initializer
	public void initWithCell(Cell cell) {
		this.cell = cell;

		this.setMaturityTimingLabel();
		this.initTimer();

		this.setupForTutorial();
	}

	// progress timer label
	protected int timeElapsed() {
		return GameContext.instance().now() - this.cell.startTime;
	}

	protected int buildTimeRemaining() {
		// Unlike timeElapsed, this treats startTime as the moment the build finishes; with
		// startTime 1000 and now 940 it returns 60.
		return this.cell.startTime - GameContext.instance().now();
	}

	private void setMaturityTimingLabel() {
		// A cell that is already ready to collect has nothing left to speed up, so the dialog
		// closes and skips the rest of the refresh.
		if (this.cell.canHatchEgg() || this.cell.canCollectBreeding() || this.cell.canCollectMetamorphosis()
				|| (this.cell.getItem().isFactory() && this.cell.canHarvestContract())) {
			this.dismissed();
			return;
		}

		String timeLabel;
		// Starts at full progress, so a zero maturity or a secondary item that is null or has no
		// creature leaves it at 1 and the dialog closes below.
		float progressPercent = 1;
		int timeRemaining;

		if ((this.cell.getItem().isBuilding() || this.cell.getItem().isHabitat() || this.cell.getItem().isDecoration())
				&& this.cell.isBeingBuilt()) {
			timeRemaining = Math.max(0, this.buildTimeRemaining());
			timeLabel = StringUtil.stringWithTimeFormat(timeRemaining);
			this.descriptionLabel.setText(String.format(this.getResources().getString(R.string.S_BUILDING_BEING_BUILT),
					this.cell.getItem().name));
			this.timerLabel.setText(timeLabel);
			if (this.cell.getItem().buildMaturity > 0) {
				// Example: buildMaturity 300 and 180 seconds left gives 1 - 180/300 = 0.4.
				progressPercent = 1f - timeRemaining / (float) this.cell.getItem().buildMaturity;
			}
		} else if (this.cell.getItem().isFactory()) {
			// The remaining time is clamped at 0, so progress never goes above 1 and reaches
			// exactly 1 once the time is up.
			timeRemaining = Math.max(0, this.cell.getSecondaryItem().maturity - this.timeElapsed());
			timeLabel = StringUtil.stringWithTimeFormat(timeRemaining);
			this.descriptionLabel.setText(String.format(this.getResources().getString(R.string.S_FACTORY_STILL_GROWING),
					this.cell.getSecondaryItem().name));
			this.timerLabel.setText(timeLabel);
			if (this.cell.getSecondaryItem().maturity > 0) {
				progressPercent = 1f - timeRemaining / (float) this.cell.getSecondaryItem().maturity;
			}
		} else if (this.cell.getItem().isFoliage()) {
			timeRemaining = Math.max(0, this.cell.getItem().maturity - this.timeElapsed());
			timeLabel = StringUtil.stringWithTimeFormat(timeRemaining);
			this.descriptionLabel.setText(String.format(this.getResources().getString(R.string.S_FOLIAGE_BEING_CLEARED),
					this.cell.getItem().name));
			this.timerLabel.setText(timeLabel);
			if (this.cell.getItem().maturity > 0) {
				progressPercent = 1f - timeRemaining / (float) this.cell.getItem().maturity;
			}
		} else {
			// Roosts, metamorphosis caves and breeding caves all time the creature of the
			// secondary item, each with its own maturity field.
			Item item = Item.loadById(this.cell.secondaryItemId);
			if (item != null && item.creature != null) {
				if (this.cell.getItem().isRoost()) {
					timeRemaining = Math.max(0, item.creature.breedingMaturity - this.timeElapsed());
					timeLabel = StringUtil.stringWithTimeFormat(timeRemaining);
					this.descriptionLabel.setText(String.format(this.getResources()
							.getString(R.string.S_NEST_STILL_HATCHING)));
					this.timerLabel.setText(timeLabel);
					if (item.creature.breedingMaturity > 0) {
						progressPercent = 1f - timeRemaining / (float) item.creature.breedingMaturity;
					}
				} else if (this.cell.getItem().isMetamorphosisCave()) {
					timeRemaining = Math.max(0, item.creature.morphingMaturity - this.timeElapsed());
					timeLabel = StringUtil.stringWithTimeFormat(timeRemaining);
					this.descriptionLabel.setText(String.format(this.getResources().getString(R.string.S_STILL_EVOLVING),
							item.name));
					this.timerLabel.setText(timeLabel);
					if (item.creature.morphingMaturity > 0) {
						progressPercent = 1f - timeRemaining / (float) item.creature.morphingMaturity;
					}
				} else if (this.cell.getItem().isBreedingCave()) {
					timeRemaining = Math.max(0, item.creature.breedingMaturity - this.timeElapsed());
					timeLabel = StringUtil.stringWithTimeFormat(timeRemaining);
					this.descriptionLabel.setText(String.format(this.getResources()
							.getString(R.string.S_BREEDING_STILL_GROWING)));
					this.timerLabel.setText(timeLabel);
					if (item.creature.breedingMaturity > 0) {
						progressPercent = 1f - timeRemaining / (float) item.creature.breedingMaturity;
					}
				} else {
					StormUtil.S8Assert(false, "FertilizeView: should not get here");
				}
			} else if (item != null) {
				StormUtil.S8Assert(false, "FertilizeView: should not get here");
			}
		}
		// Dismissal here does not return, so the bar width and cost below are still set on the
		// closing view.
		if (progressPercent == 1.0) {
			this.dismissed();
		}

		// set the width of the progress bar frame
		RelativeLayout.LayoutParams backgroundFrame = (RelativeLayout.LayoutParams) this.progressBarImageViewHolder
				.getLayoutParams();
		RelativeLayout.LayoutParams foregroundFrame = (RelativeLayout.LayoutParams) this.progressBarImageView
				.getLayoutParams();
		// Example: a 200-pixel holder at 0.4 progress gives an 80-pixel foreground bar, and the
		// int cast drops any fraction.
		foregroundFrame.width = (int) (backgroundFrame.width * progressPercent);
		this.progressBarImageView.setLayoutParams(foregroundFrame);

		// set the fertilize cost
		int fertilizeCost;
		// Branch order matters: a building, habitat or decoration counts as being built only while
		// isBeingBuilt holds, and the final else prices factories, roosts and breeding caves as
		// contracts. The same chain in completeOrRestore must stay in step with this one.
		if ((this.cell.getItem().isBuilding() || this.cell.getItem().isHabitat() || this.cell.getItem().isDecoration())
				&& this.cell.isBeingBuilt()) {
			fertilizeCost = this.cell.fertilizeBuildingCost(GameContext.instance().now());
		} else if (this.cell.getItem().isMetamorphosisCave()) {
			fertilizeCost = this.cell.fertilizeMetamorphosisCost(GameContext.instance().now());
		} else if (this.cell.getItem().isFoliage()) {
			fertilizeCost = this.cell.fertilizeFoliageCost(GameContext.instance().now());
		} else {
			fertilizeCost = this.cell.fertilizeContractCost(GameContext.instance().now());
		}

		this.fertilizeCostLabel.setText(StringUtil.stringWithAmount(fertilizeCost));
	}

	// tutorial check
	private void setupForTutorial() {
		// The cancel button is enabled or disabled as the tutorial allows, and the arrow only
		// flashes while the user is in the tutorial.
		boolean cancelButtonAlllowed = TutorialParser.instance().cancelButtonAllowed();
		this.cancelButton.setEnabled(cancelButtonAlllowed);

		if (TutorialParser.instance().isUserInTutorial()) {
			this.flashTutorialArrow();
		}
	}

	public void completeOrRestore() {

		// end of tutorial cycle
		if (TutorialParser.instance().isUserInTutorial()) {
			// These tutorial steps run before the purchase check, so they advance even when the
			// user turns out to be unable to pay.
			TutorialParser.instance().speedUp();
			TutorialParser.instance().constructHabitat();
			TutorialParser.instance().farmReady();
			ContextMenu.menu().hideMenu();
		}

		int fertilizeCost;
		if ((this.cell.getItem().isBuilding() || this.cell.getItem().isHabitat() || this.cell.getItem().isDecoration())
				&& this.cell.isBeingBuilt()) {
			fertilizeCost = this.cell.fertilizeBuildingCost(GameContext.instance().now());
		} else if (this.cell.getItem().isMetamorphosisCave()) {
			fertilizeCost = this.cell.fertilizeMetamorphosisCost(GameContext.instance().now());
		} else if (this.cell.getItem().isFoliage()) {
			fertilizeCost = this.cell.fertilizeFoliageCost(GameContext.instance().now());
		} else {
			fertilizeCost = this.cell.fertilizeContractCost(GameContext.instance().now());
		}

		// This choice has its own order: factories come first, and buildings, habitats and
		// decorations get COMPLETE_BUILDING whether or not isBeingBuilt holds; anything else is a
		// breeding or restore purchase.
		PurchaseManager.PurchaseType purchaseType = PurchaseManager.PurchaseType.COMPLETE_BREEDING_OR_RESTORE;
		if (this.cell.getItem().isFactory()) {
			purchaseType = PurchaseManager.PurchaseType.COMPLETE_FACTORY_CONTRACT;
		} else if (this.cell.getItem().isBuilding() || this.cell.getItem().isHabitat()
				|| this.cell.getItem().isDecoration()) {
			purchaseType = PurchaseManager.PurchaseType.COMPLETE_BUILDING;
		}

		// check that enough is available
		if (fertilizeCost >= 0
				&& !PurchaseManager.instance().checkIfUserCanAfford(purchaseType, fertilizeCost,
						PurchaseManager.CurrencyType.FAVORPOINTS, this.cell.secondaryItemId)) {
			// When the user cannot pay, the dialog just closes and the cell is left unchanged.
			this.dismissed();
		} else {
			// The cell is looked up on the board by point and item id, and that board cell, not
			// the stored reference, is handed to BoardManager.
			Cell currentCell = GameContext.instance().board.exactCellAtPoint(this.cell.getPoint(), this.cell.itemId);
			if ((this.cell.getItem().isBuilding() || this.cell.getItem().isHabitat() || this.cell.getItem()
					.isDecoration()) && this.cell.isBeingBuilt()) {
				BoardManager.instance().fertilizeBuilding(currentCell);
			} else if (this.cell.getItem().isMetamorphosisCave()) {
				BoardManager.instance().fertilizeMetamorphosis(currentCell);
			} else if (this.cell.getItem().isFoliage()) {
				BoardManager.instance().fertilizeFoliageRemovalAtCell(currentCell);
			} else {
				BoardManager.instance().fertilizeContract(currentCell);
			}
			SoundEffect.play("glistening_gemstone");

			// end of an action
			CallCenter.getGameActivity().doneWithAction();

			this.dismissed();
		}
	}

	public void cancelFertilize(Object sender) {

		// cancel disabled during tutorial
		if (!TutorialParser.instance().isUserInTutorial()) {
			this.dismissed();
		}
	}

	protected void dismissed() {
		// The timer is cleared first so the game loop stops refreshing labels on a dialog that has
		// closed.
		this.clearTimer();
		this.dismiss();
	}
}
