/*
 * A concrete C2DM receiver whose behavior comes entirely from C2DMBaseReceiver.
 */
package com.misavik.dragon28;

import com.google.android.c2dm.C2DMBaseReceiver;

public class C2DMReceiver extends C2DMBaseReceiver {
}
