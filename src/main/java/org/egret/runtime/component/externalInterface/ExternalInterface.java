/*
 * Routes commands in both directions. Calls from the game arrive from native code and go to the
 * callback registered for that command. Calls to the game go straight to native code. The map is a
 * ConcurrentHashMap, so it can be read and written from different threads without a lock.
 */
package org.egret.runtime.component.externalInterface;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * Commands between the game and the launcher. The launcher's callbacks are kept by command until
 * clear().
 */
public class ExternalInterface {
    private static final String TAG = "ExternalInterface";
    private static final Map<String, INativePlayer.INativeInterface> callbacks = new ConcurrentHashMap<>();

    public static void addCallback(String command, INativePlayer.INativeInterface callback) {
        // A second callback for the same command replaces the first. A null command or callback
        // throws, because ConcurrentHashMap accepts no nulls.
        callbacks.put(command, callback);
    }

    public static void clear() {
        callbacks.clear();
    }

    public static void callJSInterface(String command, String parameter) {
        nativeCallJSInterface(command, parameter);
    }

    /**
     * Called by native code when the game calls the launcher. An unknown command is ignored.
     */
    public static void callNativeInterface(String command, String parameter) {
        INativePlayer.INativeInterface callback = callbacks.get(command);
        if (callback == null) {
            Log.w(TAG, "no callback for command: " + command);
            return;
        }
        callback.callback(parameter);
    }

    private static native void nativeCallJSInterface(String command, String parameter);
}
