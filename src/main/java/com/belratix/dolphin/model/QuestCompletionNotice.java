package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/**
 * Keeps the completion dialog of a quest finished while quest notifications were blocked.
 */
public class QuestCompletionNotice extends DisplayNotice {
    public Quest quest;

    public QuestCompletionNotice(Quest quest) {
        this.quest = quest;
    }
}
