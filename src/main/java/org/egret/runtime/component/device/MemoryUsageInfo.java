/*
 * Registers itself for component callbacks at construction and passes each trim level to native
 * code unchanged. A low-memory call is reported as TRIM_MEMORY_COMPLETE. cleanup must be given the
 * same context in order to unregister.
 */
package org.egret.runtime.component.device;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells native code when the system asks the app to trim its memory or runs low on memory.
 */
public class MemoryUsageInfo implements ComponentCallbacks2 {
    public MemoryUsageInfo(Context context) {
        context.registerComponentCallbacks(this);
    }

    public void cleanup(Context context) {
        context.unregisterComponentCallbacks(this);
    }

    @Override
    public void onTrimMemory(int level) {
        onMemoryWarning(level);
    }

    @Override
    public void onLowMemory() {
        // The player test sees this as onMemoryWarning(80).
        onMemoryWarning(TRIM_MEMORY_COMPLETE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    private static native void onMemoryWarning(int level);
}
