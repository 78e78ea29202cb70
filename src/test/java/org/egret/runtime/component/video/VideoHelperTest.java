/*
 * Drives one video through VideoHelper the way native code would. The main looper is idled after
 * each batch of requests, because they run there. The test then checks the Robolectric shadows and
 * the calls that NativeEngine recorded. It ends with the case where the player is destroying and
 * the video's view must stay attached.
 */
package org.egret.runtime.component.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.HashMap;

import org.egret.runtime.core.AndroidNativePlayer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class VideoHelperTest {
    @After
    public void tearDown() {
        // Ends any player the test left current, so the next test starts without one.
        if (AndroidNativePlayer.getCurrent() != null) {
            AndroidNativePlayer.getCurrent().setGameExiting();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void engineDrivesAVideo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidNativePlayer player = new AndroidNativePlayer(activity, new HashMap<String, String>());
        AndroidNativePlayer.setCurrent(player);
        // Once shown, the renderer gets a 640 by 360 surface, which is the size the control view
        // takes on play.
        activity.setContentView(player.rootLayout);
        ((GLSurfaceView.Renderer) player.rootLayout.getChildAt(0)).onSurfaceChanged(null, 640, 360);
        // Cleared after setup, so that only the video callbacks are in the list checked at the
        // end.
        NativeEngine.calls.clear();

        VideoHelper.createVideoView(7);
        VideoHelper.loadVideo(7, "/sdcard/first.mp4");
        // Two loads before idling; only the last path may stay on the view.
        VideoHelper.loadVideo(7, "/sdcard/intro.mp4");
        idle();
        // The newest child of the root layout is the video's control view, and it holds the
        // VideoView at index 0.
        ViewGroup controlView = (ViewGroup) player.rootLayout.getChildAt(player.rootLayout.getChildCount() - 1);
        VideoView videoView = (VideoView) controlView.getChildAt(0);
        ShadowVideoView shadow = shadowOf(videoView);
        assertEquals("/sdcard/intro.mp4", shadow.getVideoPath());
        MediaPlayer mediaPlayer = new MediaPlayer();
        shadow.setDuration(2500);
        // Preparing by hand hands this MediaPlayer to the view, which the volume check later
        // reads.
        shadow.getOnPreparedListener().onPrepared(mediaPlayer);

        VideoHelper.playVideo(7);
        idle();
        assertEquals(640, controlView.getLayoutParams().width);
        assertEquals(360, controlView.getLayoutParams().height);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        VideoHelper.pauseVideo(7);
        // 1.5 s becomes a position of 1500 ms in the view.
        VideoHelper.setCurrentTime(7, 1.5f);
        VideoHelper.setVolume(7, 0.25f);
        idle();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        assertEquals(1500, videoView.getCurrentPosition());
        assertEquals(0.25f, shadowOf(mediaPlayer).getLeftVolume(), 0);

        shadow.getOnCompletionListener().onCompletion(mediaPlayer);
        shadow.getOnErrorListener().onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The 2500 ms duration is reported as 2.5, and position 0 as 0.0.
        assertEquals(Arrays.asList("onCanPlay(7, 2.5, 0.0)", "onEnded(7)", "onError(7)"), NativeEngine.calls);

        VideoHelper.destroyVideoView(7);
        idle();
        assertNull(controlView.getParent());

        VideoHelper.createVideoView(8);
        VideoHelper.loadVideo(8, "/sdcard/outro.mp4");
        idle();
        ViewGroup exitingView = (ViewGroup) player.rootLayout.getChildAt(player.rootLayout.getChildCount() - 1);
        // Marks the player as exiting, so the destroy below must leave the control view attached.
        player.destroying = true;
        VideoHelper.destroyVideoView(8);
        idle();
        assertSame(player.rootLayout, exitingView.getParent());
    }
}
