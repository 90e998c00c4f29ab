package de.belretia.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import de.belretia.cosmetic.CosmeticRenderData;
import de.belretia.cosmetic.CosmeticRenderStateKeys;
import de.belretia.cosmetic.PlayerCosmeticManager;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public abstract class CosmeticRenderStateMixin {

    /**
     * Hands the cosmetic layer what it draws from: the player's id, current cosmetic and partial
     * tick (no entry when the player has no cosmetic), and the camera's render state.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void citrusDev$storeCosmetic(Avatar avatar, AvatarRenderState state, float partialTick, CallbackInfo ci) {
        UUID id = avatar.getUUID();
        state.setData(CosmeticRenderStateKeys.COSMETIC, PlayerCosmeticManager.getCosmetic(id)
                .map(cosmetic -> new CosmeticRenderData(id, cosmetic, partialTick))
                .orElse(null));
        state.setData(CosmeticRenderStateKeys.CAMERA, Minecraft.getInstance().levelRenderer.levelRenderState.cameraRenderState);
    }

    /** No name tag is drawn while a cosmetics preview draws the player. */
    @ModifyReturnValue(method = "shouldShowName", at = @At("RETURN"))
    private boolean citrusDev$hideNameTagInPreview(boolean original) {
        return original && !PlayerCosmeticManager.isForceVisibleInPreview();
    }
}
