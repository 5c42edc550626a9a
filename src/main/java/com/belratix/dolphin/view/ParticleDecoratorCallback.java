package com.belratix.dolphin.view;

import com.belratix.app.model.Item;

/**
 * Implemented by a drive star whose ParticleDecorator shows a lasting particle effect: the star
 * says which scheme, when, and for which item.
 */
public interface ParticleDecoratorCallback {
    /**
     * The item the effect belongs to; its size gives the effect's place in the draw order.
     */
    Item item();

    /**
     * The scheme's name without the ".sch" extension.
     */
    String particleScheme();

    boolean shouldShowParticle();
}
