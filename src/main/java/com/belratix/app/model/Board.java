package com.belratix.app.model;

import com.belratix.creature.model.CreatureBoard;

/**
 * A board of this game ("__class":"Board"): a creature board as it is. It draws nothing of its
 * own; its cells, citizens and lands have their views.
 */
public class Board extends CreatureBoard {
}
