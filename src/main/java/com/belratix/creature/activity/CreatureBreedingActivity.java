/*
 * Shows two lists of the same creatures so the player can pick two distinct parents to breed in a
 * cave cell. onCreate binds the views and listeners in initOutlets, then viewDidLoad resets the
 * selection state and fills in the cost. setupWithCitizens loads and sorts the creature list that
 * both list adapters index into. Each row tap goes through creatureRowViewSelected, which updates
 * the two selected rows and enables the breed button. breed checks the price, asks the board
 * manager to breed, and then closes through dismissed.
 */
package com.belratix.creature.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.utilities.PurchaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CreatureBreedingActivity extends S8Activity {
	/**
	 * Sentinel row index meaning that list has no parent chosen.
	 */
	static final int noneSelectedCreatureRow = -1;
    static final int defaultTableRowHeight = 55;

    public ListView creature1TableView, creature2TableView;
    public Cell breedingCaveCell;
    /**
     * Indices into citizenArray, not into either list separately; both lists show the same array.
     */
    public int selectedCreature1Row, selectedCreature2Row;
    public List<Citizen> citizenArray;

	/**
	 * Passed to each adapter so its row callbacks can tell which list was tapped.
	 */
	public int creature1TableId = 1;
	public int creature2TableId = 2;
	
	private S8AutoResizeButton breedingButton;
    private S8AutoResizeTextView breedingCostLabel;
	private View costView;

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.creature_breeding_activity);
        initOutlets();
        viewDidLoad();
    }

    protected void initOutlets() {
        creature1TableView = (ListView)findViewById(R.id.creature1_table_view);
		creature2TableView = (ListView)findViewById(R.id.creature2_table_view);
		breedingButton = (S8AutoResizeButton)findViewById(R.id.breeding_button);
		breedingCostLabel = (S8AutoResizeTextView)findViewById(R.id.breeding_cost_label);
		costView = findViewById(R.id.cost_view);
        breedingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                breed(v);
            }
        });
        Button closeButton = (Button)findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissed(v);
            }
        });
    }
	
	protected void viewDidLoad()
	{

        resetInterface();

        // A cost of zero or less hides the cost view; INVISIBLE still keeps its layout space.
        if (GameContext.instance().appConstants.breedingCost > 0) {
            breedingCostLabel.setText(Integer.toString(GameContext.instance().appConstants.breedingCost));
        } else {
            costView.setVisibility(View.INVISIBLE);
        }
		
	}
	
	/**
	 * Clears both selections and dims the button, then sets fresh adapters so both lists redraw
	 * from the current citizenArray.
	 */
	private void resetInterface()
	{
		selectedCreature1Row = CreatureBreedingActivity.noneSelectedCreatureRow;
		selectedCreature2Row = CreatureBreedingActivity.noneSelectedCreatureRow;
		breedingButton.setEnabled(false);
        // Disabled state uses alpha 128, and the enabled state in creatureRowViewSelected uses
        // 255.
        ViewUtil.setAlpha(breedingButton, 128);
        ViewUtil.setAlpha(costView, 128);
		creature1TableView.setAdapter(new CreatureTableViewAdapter(this, creature1TableId));
		creature2TableView.setAdapter(new CreatureTableViewAdapter(this, creature2TableId));
	}
	
	/**
	 * Copies the map's values into a list and resets the screen, so selections never point at rows
	 * of an earlier list.
	 */
	public void setupWithCitizens(Map<String, Citizen> citizenDict, Cell cell)
	{
		citizenArray = new ArrayList<Citizen>();
		breedingCaveCell = cell;

		for (String key : citizenDict.keySet()) {
			Citizen currentCitizen = citizenDict.get(key);
			citizenArray.add(currentCitizen);
		}
		sortCitizenArray();
		resetInterface();
	}

	/**
	 * Collections.sort is stable, so sorting by the least important key first leaves the list
	 * ordered by level, then by type within a level, then by name.
	 */
	private void sortCitizenArray()
	{
		Collections.sort(citizenArray, Citizen.NameComparator);
		Collections.sort(citizenArray, Citizen.TypeComparator);
		Collections.sort(citizenArray, Citizen.LevelComparator);
	}
	
	public void dismissed(View sender)
	{
		resetInterface();
		GameController.instance().refreshContextualMenu(breedingCaveCell);
		// Returns to the game screen with a zoom-out animation and the menu slide-out sound.
		AppBase.jumpToPage("GameActivity", 0, R.anim.zoom_out, AppBase.menuSlideOutSound);
	}
	
	public void breed(View sender)
	{
		if (PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BREED_ANIMAL, 
					GameContext.instance().appConstants.breedingCost, 
					PurchaseManager.CurrencyType.CASH, 0)) {
            if (!bothParentsSelected()) {
                dismissed(null);
            } else {

				// Looks the cave cell up again on the board by its point and item id before
				// breeding.
				breedingCaveCell = GameContext.instance().board.exactCellAtPoint(breedingCaveCell.getPoint(), breedingCaveCell.itemId);

                Citizen parent1 = citizenArray.get(selectedCreature1Row);
                Citizen parent2 = citizenArray.get(selectedCreature2Row);

                if (parent1 != null && parent2 != null) {
                    BoardManager.instance().breedCitizenAtCell(breedingCaveCell, parent1.citizenId, parent2.citizenId);
                }
                dismissed(null);
            }
		}
	}

    /**
     * The two rows must differ, so one creature can't be both parents.
     */
    private boolean bothParentsSelected() {
        return selectedCreature1Row != noneSelectedCreatureRow
                && selectedCreature2Row != noneSelectedCreatureRow
                && selectedCreature1Row != selectedCreature2Row;
    }

    private boolean isAlreadySelectedRow(int row) {
        return row == selectedCreature1Row || row == selectedCreature2Row;
    }

	public void creatureRowViewSelected(int tableId, int rowId)
	{
		// Taps on creatures that can't breed are ignored, and no state changes.
		boolean canBreed = citizenArray.get(rowId).canBreed();
		
		if (canBreed) {
            // A row already chosen in either list clears the tapped list's choice. For example,
            // with row 3 chosen as parent 1, tapping row 3 in the second list leaves parent 2
            // unset, so the same creature can't be taken twice.
            if (isAlreadySelectedRow(rowId)) {
                if (tableId == creature1TableId) {
                    selectedCreature1Row = CreatureBreedingActivity.noneSelectedCreatureRow;
                } else {
                    selectedCreature2Row = CreatureBreedingActivity.noneSelectedCreatureRow;
                }
            } else {
                if (tableId == creature1TableId) {
                    selectedCreature1Row = rowId;
                } else {
                    selectedCreature2Row = rowId;
                }
            }

            // Both lists are refreshed because each one draws the other list's choice as well.
            CreatureTableViewAdapter adapter;
            adapter = (CreatureTableViewAdapter) creature1TableView.getAdapter();
            adapter.notifyDataSetChanged();

            adapter = (CreatureTableViewAdapter) creature2TableView.getAdapter();
            adapter.notifyDataSetChanged();

            if (bothParentsSelected()) {
                breedingButton.setEnabled(true);
                ViewUtil.setAlpha(breedingButton, 255);
                ViewUtil.setAlpha(costView, 255);
            } else {
                breedingButton.setEnabled(false);
                ViewUtil.setAlpha(breedingButton, 128);
                ViewUtil.setAlpha(costView, 128);
            }
        }
	}
}
