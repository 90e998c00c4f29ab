// Stand-in for owo-lib's AnimatableProperty: a value plus the animation that moves it; update(delta) advances
// the animation by delta milliseconds.
package io.wispforest.owo.ui.core;

public class AnimatableProperty<A extends Animatable<A>> {
    private A value;
    private Animation<A> animation;

    protected AnimatableProperty(A value) {
        this.value = value;
    }

    public static <A extends Animatable<A>> AnimatableProperty<A> of(A initial) {
        return new AnimatableProperty<>(initial);
    }

    public A get() {
        return value;
    }

    public void set(A value) {
        this.value = value;
    }

    public Animation<A> animate(int durationMs, Easing easing, A to) {
        animation = new Animation<>(durationMs, easing, value, to);
        return animation;
    }

    public void update(float delta) {
        if (animation != null && animation.running) value = animation.step(delta);
    }

    public static final class Animation<A extends Animatable<A>> {
        private final int duration;
        private final Easing easing;
        private final A from;
        private final A to;
        private float elapsed;
        private boolean running;

        private Animation(int duration, Easing easing, A from, A to) {
            this.duration = duration;
            this.easing = easing;
            this.from = from;
            this.to = to;
        }

        /**
         * This stub can only run forwards; owo-lib's animations can also run backwards, reverse or
         * loop.
         */
        public Animation<A> forwards() {
            running = true;
            return this;
        }

        private A step(float delta) {
            elapsed = Math.min(duration, elapsed + delta);
            float progress = duration <= 0 ? 1f : elapsed / duration;
            if (progress >= 1f) {
                running = false;
                return to;
            }
            return from.interpolate(to, easing.apply(progress));
        }
    }
}
