package com.belratix.base.activity;

/**
 * Marks the activity that stays at the bottom of the activity stack (the game screen): other
 * screens open above it and return to it, and it is never finished when they are closed.
 */
public interface BackgroundActivity
{
}
