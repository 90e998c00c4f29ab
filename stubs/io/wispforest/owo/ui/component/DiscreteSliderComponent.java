// Stand-in for owo-lib's DiscreteSliderComponent: a slider over min..max in whole steps; onChanged reports the
// position 0..1, as the plain slider does, and discreteValue() the value in min..max.
package io.wispforest.owo.ui.component;

import io.wispforest.owo.ui.core.Sizing;

public class DiscreteSliderComponent extends SliderComponent {
    private final double min;
    private final double max;

    protected DiscreteSliderComponent(Sizing horizontalSizing, double min, double max) {
        super(horizontalSizing);
        this.min = min;
        this.max = max;
    }

    @Override
    public SliderComponent value(double value) {
        double steps = Math.max(1, Math.round(max - min));
        return super.value(Math.round(value * steps) / steps);
    }

    public DiscreteSliderComponent setFromDiscreteValue(double discreteValue) {
        value((discreteValue - min) / (max - min));
        return this;
    }

    public double discreteValue() {
        return Math.round(min + value * (max - min));
    }
}
