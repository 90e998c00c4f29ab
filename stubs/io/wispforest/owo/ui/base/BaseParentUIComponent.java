// Stand-in for owo-lib's BaseParentUIComponent: a component holding children in order, with padding, surface
// and child alignment; places its absolutely and relatively positioned children.
package io.wispforest.owo.ui.base;

import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.Insets;
import io.wispforest.owo.ui.core.OwoUIGraphics;
import io.wispforest.owo.ui.core.Positioning;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.Surface;
import io.wispforest.owo.ui.core.VerticalAlignment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseParentUIComponent extends BaseUIComponent {
    private final List<BaseUIComponent> children = new ArrayList<>();
    protected Insets padding = Insets.of(0);
    protected Surface surface;
    protected HorizontalAlignment horizontalAlignment = HorizontalAlignment.LEFT;
    protected VerticalAlignment verticalAlignment = VerticalAlignment.TOP;

    public List<BaseUIComponent> children() {
        return Collections.unmodifiableList(children);
    }

    protected void adopt(BaseUIComponent child) {
        children.add(child);
        child.parent = this;
    }

    protected void release(BaseUIComponent child) {
        if (children.remove(child) && child.parent == this) child.parent = null;
    }

    public BaseParentUIComponent padding(Insets padding) {
        this.padding = padding;
        return this;
    }

    public BaseParentUIComponent surface(Surface surface) {
        this.surface = surface;
        return this;
    }

    public Surface surface() {
        return surface;
    }

    public BaseParentUIComponent horizontalAlignment(HorizontalAlignment alignment) {
        this.horizontalAlignment = alignment;
        return this;
    }

    public BaseParentUIComponent verticalAlignment(VerticalAlignment alignment) {
        this.verticalAlignment = alignment;
        return this;
    }

    @Override
    public void update(float delta, int mouseX, int mouseY) {
        super.update(delta, mouseX, mouseY);
        for (BaseUIComponent child : List.copyOf(children)) child.update(delta, mouseX, mouseY);
    }

    @Override
    public void draw(OwoUIGraphics graphics, int mouseX, int mouseY, float partialTicks, float delta) {
        // Children draw with no clipping here, where owo clips them to this component's bounds
        // unless overflow is allowed.
        if (surface != null) surface.draw(graphics, this);
        for (BaseUIComponent child : List.copyOf(children)) child.draw(graphics, mouseX, mouseY, partialTicks, delta);
    }

    /**
     * Size along one axis before the children are known: the fixed or fill size, 0 for content sizing.
     */
    protected static int provisional(Sizing sizing, int space) {
        return sizing.isContent() ? 0 : sizing.inflate(space, 0);
    }

    /**
     * Sizes and places the children that are positioned absolutely or relatively inside the padding.
     */
    protected void inflatePositioned() {
        for (BaseUIComponent child : children) {
            if (child.positioning().type != Positioning.Type.LAYOUT) {
                child.inflate(width - padding.horizontal(), height - padding.vertical());
            }
        }
    }

    protected void mountPositioned() {
        int innerWidth = width - padding.horizontal(), innerHeight = height - padding.vertical();
        for (BaseUIComponent child : children) {
            Positioning p = child.positioning();
            Insets m = child.margins();
            if (p.type == Positioning.Type.ABSOLUTE) {
                child.mount(x + padding.left + p.x + m.left, y + padding.top + p.y + m.top);
            } else if (p.type == Positioning.Type.RELATIVE) {
                // The offset here uses the child's size without margins and truncating division,
                // while owo subtracts the size with margins and rounds: inner width 100, child
                // width 30, margins 5 each side and x 50 put the child 40 past the padding here
                // but 35 in owo.
                child.mount(x + padding.left + (innerWidth - child.width()) * p.x / 100 + m.left,
                        y + padding.top + (innerHeight - child.height()) * p.y / 100 + m.top);
            }
        }
    }
}
