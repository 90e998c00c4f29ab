// Stand-in for Minecraft's AvatarRenderer: the player renderer, with a PlayerModel.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

public class AvatarRenderer<T extends Avatar> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {

    public AvatarRenderer() {
        super(new PlayerModel());
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(T entity, AvatarRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.boundingBoxWidth = 0.6F;
        state.boundingBoxHeight = entity.isShiftKeyDown() ? 1.5F : 1.8F;
    }
}
