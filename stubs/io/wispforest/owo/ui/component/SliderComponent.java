// Stand-in for owo-lib's SliderComponent: a value from 0 to 1; a change of value fires onChanged with it.
package io.wispforest.owo.ui.component;

import io.wispforest.owo.ui.base.BaseUIComponent;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.util.EventSource;

public class SliderComponent extends BaseUIComponent {

    public interface OnChanged {
        void onChanged(double value);
    }

    private final EventSource<OnChanged> changed = new EventSource<>();
    protected double value;

    protected SliderComponent(Sizing horizontalSizing) {
        this.horizontalSizing.set(horizontalSizing);
    }

    public SliderComponent value(double value) {
        value = Math.max(0, Math.min(1, value));
        if (value == this.value) return this;
        this.value = value;
        for (OnChanged subscriber : changed.subscribers()) subscriber.onChanged(value);
        return this;
    }

    public double value() {
        return value;
    }

    public EventSource<OnChanged> onChanged() {
        return changed;
    }

    @Override
    protected int contentHeight() {
        return 20;
    }
}
