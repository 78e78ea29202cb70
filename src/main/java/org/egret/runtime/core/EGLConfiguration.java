/*
 * Fixed EGL buffer bit sizes and the OpenGL ES client version that GLView requests.
 */
package org.egret.runtime.core;

enum EGLConfiguration {
    RED_SIZE(8),
    GREEN_SIZE(8),
    BLUE_SIZE(8),
    ALPHA_SIZE(8),
    DEPTH_SIZE(16),
    STENCIL_SIZE(8),
    CLIENT_VERSION(2);


    EGLConfiguration(int value) {
        this.value = value;
    }

    public final int value;
}
