/*
 * Bridges engine video calls to VideoView objects. Each public method packs the video's hashCode
 * and any argument into a Message with its own what code and sends it to the handler. The
 * underscore methods, visible within the package, do the work on views stored in a map keyed by
 * that hashCode. View events reach native code through videoViewCallback, with milliseconds
 * converted to seconds. init must run before any other call, since it creates the handler and the
 * map.
 */
package org.egret.runtime.component.video;

import android.os.Message;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.core.AndroidNativePlayer;

public class VideoHelper {
    private static VideoHandler handler;
    private static Map<Integer, VideoView> videoViewMap;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static WeakReference<FrameLayout> parentView = null;
    private static VideoViewCallback videoViewCallback = new VideoViewCallback() {
        @Override
        public void onCanPlay(int hashCode, int duration, int curTime) {
            // Times arrive in milliseconds and leave in seconds: 1500 becomes 1.5.
            VideoHelper.onCanPlay(hashCode, duration * 0.001f, curTime * 0.001f);
        }

        @Override
        public void onEnded(int hashCode) {
            VideoHelper.onEnded(hashCode);
        }

        @Override
        public void onError(int hashCode) {
            VideoHelper.onError(hashCode);
        }
    };

    public static void init(FrameLayout layout) {
        handler = new VideoHandler();
        videoViewMap = new HashMap<>(10);
        parentView = new WeakReference<>(layout);
    }

    public static void resize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static void destroy() {
        handler = null;
        // After destroy the handler is null, so the posting methods need init to run again before
        // use.
        videoViewMap = new HashMap<Integer, VideoView>(10);
    }

    public static void createVideoView(int hashCode) {
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = hashCode;
        handler.sendMessage(msg);
    }

    public static void destroyVideoView(int hashCode) {
        AndroidNativePlayer nativePlayer = AndroidNativePlayer.getCurrent();
        // Removal requests are dropped when no player exists or the player is already exiting.
        if (nativePlayer != null && !nativePlayer.destroying) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = hashCode;
            handler.sendMessage(msg);
        }
    }

    public static void loadVideo(int hashCode, String videoUrl) {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = hashCode;
        msg.obj = videoUrl;
        handler.sendMessage(msg);
    }

    public static void playVideo(int hashCode) {
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = hashCode;
        handler.sendMessage(msg);
    }

    public static void pauseVideo(int hashCode) {
        Message msg = new Message();
        msg.what = 5;
        msg.arg1 = hashCode;
        handler.sendMessage(msg);
    }

    public static void setCurrentTime(int hashCode, float time) {
        Message msg = new Message();
        msg.what = 20;
        msg.arg1 = hashCode;
        // The float is boxed into obj, because a Message carries only int arguments and one
        // object.
        msg.obj = time;
        handler.sendMessage(msg);
    }

    public static void setVolume(int hashCode, float volume) {
        Message msg = new Message();
        msg.what = 21;
        msg.arg1 = hashCode;
        msg.obj = volume;
        handler.sendMessage(msg);
    }

    // REAL IMPLEMENTATION
    static void _createVideoView(int hashCode) {
        // Each view is drawn above other surfaces and reports its events through the shared
        // callback; creating again with the same hashCode replaces the map entry.
        VideoView videoView = new VideoView(AndroidNativePlayer.getContext(), hashCode);
        videoView.setZOrderOnTop(true);
        videoView.setEventCallback(videoViewCallback);
        videoViewMap.put(hashCode, videoView);
    }

    static void _destroyVideoView(int hashCode) {
        // Nothing happens when there is no current player or the hashCode is unknown.
        AndroidNativePlayer nativePlayer = AndroidNativePlayer.getCurrent();
        if (nativePlayer != null) {
            VideoView videoView = videoViewMap.get(hashCode);
            if (videoView != null) {
                // Only the control view is removed from the root layout before the entry is
                // dropped from the map.
                nativePlayer.rootLayout.removeView(videoView.getVideoControlView());
                videoViewMap.remove(hashCode);
            }
        }

    }

    static void _loadVideo(int hashCode, String videoUrl) {
        // The parent is held weakly; once it has been collected, loading does nothing, not even
        // setting the file name.
        if (parentView != null && parentView.get() != null) {
            FrameLayout parent = parentView.get();
            VideoView videoView = videoViewMap.get(hashCode);
            // The view must already have been created for this hashCode, or get returns null here.
            videoView.setVideoFileName(videoUrl);
            // A 1x1 placeholder is used here. Playback later sizes the view to the dimensions last
            // passed to resize(). A view loaded before is already in the layout and stays there.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(1, 1);
            if (videoView.getVideoControlView().getParent() == null) {
                parent.addView(videoView.getVideoControlView(), lp);
            }
        }

    }

    static void _playVideo(int hashCode) {
        VideoView videoView = videoViewMap.get(hashCode);
        videoView.setKeepRatio(true);
        // The size comes from the latest resize call, which GLView makes on each surface change.
        videoView.setFullScreenEnabled(true, screenWidth, screenHeight);
        videoView.start();
    }

    static void _pauseVideo(int hashCode) {
        VideoView videoView = videoViewMap.get(hashCode);
        videoView.pause();
    }

    static void _setCurrentTime(int hashCode, float time) {
        VideoView videoView = videoViewMap.get(hashCode);
        // Seconds become whole milliseconds: 2.5 gives 2500, and any fraction of a millisecond is
        // dropped.
        videoView.seekTo((int) (time * 1000));
    }

    static void _setVolume(int hashCode, float volume) {
        VideoView videoView = videoViewMap.get(hashCode);
        videoView.setVolume(volume);
    }

    private static native void onCanPlay(int hashCode, float duration, float curTime);

    private static native void onEnded(int hashCode);

    private static native void onError(int hashCode);
}
