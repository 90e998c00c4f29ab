// Stand-in for owo-lib's ButtonComponent: a button with a message; a mouse-down presses it (onPress) and its
// renderer is called when it is drawn.
package io.wispforest.owo.ui.component;

import io.wispforest.owo.ui.base.BaseUIComponent;
import io.wispforest.owo.ui.core.OwoUIGraphics;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class ButtonComponent extends BaseUIComponent {

    public interface Renderer {
        void draw(OwoUIGraphics context, ButtonComponent button, float delta);
    }

    private final Component message;
    private final Consumer<ButtonComponent> onPress;
    private Renderer renderer = (context, button, delta) -> {};

    protected ButtonComponent(Component message, Consumer<ButtonComponent> onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public ButtonComponent renderer(Renderer renderer) {
        this.renderer = renderer;
        return this;
    }

    public Component getMessage() {
        return message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean onMouseDown(Click click, boolean doubled) {
        super.onMouseDown(click, doubled);
        // Any mouse-down presses this button, whatever the mouse button and whether it is active,
        // and no click sound plays; vanilla buttons react only to left clicks.
        onPress.accept(this);
        return true;
    }

    @Override
    public void draw(OwoUIGraphics graphics, int mouseX, int mouseY, float partialTicks, float delta) {
        renderer.draw(graphics, this, delta);
    }

    @Override
    protected int contentWidth() {
        return LabelComponent.FONT.width(message.getString()) + 8;
    }

    @Override
    protected int contentHeight() {
        return 20;
    }
}
