// Stand-in for owo-lib's ScrollContainer: a viewport of its own size around one child that may be taller
// (scrolled to the top; nothing scrolls it here).
package io.wispforest.owo.ui.container;

import io.wispforest.owo.ui.base.BaseParentUIComponent;
import io.wispforest.owo.ui.base.BaseUIComponent;
import io.wispforest.owo.ui.core.Sizing;

public class ScrollContainer extends BaseParentUIComponent {
    private final BaseUIComponent child;

    protected ScrollContainer(Sizing horizontalSizing, Sizing verticalSizing, BaseUIComponent child) {
        this.horizontalSizing.set(horizontalSizing);
        this.verticalSizing.set(verticalSizing);
        this.child = child;
        adopt(child);
    }

    @Override
    public void inflate(int spaceWidth, int spaceHeight) {
        Sizing hs = horizontalSizing.get(), vs = verticalSizing.get();
        child.inflate(Math.max(0, provisional(hs, spaceWidth) - padding.horizontal()),
                Math.max(0, provisional(vs, spaceHeight) - padding.vertical()));
        width = hs.inflate(spaceWidth, child.width() + child.margins().horizontal() + padding.horizontal());
        height = vs.inflate(spaceHeight, child.height() + child.margins().vertical() + padding.vertical());
    }

    @Override
    public void mount(int x, int y) {
        super.mount(x, y);
        child.mount(x + padding.left + child.margins().left, y + padding.top + child.margins().top);
    }
}
