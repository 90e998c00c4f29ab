// Stand-in for owo-lib's BaseUIComponent: a component's place in its parent, size (sizing, margins,
// positioning), tooltip, hover state and its mouse-down / mouse-enter / mouse-leave events.
package io.wispforest.owo.ui.base;

import io.wispforest.owo.ui.core.AnimatableProperty;
import io.wispforest.owo.ui.core.CursorStyle;
import io.wispforest.owo.ui.core.Insets;
import io.wispforest.owo.ui.core.OwoUIGraphics;
import io.wispforest.owo.ui.core.Positioning;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.util.EventSource;

import net.minecraft.network.chat.Component;

public abstract class BaseUIComponent {

    public interface MouseDown {
        boolean onMouseDown(Click click, boolean doubled);
    }

    public interface MouseEnter {
        void onMouseEnter();
    }

    public interface MouseLeave {
        void onMouseLeave();
    }

    public record Click(double x, double y, int button) {}

    BaseParentUIComponent parent;
    protected int x, y, width, height;
    protected final AnimatableProperty<Sizing> horizontalSizing = AnimatableProperty.of(Sizing.content());
    protected final AnimatableProperty<Sizing> verticalSizing = AnimatableProperty.of(Sizing.content());
    protected Positioning positioning = Positioning.layout();
    protected Insets margins = Insets.of(0);
    protected Component tooltip;
    protected CursorStyle cursorStyle;

    private boolean hovered;
    private boolean mouseInside;
    private boolean pointerOver;
    private final EventSource<MouseDown> mouseDown = new EventSource<>();
    private final EventSource<MouseEnter> mouseEnter = new EventSource<>();
    private final EventSource<MouseLeave> mouseLeave = new EventSource<>();

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public BaseParentUIComponent parent() {
        return parent;
    }

    public BaseUIComponent positioning(Positioning positioning) {
        this.positioning = positioning;
        return this;
    }

    public Positioning positioning() {
        return positioning;
    }

    public BaseUIComponent margins(Insets margins) {
        this.margins = margins;
        return this;
    }

    public Insets margins() {
        return margins;
    }

    public BaseUIComponent horizontalSizing(Sizing sizing) {
        horizontalSizing.set(sizing);
        return this;
    }

    public BaseUIComponent verticalSizing(Sizing sizing) {
        verticalSizing.set(sizing);
        return this;
    }

    public AnimatableProperty<Sizing> horizontalSizing() {
        return horizontalSizing;
    }

    public AnimatableProperty<Sizing> verticalSizing() {
        return verticalSizing;
    }

    public BaseUIComponent sizing(Sizing horizontal, Sizing vertical) {
        horizontalSizing(horizontal);
        return verticalSizing(vertical);
    }

    public BaseUIComponent tooltip(Component tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public Component tooltip() {
        return tooltip;
    }

    public BaseUIComponent cursorStyle(CursorStyle style) {
        this.cursorStyle = style;
        return this;
    }

    public EventSource<MouseDown> mouseDown() {
        return mouseDown;
    }

    public EventSource<MouseEnter> mouseEnter() {
        return mouseEnter;
    }

    public EventSource<MouseLeave> mouseLeave() {
        return mouseLeave;
    }

    public boolean isHovered() {
        return hovered;
    }

    /**
     * Calls every mouse-down subscriber; true when one of them handled the click.
     */
    public boolean onMouseDown(Click click, boolean doubled) {
        boolean handled = false;
        for (MouseDown subscriber : mouseDown.subscribers()) handled |= subscriber.onMouseDown(click, doubled);
        return handled;
    }

    /**
     * Stand-in hook for the UI driver's hover/unhover: keeps the pointer over this component (or takes it
     * away), firing mouse-enter / mouse-leave when the hover state changes.
     */
    public void pointerOver(boolean over) {
        pointerOver = over;
        setHovered(pointerOver || mouseInside);
    }

    private void setHovered(boolean now) {
        if (now == hovered) return;
        hovered = now;
        if (now) {
            for (MouseEnter subscriber : mouseEnter.subscribers()) subscriber.onMouseEnter();
        } else {
            for (MouseLeave subscriber : mouseLeave.subscribers()) subscriber.onMouseLeave();
        }
    }

    public boolean isInBoundingBox(double px, double py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /**
     * Advances the sizing animations by delta milliseconds and follows the mouse for hover.
     */
    public void update(float delta, int mouseX, int mouseY) {
        horizontalSizing.update(delta);
        verticalSizing.update(delta);
        mouseInside = isInBoundingBox(mouseX, mouseY);
        setHovered(pointerOver || mouseInside);
    }

    public void draw(OwoUIGraphics graphics, int mouseX, int mouseY, float partialTicks, float delta) {
    }

    /**
     * This and contentHeight give 0 when a component is content-sized but does not override them,
     * so it collapses to zero size. owo-lib instead throws UnsupportedOperationException for
     * content sizing that a component does not support.
     */
    protected int contentWidth() {
        return 0;
    }

    protected int contentHeight() {
        return 0;
    }

    /**
     * Works out this component's size from its sizing, given the space its parent offers.
     */
    public void inflate(int spaceWidth, int spaceHeight) {
        width = horizontalSizing.get().inflate(spaceWidth, contentWidth());
        height = verticalSizing.get().inflate(spaceHeight, contentHeight());
    }

    /**
     * Places this component (and, for containers, its children) at the given screen position.
     */
    public void mount(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
