// Stand-in for owo-lib's Animatable: a value that can blend towards another.
package io.wispforest.owo.ui.core;

public interface Animatable<A extends Animatable<A>> {
    A interpolate(A next, float delta);
}
