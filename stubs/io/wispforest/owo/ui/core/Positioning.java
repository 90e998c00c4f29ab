// Stand-in for owo-lib's Positioning: placed by the parent's layout, at a fixed offset inside the parent
// (absolute) or at a percentage of the parent's free space (relative).
package io.wispforest.owo.ui.core;

public final class Positioning {
    public enum Type { LAYOUT, ABSOLUTE, RELATIVE }

    private static final Positioning LAYOUT = new Positioning(Type.LAYOUT, 0, 0);

    public final Type type;
    public final int x;
    public final int y;

    private Positioning(Type type, int x, int y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }

    public static Positioning layout() {
        return LAYOUT;
    }

    public static Positioning absolute(int x, int y) {
        return new Positioning(Type.ABSOLUTE, x, y);
    }

    public static Positioning relative(int xPercent, int yPercent) {
        return new Positioning(Type.RELATIVE, xPercent, yPercent);
    }

    @Override
    public String toString() {
        return type.name().toLowerCase() + "(" + x + "," + y + ")";
    }
}
