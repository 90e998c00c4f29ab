// Stand-in for Minecraft's AvatarRenderer: the player renderer, with a PlayerModel; it decides whether a
// player's name tag shows.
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

    /** Within 64 blocks of the camera, 32 while the player sneaks. */
    protected boolean shouldShowName(T avatar, double distanceToCameraSq) {
        return distanceToCameraSq < (avatar.isShiftKeyDown() ? 32 * 32 : 64 * 64);
    }
}
