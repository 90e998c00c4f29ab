// Stand-in for owo-lib's OwoUIAdapter: holds a screen's root container (filling the screen) and runs one
// frame of it: update (animations advance by delta ms, hover), layout, draw.
package io.wispforest.owo.ui.core;

import io.wispforest.owo.ui.base.BaseParentUIComponent;
import io.wispforest.owo.ui.base.BaseUIComponent;

import java.util.function.BiFunction;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public class OwoUIAdapter<R extends BaseParentUIComponent> {
    public final R rootComponent;

    private OwoUIAdapter(R rootComponent) {
        this.rootComponent = rootComponent;
    }

    public static <R extends BaseParentUIComponent> OwoUIAdapter<R> create(Screen screen, BiFunction<Sizing, Sizing, R> rootFactory) {
        return new OwoUIAdapter<>(rootFactory.apply(Sizing.fill(100), Sizing.fill(100)));
    }

    public void render(GuiGraphicsExtractor graphics, int width, int height, int mouseX, int mouseY, float delta) {
        frame(rootComponent, graphics, width, height, mouseX, mouseY, delta);
    }

    /** Stand-in hook: one frame of any root, as render runs it (the UI driver frames the HUD so). */
    public static void frame(BaseUIComponent root, GuiGraphicsExtractor graphics, int width, int height, int mouseX, int mouseY, float delta) {
        root.update(delta, mouseX, mouseY);
        root.inflate(width, height);
        root.mount(0, 0);
        root.draw(OwoUIGraphics.of(graphics), mouseX, mouseY, delta / 50f, delta);
    }
}
