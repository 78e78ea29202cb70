/*
 * Binds to the main looper, so every message sent here runs VideoHelper's view work on the UI
 * thread. arg1 carries the video's id. obj carries the path for code 2 and a Float for codes 20
 * and 21. Codes not listed are dropped.
 */
package org.egret.runtime.component.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs VideoHelper's requests on the main thread, by their `what` codes.
 */
public class VideoHandler extends Handler {
    public VideoHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                VideoHelper._createVideoView(msg.arg1);
                break;
            case 1:
                VideoHelper._destroyVideoView(msg.arg1);
                break;
            case 2:
                VideoHelper._loadVideo(msg.arg1, (String) msg.obj);
                break;
            case 4:
                VideoHelper._playVideo(msg.arg1);
                break;
            case 5:
                VideoHelper._pauseVideo(msg.arg1);
                break;
            case 20:
                // obj must be a boxed Float here, or the cast throws.
                VideoHelper._setCurrentTime(msg.arg1, (Float) msg.obj);
                break;
            case 21:
                VideoHelper._setVolume(msg.arg1, (Float) msg.obj);
                break;
        }
    }
}
