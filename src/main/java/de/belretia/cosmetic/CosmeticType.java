package de.belretia.cosmetic;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Every cosmetic the screens offer, with the model part it is drawn on.
 */
public enum CosmeticType {
    ANGEL_HALO("angel_halo", AttachPoint.HEAD),
    BACKPACK("backpack", AttachPoint.BODY),
    TETO("teto", AttachPoint.HEAD),
    TETO_PET("teto_pet", AttachPoint.BODY),
    CAT_EARS("cat_ears", AttachPoint.HEAD);

    public enum AttachPoint {
        HEAD,
        BODY
    }

    private final String path;
    private final Identifier id;
    private final AttachPoint attachPoint;

    CosmeticType(String path, AttachPoint attachPoint) {
        this.path = path;
        this.id = Identifier.fromNamespaceAndPath("citrus", path);
        this.attachPoint = attachPoint;
    }

    /** The id's path, which also names the model, texture and animation files. */
    String path() {
        return path;
    }

    public AttachPoint attachPoint() {
        return attachPoint;
    }

    /** Empty for an id that names no known cosmetic. */
    public static Optional<CosmeticType> resolve(Identifier id) {
        return Arrays.stream(values()).filter(type -> type.id.equals(id)).findFirst();
    }
}
