// Stand-in for owo-lib's OwoUIGraphics: the UI's draw context; takes every draw call and draws nothing
// (text is handed on to the wrapped graphics, which may keep it).
package io.wispforest.owo.ui.core;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class OwoUIGraphics extends GuiGraphicsExtractor {

    private final GuiGraphicsExtractor base;

    private OwoUIGraphics(GuiGraphicsExtractor base) {
        super(base.pose());
        this.base = base;
    }

    public static OwoUIGraphics of(GuiGraphicsExtractor graphics) {
        return graphics instanceof OwoUIGraphics owo ? owo : new OwoUIGraphics(graphics);
    }

    public void drawRectOutline(RenderPipeline pipeline, int x, int y, int width, int height, int color) {
    }

    public void drawText(Component text, int x, int y, float scale, int color) {
        base.textDrawn(text);
    }
}
