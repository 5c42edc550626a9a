/*
 * Shows the quest list in a ListView whose adapter is a static Assistant, created lazily as
 * QuestMenuAssistant unless setAssistant installed another one. The lifecycle keeps the pairing in
 * order: onStart registers a data observer that calls refresh and starts the fade timer, onResume
 * hands the assistant this activity as master, onStop cancels the timer and unregisters the
 * observer, and onDestroy detaches the adapter. refresh updates the tutorial arrow, the close
 * button, the scroll position and the header count. Progress stamps on visible rows fade two
 * seconds after the screen starts or after scrolling stops.
 */
package com.belratix.dolphin.activity;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.QuestMenuAssistant;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.view.QuestMenuRowView;

import java.util.Timer;
import java.util.TimerTask;

public class QuestMenuActivity extends S8Activity {
  /**
   * The list adapter, which also decides which quests are shown and is told which activity
   * currently displays it.
   */
  public static abstract class Assistant extends BaseAdapter {
    public abstract void setMaster(QuestMenuActivity master);
    
    public abstract boolean shouldShowQuest(Quest quest);
  }

  /**
   * Static, so it is shared by every instance of this screen and outlives any one of them.
   */
  private static Assistant assistant = null;
  
  public static void setAssistant(Assistant newAssistant) {
    assistant = newAssistant;
  }
  
  public static Assistant assistant() {
    if (assistant == null) {
      assistant = new QuestMenuAssistant();
    }
    return assistant;
  }
  
  public static boolean isShownQuest(Quest quest) {
    return assistant() != null  ? assistant().shouldShowQuest(quest) : false;
  }
  
  private S8AutoResizeTextView questName;
  private ListView questTableView;
  private ImageButton closeButton;
  /**
   * Created once and reused, so the observer unregistered in onStop is the same object registered
   * in onStart.
   */
  private DataSetObserver observer;
  private ImageView tutorialArrow;
  public Timer timer;

  @Override
  protected void onCreate() {
    super.onCreate();
    this.setContentView(ResourceHelper.getLayout("quest_menu_activity"));

    questName = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("quest_name"));
    questTableView = (ListView) findViewById(R.id.quest_table_view);
    questTableView.setAdapter(assistant());
    tutorialArrow = (ImageView) findViewById(ResourceHelper.getId("tutorial_arrow"));

    closeButton = (ImageButton) findViewById(R.id.close_button);
    if (closeButton != null) {
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismissed();
        }
      });
    }
    // Once scrolling stops, schedule the progress stamps to fade out again.
   questTableView.setOnScrollListener(new AbsListView.OnScrollListener() {
      
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == SCROLL_STATE_IDLE) {
          scheduleHideProgress();
        }
      }
      
      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    assistant().setMaster(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Clear timers.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    assistant().unregisterDataSetObserver(observer);
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    questTableView.setAdapter(null);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Creating the observer only once also keeps repeated onStart calls from registering a second
    // listener.
    if (observer == null) {
      observer = new DataSetObserver() {
        @Override
        public void onChanged() {
          refresh();
        }
      };
    }
    assistant().registerDataSetObserver(observer);
    scheduleHideProgress();
    
    refresh();
  }

  private void scheduleHideProgress() {
    // Cancelling first leaves at most one pending fade, so each scroll stop restarts the
    // two-second wait.
    if (timer != null)
      timer.cancel();
    
    // Fade out the progress stamps after 2 seconds
    timer = new Timer("QuestMenuActivity.stopProgresshown()");
    timer.schedule(new TimerTask() {
      private Runnable task = new Runnable() {
        @Override
        public void run() {
          stopProgressShown();        
        }
      };
      
      @Override
      public void run() {
        // TimerTask runs on the Timer's own thread, so the fade is posted to the UI thread, where
        // views may be touched.
        AppBase.runOnUiThread(task);
      }
    }, 2000);
  }
  
  public void stopProgressShown() {
    if (questTableView != null) {
      // getChildAt indexes only the attached, visible rows and returns null past them, so the null
      // check skips the rest of the getCount range.
      for (int i = 0; i < questTableView.getCount(); i++) {
        QuestMenuRowView view = (QuestMenuRowView) questTableView.getChildAt(i);
        if (view != null)
          view.fadeOutProgressStamp();
      }
    }
  }
  
  public void scrollToTheTop() {
    // Scroll the table back to the top.
    if (questTableView != null) {
      questTableView.setSelection(0);
    }
  }

  @Override
  public void onBackPressed() {
      dismissed();
  }
 
  public void dismissed() {
		clearTimers();
		// In tutorial quest mode the screen stays open, but row timers are still reset.
		if (!TutorialParser.instance().isTutorialQuestMode()) {
			AppBase.jumpToPage("GameActivity", 0,  ResourceHelper.getAnim("slide_left"), AppBase.menuSlideInSound);
		}      
  }
  
  public void clearTimers() {
    if (questTableView != null) {
      for (int i = 0; i < questTableView.getCount(); i++) {
        QuestMenuRowView view = (QuestMenuRowView) questTableView.getChildAt(i);
        if (view != null)
          view.reset();
      }
    }
  }
  
  @Override
  public void refresh() {
    // Tutorial Arrow
    if (TutorialParser.instance().isTutorialQuestMode()) {
      if (tutorialArrow != null) {
        tutorialArrow.setVisibility(View.VISIBLE);
        TutorialParser.flashArrow(tutorialArrow, 11.0F);
      }
    } else {
      if (tutorialArrow != null)
        tutorialArrow.setVisibility(View.INVISIBLE);
    }
    
 // Update the close button.
		if (closeButton != null) {
			if (TutorialParser.instance().isUserInTutorial()) {
				closeButton.setVisibility(View.INVISIBLE);
			} else {
				closeButton.setVisibility(View.VISIBLE);
			}
		}
    
    // Each refresh, including one triggered by a data change, scrolls back to the first row.
    scrollToTheTop();

    int numRows = assistant.getCount();
    int questMenuHeaderId = ResourceHelper.getString("S_QUEST_MENU_HEADER"); 
    // Update counts.
    if (questName != null && questMenuHeaderId > 0) {
      // The header format receives the adapter's row count; with 7 rows, 7 fills the string's
      // placeholder. A non-positive id from ResourceHelper skips the update.
      questName.setText(this.getResources().getString(questMenuHeaderId, numRows));
    }
  }
}
