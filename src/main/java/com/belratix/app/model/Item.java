package com.belratix.app.model;

import com.belratix.creature.model.CreatureItem;

/**
 * An item of this game's catalogue: a creature game item as it is.
 */
public class Item extends CreatureItem {
}
