/*
 * A GLSurfaceView that acts as its own renderer and drives the native engine's frame loop. Setup
 * asks for an OpenGL ES 2 context with 8-bit colour and alpha, 16-bit depth and 8-bit stencil,
 * renders only on request, and calls nativeInit; the first surface change calls nativeStart. Each
 * onDrawFrame calls nativeUpdate at about 60 Hz until a frame is dirty, then requests the next
 * render, so frames keep coming without continuous mode. The UI and GL threads share the paused
 * and waitingForSurface flags, guarded by mutexObj, which stop that loop. Native pause, resume and
 * destroy are queued onto the GL thread.
 */
package org.egret.runtime.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.egret.runtime.component.device.ScreenInfo;
import org.egret.runtime.component.hmi.MotionManager;
import org.egret.runtime.component.inputBox.CustomEdittextLayout;
import org.egret.runtime.component.video.VideoHelper;

public class GLView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final long NANO_SECOND_PER_SECOND = 1000000000;
    private static final long NANO_SECOND_PER_MILLI_SECOND = 1000000;

    static native void nativeInit();// Once

    static native void nativeStart(String workDirectory);// Once

    static native void nativeResume();

    static native void nativePause();

    static native void nativeDestroy();

    static native void nativeResizeSurface(int w, int h, int screenOrientation);

    static native boolean nativeUpdate();

    private final Object mutexObj = new Object();
    private boolean paused = false;
    private boolean waitingForSurface = false;
    private MotionManager motionManager;
    private CustomEdittextLayout touchEventListener;
    private boolean initialized = false;
    private String _workDirectroy;
    /**
     * One sixtieth of a second is about 16,666,666 ns.
     */
    private final long animationInterval = (long) ((1.0 / 60) * NANO_SECOND_PER_SECOND);
    private long lastTickInNanoSeconds;

    public GLView(Context context, boolean transparent, String workDirectroy) {
        super(context);
        this.init(transparent);
        _workDirectroy = workDirectroy;
    }

    private void init(boolean transparent) {
        super.setEGLContextClientVersion(EGLConfiguration.CLIENT_VERSION.value);

        // Handle key down
        this.setFocusableInTouchMode(true);

        // Ensure we get the depth buffer
        super.setEGLConfigChooser(EGLConfiguration.RED_SIZE.value, EGLConfiguration.GREEN_SIZE.value, EGLConfiguration.BLUE_SIZE.value,
                EGLConfiguration.ALPHA_SIZE.value, EGLConfiguration.DEPTH_SIZE.value, EGLConfiguration.STENCIL_SIZE.value);

        if (transparent) {
            this.getHolder().setFormat(PixelFormat.TRANSPARENT);
            // A transparent surface is also placed above the window.
            setZOrderOnTop(true);
        }

        // Set our renderer
        super.setRenderer(this);

        super.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR);
        super.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.paused = false;
        // Drawing stays blocked until onSurfaceCreated clears this flag.
        this.waitingForSurface = true;
        this.motionManager = new MotionManager();

        lastTickInNanoSeconds = System.nanoTime();

        nativeInit();
    }

    public void stop() {
        synchronized (mutexObj) {
            // The flag is set at once so a running draw loop exits, and nativeDestroy then runs on
            // the GL thread.
            this.paused = true;
        }

        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeDestroy();
            }
        });
    }

    public void addTouchEventListener(CustomEdittextLayout listener) {
        touchEventListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();

        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                // This runs on the GL thread; requestRender restarts the loop, since
                // render-when-dirty mode draws only on request.
                nativeResume();
                synchronized (mutexObj) {
                    paused = false;
                }

                requestRender();
            }
        });
    }

    @Override
    public void onPause() {
        synchronized (mutexObj) {
            this.paused = true;
        }

        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativePause();
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // While the base class tears the surface down, this flag makes any draw return early; it
        // is cleared again afterwards.
        synchronized (mutexObj) {
            waitingForSurface = true;
        }
        super.surfaceDestroyed(holder);
        synchronized (mutexObj) {
            waitingForSurface = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        this.motionManager.addEvent(e);

        if(touchEventListener != null) {
            touchEventListener.closeKeyboard();
        }

        // Every touch is consumed, and touching the GL view closes the input box keyboard.
        return true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
        synchronized (mutexObj) {
            waitingForSurface = false;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        nativeResizeSurface(width, height, ScreenInfo.currentOrientation(getContext()));
        // The new size is also the size VideoHelper uses for full-screen playback.
        VideoHelper.resize(width, height);
        // initialized is never reset, so nativeStart runs only once per view.
        if (!this.initialized) {
            nativeStart(_workDirectroy);
            this.initialized = true;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this.mutexObj) {
            if (paused || waitingForSurface) {
                return;
            }
        }

        boolean isDirty = nativeUpdate();

        // Keep updating at the frame interval until a frame needs to be rendered
        while (true) {
            long lastIntevalInNanoSeconds = System.nanoTime() - lastTickInNanoSeconds;
            if (lastIntevalInNanoSeconds < animationInterval)
            {
                try {
                    // If the last tick was 5 ms ago, the sleep is (16,666,666 - 5,000,000) /
                    // 1,000,000 = 11 ms, with the fraction dropped.
                    Thread.sleep((animationInterval - lastIntevalInNanoSeconds) / NANO_SECOND_PER_MILLI_SECOND);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            lastTickInNanoSeconds = System.nanoTime();

            // A dirty frame ends the loop with a render request, which leads to another
            // onDrawFrame; otherwise the engine updates again without drawing.
            if (isDirty) {
                this.requestRender();
                break;
            }

            isDirty = nativeUpdate();

            boolean shouldBreak = false;
            synchronized (this.mutexObj) {
                if (paused || waitingForSurface) {
                    shouldBreak = true;
                }
            }

            if (shouldBreak) {
                break;
            }
        }
    }

}
