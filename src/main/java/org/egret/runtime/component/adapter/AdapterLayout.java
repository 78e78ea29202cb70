/*
 * Builds the player's view tree in a fixed stacking order: the GLView, then the input layout, then
 * the FPS board when one is asked for. The input layout is registered as a touch listener of the
 * GLView. VideoHelper gets this layout for the video control views, which the video test finds as
 * the last children. The two window options change the activity's window directly, and the cutout
 * listener reports the notch sizes to native code each time insets are applied. stop, onResume and
 * onPause pass through to the GLView, and stop also ends VideoHelper.
 */
package org.egret.runtime.component.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.egret.runtime.component.FPSBoard.FPSBoard;
import org.egret.runtime.component.device.ScreenInfo;
import org.egret.runtime.component.inputBox.CustomEdittextLayout;
import org.egret.runtime.component.video.VideoHelper;
import org.egret.runtime.core.GLView;
import org.egret.runtime.core.JNIShell;

/**
 * The player's root layout: the GLView, the input layout over it, the FPS board when asked for, and
 * the video views that VideoHelper adds. Immersive mode and the cutout need the context to be an
 * Activity.
 */
public class AdapterLayout extends FrameLayout {
    private final GLView glView;

    public AdapterLayout(Context context, boolean transparent, String cachePath, boolean showFps,
                         String frameworkVersion, boolean immersiveMode, boolean useCutout) {
        super(context);
        glView = new GLView(context, transparent, cachePath);
        // The order of addView sets each child's index. The tests reach the GLView as child 0 and
        // the FPS board as child 2, so no view may be inserted before them.
        addView(glView);
        CustomEdittextLayout editTextLayout = new CustomEdittextLayout(context);
        addView(editTextLayout);
        glView.addTouchEventListener(editTextLayout);
        if (showFps) {
            addView(new FPSBoard(context, frameworkVersion),
                    new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        VideoHelper.init(this);

        if (immersiveMode) {
            // Throws ClassCastException if the context is not an Activity; the cutout branch below
            // has the same requirement.
            Window window = ((Activity) context).getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        if (useCutout) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
            setOnApplyWindowInsetsListener(new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    // The notch lies on a short edge: before and after the content along the long
                    // side, which is the width in landscape and the height in portrait.
                    DisplayCutout cutout = insets.getDisplayCutout();
                    // Insets without a cutout report no notch with zero sizes, which clears a
                    // notch reported earlier.
                    if (cutout == null) {
                        JNIShell.setNotchInfo(false, 0, 0);
                    } else if (ScreenInfo.currentOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
                        JNIShell.setNotchInfo(true, cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
                    } else {
                        JNIShell.setNotchInfo(true, cutout.getSafeInsetTop(), cutout.getSafeInsetBottom());
                    }
                    // The insets are returned unconsumed, so the children still receive them.
                    return insets;
                }
            });
        }
    }

    public void stop() {
        glView.stop();
        VideoHelper.destroy();
    }

    public void onResume() {
        glView.onResume();
    }

    public void onPause() {
        glView.onPause();
    }
}
