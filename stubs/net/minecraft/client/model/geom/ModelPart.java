// Stand-in for Minecraft's ModelPart: a part of a model and whether it shows. The stand-in body is
// never animated, so every part sits at the model's origin.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

public class ModelPart {

    public boolean visible = true;

    /** Moves the pose to the part's pivot and turns it like the part: here the origin, unturned. */
    public void translateAndRotate(PoseStack poseStack) {
    }
}
