/*
 * Shows one quest as a single-section list: a QuestPartHeaderView header and one QuestPartRowView
 * per task. The caller must set quest before the page resumes. onResume starts the quest through
 * QuestManager, then refresh copies the quest's tasks and redraws. The page observes QuestManager
 * from onCreate until onDestroy, and each notification triggers the same refresh.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.TableViewAdapter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.view.QuestPartHeaderView;
import com.belratix.dolphin.view.QuestPartRowView;

import java.util.ArrayList;

/**
 * The page of one quest: its title, the quest header and a row per task. Back returns to the
 * quest list, close to the game. A task skipped or counted while the page shows comes up done.
 */
public class QuestPartActivity extends S8Activity implements QuestManager.NotificationObserver {
    /**
     * Must be non-null by onResume, because startQuest and refresh read it, and quest.title would
     * throw on null.
     */
    public Quest quest;

    protected TextView questName;
    /**
     * Replaced by a new list on each refresh rather than changed in place. getRows and getView
     * read whichever list is current.
     */
    protected ArrayList<Object> tasks = new ArrayList<Object>();

    private TableViewAdapter adapter = new TableViewAdapter() {
        protected int getSections() {
            return 1;
        }

        protected int getRows(int section) {
            return tasks.size();
        }

        protected View getHeader(int section, View convertView, ViewGroup parent) {
            // Reuses the recycled view when the list offers one, and rebinds it to the current
            // quest on every call.
            QuestPartHeaderView header = convertView != null ? (QuestPartHeaderView) convertView : new QuestPartHeaderView(QuestPartActivity.this);
            header.setQuest(quest);
            return header;
        }

        protected View getView(int section, int row, View convertView, ViewGroup parent) {
            QuestPartRowView rowView = convertView != null ? (QuestPartRowView) convertView : new QuestPartRowView(QuestPartActivity.this);
            // The row index matches the order of quest.tasks.values() at the last refresh.
            rowView.setupWithQuestTask((QuestTask) tasks.get(row));
            return rowView;
        }
    };

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.quest_part_activity);
        questName = (TextView) findViewById(ResourceHelper.getId("quest_name"));
        ((ListView) findViewById(R.id.table_view)).setAdapter(adapter);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissed();
            }
        });
        // Paired with removeObserver in onDestroy, so a destroyed page is no longer refreshed by
        // notifications.
        QuestManager.instance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QuestManager.instance().removeObserver(this);
    }

    public void questManagerNotification(QuestManager.Notification notification) {
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening the quest starts it: it is no longer new, and its time limit runs.
        QuestManager.instance().startQuest(quest);
        // Runs after startQuest so that the rows show the quest as it stands once started.
        refresh();
    }

    /**
     * Shows the quest's tasks as they stand now.
     */
    @Override
    public void refresh() {
        questName.setText(quest.title);
        // A snapshot copy: later changes to quest.tasks appear only at the next refresh.
        tasks = new ArrayList<Object>(quest.tasks.values());
        adapter.notifyDataSetChanged();
    }

    public void goBack() {
        AppBase.jumpToPage("QuestMenuActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void dismissed() {
        AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }

    @Override
    public void onBackPressed() {
        // goBack runs only when handleBackPressed returns false.
        if (!ViewUtil.handleBackPressed()) {
            goBack();
        }
    }
}
