/*
 * Holds the hitbox enabled flag and a hitbox color that is always opaque, both loaded from Config
 * and saved back on every change.
 */
package de.belretia.UI.modules;

import de.belretia.Config;

public class Module_Hitbox {
    private static boolean enabled = Config.get().hitboxEnabled;
    /**
     * Here & binds tighter than |, so only the low 24 RGB bits are kept and alpha is forced to FF;
     * for example, 0x12345678 becomes 0xFF345678.
     */
    public static volatile int color = 0xFF000000 | Config.get().hitboxColor & 0xFFFFFF;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) {
        enabled = value;
        Config.get().hitboxEnabled = value;
        Config.get().save();
    }

    public static int getArgbColor() { return color; }

    public static void setArgbColor(int argb) {
        color = 0xFF000000 | argb & 0xFFFFFF;
        Config.get().hitboxColor = color;
        Config.get().save();
    }

}
