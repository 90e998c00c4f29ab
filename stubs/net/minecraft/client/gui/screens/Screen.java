// Stand-in for Minecraft's Screen: a titled screen the client opens with init(width, height), ticks,
// renders and closes.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void tick() {
    }

    /**
     * This stub draws nothing, unlike Minecraft's Screen, which draws its background and its
     * widgets.
     */
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    public void removed() {
    }

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public Component getTitle() {
        return title;
    }
}
