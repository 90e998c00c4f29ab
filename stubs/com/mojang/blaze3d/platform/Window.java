// Stand-in for blaze3d's Window: the stand-in client's window, its pixel size, GUI scale and GLFW
// handle. Nothing is shown.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class Window {

    private final long handle;
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
        this.handle = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
    }

    public long handle() {
        return handle;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Pixels divided by the GUI scale, rounded up: 1920 at scale 4 gives 480. */
    public int getGuiScaledWidth() {
        return (width + guiScale - 1) / guiScale;
    }

    public int getGuiScaledHeight() {
        return (height + guiScale - 1) / guiScale;
    }
}
