package com.belratix.dolphin.controllers;

/**
 * Told by GameControllerBase.postUpdateGameData when new game data from the server carries a key
 * the delegate registered for (registerPostGameDataUpdateDelegate), e.g. "ads" or "userInfo".
 */
public interface PostGameDataUpdateDelegate
{
    public void gameDataDidUpdate(String updatedDataName);
}
