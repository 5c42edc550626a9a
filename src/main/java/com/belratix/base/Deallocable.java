package com.belratix.base;

/**
 * A view or activity that frees its images and other held resources when its owner drops it.
 */
public interface Deallocable
{
    public void dealloc();
}
