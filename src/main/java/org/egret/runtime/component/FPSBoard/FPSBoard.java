/*
 * Measures the display's frame rate with a Choreographer callback that re-posts itself every frame
 * between attach and detach. The first frame after attaching only opens a counting window, and
 * each later frame adds one. Once a second or more has passed, the rate is frames times a billion
 * over the elapsed nanoseconds, and a new window opens at that frame.
 */
package org.egret.runtime.component.FPSBoard;

import android.content.Context;
import android.graphics.Color;
import android.view.Choreographer;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts frames with Choreographer while attached and, once a second, shows the frame rate, the
 * runtime version and the framework version.
 */
public class FPSBoard extends TextView implements Choreographer.FrameCallback {
    private static final long NANO_SECOND_PER_SECOND = 1000000000;

    private final String frameworkVersion;
    private long startInNanoSeconds = 0;
    private int frames = 0;

    public FPSBoard(Context context, String frameworkVersion) {
        super(context);
        this.frameworkVersion = frameworkVersion;
        setTextColor(Color.GREEN);
        setBackgroundColor(0x80000000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Zero means no window is open, so time spent detached is never counted after a re-attach.
        startInNanoSeconds = 0;
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        Choreographer.getInstance().removeFrameCallback(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (startInNanoSeconds == 0) {
            startInNanoSeconds = frameTimeNanos;
            frames = 0;
        } else {
            frames++;
        }
        long elapsed = frameTimeNanos - startInNanoSeconds;
        // For 61 callbacks 1/60 s apart, the first opens the window and the last brings frames to
        // 60 with an elapsed time of exactly 1000000000 ns, so the board shows 60.0.
        if (elapsed >= NANO_SECOND_PER_SECOND) {
            setText(String.format(Locale.US, "FPS: %.1f\nRuntime: %s\nFramework: %s",
                    frames * (double) NANO_SECOND_PER_SECOND / elapsed, getRuntimeVersion(), frameworkVersion));
            startInNanoSeconds = frameTimeNanos;
            frames = 0;
        }
        Choreographer.getInstance().postFrameCallback(this);
    }

    public static native String getRuntimeVersion();
}
