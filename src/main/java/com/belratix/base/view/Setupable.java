package com.belratix.base.view;

/**
 * An item view that an adapter fills with the object it shows (an Item for the market).
 */
public interface Setupable {
    public void setup(Object object);
}
