package com.belratix.base;

/**
 * Receives the result of one server call, on the main thread.
 */
public interface StormApiRequestDelegate
{
    public void apiCalledWithResult(StormHashMap result);
}
