// Stand-in for Minecraft's KeyMapping: a named key binding in a category. The client's key events
// reach every mapping bound to the key: a press queues a click (taken by consumeClick) and isDown
// follows the key while it is held.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;

public class KeyMapping {

    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    public record Category(Identifier id) {
        public static final Category MOVEMENT = register(Identifier.fromNamespaceAndPath("minecraft", "movement"));

        public static Category register(Identifier id) {
            return new Category(id);
        }
    }

    private final String name;
    private final int key;
    private final Category category;
    private volatile boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    public boolean isDown() {
        return isDown;
    }

    public synchronized boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** A press of the key: every mapping on it gets one click. */
    public static void click(int key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                synchronized (mapping) {
                    mapping.clickCount++;
                }
            }
        }
    }

    public static void set(int key, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) mapping.isDown = down;
        }
    }

    /** Every mapping goes up, as when a screen opens. */
    public static void releaseAll() {
        for (KeyMapping mapping : ALL) mapping.isDown = false;
    }

    /** Every mapping takes its key's state in the window, as when the game takes input back. */
    public static void setAll(Window window) {
        for (KeyMapping mapping : ALL) mapping.isDown = InputConstants.isKeyDown(window, mapping.key);
    }

    @Override
    public String toString() {
        return name + " (" + category.id() + ")";
    }
}
