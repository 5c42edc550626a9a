package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/**
 * Offers the intro of a quest that became available without a mandatory intro.
 */
public class QuestIntroNotice extends DisplayNotice {
    public Quest quest;

    public QuestIntroNotice(Quest quest) {
        this.quest = quest;
    }
}
