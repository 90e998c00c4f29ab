// Stand-in for Minecraft's DynamicTexture: a texture made from an image in memory; nothing is
// uploaded.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture {

    private final Supplier<String> label;
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
    }

    @Override
    public String toString() {
        return label.get() + " " + pixels.getWidth() + "x" + pixels.getHeight();
    }
}
