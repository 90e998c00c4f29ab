// Stand-in for Minecraft's EntityRenderDispatcher: hands out the renderer for an entity. The stand-in
// client has only players; their renderer is made at start, when Fabric's layer registration fires.
package net.minecraft.client.renderer.entity;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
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
}
