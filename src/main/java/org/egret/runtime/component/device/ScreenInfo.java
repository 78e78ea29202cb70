/*
 * Reads the orientation from the context's current resource configuration; AdapterLayout uses it
 * to choose which cutout insets to send.
 */
package org.egret.runtime.component.device;

import android.content.Context;

public class ScreenInfo {
    /**
     * Configuration.ORIENTATION_PORTRAIT or Configuration.ORIENTATION_LANDSCAPE.
     */
    public static int currentOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
