// Stand-in for Minecraft's InventoryScreen: only its helper that draws an entity in a box, which draws nothing here
// but keeps the point the entity was told to look at.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {

    private static volatile float[] lastLookTarget;

    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
                                                            int size, float offsetY, float mouseX, float mouseY,
                                                            LivingEntity entity) {
        lastLookTarget = new float[]{mouseX, mouseY};
    }

    /** Stand-in only: the point the last entity drawn looked at, or null before any. */
    public static float[] lastLookTarget() {
        return lastLookTarget;
    }
}
