// Stand-in for Minecraft's Font: measures text at a fixed 6 px per character and 9 px per line; draws nothing.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }
}
