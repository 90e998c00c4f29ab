/*
 * Shared GeckoLib object renderer for player cosmetics, built around a single PlayerCosmeticModel
 * and keyed per player rather than per cosmetic.
 */
package de.belretia.cosmetic;

import com.geckolib.renderer.GeoObjectRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;

import java.util.UUID;

public final class PlayerCosmeticRenderer
        extends GeoObjectRenderer<PlayerCosmetic, CosmeticRenderData, GeoRenderState> {

    public PlayerCosmeticRenderer() {
        super(new PlayerCosmeticModel());
    }

    /**
     * Derives the instance id from the player's UUID.
     */
    @Override
    public long getInstanceId(
            PlayerCosmetic animatable,
            CosmeticRenderData data
    ) {
        var uuid = data.playerId();
        // XORs the two 64-bit halves, so halves 0x1 and 0x3 give 2, and every cosmetic of one
        // player shares an id.
        return uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
    }

    /**
     * Leaves the pose exactly as the layer set it.
     */
    public void adjustRenderPose(RenderPassInfo<GeoRenderState> renderPassInfo) {
    }
}
