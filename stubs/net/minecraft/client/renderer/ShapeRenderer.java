// Stand-in for Minecraft's ShapeRenderer: draws a box's edges as lines in a colour; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public final class ShapeRenderer {

    private ShapeRenderer() {
    }

    public static void renderLineBox(PoseStack poseStack, VertexConsumer buffer, double minX, double minY, double minZ,
                                     double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
    }
}
