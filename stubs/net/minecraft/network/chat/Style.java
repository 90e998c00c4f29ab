// Stand-in for Minecraft's text Style: an immutable font and colour.
package net.minecraft.network.chat;

/**
 * Keeps only font and colour; Minecraft's Style also carries bold, italic, click and hover data.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null);

    private final FontDescription font;
    private final Integer color;

    private Style(FontDescription font, Integer color) {
        this.font = font;
        this.color = color;
    }

    public Style withFont(FontDescription font) {
        return new Style(font, color);
    }

    public Style withColor(int rgb) {
        return new Style(font, rgb);
    }

    public FontDescription getFont() {
        return font;
    }
}
