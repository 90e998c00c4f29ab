// Stand-in for owo-lib's OwoUIAdapter: holds a screen's root container (filling the screen) and runs one
// frame of it: update (animations advance by delta ms, hover), layout, draw.
package io.wispforest.owo.ui.core;

import io.wispforest.owo.ui.base.BaseParentUIComponent;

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
        rootComponent.update(delta, mouseX, mouseY);
        rootComponent.inflate(width, height);
        rootComponent.mount(0, 0);
        rootComponent.draw(OwoUIGraphics.of(graphics), mouseX, mouseY, delta / 50f, delta);
    }
}
