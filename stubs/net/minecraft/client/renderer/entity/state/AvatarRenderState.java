// Stand-in for Minecraft's AvatarRenderState: a player-shaped entity's render state.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends LivingEntityRenderState {

    public boolean isInvisible;
    public boolean isSpectator;
}
