package de.belretia.cosmetic;

import com.geckolib.model.GeoModel;

import net.minecraft.resources.Identifier;

/**
 * One model shared by all cosmetics: its resources are those of the type the render layer sets
 * around each render pass.
 */
public final class PlayerCosmeticModel extends GeoModel<PlayerCosmetic> {

    private static CosmeticType currentType;

    public static void setCurrentType(CosmeticType type) {
        currentType = type;
    }

    public static void clearCurrentType() {
        currentType = null;
    }

    @Override
    public Identifier getModelResource(PlayerCosmetic animatable) {
        return Identifier.fromNamespaceAndPath("citrus", "geo/cosmetic/" + currentType.path() + ".geo.json");
    }

    @Override
    public Identifier getTextureResource(PlayerCosmetic animatable) {
        return Identifier.fromNamespaceAndPath("citrus", "textures/cosmetic/" + currentType.path() + ".png");
    }

    @Override
    public Identifier getAnimationResource(PlayerCosmetic animatable) {
        return Identifier.fromNamespaceAndPath("citrus", "animations/cosmetic/" + currentType.path() + ".animation.json");
    }
}
