// Stand-in for owo-lib's Easing: maps animation progress 0..1 to eased progress.
package io.wispforest.owo.ui.core;

public interface Easing {
    float apply(float x);

    Easing CUBIC = x -> x < 0.5f ? 4 * x * x * x : 1 - (float) Math.pow(-2 * x + 2, 3) / 2;
}
