// Stand-in for owo-lib's TextureComponent: shows a region of a texture at the region's size; a citrus texture
// missing from the class-path resources (assets/<ns>/<path>) is reported once on standard error.
package io.wispforest.owo.ui.component;

import io.wispforest.owo.ui.base.BaseUIComponent;

import net.minecraft.resources.Identifier;

import standin.ui.MissingResources;

public class TextureComponent extends BaseUIComponent {
    private final Identifier texture;
    private final int regionWidth;
    private final int regionHeight;

    protected TextureComponent(Identifier texture, int u, int v, int regionWidth, int regionHeight,
                               int textureWidth, int textureHeight) {
        this.texture = texture;
        this.regionWidth = regionWidth;
        this.regionHeight = regionHeight;
        MissingResources.check(texture, "assets/" + texture.getNamespace() + "/" + texture.getPath(), "texture");
    }

    public Identifier texture() {
        return texture;
    }

    @Override
    protected int contentWidth() {
        return regionWidth;
    }

    @Override
    protected int contentHeight() {
        return regionHeight;
    }
}
