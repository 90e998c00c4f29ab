package de.belretia.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import de.belretia.UI.modules.Module_Fullbright;

import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Slice;

@Mixin(LightTexture.class)
public abstract class LightTextureMixin {

    /** Far past the gamma slider's top (1.0), so even the darkest light level comes out near full brightness. */
    private static final double FULLBRIGHT_GAMMA = 16.0;

    /**
     * While fullbright is on, the lightmap is built with the highest brightness instead of the gamma
     * option's value.
     */
    @ModifyExpressionValue(method = "updateLightTexture",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/OptionInstance;get()Ljava/lang/Object;", ordinal = 0),
            slice = @Slice(from = @At(value = "INVOKE", target = "Lnet/minecraft/client/Options;gamma()Lnet/minecraft/client/OptionInstance;")))
    private Object citrusDev$fullbright(Object gamma) {
        return Module_Fullbright.isEnabled() ? FULLBRIGHT_GAMMA : gamma;
    }
}
