// Stand-in for owo-lib's FlowLayout: lays its children out one after another, vertically or horizontally,
// with a gap, inside its padding, aligned on both axes; children sized expand share the space left over.
package io.wispforest.owo.ui.container;

import io.wispforest.owo.ui.base.BaseParentUIComponent;
import io.wispforest.owo.ui.base.BaseUIComponent;
import io.wispforest.owo.ui.core.Insets;
import io.wispforest.owo.ui.core.Positioning;
import io.wispforest.owo.ui.core.Sizing;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends BaseParentUIComponent {

    /**
     * owo-lib's flow algorithms also include a ladder layout, which this stub lacks.
     */
    public enum Algorithm { VERTICAL, HORIZONTAL }

    private final Algorithm algorithm;
    private int gap;

    protected FlowLayout(Sizing horizontalSizing, Sizing verticalSizing, Algorithm algorithm) {
        this.horizontalSizing.set(horizontalSizing);
        this.verticalSizing.set(verticalSizing);
        this.algorithm = algorithm;
    }

    public FlowLayout child(BaseUIComponent child) {
        adopt(child);
        return this;
    }

    public FlowLayout removeChild(BaseUIComponent child) {
        release(child);
        return this;
    }

    public FlowLayout clearChildren() {
        for (BaseUIComponent child : List.copyOf(children())) release(child);
        return this;
    }

    public FlowLayout gap(int gap) {
        this.gap = gap;
        return this;
    }

    private List<BaseUIComponent> flowChildren() {
        List<BaseUIComponent> flow = new ArrayList<>();
        for (BaseUIComponent child : children()) {
            if (child.positioning().type == Positioning.Type.LAYOUT) flow.add(child);
        }
        return flow;
    }

    private boolean vertical() {
        return algorithm == Algorithm.VERTICAL;
    }

    private int mainSize(BaseUIComponent c) {
        return vertical() ? c.height() + c.margins().vertical() : c.width() + c.margins().horizontal();
    }

    private int crossSize(BaseUIComponent c) {
        return vertical() ? c.width() + c.margins().horizontal() : c.height() + c.margins().vertical();
    }

    private int contentMain(List<BaseUIComponent> flow) {
        int used = gap * Math.max(0, flow.size() - 1);
        for (BaseUIComponent c : flow) used += mainSize(c);
        return used;
    }

    @Override
    public void inflate(int spaceWidth, int spaceHeight) {
        Sizing hs = horizontalSizing.get(), vs = verticalSizing.get();
        int innerWidth = Math.max(0, provisional(hs, spaceWidth) - padding.horizontal());
        int innerHeight = Math.max(0, provisional(vs, spaceHeight) - padding.vertical());
        List<BaseUIComponent> flow = flowChildren();

        List<BaseUIComponent> expanding = new ArrayList<>();
        for (BaseUIComponent c : flow) {
            Sizing main = vertical() ? c.verticalSizing().get() : c.horizontalSizing().get();
            if (main.isExpand()) expanding.add(c);
            else c.inflate(innerWidth, innerHeight);
        }
        if (!expanding.isEmpty()) {
            int used = gap * Math.max(0, flow.size() - 1);
            for (BaseUIComponent c : flow) if (!expanding.contains(c)) used += mainSize(c);
            int share = Math.max(0, (vertical() ? innerHeight : innerWidth) - used) / expanding.size();
            for (BaseUIComponent c : expanding) {
                c.inflate(vertical() ? innerWidth : share, vertical() ? share : innerHeight);
            }
        }

        int cross = 0;
        for (BaseUIComponent c : flow) cross = Math.max(cross, crossSize(c));
        int main = contentMain(flow);
        width = hs.inflate(spaceWidth, (vertical() ? cross : main) + padding.horizontal());
        height = vs.inflate(spaceHeight, (vertical() ? main : cross) + padding.vertical());
        inflatePositioned();
    }

    @Override
    public void mount(int x, int y) {
        super.mount(x, y);
        int innerX = x + padding.left, innerY = y + padding.top;
        int innerWidth = width - padding.horizontal(), innerHeight = height - padding.vertical();
        List<BaseUIComponent> flow = flowChildren();
        int main = contentMain(flow);
        int pos = vertical() ? verticalAlignment.align(main, innerHeight) : horizontalAlignment.align(main, innerWidth);
        for (BaseUIComponent c : flow) {
            Insets m = c.margins();
            if (vertical()) {
                c.mount(innerX + horizontalAlignment.align(crossSize(c), innerWidth) + m.left, innerY + pos + m.top);
            } else {
                c.mount(innerX + pos + m.left, innerY + verticalAlignment.align(crossSize(c), innerHeight) + m.top);
            }
            pos += mainSize(c) + gap;
        }
        mountPositioned();
    }
}
