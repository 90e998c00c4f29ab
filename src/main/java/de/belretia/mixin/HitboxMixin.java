package de.belretia.mixin;

import de.belretia.UI.modules.Module_Hitbox;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(EntityRenderDispatcher.class)
public abstract class HitboxMixin {

    /** While the hitbox module is on, an entity's hitbox lines take its colour instead of the game's. */
    @ModifyArgs(method = "renderHitbox", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/ShapeRenderer;renderLineBox(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;DDDDDDFFFF)V"))
    private static void citrusDev$hitboxColor(Args args) {
        if (!Module_Hitbox.isEnabled()) return;
        int color = Module_Hitbox.getArgbColor();
        // The red, green and blue arguments follow the pose, the buffer and the box's six corners.
        args.set(8, (color >> 16 & 0xFF) / 255.0F);
        args.set(9, (color >> 8 & 0xFF) / 255.0F);
        args.set(10, (color & 0xFF) / 255.0F);
    }
}
