/*
 * Lets the player drag the coordinates, keystrokes, FPS and effects HUD modules around the screen
 * while edit mode is on. Each call of tick polls the GLFW window directly: it shows or hides the
 * cursor to follow editMode, finds new left-button presses by comparing with wasLeftDown, and then
 * starts, moves or ends a drag. A drag keeps the hit module's container and entry in static
 * fields. Each move writes a clamped 0 to 100 percent position to both the live container and the
 * config, and the config is saved only when the drag ends. Opening any screen, or pressing Escape
 * or Shift, leaves edit mode.
 */
package de.belretia.UIHelper;

import com.mojang.blaze3d.platform.Window;

import de.belretia.Config;
import de.belretia.UI.MainUI;
import de.belretia.UI.modules.Module_Coords;
import de.belretia.UI.modules.Module_Effects;
import de.belretia.UI.modules.Module_FPS;
import de.belretia.UI.modules.Module_KeyStrokes;

import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.core.Positioning;

import java.nio.DoubleBuffer;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;

public class DraggableHud {
    /**
     * Set from outside through setEditMode; the cursor follows it on the next tick, not at once.
     */
    private static boolean editMode = false;
    private static boolean dragging = false;
    private static FlowLayout dragTarget = null;
    private static double dragStartMouseX, dragStartMouseY;
    private static int dragModuleStartX, dragModuleStartY;
    /**
     * Entry of the module being dragged; it is set and cleared together with dragging, and endDrag
     * uses it to decide whether to save.
     */
    private static ModuleDragConfig currentConfig;
    /**
     * Button state from the previous tick, so a press is acted on only in its first tick and not
     * in every tick it is held.
     */
    private static boolean wasLeftDown = false;

    // LWJGL 3 cursor management
    private static boolean cursorEnabled = false;
    /**
     * One-element direct buffers reused for glfwGetCursorPos, so no buffer is allocated per tick.
     */
    private static final DoubleBuffer cursorXBuf = BufferUtils.createDoubleBuffer(1);
    private static final DoubleBuffer cursorYBuf = BufferUtils.createDoubleBuffer(1);

    public static boolean isEditMode() {
        return editMode;
    }

    public static void setEditMode(boolean enabled) {
        editMode = enabled;
        if (!enabled) {
            wasLeftDown = false;
        }
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Returns early when no window exists, since every GLFW call below needs its handle.
        if (mc.getWindow() == null) return;
        long window = mc.getWindow().handle();

        // Kill drag if any Minecraft screen is open
        if (mc.screen != null) {
            // An open screen ends any drag, which saves the config, and leaves edit mode. The
            // cursor is the screen's now, so it is left as the screen set it.
            if (dragging) endDrag();
            if (editMode) {
                editMode = false;
                cursorEnabled = false;
            }
            wasLeftDown = false;
            return;
        }

        // Exit edit mode on ESC / LShift / RShift
        if (editMode && (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_ESCAPE) == GLFW.GLFW_PRESS
            || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
            || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS)) {
            // A drag still in progress is not ended here; setScreen opens MainUI, so the next tick
            // sees the screen and its endDrag saves the position.
            editMode = false;
            disableCursor(window);
            wasLeftDown = false;
            Minecraft.getInstance().setScreen(new MainUI());
            return;
        }

        boolean leftDown = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;

        // Enable/disable cursor when edit mode changes
        if (editMode && !cursorEnabled) {
            // Centring uses the window's pixel size, so the cursor appears mid-window on entering
            // edit mode.
            int ww = mc.getWindow().getWidth();
            int wh = mc.getWindow().getHeight();
            GLFW.glfwSetCursorPos(window, ww / 2.0, wh / 2.0);
            GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
            cursorEnabled = true;
        } else if (!editMode && cursorEnabled) {
            // The return skips drag handling for this tick, but wasLeftDown is still updated so a
            // button held now is not read as a new press later.
            disableCursor(window);
            wasLeftDown = leftDown;
            return;
        }

        if (cursorEnabled) {
            // Read mouse position via LWJGL 3
            cursorXBuf.clear();
            cursorYBuf.clear();
            GLFW.glfwGetCursorPos(window, cursorXBuf, cursorYBuf);
            // get(0) reads by index, so the buffer position does not matter here.
            double mouseX = cursorXBuf.get(0);
            double mouseY = cursorYBuf.get(0);

            // A press in its first tick tries to start a drag; after that a held button moves the
            // dragged module and a release ends the drag.
            if (leftDown && !wasLeftDown) {
                tryStartDrag(mouseX, mouseY);
            } else if (dragging && leftDown) {
                updateDrag(mouseX, mouseY);
            } else if (dragging && !leftDown) {
                endDrag();
            }
        }

        wasLeftDown = leftDown;
    }

    private static void disableCursor(long window) {
        if (cursorEnabled) {
            GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
            cursorEnabled = false;
        }
    }

    private static void tryStartDrag(double mouseX, double mouseY) {
        Minecraft mc = Minecraft.getInstance();
        Window win = mc.getWindow();
        int sw = win.getWidth(), sh = win.getHeight();
        int gw = win.getGuiScaledWidth(), gh = win.getGuiScaledHeight();
        // Cursor pixels are scaled to GUI units by the ratio of GUI-scaled size to window size; at
        // scale 4 a 1920-wide window is 480 wide, so x 800 becomes 200.
        double guiMouseX = mouseX * gw / sw;
        double guiMouseY = mouseY * gh / sh;

        // Modules are tested in getModules order and the first box holding the cursor wins, with
        // edges inclusive; modules that are hidden or whose container is null are skipped.
        for (ModuleDragConfig mod : getModules()) {
            FlowLayout container = mod.containerGetter.get();
            if (container == null || !mod.isVisible.getAsBoolean()) continue;

            int modX = mod.getX.getAsInt();
            int modY = mod.getY.getAsInt();
            // Positions are percentages of the free space left after the hit box; with gw 480,
            // hitW 120 and modX 50, left is 360 * 50 / 100 = 180 and the box spans 180 to 300.
            int left = (int) ((gw - mod.hitW) * modX / 100.0);
            int top = (int) ((gh - mod.hitH) * modY / 100.0);

            if (guiMouseX >= left && guiMouseX <= left + mod.hitW
                    && guiMouseY >= top && guiMouseY <= top + mod.hitH) {
                dragging = true;
                dragTarget = container;
                dragStartMouseX = mouseX;
                dragStartMouseY = mouseY;
                dragModuleStartX = modX;
                dragModuleStartY = modY;
                currentConfig = mod;
                return;
            }
        }
    }

    private static void updateDrag(double mouseX, double mouseY) {
        if (!dragging || dragTarget == null || currentConfig == null) return;

        Minecraft mc = Minecraft.getInstance();
        Window win = mc.getWindow();
        int sw = win.getWidth(), sh = win.getHeight();
        int gw = win.getGuiScaledWidth(), gh = win.getGuiScaledHeight();

        double deltaX = mouseX - dragStartMouseX;
        double deltaY = mouseY - dragStartMouseY;
        double guiDeltaX = deltaX * gw / sw;
        double guiDeltaY = deltaY * gh / sh;
        // The movement is measured from the press and not per tick, so truncation does not build
        // up. Example: 400 window pixels at scale 4 is 100 GUI units, and 100 / 360 * 100 = 27.7
        // truncates to 27, so a start of 50 becomes 77.
        int newX = dragModuleStartX + (int) (guiDeltaX / (gw - currentConfig.hitW) * 100);
        int newY = dragModuleStartY + (int) (guiDeltaY / (gh - currentConfig.hitH) * 100);

        // Clamping keeps the hit box on screen, since 0 and 100 put it flush with the edges.
        newX = Math.max(0, Math.min(100, newX));
        newY = Math.max(0, Math.min(100, newY));

        dragTarget.positioning(Positioning.relative(newX, newY));
        // The config fields change on every move but are saved only in endDrag.
        currentConfig.setX.accept(newX);
        currentConfig.setY.accept(newY);
    }

    private static void endDrag() {
        // Saves once per completed drag; the per-move setters only changed values in memory.
        if (currentConfig != null) Config.get().save();
        dragging = false;
        dragTarget = null;
        currentConfig = null;
    }

    private static ModuleDragConfig[] getModules() {
        Config c = Config.get();
        // A fresh array is built on each call from the current Config, so a changed keySize
        // resizes the keystrokes box on the next press; keySize 20 gives 80 by 60. The sizes are
        // fixed hit-box estimates in GUI units, not the containers' measured sizes.
        return new ModuleDragConfig[]{
                new ModuleDragConfig(Module_Coords::getCoordinates, 120, 50,
                        () -> c.coordsX, v -> c.coordsX = v,
                        () -> c.coordsY, v -> c.coordsY = v,
                        Module_Coords::isEnabled),
                new ModuleDragConfig(Module_KeyStrokes::getKeyContainer, c.keySize * 3 + 20, c.keySize * 2 + 20,
                        () -> c.keyX, v -> c.keyX = v,
                        () -> c.keyY, v -> c.keyY = v,
                        Module_KeyStrokes::isEnabled),
                new ModuleDragConfig(Module_FPS::getFpsContainer, 100, 30,
                        () -> c.fpsX, v -> c.fpsX = v,
                        () -> c.fpsY, v -> c.fpsY = v,
                        Module_FPS::isEnabled),
                new ModuleDragConfig(Module_Effects::getEffectsContainer, 120, 50,
                        () -> c.effectsX, v -> c.effectsX = v,
                        () -> c.effectsY, v -> c.effectsY = v,
                        Module_Effects::isEnabled),
        };
    }

    /**
     * Holds what is needed to hit-test and move one module: a supplier for its live container,
     * which may return null, the hit-box size, accessors for its stored percent position, and a
     * visibility check.
     */
    private static class ModuleDragConfig {
        Supplier<FlowLayout> containerGetter;
        int hitW;
        int hitH;
        IntSupplier getX;
        IntConsumer setX;
        IntSupplier getY;
        IntConsumer setY;
        BooleanSupplier isVisible;

        ModuleDragConfig(Supplier<FlowLayout> containerGetter, int hitW, int hitH,
                         IntSupplier getX, IntConsumer setX,
                         IntSupplier getY, IntConsumer setY,
                         BooleanSupplier isVisible) {
            this.containerGetter = containerGetter;
            this.hitW = hitW;
            this.hitH = hitH;
            this.getX = getX;
            this.setX = setX;
            this.getY = getY;
            this.setY = setY;
            this.isVisible = isVisible;
        }
    }
}
