/*
 * A stand-in for the native engine library: Robolectric shadows that answer the native methods
 * that the Java side calls. It renders nothing and runs no game. Each call is recorded, with its
 * arguments, in `calls`; the last bitmap handed to TextBitmap.setBitmapData is kept in `bitmap`.
 */
package engine;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.egret.runtime.component.FPSBoard.FPSBoard;
import org.egret.runtime.component.device.MemoryUsageInfo;
import org.egret.runtime.component.device.NetworkStateListener;
import org.egret.runtime.component.externalInterface.ExternalInterface;
import org.egret.runtime.component.label.TextBitmap;
import org.egret.runtime.component.video.VideoHelper;
import org.egret.runtime.core.GLView;
import org.egret.runtime.core.JNIShell;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowTextView;

/**
 * Robolectric shadows make the engine's native methods record themselves instead of running:
 * record turns each call into its name plus its arguments, with the outer brackets of
 * Arrays.deepToString stripped, and appends it to the synchronized calls list. For example
 * setNotchInfo(true, 10, 0) is stored as "setNotchInfo(true, 10, 0)", nativeInit as
 * "nativeInit()", and array arguments print nested, as "[1, 2]". nativeCallJSInterface is stored
 * under "callJSInterface". waitFor checks the list up to 100 times, 20 ms apart, so a test must
 * pass the exact recorded string.
 */
public class NativeEngine {
    public static final String VERSION = "stand-in 1.0";
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static volatile Bitmap bitmap;

    static void record(String name, Object... args) {
        String list = Arrays.deepToString(args);
        calls.add(name + "(" + list.substring(1, list.length() - 1) + ")");
    }

    /**
     * Waits up to two seconds for a call that another thread, such as the GL thread, makes.
     */
    public static boolean waitFor(String call) throws InterruptedException {
        for (int i = 0; i < 100 && !calls.contains(call); i++) {
            Thread.sleep(20);
        }
        return calls.contains(call);
    }

    @Implements(JNIShell.class)
    public static class ShadowJNIShell {
        @Implementation
        protected static void setJNIContext(Object nativePlayer, Object assetManager) {
            record("setJNIContext", nativePlayer, assetManager);
        }

        @Implementation
        protected static void setNotchInfo(boolean hasNotch, int fore, int aft) {
            record("setNotchInfo", hasNotch, fore, aft);
        }

        @Implementation
        protected static void setLogLevel(int level) {
            record("setLogLevel", level);
        }

        @Implementation
        protected static void setOption(String key, String value) {
            record("setOption", key, value);
        }

        @Implementation
        protected static void onTouchBegin(int id, float x, float y, double timestamp) {
            record("onTouchBegin", id, x, y, timestamp);
        }

        @Implementation
        protected static void onTouchMove(int[] ids, float[] xs, float[] ys) {
            record("onTouchMove", ids, xs, ys);
        }

        @Implementation
        protected static void onTouchEnd(int id, float x, float y, double timestamp) {
            record("onTouchEnd", id, x, y, timestamp);
        }

        @Implementation
        protected static void onTouchCancel(int[] ids, float[] xs, float[] ys, double timestamp) {
            record("onTouchCancel", ids, xs, ys, timestamp);
        }
    }

    @Implements(GLView.class)
    public static class ShadowGLView extends ShadowGLSurfaceView {
        @Implementation
        protected static void nativeInit() {
            record("nativeInit");
        }

        @Implementation
        protected static void nativeStart(String workDirectory) {
            record("nativeStart", workDirectory);
        }

        @Implementation
        protected static void nativeResume() {
            record("nativeResume");
        }

        @Implementation
        protected static void nativePause() {
            record("nativePause");
        }

        @Implementation
        protected static void nativeDestroy() {
            record("nativeDestroy");
        }

        @Implementation
        protected static void nativeResizeSurface(int w, int h, int screenOrientation) {
            record("nativeResizeSurface", w, h, screenOrientation);
        }

        @Implementation
        protected static boolean nativeUpdate() {
            record("nativeUpdate");
            return true;
        }
    }

    @Implements(VideoHelper.class)
    public static class ShadowVideoHelper {
        @Implementation
        protected static void onCanPlay(int hashCode, float duration, float curTime) {
            record("onCanPlay", hashCode, duration, curTime);
        }

        @Implementation
        protected static void onEnded(int hashCode) {
            record("onEnded", hashCode);
        }

        @Implementation
        protected static void onError(int hashCode) {
            record("onError", hashCode);
        }
    }

    @Implements(TextBitmap.class)
    public static class ShadowTextBitmap {
        @Implementation
        protected static void setBitmapData(int width, int height, Bitmap bitmapData) {
            record("setBitmapData", width, height);
            bitmap = bitmapData;
        }
    }

    @Implements(FPSBoard.class)
    public static class ShadowFPSBoard extends ShadowTextView {
        @Implementation
        protected static String getRuntimeVersion() {
            record("getRuntimeVersion");
            return VERSION;
        }
    }

    @Implements(ExternalInterface.class)
    public static class ShadowExternalInterface {
        @Implementation
        protected static void nativeCallJSInterface(String command, String parameter) {
            record("callJSInterface", command, parameter);
        }
    }

    @Implements(NetworkStateListener.class)
    public static class ShadowNetworkStateListener {
        @Implementation
        protected static void onNetworkStateChanged(int networkType) {
            record("onNetworkStateChanged", networkType);
        }
    }

    @Implements(MemoryUsageInfo.class)
    public static class ShadowMemoryUsageInfo {
        @Implementation
        protected static void onMemoryWarning(int level) {
            record("onMemoryWarning", level);
        }
    }
}
