// Stand-in for Minecraft's EntityRenderDispatcher: hands out the renderer for an entity and draws
// hitboxes (nothing is drawn). The stand-in client has only players; their renderer is made at start,
// when Fabric's layer registration fires.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HitboxRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {

    private AvatarRenderer<Avatar> playerRenderer;

    /** Makes the renderers (as a resource reload does) and lets mods add their layers. */
    @SuppressWarnings("unchecked")
    public void createRenderers() {
        AvatarRenderer<Avatar> renderer = new AvatarRenderer<>();
        LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderers(EntityType.PLAYER, renderer,
                layer -> renderer.addLayer((RenderLayer<AvatarRenderState, PlayerModel>) layer), this);
        playerRenderer = renderer;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        if (entity instanceof Avatar) return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) playerRenderer;
        throw new IllegalArgumentException("No renderer for " + entity);
    }

    private static void renderHitbox(PoseStack poseStack, VertexConsumer buffer, HitboxRenderState hitbox) {
        ShapeRenderer.renderLineBox(poseStack, buffer, hitbox.x0(), hitbox.y0(), hitbox.z0(), hitbox.x1(), hitbox.y1(), hitbox.z1(),
                hitbox.red(), hitbox.green(), hitbox.blue(), 1.0F);
    }
}
