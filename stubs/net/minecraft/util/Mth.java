// Stand-in for Minecraft's Mth: the two maths helpers the mod calls.
package net.minecraft.util;

public final class Mth {

    private Mth() {
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
