package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * Something a DriveStar draws: a billboard or a model. Positions are relative to the owner's.
 */
abstract public class Primitive {
    public DriveStar owner;

    public Primitive() {
    }

    public Primitive(DriveStar owner) {
        this.owner = owner;
    }

    /**
     * Drops the reference to the owner, which is going away, so the primitive no longer draws for
     * it.
     */
    public void ownerRelease() {
        owner = null;
    }

    public void dealloc() {
        ownerRelease();
    }

    abstract public void setPosition(Vertex position);

    abstract public void setPosition(float x, float y, float z);

    abstract public Vertex getPosition();

    abstract public Primitive deepCopy();
}
