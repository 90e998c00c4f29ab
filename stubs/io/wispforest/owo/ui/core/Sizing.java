// Stand-in for owo-lib's Sizing: a fixed size, the content's size, a percentage of the parent's space (fill)
// or of the space a flow leaves over (expand). Animatable between two sizes of the same kind.
package io.wispforest.owo.ui.core;

public final class Sizing implements Animatable<Sizing> {
    private enum Method { FIXED, CONTENT, FILL, EXPAND }

    private final Method method;
    private final int value;

    private Sizing(Method method, int value) {
        this.method = method;
        this.value = value;
    }

    public static Sizing fixed(int size) {
        return new Sizing(Method.FIXED, size);
    }

    public static Sizing content() {
        return new Sizing(Method.CONTENT, 0);
    }

    public static Sizing fill(int percent) {
        return new Sizing(Method.FILL, percent);
    }

    public static Sizing expand(int percent) {
        return new Sizing(Method.EXPAND, percent);
    }

    public boolean isContent() {
        return method == Method.CONTENT;
    }

    public boolean isExpand() {
        return method == Method.EXPAND;
    }

    /**
     * The size along one axis, given the space the parent offers and the content's own size.
     */
    public int inflate(int space, int content) {
        return switch (method) {
            case FIXED -> value;
            case CONTENT -> content;
            case FILL, EXPAND -> space * value / 100;
        };
    }

    @Override
    public Sizing interpolate(Sizing next, float delta) {
        if (next.method != method) return delta < 1f ? this : next;
        return new Sizing(method, Math.round(value + (next.value - value) * delta));
    }

    @Override
    public String toString() {
        return method.name().toLowerCase() + "(" + value + ")";
    }
}
