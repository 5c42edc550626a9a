package com.belratix.dolphin.activity;

import com.belratix.base.activity.S8ActivityBase;

/**
 * The activity base of the shared game's screens. The framework part (registration with the app,
 * guarded transitions, saved public fields, onCreate callbacks) is S8ActivityBase; the screens of
 * the game extend this class so that they can be treated alike, for example when the current
 * activity is refreshed after a server result.
 */
public class S8Activity extends S8ActivityBase {
}
