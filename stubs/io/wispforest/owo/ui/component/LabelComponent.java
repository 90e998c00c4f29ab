// Stand-in for owo-lib's LabelComponent: holds its text, colour, shadow, maximum width and text alignment;
// its content size is the text's (6 px per character, wrapped at the maximum width, 9 px per line).
package io.wispforest.owo.ui.component;

import io.wispforest.owo.ui.base.BaseUIComponent;
import io.wispforest.owo.ui.core.Color;
import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.VerticalAlignment;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class LabelComponent extends BaseUIComponent {
    /** Measures the text of every component here. */
    static final Font FONT = new Font();

    private Component text;
    private Color color = Color.ofRgb(0xFFFFFF);
    private boolean shadow;
    private int maxWidth = Integer.MAX_VALUE;
    private HorizontalAlignment horizontalTextAlignment = HorizontalAlignment.LEFT;
    private VerticalAlignment verticalTextAlignment = VerticalAlignment.TOP;

    protected LabelComponent(Component text) {
        this.text = text;
    }

    public LabelComponent text(Component text) {
        this.text = text;
        return this;
    }

    public Component text() {
        return text;
    }

    public LabelComponent color(Color color) {
        this.color = color;
        return this;
    }

    public Color color() {
        return color;
    }

    public LabelComponent shadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public LabelComponent maxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public LabelComponent horizontalTextAlignment(HorizontalAlignment alignment) {
        this.horizontalTextAlignment = alignment;
        return this;
    }

    public LabelComponent verticalTextAlignment(VerticalAlignment alignment) {
        this.verticalTextAlignment = alignment;
        return this;
    }

    @Override
    protected int contentWidth() {
        return Math.min(FONT.width(text.getString()), maxWidth);
    }

    @Override
    protected int contentHeight() {
        int textWidth = FONT.width(text.getString());
        // Lines are the text width divided by maxWidth, rounded up: width 130 at maxWidth 60 gives
        // 3 lines. owo-lib instead wraps at word breaks through the font, so its counts can
        // differ.
        int lines = textWidth <= maxWidth || maxWidth <= 0 ? 1 : (textWidth + maxWidth - 1) / maxWidth;
        return lines * FONT.lineHeight;
    }
}
