/*
 * Shows a dialog for a board cell's secondary item and offers actions based on whether a habitat
 * matching the item's types exists. `dialogWithCell` builds the view, which inflates the layout
 * and wires the buttons, and then calls `initWithCell`. `initWithCell` loads the item, picks a
 * habitat cell and shows exactly one of three panels: place, being built or no habitat. The fields
 * `cell`, `item` and `habitatCell` are set there and read by every button action, so
 * `initWithCell` must run before any button can be used. Each action dismisses the dialog except
 * close, which does nothing during the tutorial.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.creature.activity.CreatureGameActivity;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.List;

public class CollectDialogView extends DialogView {
	/**
	 * Only inflates the layout and binds the views; `cell`, `item` and `habitatCell` stay null
	 * until `initWithCell`, so callers should create the dialog through `dialogWithCell`.
	 */
	public CollectDialogView(Context context) {
		super(context);
		S8LayoutInflater.getInflater(getContext()).inflate(R.layout.collect_dialog_view, this, true);
		this.initOutlets();
	}

	/**
	 * The cell the dialog was opened for; the item shown comes from its `secondaryItemId`, not
	 * from its own item.
	 */
	private Cell cell;
	/**
	 * The habitat chosen during init: a ready habitat with room, else one with room that is still
	 * being built, else null; `place` and `speedUpHabitat` pass it on.
	 */
	private Cell habitatCell;
	private Item item;

	// start properties
	private ImageView tutorialArrow;
	private S8AutoResizeTextView nameLabel;
	private S8AutoResizeTextView textLabel;
	private S8AutoResizeButton sellButton;
	private S8AutoResizeButton placeDragonButton;
	private S8AutoResizeButton buyHabitatButton;
	private S8AutoResizeButton finishHabitatButton;
	private ImageButton closeButton;
	private S8ImageView itemImageView;
	private S8ImageView creatureElement1ImageView;
	private S8ImageView creatureElement2ImageView;
	private S8ImageView creatureElement3ImageView;
	private S8ImageView creatureElement4ImageView;
	private View placeDragonView;
	private View noHabitatView;
	private View habitatBeingBuiltView;

	/**
	 * Each button's listener only forwards to the matching action method below, so behaviour
	 * changes belong in those methods.
	 */
	protected void initOutlets() {
		this.nameLabel = (S8AutoResizeTextView) this.findViewById(R.id.name_label);
		this.textLabel = (S8AutoResizeTextView) this.findViewById(R.id.text_label);
		this.itemImageView = (S8ImageView) this.findViewById(R.id.item_image_view);

		this.placeDragonView = this.findViewById(R.id.place_dragon_view);
		this.noHabitatView = this.findViewById(R.id.no_habitat_view);
		this.habitatBeingBuiltView = this.findViewById(R.id.habitat_being_built_view);

		this.tutorialArrow = (ImageView) this.findViewById(R.id.tutorial_arrow);

		this.creatureElement1ImageView = (S8ImageView) this.findViewById(R.id.creature_element_1_image_view);
		this.creatureElement2ImageView = (S8ImageView) this.findViewById(R.id.creature_element_2_image_view);
		this.creatureElement3ImageView = (S8ImageView) this.findViewById(R.id.creature_element_3_image_view);
		this.creatureElement4ImageView = (S8ImageView) this.findViewById(R.id.creature_element_4_image_view);

		this.closeButton = (ImageButton) this.findViewById(R.id.close_button);
		this.closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeButton();
			}
		});

		this.sellButton = (S8AutoResizeButton) this.findViewById(R.id.sell_button);
		this.sellButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sell();
			}
		});

		this.placeDragonButton = (S8AutoResizeButton) this.findViewById(R.id.place_dragon_button);
		this.placeDragonButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				place();
			}
		});

		this.buyHabitatButton = (S8AutoResizeButton) this.findViewById(R.id.buy_habitat_button);
		this.buyHabitatButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buyHabitat();
			}
		});

		this.finishHabitatButton = (S8AutoResizeButton) this.findViewById(R.id.finish_habitat_button);
		this.finishHabitatButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				speedUpHabitat();
			}
		});
	}

	// start initialization

	protected void initWithCell(Cell cell_) {
		this.cell = cell_;
		// Hidden by default because only `showNoHabitatView` fills and shows this label.
		this.textLabel.setVisibility(View.INVISIBLE);

		this.item = Item.loadById(this.cell.secondaryItemId);
		// Lookup order matters: a finished habitat with room wins; only if none exists is one
		// under construction tried, and only if that is also missing is the no-habitat panel
		// shown.
		this.habitatCell = BoardManager.instance().firstUnfullHabitatCellAmongTypes(this.item.types);

		if (this.habitatCell == null) {
			this.habitatCell = BoardManager.instance().firstUnfullHabitatCellBeingBuiltAmongTypes(this.item.types);

			if (this.habitatCell == null)
				this.showNoHabitatView();
			else
				this.showHabitatBeingBuiltView();
		} else {
			this.showPlaceInHabitatView();
		}

		this.populateTypeIcons();
		this.itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(this.item.imagePath));
		this.nameLabel.setText(this.item.name);

		// Runs last so the arrow state reflects the tutorial at the moment the dialog is built.
		this.setupForTutorial();
	}

	/**
	 * Keeps the required order: construct (outlets bound) and then initialise with the cell.
	 */
	public static CollectDialogView dialogWithCell(Context context, Cell cell_) {
		CollectDialogView view = new CollectDialogView(context);
		view.initWithCell(cell_);
		return view;
	}

	private void setupForTutorial() {
		if (TutorialParser.instance().isUserInTutorial()) {
			this.tutorialArrow.setVisibility(View.VISIBLE);
			// Shows and flashes the arrow only while the user is in the tutorial; otherwise it
			// stays invisible.
			TutorialParser.flashArrow(this.tutorialArrow, 100);
		} else {
			this.tutorialArrow.setVisibility(View.INVISIBLE);
		}
	}

	public void showNoHabitatView() {
		this.textLabel.setVisibility(View.VISIBLE);
		// Chooses the message: no habitat of any matching type at all gives `S_NO_HABITAT`, while
		// matching habitats that are all full give `S_NO_AVAILABLE_HABITAT`.
		if (BoardManager.instance().firstHabitatCellAmongTypes(this.item.types) == null) {
			this.textLabel.setText(this.getResources().getString(R.string.S_NO_HABITAT));
		} else {
			this.textLabel.setText(this.getResources().getString(R.string.S_NO_AVAILABLE_HABITAT));
		}
		this.noHabitatView.setVisibility(View.VISIBLE);
		this.placeDragonView.setVisibility(View.INVISIBLE);
		this.habitatBeingBuiltView.setVisibility(View.INVISIBLE);
	}

	public void showHabitatBeingBuiltView() {
		this.noHabitatView.setVisibility(View.INVISIBLE);
		this.placeDragonView.setVisibility(View.INVISIBLE);
		this.habitatBeingBuiltView.setVisibility(View.VISIBLE);
	}

	public void showPlaceInHabitatView() {
		this.noHabitatView.setVisibility(View.INVISIBLE);
		this.placeDragonView.setVisibility(View.VISIBLE);
		this.habitatBeingBuiltView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Passes the four element slots in order with the item's type image names; the game activity
	 * decides how many slots are filled.
	 */
	public void populateTypeIcons() {
		ArrayList<S8ImageView> typeImageViewArray = new ArrayList<S8ImageView>();
		typeImageViewArray.add(this.creatureElement1ImageView);
		typeImageViewArray.add(this.creatureElement2ImageView);
		typeImageViewArray.add(this.creatureElement3ImageView);
		typeImageViewArray.add(this.creatureElement4ImageView);

		List<String> typeImages = this.item.typeImages();
		CallCenter.getGameActivity().populateImageTypeIcons(typeImageViewArray, typeImages);
	}

	// start actions
	public void closeButton() {
		// Closing is ignored during the tutorial, so the tutorial flow can only move forward
		// through `place`.
		if (!TutorialParser.instance().isUserInTutorial())
			this.dismiss();
	}

	public void place() {
		// Tells the tutorial first, so its step advances even when placement mode is not entered.
		TutorialParser.instance().tappedOnPlaceCitizen();

		// Placement mode starts only if the cell's own item is a roost and the cell can hatch;
		// otherwise the dialog simply closes.
		if (this.cell.getItem().isRoost() && this.cell.canHatchEgg()) {
			ContextMenu.menu().hideMenu();
			// Passes mode `Habitat`, 0, the item id, the source cell and the target habitat chosen
			// during init.
			CallCenter.getGameActivity().enterPlaceCitizenMode(CreatureGameActivity.PlaceCitizenMode.Habitat, 0, this.item.id, this.cell, this.habitatCell);
		}

		this.dismiss();
	}

	public void sell() {
		// Selling is disabled in the tutorial; the dialog closes before the confirmation overlay
		// appears.
		if (!TutorialParser.instance().isUserInTutorial()) {
			this.dismiss();

			Item secondaryItem = this.cell.getSecondaryItem();
			// The secondary item is re-read from the cell, and no overlay appears if it is gone.
			if (secondaryItem != null) {
				// The confirmation dialog gets the item's name, price and image, plus the board
				// manager, the `"tradeEgg"` name, this cell and `Cell.class`.
				CreatureConfirmDialogView creatureConfirmDialogView = CreatureConfirmDialogView.dialogWithItemName(
						this.getContext(),
						secondaryItem.name,
						secondaryItem.sellingPrice,
						secondaryItem.imagePath,
						BoardManager.instance(),
						"tradeEgg",
						this.cell,
						Cell.class);

				ViewUtil.showOverlay(creatureConfirmDialogView);
			}
		}
	}

	public void buyHabitat() {
		this.dismiss();

		// Stores the market's category (4) and the item's subcategory through `CallCenter` before
		// the jump, so the market opens on that listing.
		CallCenter.set("MarketActivity", "currentCategory", 4);
		CallCenter.set("MarketActivity", "currentSubcategory", this.cell.getSecondaryItem().subcategory);
		AppBase.jumpToPage("MarketActivity", 0, 0, AppBase.menuFlipOverSound);
	}

	public void speedUpHabitat() {
		this.dismiss();
		// Asks the game activity to select and speed up the habitat chosen during init.
		CallCenter.getGameActivity().selectAndSpeedUpBuilding(this.habitatCell);
	}
}
