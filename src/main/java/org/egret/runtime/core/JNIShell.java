/*
 * Static native entry points into the engine, covering context binding, screen and notch size,
 * lifecycle, options, touch input and profiling. AndroidNativePlayer calls setJNIContext,
 * setLogLevel and setOption. profileEnabled is a compile-time constant set to false.
 */
package org.egret.runtime.core;

public class JNIShell
{
    public static native void setJNIContext(Object nativePlayer, Object assetManager);

    public static native void setScreenSize(int w, int h);

    public static native void setNotchInfo(boolean hasNotch, int fore, int aft);

    public static native void setLogLevel(int level);

    public static native void start();

    public static native boolean update(boolean forceRender);

    public static native void onSurfaceChanged(int w, int h);

    public static native void pause();

    public static native void resume();

    public static native void destroy();

    public static native void setOption(String key, String value);

    public static native String getOption(String key);

    public static native void stop();

    /**
     * Touch begin and end carry one pointer with a timestamp, while move and cancel carry parallel
     * arrays of ids and coordinates.
     */
    public static native void onTouchBegin(int id, float x, float y, double timestamp);

    public static native void onTouchMove(int[] ids, float[] xs, float[] ys);

    public static native void onTouchEnd(int id, float x, float y, double timestamp);

    public static native void onTouchCancel(int[] ids, float[] xs, float[] ys, double timestamp);

    public static native long profileStart(String file);

    public static native void profileEnd(long handle);

    public static final boolean profileEnabled = false;
}
