package com.belratix.base;

/**
 * The app-wide listener of the server client (the application sets itself as StormApi.delegate).
 * For each call, willReceiveResult sees the result before the call's own
 * StormApiRequestDelegate, didReceiveResult after it, and completed is told which request
 * finished.
 */
public interface StormApiDelegate
{
    public void willReceiveResult(StormHashMap results);
    public void didReceiveResult(StormHashMap results);
    public void completed(Object caller);
}
