package com.belratix.creature.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Citizen;
import com.belratix.creature.view.CreatureSelectRowView;

/**
 * The citizen list of CreatureSelectActivity: a row per citizen of its citizenArray, the chosen
 * one selected. A citizen not ready to morph is dimmed and marked, or marked as morphing or
 * breeding when it is away for that.
 */
class CreatureSelectActivityAdapter extends BaseAdapter {
    private CreatureSelectActivity activity;

    CreatureSelectActivityAdapter(CreatureSelectActivity activity) {
        this.activity = activity;
    }

    /**
     * Redraws the rows after the list or the choice changed.
     */
    public void reloadData() {
        notifyDataSetChanged();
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
        boolean morphReady = activity.isMorphReady(citizen);
        BoardManager boardManager = BoardManager.instance();
        row.setIDs(0, position);
        row.setWithCreatureSelectedDisabledMorphReadyIsMorphingIsBreeding(citizen, position == activity.selectedCreatureRow,
                !morphReady, morphReady, boardManager.isCitizenMorphing(citizen), boardManager.isCitizenBreeding(citizen));
        return row;
    }
}
