// Stand-in for owo-lib's UIContainers: factories for flow layouts and the vertical scroll container.
package io.wispforest.owo.ui.container;

import io.wispforest.owo.ui.base.BaseUIComponent;
import io.wispforest.owo.ui.core.Sizing;

/**
 * owo-lib also has grid and horizontal-scroll factories; only these three exist here.
 */
public final class UIContainers {
    private UIContainers() {}

    public static FlowLayout verticalFlow(Sizing horizontalSizing, Sizing verticalSizing) {
        return new FlowLayout(horizontalSizing, verticalSizing, FlowLayout.Algorithm.VERTICAL);
    }

    public static FlowLayout horizontalFlow(Sizing horizontalSizing, Sizing verticalSizing) {
        return new FlowLayout(horizontalSizing, verticalSizing, FlowLayout.Algorithm.HORIZONTAL);
    }

    public static ScrollContainer verticalScroll(Sizing horizontalSizing, Sizing verticalSizing, BaseUIComponent child) {
        return new ScrollContainer(horizontalSizing, verticalSizing, child);
    }
}
