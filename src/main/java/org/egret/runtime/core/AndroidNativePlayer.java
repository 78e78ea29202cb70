/*
 * Manages the one running game player. The constructor shuts down any current player, registers
 * activity lifecycle callbacks, applies the options map, binds the native side through create(),
 * and builds the root layout plus the alert, network and memory helpers. getContext, getActivity
 * and callEgretInterface read the static _currentNativePlayer, which the constructor never sets,
 * so setCurrent must be called. destroy is reached only through setGameExiting, which marks the
 * player as destroying first; the lifecycle callback triggers this when the player's activity is
 * destroyed.
 */
package org.egret.runtime.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.component.FPSBoard.FPSBoard;
import org.egret.runtime.component.adapter.AdapterLayout;
import org.egret.runtime.component.alert.EgretAlertDialog;
import org.egret.runtime.component.device.MemoryUsageInfo;
import org.egret.runtime.component.device.NetworkStateListener;
import org.egret.runtime.component.externalInterface.ExternalInterface;
import org.egret.runtime.component.file.FileOperation;
import org.egret.runtime.launcherInterface.INativePlayer;

public class AndroidNativePlayer {
    static {
        // The library is loaded when this class is first initialized, before the constructor can
        // make any native call.
        System.loadLibrary("egret");
    }

    private final String JAVA_RUNTIME_VERSION = "0.1.16";
    private static AndroidNativePlayer _currentNativePlayer = null;
    private Context _context;
    public AdapterLayout rootLayout;
    private EgretAlertDialog egretAlertDialog = null;
    private NetworkStateListener networkStateListener = null;
    private MemoryUsageInfo memoryUsageInfo = null;
    /**
     * This flag is set on exit and never cleared; resume, pause and VideoHelper.destroyVideoView
     * check it.
     */
    public boolean destroying = false;
    private String cachePath;
    private ActivityLifecycleCallbacks lifecycleCallbacks;

    public AndroidNativePlayer(Context context,HashMap<String,String> options) {
        // Any previous player is shut down first, and its destroy also clears the static
        // reference.
        if (_currentNativePlayer != null) {
            Log.e("AndroidNativePlayer", "_currentNativePlayer != null");
            _currentNativePlayer.setGameExiting();
            _currentNativePlayer = null;
        }

        // The application context must be an Application for the registration below.
        lifecycleCallbacks = new ActivityLifecycleCallbacks();
        ((android.app.Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        _context = context;

        // Default Values
        String frameworkVersion = "";
        cachePath = _context.getFilesDir().getAbsolutePath();
        boolean transparent = false;
        boolean showFps = false;
        boolean useCutout = false;
        boolean immersiveMode = false;

        // Boolean options count as true only for the value "1", except SHOW_FPS, which is enabled
        // whenever the key is present; unknown keys go to native setOption. For example,
        // transparent=1 with egret.showFPS=0 gives a transparent view that still shows FPS.
        for (Map.Entry<String, String> entry : options.entrySet()) {
            switch (entry.getKey()) {
                case Options.FRAMEWORK_VERSION:
                    frameworkVersion = entry.getValue();
                    break;
                case Options.CACHE_PATH:
                    cachePath = entry.getValue();
                    break;
                case Options.IMMERSIVE_MODE:
                    if (entry.getValue().equals("1")) {
                        immersiveMode = true;
                    }
                    break;
                case Options.TRANSPARENT:
                    if (entry.getValue().equals("1")) {
                        transparent = true;
                    }
                    break;
                case Options.SET_LOG_LEVEL:
                    // Integer.valueOf throws on a non-numeric value, which aborts the constructor.
                    JNIShell.setLogLevel(Integer.valueOf(entry.getValue()));
                    break;
                case Options.SHOW_FPS:
                    showFps = true;
                    break;
                case Options.USE_CUTOUT:
                    if (entry.getValue().equals("1")) {
                        useCutout = true;
                    }
                    break;
                default:
                    JNIShell.setOption(entry.getKey(), entry.getValue());
                    break;
            }
        }

        // The cutout is only used together with immersive mode
        if (useCutout && !immersiveMode){
            useCutout = false;
        }

        // The native side is bound to this player and its asset manager before the layout and
        // helpers are built.
        this.create();
        this.rootLayout = new AdapterLayout(_context, transparent, cachePath, showFps, frameworkVersion,immersiveMode, useCutout);

        this.egretAlertDialog = new EgretAlertDialog();
        this.networkStateListener = new NetworkStateListener();
        this.networkStateListener.init(_context);
        this.memoryUsageInfo = new MemoryUsageInfo(_context);
    }

    public void setGameExiting(){
        destroying = true;
        destroy();
    }

    public static void setCurrent(AndroidNativePlayer player) {
        _currentNativePlayer = player;
        Log.d(">>>>>", "setCurrent");
    }

    public static AndroidNativePlayer getCurrent() {
        return _currentNativePlayer;
    }

    public static Context getContext() {
        // This returns null when there is no current player or it has no layout yet; otherwise it
        // returns the layout's context, not the constructor's.
        if (null == _currentNativePlayer || null == _currentNativePlayer.rootLayout) {
            return null;
        }

        return _currentNativePlayer.rootLayout.getContext();
    }

    /**
     * 根据一个Context获取到对应的Activity
     */
    private static Activity getActivityByContext(Context context) {
        // Activity is checked before ContextWrapper because an Activity is itself a
        // ContextWrapper; other wrappers are unwrapped through their base context until an
        // Activity or a non-wrapper is found.
        if (null == context) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivityByContext((((ContextWrapper) context).getBaseContext()));
        } else {
            return null;
        }
    }

    public static Activity getActivity() {
        return getActivityByContext(getContext());
    }

    public void runOnUiThread(Runnable r) {
        if (_context != null) {
            // The constructor's context must be an Activity here, or the cast throws.
            Activity activity = (Activity) _context;
            activity.runOnUiThread(r);
        }
    }

    public void create() {
        AssetManager assetManager = _context.getResources().getAssets();
        JNIShell.setJNIContext(this, assetManager);
    }

    /**
     * This runs only while a current player exists. The finally block clears the static reference
     * even if unregistering the callbacks throws.
     */
    private void destroy() {

        if (_currentNativePlayer != null){
            Log.d("AndroidNativePlayer", "Begin of destroy player");
            cleanAlert();
            ExternalInterface.clear();
            this.rootLayout.stop();
            this.memoryUsageInfo.cleanup(_context);
            this.memoryUsageInfo = null;
            this.networkStateListener.destroy(_context);
            try{
               ((android.app.Application)_context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }catch (Exception ex){
               ex.printStackTrace();
            }finally {
                _currentNativePlayer = null;
                Log.d("AndroidNativePlayer", "End of destroy player");
            }
        }
        


    }

    public void resume() {
        // The call is ignored when no current player exists or this one is exiting.
        if (_currentNativePlayer != null && !destroying) {
            this.rootLayout.onResume();
        }
    }

    public void pause() {
        if (_currentNativePlayer != null && !destroying) {
            this.rootLayout.onPause();
        }
    }

    public void cleanGameCache() {
        // Only the contents of the games folder under the cache path are deleted.
        FileOperation.deleteFilesUnderDir(new File(cachePath + "/games/"));
    }

    public static void setRuntimeInterface(String command, INativePlayer.INativeInterface callback) {
        ExternalInterface.addCallback(command, callback);
    }

    public static void callEgretInterface(String command, String parameter) {
        // Calls to the script side are dropped while no player is current.
        if (_currentNativePlayer != null) {
            ExternalInterface.callJSInterface(command, parameter);
        }
    }

    public String[] getRuntimeVersions(){
        // Index 0 holds the Java runtime version, and index 1 holds the version reported by
        // FPSBoard.
        String[] versions = new String[2];
        versions[0] = JAVA_RUNTIME_VERSION;
        versions[1] = FPSBoard.getRuntimeVersion();
        return versions;
    }

    public void cleanAlert(){
        this.egretAlertDialog.cleanup();
    }

    public void showAlert(String messagesJson){
        this.egretAlertDialog.showAlert(messagesJson);
    }

    /**
     * Only onActivityDestroyed acts; the other callbacks are empty.
     */
    class ActivityLifecycleCallbacks implements android.app.Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(android.app.Activity activity, android.os.Bundle bundle) {

        }

        @Override
        public void onActivityStarted(android.app.Activity activity) {

        }

        @Override
        public void onActivityResumed(android.app.Activity activity) {

        }

        @Override
        public void onActivityPaused(android.app.Activity activity) {

        }

        @Override
        public void onActivityStopped(android.app.Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(android.app.Activity activity) {
            // The player exits only when the destroyed activity is the one behind the current
            // player's layout context, so other activities closing have no effect.
            if(null != _currentNativePlayer && activity.equals(AndroidNativePlayer.getActivity()))
            {
                _currentNativePlayer.setGameExiting();
            }
        }
    }

    /**
     * These are the keys the constructor recognizes; any other key is forwarded to native
     * setOption.
     */
    public static class Options {
        public static final String SHOW_FPS = "egret.showFPS";
        public static final String SET_LOG_LEVEL = "egret.setLogLevel";
        public static final String FRAMEWORK_VERSION = "egret.frameworkVersion";
        public static final String CACHE_PATH = "cachePath";
        public static final String IMMERSIVE_MODE = "immersiveMode";
        public static final String TRANSPARENT = "transparent";
        public static final String USE_CUTOUT = "useCutout";
    }
}
