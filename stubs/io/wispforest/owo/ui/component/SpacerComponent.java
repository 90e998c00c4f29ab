// Stand-in for owo-lib's SpacerComponent: an empty component that expands into the space a flow leaves over.
package io.wispforest.owo.ui.component;

import io.wispforest.owo.ui.base.BaseUIComponent;
import io.wispforest.owo.ui.core.Sizing;

public class SpacerComponent extends BaseUIComponent {

    protected SpacerComponent(int percent) {
        sizing(Sizing.expand(percent), Sizing.expand(percent));
    }
}
