package com.belratix.creature.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.creature.view.CreatureSelectRowView;

/**
 * One of the two parent lists of CreatureBreedingActivity (tableId 1 or 2): a row per citizen of
 * its citizenArray, marked selected when it is this list's choice. A row that can't breed, or
 * that is the other list's choice, is dimmed; the overlay tells why a citizen can't breed.
 */
class CreatureTableViewAdapter extends BaseAdapter {
    private CreatureBreedingActivity activity;
    private int tableId;

    CreatureTableViewAdapter(CreatureBreedingActivity activity, int tableId) {
        this.activity = activity;
        this.tableId = tableId;
    }

    /**
     * No rows until the activity is given its citizens (setupWithCitizens).
     */
    public int getCount() {
        return activity.citizenArray == null ? 0 : activity.citizenArray.size();
    }

    public Object getItem(int position) {
        return activity.citizenArray.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CreatureSelectRowView row = convertView != null ? (CreatureSelectRowView) convertView : new CreatureSelectRowView(activity);
        Citizen citizen = activity.citizenArray.get(position);
        boolean selectedHere = position == (tableId == activity.creature1TableId ? activity.selectedCreature1Row : activity.selectedCreature2Row);
        boolean selectedThere = position == (tableId == activity.creature1TableId ? activity.selectedCreature2Row : activity.selectedCreature1Row);
        BoardManager boardManager = BoardManager.instance();
        row.setIDs(tableId, position);
        row.setWithCreatureSelectedDisabledTooYoungIsMorphingIsBreeding(citizen, selectedHere,
                selectedThere || !citizen.canBreed(),
                citizen.level() < GameContext.instance().appConstants.breedingLevel,
                boardManager.isCitizenMorphing(citizen), boardManager.isCitizenBreeding(citizen));
        return row;
    }
}
