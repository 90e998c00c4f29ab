// Stand-in for blaze3d's InputConstants: GLFW key codes and the raw key state of a window.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {

    public static final int KEY_B = 66;
    public static final int KEY_G = 71;
    public static final int KEY_U = 85;
    public static final int KEY_V = 86;
    public static final int KEY_Y = 89;
    public static final int KEY_CAPSLOCK = 280;
    public static final int KEY_RSHIFT = 344;

    private InputConstants() {
    }

    public static boolean isKeyDown(Window window, int key) {
        return GLFW.glfwGetKey(window.handle(), key) == GLFW.GLFW_PRESS;
    }
}
