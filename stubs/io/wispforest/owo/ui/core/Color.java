// Stand-in for owo-lib's Color: an opaque ARGB colour.
package io.wispforest.owo.ui.core;

public final class Color {
    private final int argb;

    private Color(int argb) {
        this.argb = argb;
    }

    public static Color ofRgb(int rgb) {
        return new Color(0xFF000000 | (rgb & 0xFFFFFF));
    }

    public int argb() {
        return argb;
    }
}
