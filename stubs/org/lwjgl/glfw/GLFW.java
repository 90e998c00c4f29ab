// Stand-in for LWJGL's GLFW binding: the stand-in client's windows with their key, mouse-button,
// cursor and input-mode state. The client feeds keys and buttons through the stand-in-only setters.
package org.lwjgl.glfw;

import java.nio.DoubleBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Calls may come from any thread here, while GLFW expects these functions on the main thread.
 */
public final class GLFW {

    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_LEFT_SHIFT = 340;
    public static final int GLFW_KEY_RIGHT_SHIFT = 344;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    public static final int GLFW_CURSOR = 0x00033001;
    public static final int GLFW_CURSOR_NORMAL = 0x00034001;
    public static final int GLFW_CURSOR_DISABLED = 0x00034003;

    private static final class State {
        final Set<Integer> keys = new HashSet<>();
        final Set<Integer> buttons = new HashSet<>();
        final Map<Integer, Integer> inputModes = new HashMap<>(Map.of(GLFW_CURSOR, GLFW_CURSOR_NORMAL));
        double cursorX;
        double cursorY;
    }

    private static final Map<Long, State> WINDOWS = new ConcurrentHashMap<>();
    private static long nextHandle = 1;

    private GLFW() {
    }

    /**
     * Opens no window. Size, title, monitor and share are ignored, and the handle is only a
     * counter that starts at 1.
     */
    public static synchronized long glfwCreateWindow(int width, int height, CharSequence title, long monitor, long share) {
        long handle = nextHandle++;
        WINDOWS.put(handle, new State());
        return handle;
    }

    public static synchronized int glfwGetKey(long window, int key) {
        return WINDOWS.get(window).keys.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static synchronized int glfwGetMouseButton(long window, int button) {
        return WINDOWS.get(window).buttons.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static synchronized void glfwGetCursorPos(long window, DoubleBuffer xpos, DoubleBuffer ypos) {
        State state = WINDOWS.get(window);
        xpos.put(xpos.position(), state.cursorX);
        ypos.put(ypos.position(), state.cursorY);
    }

    public static synchronized void glfwSetCursorPos(long window, double xpos, double ypos) {
        State state = WINDOWS.get(window);
        state.cursorX = xpos;
        state.cursorY = ypos;
    }

    /**
     * Any mode and value are stored unchecked, while GLFW rejects unknown ones with an error.
     */
    public static synchronized void glfwSetInputMode(long window, int mode, int value) {
        WINDOWS.get(window).inputModes.put(mode, value);
    }

    public static synchronized int glfwGetInputMode(long window, int mode) {
        return WINDOWS.get(window).inputModes.getOrDefault(mode, 0);
    }

    /** Stand-in only: the key goes down or up in the window. */
    public static synchronized void standinSetKey(long window, int key, boolean down) {
        Set<Integer> keys = WINDOWS.get(window).keys;
        if (down) keys.add(key); else keys.remove(key);
    }

    /** Stand-in only: the mouse button goes down or up in the window. */
    public static synchronized void standinSetMouseButton(long window, int button, boolean down) {
        Set<Integer> buttons = WINDOWS.get(window).buttons;
        if (down) buttons.add(button); else buttons.remove(button);
    }
}
