package com.belratix.dolphin.controllers.helpers;

import android.view.View;
import android.view.ViewGroup;

import com.belratix.dolphin.activity.QuestMenuActivity;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.view.QuestMenuRowView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * The rows of the quest menu: the current quests that belong there (not the custom quests such as
 * mastery sets, which have screens of their own), by quest id. Quests whose tasks
 * progressed since the menu was last opened show the progress stamp.
 */
public class QuestMenuAssistant extends QuestMenuActivity.Assistant implements QuestManager.NotificationObserver
{
    private final List<Quest> quests = new ArrayList<Quest>();
    private HashSet<Integer> progressedQuestIds = new HashSet<Integer>();
    private HashSet<Integer> stampedQuestIds = new HashSet<Integer>();

    public QuestMenuAssistant()
    {
        QuestManager.instance().addObserver(this);
    }

    /**
     * Called each time the menu shows: the quests progressed since the last showing get their
     * stamp this time.
     */
    @Override
    public void setMaster(QuestMenuActivity master)
    {
        stampedQuestIds = progressedQuestIds;
        progressedQuestIds = new HashSet<Integer>();
        notifyDataSetChanged();
    }

    @Override
    public boolean shouldShowQuest(Quest quest)
    {
        return quest.customType == Quest.CustomType.None;
    }

    @Override
    public void notifyDataSetChanged()
    {
        quests.clear();
        Collection<Quest> currentQuests = QuestManager.instance().currentQuests();
        if (currentQuests != null) {
            for (Quest quest : currentQuests) {
                if (shouldShowQuest(quest) && !quest.isHidden()) {
                    quests.add(quest);
                }
            }
        }
        // The current quests come unordered; rows keep the order of their quest ids.
        Collections.sort(quests, new Comparator<Quest>() {
            public int compare(Quest a, Quest b)
            {
                return a.questId - b.questId;
            }
        });
        super.notifyDataSetChanged();
    }

    public void questManagerNotification(QuestManager.Notification notification)
    {
        if (notification.name().equals("progressedQuestTasks")) {
            for (Object task : notification.info().getArray("progressedQuestTasks")) {
                progressedQuestIds.add(((QuestTask)task).questId);
            }
        }
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return quests.size();
    }

    public Object getItem(int position)
    {
        return quests.get(position);
    }

    public long getItemId(int position)
    {
        return quests.get(position).questId;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        QuestMenuRowView row = convertView instanceof QuestMenuRowView ? (QuestMenuRowView)convertView : new QuestMenuRowView(parent.getContext());
        Quest quest = quests.get(position);
        row.setQuest(quest, stampedQuestIds.contains(quest.questId));
        return row;
    }
}
