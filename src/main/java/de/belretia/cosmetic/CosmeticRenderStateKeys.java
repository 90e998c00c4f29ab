package de.belretia.cosmetic;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * Keys under which a player's render state carries what the cosmetic layer draws.
 */
public final class CosmeticRenderStateKeys {

    public static final RenderStateDataKey<CosmeticRenderData> COSMETIC = RenderStateDataKey.create(() -> "citrus:cosmetic");
    public static final RenderStateDataKey<CameraRenderState> CAMERA = RenderStateDataKey.create(() -> "citrus:camera");

    private CosmeticRenderStateKeys() {
    }
}
