/*
 * Tests AndroidNativePlayer on Robolectric with a real Activity. It covers options, lifecycle and
 * teardown, the renderer path, touches, cutout insets, the FPS board, the external interface,
 * alerts, cache cleaning, and network and memory events. Each test starts with an empty
 * NativeEngine call list and ends any current player afterwards, so each asserted list holds only
 * that test's calls. The start helper mirrors a launcher: it builds the player, makes it current
 * and shows it.
 */
package org.egret.runtime.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.egret.runtime.component.FPSBoard.FPSBoard;
import org.egret.runtime.component.externalInterface.ExternalInterface;
import org.egret.runtime.core.AndroidNativePlayer.Options;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class AndroidNativePlayerTest {
    /**
     * setup has already run create, start and resume, so every test begins with a visible
     * activity.
     */
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        // Cleared before the activity is built, so each test starts from an empty list.
        NativeEngine.calls.clear();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        if (AndroidNativePlayer.getCurrent() != null) {
            // setGameExiting also clears the current player, as the lifecycle test checks, so the
            // next test starts without one.
            AndroidNativePlayer.getCurrent().setGameExiting();
        }
    }

    /** Builds, makes current and shows a player as a launcher does. */
    private AndroidNativePlayer start(String... options) {
        HashMap<String, String> map = new HashMap<>();
        // Options come as key and value pairs; an odd count throws on the missing value.
        for (int i = 0; i < options.length; i += 2) {
            map.put(options[i], options[i + 1]);
        }
        AndroidNativePlayer player = new AndroidNativePlayer(activity, map);
        AndroidNativePlayer.setCurrent(player);
        activity.setContentView(player.rootLayout);
        return player;
    }

    private static GLView glView(AndroidNativePlayer player) {
        // Relies on AdapterLayout adding the GLView first.
        return (GLView) player.rootLayout.getChildAt(0);
    }

    private int systemUiVisibility() {
        return activity.getWindow().getDecorView().getSystemUiVisibility();
    }

    private int cutoutMode() {
        return activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
    }

    @Test
    public void startsWithOptions() {
        // Sets every option at once, with game.url as a key outside Options.
        AndroidNativePlayer player = start(Options.TRANSPARENT, "1", Options.CACHE_PATH, "/data/game",
                Options.FRAMEWORK_VERSION, "5.2.0", Options.SET_LOG_LEVEL, "3", Options.SHOW_FPS, "0",
                Options.IMMERSIVE_MODE, "1", Options.USE_CUTOUT, "1", "game.url", "index.html");

        // A TRANSPARENT value of "1" reaches the surface holder as a request for a transparent
        // pixel format.
        assertEquals(PixelFormat.TRANSPARENT,
                ((ShadowSurfaceView.FakeSurfaceHolder) glView(player).getHolder()).getRequestedFormat());
        // The presence of the key, not its value, adds the board: "0" here and "" in the FPS test
        // both get one.
        assertTrue(player.rootLayout.getChildAt(2) instanceof FPSBoard);
        // A key outside the known options reaches native code through setOption with its value.
        assertTrue(NativeEngine.calls.containsAll(Arrays.asList("setLogLevel(3)", "setOption(game.url, index.html)", "nativeInit()")));
        assertTrue((systemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, cutoutMode());
        // The first version must equal the literal here, and the second must be what NativeEngine
        // reports.
        assertEquals(Arrays.asList("0.1.16", NativeEngine.VERSION), Arrays.asList(player.getRuntimeVersions()));
    }

    @Test
    public void optionRules() {
        // Boolean options need "1"; the cutout needs immersive mode; no FPS board unless asked.
        AndroidNativePlayer player = start(Options.IMMERSIVE_MODE, "true", Options.USE_CUTOUT, "1");
        assertEquals(0, systemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT, cutoutMode());
        // Only the GLView and the input layout, with no FPS board.
        assertEquals(2, player.rootLayout.getChildCount());
        try {
            // The log level is parsed as an integer while the player is being built.
            start(Options.SET_LOG_LEVEL, "verbose");
            throw new AssertionError("a log level that is not a number must throw");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void lifecycleReachesTheGLThreadAndExitTearsDown() throws Exception {
        AndroidNativePlayer player = start();
        // Resume and pause reach native code on the GL thread, not at once, so the test waits for
        // each.
        player.resume();
        assertTrue(NativeEngine.waitFor("nativeResume()"));
        player.pause();
        assertTrue(NativeEngine.waitFor("nativePause()"));

        // After exiting, nothing may reach NativeEngine any more, not even resume, a connectivity
        // broadcast or low memory.
        player.setGameExiting();
        assertTrue(NativeEngine.waitFor("nativeDestroy()"));
        assertNull(AndroidNativePlayer.getCurrent());
        NativeEngine.calls.clear();
        player.resume();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        activity.onLowMemory();
        // Gives any late GL-thread call time to arrive before the list is checked for emptiness.
        Thread.sleep(100);
        assertEquals(new ArrayList<String>(), NativeEngine.calls);
    }

    @Test
    public void anotherPlayerOrTheActivityEndingTearsDown() throws Exception {
        AndroidNativePlayer first = start();
        // Starting a second player marks the first as destroying and ends its engine, while the
        // second becomes current.
        AndroidNativePlayer second = start();
        assertTrue(first.destroying);
        assertTrue(NativeEngine.waitFor("nativeDestroy()"));
        assertEquals(second, AndroidNativePlayer.getCurrent());

        // Destroying the activity also ends the current player and clears it.
        controller.pause().stop().destroy();
        assertTrue(second.destroying);
        assertNull(AndroidNativePlayer.getCurrent());
    }

    @Test
    public void surfaceResizesAndStartsTheEngineOnceThenUpdates() {
        GLView glView = glView(start(Options.CACHE_PATH, "/data/game"));
        NativeEngine.calls.clear();
        glView.onSurfaceCreated(null, null);
        // The resize carries 1 in portrait; the landscape test sees 2 for the same call.
        glView.onSurfaceChanged(null, 480, 800);
        glView.onSurfaceChanged(null, 480, 700);
        glView.onDrawFrame(null);
        // nativeStart comes only after the first resize, with the cache path, and the second
        // resize does not start it again.
        assertEquals(Arrays.asList("nativeResizeSurface(480, 800, 1)", "nativeStart(/data/game)",
                "nativeResizeSurface(480, 700, 1)", "nativeUpdate()"), NativeEngine.calls);
    }

    private static MotionEvent touch(int action, float... xy) {
        // One pointer for each x, y pair, with ids 0, 1 and so on in order.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time 0 and event time 1000, which the engine receives as 1000.0.
        return MotionEvent.obtain(0, 1000, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineAndCloseTheKeyboard() {
        GLView glView = glView(start());
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        // Opens the keyboard so the touches below can be seen closing it.
        keyboard.showSoftInput(glView, 0);
        NativeEngine.calls.clear();
        // Puts pointer index 1 into the action, so the second pointer is the one going down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40));
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41));
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 11, 21));
        // The cancel event has only one pointer, so the arrays hold one entry.
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 11, 21));
        assertEquals(Arrays.asList("onTouchBegin(0, 10.0, 20.0, 1000.0)", "onTouchBegin(1, 30.0, 40.0, 1000.0)",
                "onTouchMove([0, 1], [11.0, 31.0], [21.0, 41.0])", "onTouchEnd(1, 31.0, 41.0, 1000.0)",
                "onTouchEnd(0, 11.0, 21.0, 1000.0)", "onTouchCancel([0], [11.0], [21.0], 1000.0)"), NativeEngine.calls);
        // A touch on the GLView closes the keyboard opened above.
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    private static WindowInsets cutout(int left, int top, int right, int bottom) {
        // Only the safe insets are set; the cutout's bounding rectangles are null.
        return new WindowInsets.Builder().setDisplayCutout(
                new DisplayCutout(Insets.of(left, top, right, bottom), null, null, null, null)).build();
    }

    private static String lastCall() {
        return NativeEngine.calls.get(NativeEngine.calls.size() - 1);
    }

    @Test
    public void cutoutInsetsReachTheEngineAlongTheLongSide() {
        AndroidNativePlayer player = start(Options.IMMERSIVE_MODE, "1", Options.USE_CUTOUT, "1");
        // The default is portrait, so top 80 and bottom 30 are sent and left and right are
        // ignored.
        player.rootLayout.dispatchApplyWindowInsets(cutout(0, 80, 0, 30));
        assertEquals("setNotchInfo(true, 80, 30)", lastCall());
        // Insets with no cutout clear the notch.
        player.rootLayout.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertEquals("setNotchInfo(false, 0, 0)", lastCall());
    }

    /**
     * The land qualifier puts the device in landscape for this test.
     */
    @Test
    @Config(qualifiers = "land")
    public void landscapeCutoutIsLeftAndRight() {
        AndroidNativePlayer player = start(Options.IMMERSIVE_MODE, "1", Options.USE_CUTOUT, "1");
        // In landscape, left 90 and right 20 are sent instead of top and bottom.
        player.rootLayout.dispatchApplyWindowInsets(cutout(90, 0, 20, 0));
        assertEquals("setNotchInfo(true, 90, 20)", lastCall());
        glView(player).onSurfaceChanged(null, 800, 480);
        assertTrue(NativeEngine.calls.contains("nativeResizeSurface(800, 480, 2)"));
    }

    @Test
    public void fpsBoardShowsFrameRateAndVersions() {
        AndroidNativePlayer player = start(Options.SHOW_FPS, "", Options.FRAMEWORK_VERSION, "5.2.0");
        FPSBoard board = (FPSBoard) player.rootLayout.getChildAt(2);
        // Choreographer's part: 61 frames 1/60 s apart.
        for (long frame = 0; frame <= 60; frame++) {
            // Starts at 1 s, because a frame time of 0 would leave the board's window unopened.
            board.doFrame(1000000000L + frame * 1000000000L / 60);
        }
        String text = board.getText().toString();
        assertTrue(text, text.matches("FPS: 60.0\nRuntime: " + NativeEngine.VERSION + "\nFramework: 5.2.0"));
    }

    @Test
    public void externalInterfaceBetweenGameAndLauncher() {
        final List<String> received = new ArrayList<>();
        start();
        // Registered through the player; the calls below then come in through ExternalInterface,
        // as native code would make them.
        AndroidNativePlayer.setRuntimeInterface("login", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                received.add(message);
            }
        });
        ExternalInterface.callNativeInterface("login", "{\"user\":1}");
        // An unknown command is dropped and never reaches the login callback.
        ExternalInterface.callNativeInterface("unknown", "ignored");
        assertEquals(Arrays.asList("{\"user\":1}"), received);
        AndroidNativePlayer.callEgretInterface("reload", "now");
        assertEquals("callJSInterface(reload, now)", lastCall());

        // After exit, calls in both directions are dropped: no JS call is recorded and the
        // callback receives nothing more.
        AndroidNativePlayer.getCurrent().setGameExiting();
        AndroidNativePlayer.callEgretInterface("reload", "later");
        ExternalInterface.callNativeInterface("login", "after exit");
        assertFalse(NativeEngine.calls.contains("callJSInterface(reload, later)"));
        assertEquals(1, received.size());
    }

    @Test
    public void alertShowsTitleMessageAndOk() {
        AndroidNativePlayer player = start();
        // runOnUiThread runs at once on the main thread, so the dialog exists right after this
        // call.
        player.showAlert("{\"title\":\"Notice\",\"message\":\"Saved\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(dialog).getTitle().toString());
        assertEquals("Saved", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idled so that any work the click posted to the main looper runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // The message is missing and becomes empty, yet the dialog still shows.
        player.showAlert("{\"title\":\"Again\"}");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        player.cleanAlert();
        assertFalse(again.isShowing());

        // Bad JSON shows nothing, so the latest dialog is still the previous one.
        player.showAlert("{not json");
        assertEquals(again, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cleanGameCacheEmptiesGamesOnly() throws Exception {
        File cache = activity.getCacheDir();
        File games = new File(cache, "games");
        File outside = new File(cache, "outside/keep.txt");
        new File(games, "a/b").mkdirs();
        new File(games, "a/b/c.js").createNewFile();
        new File(games, "d.json").createNewFile();
        outside.getParentFile().mkdirs();
        outside.createNewFile();
        // A link inside games to a folder outside it; cleaning must delete the link and not what
        // it points to.
        Files.createSymbolicLink(new File(games, "link").toPath(), outside.getParentFile().toPath());

        // The player cleans the games folder under the cache path.
        start(Options.CACHE_PATH, cache.getPath()).cleanGameCache();
        // games itself remains, only empty.
        assertEquals(0, games.list().length);
        assertTrue(outside.exists());
    }

    @Test
    public void networkAndMemoryReachTheEngine() {
        start();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        // Wi-Fi first, then mobile, expected as 1 and 2.
        for (int type : types) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No active network is reported as 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Trim levels pass through unchanged, so 10 here; low memory then arrives as the highest
        // level, 80.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onLowMemory();
        assertTrue(NativeEngine.calls.toString(), NativeEngine.calls.containsAll(Arrays.asList("onNetworkStateChanged(1)", "onNetworkStateChanged(2)",
                "onNetworkStateChanged(0)", "onMemoryWarning(10)", "onMemoryWarning(80)")));
    }
}
