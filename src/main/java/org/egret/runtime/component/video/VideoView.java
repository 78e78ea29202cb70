/*
 * Wraps the platform VideoView in its own FrameLayout, and VideoHelper places that layout in the
 * root layout. The view keeps the game's id to tag every callback. It also keeps the volume so it
 * can be applied once preparing provides the media player.
 */
package org.egret.runtime.component.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A video view for one video of the game, inside a control view that VideoHelper adds to and
 * removes from the root layout.
 */
public class VideoView extends android.widget.VideoView {
    /**
     * The game's id for this video, not Object.hashCode; every callback passes it back.
     */
    private final int hashCode;
    private final FrameLayout videoControlView;
    private MediaPlayer mediaPlayer = null;
    /**
     * Starts at full volume and is kept until a media player exists.
     */
    private float volume = 1;
    private boolean keepRatio = false;

    public VideoView(Context context, int hashCode) {
        super(context);
        this.hashCode = hashCode;
        videoControlView = new FrameLayout(context);
        videoControlView.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public FrameLayout getVideoControlView() {
        return videoControlView;
    }

    public void setVideoFileName(String videoUrl) {
        setVideoPath(videoUrl);
    }

    public void setKeepRatio(boolean keepRatio) {
        this.keepRatio = keepRatio;
    }

    public void setFullScreenEnabled(boolean enabled, int width, int height) {
        // Disabling leaves the current layout params as they are.
        if (enabled) {
            // Sizes the control view, which this view fills at MATCH_PARENT; the video test sees
            // its 640 by 360 surface size here.
            videoControlView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        }
    }

    /**
     * The volume reaches the media player once preparing has handed it over.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setEventCallback(final VideoViewCallback callback) {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                // Applies a volume that was set before preparing finished.
                mp.setVolume(volume, volume);
                // Duration and position are in milliseconds; the video test's 2500 reaches the
                // engine as 2.5.
                callback.onCanPlay(hashCode, getDuration(), getCurrentPosition());
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                callback.onEnded(hashCode);
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                callback.onError(hashCode);
                // Returning true tells the base view that the error is handled, so it does not
                // show its own error dialog.
                return true;
            }
        });
    }

    /**
     * The base view keeps the video's aspect ratio; otherwise the video fills the control view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keepRatio) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // getDefaultSize with 0 takes the spec's size for EXACTLY and AT_MOST and 0 for
            // UNSPECIFIED.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        }
    }
}
