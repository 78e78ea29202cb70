/*
 * Implemented by whatever reports a video's events; each call carries the game's id for the video.
 */
package org.egret.runtime.component.video;

/**
 * A video view's events. Times are in milliseconds.
 */
public interface VideoViewCallback {
    void onCanPlay(int hashCode, int duration, int curTime);

    void onEnded(int hashCode);

    void onError(int hashCode);
}
