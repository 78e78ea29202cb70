/*
 * Runs the example activity through create, resume, pause and destroy, feeding the renderer one
 * surface and one frame in between, then prints every call that NativeEngine recorded. Each
 * waitFor holds the test until that call has arrived. As a result, the list is read only after the
 * GL thread has delivered the frame and the teardown.
 */
package launcher;

import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import engine.NativeEngine;

/**
 * Starts the example launcher on the Robolectric host and prints what reached the engine
 * stand-in. The GL thread's part (a surface of 800 x 480 and one frame) is queued on the GLView's
 * own GL thread, as a real surface would be.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    @Test
    public void run() throws Exception {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class);
        controller.create().resume();
        // The GLView is child 0 of the root layout and is its own renderer, which is why the
        // second cast works.
        final GLSurfaceView glView = (GLSurfaceView) controller.get().player.rootLayout.getChildAt(0);
        final GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) glView;
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, 800, 480);
                renderer.onDrawFrame(null);
            }
        });
        NativeEngine.waitFor("nativeUpdate()");
        controller.pause().destroy();
        NativeEngine.waitFor("nativeDestroy()");
        synchronized (NativeEngine.calls) {
            for (String call : NativeEngine.calls) {
                System.out.println("engine <- " + call);
            }
        }
    }
}
