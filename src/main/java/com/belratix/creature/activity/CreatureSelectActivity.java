/*
 * Lists the citizens that can be chosen for a building cell and starts a morph for the one the
 * player confirms. setupWithCitizens filters and sorts the citizens into citizenArray and clears
 * any selection. onCreate runs that setup itself only when citizenDict and cell_ were set before
 * it ran. Row taps toggle a single selected index, which enables the select button. Both the
 * select button and the close button end in dismissed, which resets the selection and jumps back
 * to the game page.
 */
package com.belratix.creature.activity;

import android.view.View;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CreatureSelectActivity extends S8Activity {
	private static final int defaultTableRowHeight = 55;
	/**
	 * Sentinel for selectedCreatureRow meaning no row is chosen; selectCitizen does nothing while
	 * the field holds it.
	 */
	private static final int noneSelectedCreatureRow = -1;
	
	private ListView creatureTableView;
	private CreatureSelectActivityAdapter tableViewAdapter;
	private S8AutoResizeButton selectCitizenButton;
	
	public List<Citizen> citizenArray;
	private Cell buildingCell;
	public Cell cell_;
	public Map<String,Citizen> citizenDict;

	int selectedCreatureRow;
	
	@Override
	protected void onCreate() {
		super.onCreate();
		
		this.setContentView(R.layout.creature_select_activity);
		
		initOutlets();
		
		tableViewAdapter = new CreatureSelectActivityAdapter(this);
		
		creatureTableView.setAdapter(tableViewAdapter);
		
		// setupWithCitizens ends in resetInterface, which calls reloadData on the adapter, so it
		// cannot run before the adapter is created just above. If these fields are still null
		// here, the caller has to run setup later.
		if(citizenDict != null && cell_ != null) {
			setupWithCitizens(citizenDict, cell_);
		}
	}
	
	protected void initOutlets() {
		creatureTableView = (ListView) findViewById(R.id.creature_table_view);
		selectCitizenButton = (S8AutoResizeButton) findViewById(R.id.select_citizen_button);
		selectCitizenButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectCitizen();
			}
		});
		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissed();
			}
		});
	}
	
	protected void cleanupOutlets() {
		creatureTableView = null;
		selectCitizenButton = null;
	}
	
	/**
	 * Clears the selection and greys out the select button at alpha 127, about half of 255, so
	 * nothing can be confirmed until a row is tapped again. The null check matters because
	 * cleanupOutlets clears the button.
	 */
	private void resetInterface() {
		selectedCreatureRow = noneSelectedCreatureRow;
		if(selectCitizenButton != null) {
			selectCitizenButton.setEnabled(false);
			ViewUtil.setAlpha(selectCitizenButton, 127);
		}
		tableViewAdapter.reloadData();
	}
	
	public void dismissed() {		
		resetInterface();
		AppBase.jumpToPage("GameActivity", 0, R.anim.zoom_out, 0);
	}

	public void setupWithCitizens(Map<String,Citizen> citizenDict, Cell cell) {
		citizenArray = new ArrayList<Citizen>();
		buildingCell = cell;
		for (Citizen currentCitizen : citizenDict.values()) {
			// In a metamorphosis cave, citizens already at maxCitizenLevel are dropped; with no
			// cell or another building, every citizen is kept. For example, if maxCitizenLevel
			// were 5, a level 5 citizen would be dropped only for a cave.
			if (buildingCell == null || !buildingCell.getItem().isMetamorphosisCave() || currentCitizen.level() != GameContext.instance().appConstants.maxCitizenLevel) {
				citizenArray.add(currentCitizen);
			}
		}
		sortCitizenArray();
		resetInterface();
	}
	
	private void sortCitizenArray() {
		// Collections.sort is stable, so each later sort takes priority and the earlier ones only
		// break ties. The final order is by level, then type, then name, and in a cave the
		// morphable ordering outranks all three.
		Collections.sort(citizenArray, Citizen.NameComparator);	
		Collections.sort(citizenArray, Citizen.TypeComparator);
		Collections.sort(citizenArray, Citizen.LevelComparator);
		if (buildingCell != null && buildingCell.getItem().isMetamorphosisCave()) {
			Collections.sort(citizenArray, Citizen.MorphableComparator);
		}
	}
	
	/**
	 * Only in a cave can a row be disabled, and only when its citizen is not morph-ready;
	 * elsewhere every row is selectable.
	 */
	private boolean isDisabled(Citizen citizen) {
		return buildingCell != null && buildingCell.getItem().isMetamorphosisCave() && !isMorphReady(citizen);
	}
	
	boolean isMorphReady(Citizen citizen) {
		return buildingCell != null && buildingCell.getItem().isMetamorphosisCave() && citizen.canMorph() &&
				BoardManager.instance().isCitizenHome(citizen.citizenId);
	}
	
	public void selectCitizen() {
		// The index points into citizenArray. Because setupWithCitizens resets it after rebuilding
		// the list, it never points into an older list.
		if(selectedCreatureRow != noneSelectedCreatureRow) {			
			Citizen selectedCitizen = citizenArray.get(selectedCreatureRow);			
			Cell currentHabitat = BoardManager.instance().habitatOfCitizen(selectedCitizen);
			
			//Freshen up our cell for redundency
			buildingCell = GameContext.instance().board.exactCellAtPoint(buildingCell.point(), buildingCell.itemId);
			
			if (selectedCitizen != null && currentHabitat != null) {
				// The morph starts only when BoardManager allows the move. Whether or not it
				// starts, the morph menu item is hidden and the screen closes.
				if(BoardManager.instance().canMoveCitizenFromHabitatToMetamorphosisCave(selectedCitizen, currentHabitat, buildingCell)) {					
					CallCenter.getGameActivity().startMorphStage1(selectedCitizen.citizenId, buildingCell);	
				}
			}
			GameController.instance().hideContextualMenuItem(buildingCell, "morph");
		    dismissed();
		}
	}

	/**
	 * Taps on disabled rows are ignored. Tapping the selected row again deselects it and dims the
	 * button, while tapping another row moves the selection there.
	 */
	public void didSelectRow(int rowId) {
		Citizen citizen = citizenArray.get(rowId);
		if(!isDisabled(citizen)) {
			if(rowId == selectedCreatureRow) {			
				selectedCreatureRow = noneSelectedCreatureRow;
				
				selectCitizenButton.setEnabled(false);
				ViewUtil.setAlpha(selectCitizenButton, 127);
			} else {
				selectedCreatureRow = rowId;
				
				selectCitizenButton.setEnabled(true);
				ViewUtil.setAlpha(selectCitizenButton, 255);
			}
			tableViewAdapter.reloadData();
		}
	}
}
