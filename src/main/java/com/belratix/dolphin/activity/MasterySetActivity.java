/*
 * Shows the player's mastery-set quests in a list with three tabs (all, in progress, completed)
 * and a bar showing how many are done. init wires up the layout and buttons, then calls
 * didJumpIntoPage, which builds three sorted lists from QuestManager and sizes the bar. Each tab
 * handler points the shared masterySets field at one of those lists and refreshes the list. The
 * inner adapter reads masterySets on every call, so the list always reflects the last tab chosen.
 * The back and close buttons jump to the main menu and the game page.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.view.MasterySetRowView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class MasterySetActivity extends S8Activity {
  protected S8ImageButton allButton;
  protected S8ImageButton inProgressButton;
  protected S8ImageButton completeButton;

  protected ImageButton closeButton;
  protected ImageButton backButton;
  
  protected ImageView progressSizeBar;
  protected ImageView progressBarForeground; 
  protected S8AutoResizeTextView progressLabel; 

  /**
   * The list the adapter shows right now. It is the same object as allSets, inProgressSets or
   * completeSets, not a copy, and stays null until didJumpIntoPage calls showAll.
   */
  protected ArrayList<Quest> masterySets;

  protected ArrayList<Quest> allSets;
  protected ArrayList<Quest> completeSets;
  protected ArrayList<Quest> inProgressSets;

  protected ListView masterySetTable;
  
  @Override
  public void onCreate(){
    super.onCreate();
    
    init();
  }
  
  protected void init(){
    System.gc();
    
    setContentView(ResourceHelper.getLayout("mastery_set_activity"));
    
    masterySetTable         = (ListView)     findViewById(ResourceHelper.getId("mastery_set_dialog"));
    // The adapter is attached before masterySets is filled, so its null checks let the list show
    // as empty until then.
    masterySetTable.setAdapter(new MasterySetAdapter());
    
    allButton                   = (S8ImageButton) findViewById(ResourceHelper.getId("all_button"));
    inProgressButton            = (S8ImageButton) findViewById(ResourceHelper.getId("in_progress_button"));
    completeButton              = (S8ImageButton) findViewById(ResourceHelper.getId("complete_button"));
    
    progressBarForeground       = (ImageView)     findViewById(ResourceHelper.getId("progress_bar_foreground"));
    progressSizeBar             = (ImageView)     findViewById(ResourceHelper.getId("progress_size_bar"));
    progressLabel               = (S8AutoResizeTextView)     findViewById(ResourceHelper.getId("progress_label"));
    
    backButton                  = (ImageButton)   findViewById(ResourceHelper.getId("back_button"));
    closeButton                 = (ImageButton)   findViewById(ResourceHelper.getId("close_button"));
    
    backButton.setOnClickListener(new View.OnClickListener(){
      public void onClick(final View v){
        goBack();
      }
    });

    closeButton.setOnClickListener(new View.OnClickListener(){
      public void onClick(final View v){
        dismiss();
      }
    });


    allButton.setOnClickListener(new View.OnClickListener(){
      public void onClick(final View v){
        showAll();
      }
    });
  
    inProgressButton.setOnClickListener(new View.OnClickListener(){
      public void onClick(final View v){
        showInProgress();
      }
    });
      
    completeButton.setOnClickListener(new View.OnClickListener(){
      public void onClick(final View v){
        showCompleted();
      }
    });

    
    
    
    // This must come last, since it reads the progress views' layout params and calls showAll,
    // which uses the tab buttons and the adapter found above.
    didJumpIntoPage();
  }
  
  
  
 
  
  /**
   * The cast holds because init attaches a MasterySetAdapter to this list.
   */
  MasterySetAdapter getAdapter(){
    return (MasterySetAdapter) masterySetTable.getAdapter();
  }
  
  public void didJumpIntoPage(){
    final QuestManager qm = QuestManager.instance();

    // Item-possession data is refreshed only when the current board is the home board; on other
    // boards the quest sets are read as they stand.
    if (GameContext.instance().isCurrentBoardHome()){
      qm.updateHaveItem();
    }
    

    // Each returned set is copied into a list so it can be sorted by display priority.
    HashSet<Quest> set = qm.currentQuestsWithCustomType (Quest.CustomType.MasterySet);
    inProgressSets = new ArrayList<Quest>(set);
    Collections.sort(inProgressSets, Quest.DisplayPriorityComparator.instance);
    
    set = qm.completedQuestsWithCustomType (Quest.CustomType.MasterySet);
    completeSets = new ArrayList<Quest>(set);
    Collections.sort(completeSets, Quest.DisplayPriorityComparator.instance);

    // allSets is sorted again after merging, so completed and in-progress sets mix by priority
    // instead of staying in two blocks.
    allSets = new ArrayList<Quest>(inProgressSets);
    allSets.addAll(completeSets);
    Collections.sort(allSets, Quest.DisplayPriorityComparator.instance);
    
        
    // With no mastery sets the bar stays at zero width and the label reads "0 / 0", which avoids
    // dividing by zero. With 3 of 12 complete, percent is 0.25 and the label reads "3 / 12".
    float percent = 0.0f;
    String progressText = "0 / 0";
    if (allSets.size() != 0){
      percent = ((float) completeSets.size()/allSets.size());
      progressText = completeSets.size() + " / " + allSets.size();
    }
    
    RelativeLayout.LayoutParams backgroundFrame = (RelativeLayout.LayoutParams)progressSizeBar.getLayoutParams();
    RelativeLayout.LayoutParams foregroundFrame = (RelativeLayout.LayoutParams)progressBarForeground.getLayoutParams();
    
    // The foreground is a fraction of the background's layout width, truncated to int: a 200-wide
    // background at 0.25 gives 50.
    foregroundFrame.width = (int)(backgroundFrame.width * percent);
    
    progressBarForeground.setLayoutParams(foregroundFrame);
    progressLabel.setText(progressText);  
    
    showAll();
  }
  
  /**
   * Refreshes the rows, puts all three tab images back to unselected and scrolls to the top.
   * Callers must set their own tab's selected image after this, or it would be overwritten.
   */
  public void resetInitalPosition(){
    getAdapter().notifyDataSetChanged();

    allButton.setImageResource(ResourceHelper.getDrawable("dialog_tab_collections_all"));
    inProgressButton.setImageResource(ResourceHelper.getDrawable("dialog_tab_collections_in_progress"));
    completeButton.setImageResource(ResourceHelper.getDrawable("dialog_tab_collections_completed"));
    
    masterySetTable.setSelection(0);
  }

  public void showAll(){
    masterySets = allSets;
    resetInitalPosition();
    
    allButton.setImageResource(ResourceHelper.getDrawable("dialog_tab_collections_all_selected"));
  }
  
  public void showInProgress(){
    masterySets = inProgressSets;
    resetInitalPosition();
    
    inProgressButton.setImageResource(ResourceHelper.getDrawable("dialog_tab_collections_in_progress_selected"));
  }
  
  public void showCompleted(){
    masterySets = completeSets;
    resetInitalPosition();
    
    completeButton.setImageResource(ResourceHelper.getDrawable("dialog_tab_collections_completed_selected"));
  }
  
  /**
   * Rows come from whichever list masterySets points to. A count of 0 while masterySets is null
   * keeps getView from being asked for rows before didJumpIntoPage runs.
   */
  class MasterySetAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return masterySets == null ? 0 : masterySets.size();
    }

    @Override
    public Object getItem(int position) {
      return masterySets == null ? null : masterySets.get(position);
    }

    @Override
    public long getItemId(int position) {
      return masterySets == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      MasterySetRowView rowView        = null;
      
      if (masterySets == null) {
        return rowView;
      }
      
      // A recycled view is reused only if it is already a MasterySetRowView; anything else is
      // dropped and a new row is built.
      if (convertView != null && 
          (convertView instanceof MasterySetRowView)){
        rowView = (MasterySetRowView)convertView;
      }
      
      if (rowView == null) {
        rowView = new MasterySetRowView(parent.getContext());
      }
      
      Quest quest = masterySets.get(position);
      
      rowView.setQuest(quest);

      return rowView;
    }    
  }
  
  public void playTapSound(){
    AppBase.instance().playTapSound();
  }
  
  
  /**
   * The flip animations and sound match the ones goToCashStore uses for menu-to-menu moves.
   */
  public void goBack() {
    AppBase.jumpToPage("MainMenuActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
  }
  
  /**
   * Leaves the dialog for the game page with a slide animation instead of the flip used by goBack.
   */
  public void dismiss(){
    AppBase.jumpToPage("GameActivity", R.anim.slide_in_to_right, R.anim.slide_left, AppBase.menuSlideInSound);
  }
}
