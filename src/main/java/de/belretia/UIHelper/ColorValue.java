/*
 * Holds a packed ARGB colour and blends two such colours for owo animations. It interpolates
 * alpha, red, green and blue separately, which keeps one channel from bleeding into the next.
 */
package de.belretia.UIHelper;

import io.wispforest.owo.ui.core.Animatable;

import net.minecraft.util.Mth;

public record ColorValue(int argb) implements Animatable<ColorValue> {
    @Override
    public ColorValue interpolate(ColorValue next, float delta) {
        int a1 = (this.argb >> 24) & 0xFF, r1 = (this.argb >> 16) & 0xFF, g1 = (this.argb >> 8) & 0xFF, b1 = this.argb & 0xFF;
        int a2 = (next.argb >> 24) & 0xFF, r2 = (next.argb >> 16) & 0xFF, g2 = (next.argb >> 8) & 0xFF, b2 = next.argb & 0xFF;
        // Each channel is floored after the blend, so 0xFF000000 to 0xFFFFFFFF at delta 0.5 gives
        // 127.5 per colour channel, floored to 0x7F, for 0xFF7F7F7F.
        int a = Mth.floor(Mth.lerp(delta, a1, a2)), r = Mth.floor(Mth.lerp(delta, r1, r2)), g = Mth.floor(Mth.lerp(delta, g1, g2)), b = Mth.floor(Mth.lerp(delta, b1, b2));
        return new ColorValue((a << 24) | (r << 16) | (g << 8) | b);
    }
}
