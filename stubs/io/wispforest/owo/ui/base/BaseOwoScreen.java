// Stand-in for owo-lib's BaseOwoScreen: a screen whose UI is a component tree; on first init it creates its
// adapter and builds the root, and it renders by running a frame of the adapter.
package io.wispforest.owo.ui.base;

import io.wispforest.owo.ui.core.OwoUIAdapter;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class BaseOwoScreen<R extends BaseParentUIComponent> extends Screen {
    /**
     * Public so the stand-in UI driver can reach the root.
     */
    public OwoUIAdapter<R> uiAdapter;

    protected BaseOwoScreen() {
        this(Component.literal(""));
    }

    protected BaseOwoScreen(Component title) {
        super(title);
    }

    protected abstract OwoUIAdapter<R> createAdapter();

    protected abstract void build(R rootComponent);

    @Override
    protected void init() {
        if (uiAdapter != null) return;
        uiAdapter = createAdapter();
        build(uiAdapter.rootComponent);
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (uiAdapter != null) uiAdapter.render(graphics, width, height, mouseX, mouseY, delta);
    }
}
