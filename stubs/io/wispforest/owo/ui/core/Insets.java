// Stand-in for owo-lib's Insets: top, bottom, left and right spacing (padding or margins).
package io.wispforest.owo.ui.core;

/**
 * owo-lib's Insets has more factories and ways to combine insets than the four here.
 */
public final class Insets {
    public final int top;
    public final int bottom;
    public final int left;
    public final int right;

    private Insets(int top, int bottom, int left, int right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    public static Insets of(int all) {
        return new Insets(all, all, all, all);
    }

    public static Insets of(int top, int bottom, int left, int right) {
        return new Insets(top, bottom, left, right);
    }

    public static Insets left(int left) {
        return new Insets(0, 0, left, 0);
    }

    public static Insets bottom(int bottom) {
        return new Insets(0, bottom, 0, 0);
    }

    public int horizontal() {
        return left + right;
    }

    public int vertical() {
        return top + bottom;
    }
}
