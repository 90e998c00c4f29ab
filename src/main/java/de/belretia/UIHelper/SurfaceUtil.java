package de.belretia.UIHelper;

import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.core.Surface;

import java.awt.Color;

/**
 * Centralised helpers for building and applying OwoUI {@link Surface} objects.
 */
public final class SurfaceUtil {

    private SurfaceUtil() {}

    // ── Hue -> ARGB -- hue: 0…360, alpha: 0…100 ───────────────────────────────
    public static Surface buildFlat(int hueDegrees, int alphaPercent) {
        return Surface.flat(hueToArgb(hueDegrees, alphaPercent));
    }

    // builds Surface from an exact ARGB value
    public static Surface buildFlat(int argb) {
        return Surface.flat(argb);
    }

    // builds blur + flat Surface
    public static Surface buildBlurredFlat(int hueDegrees, int alphaPercent, float radius, float strength) {
        // The blur is layered first and the tint after it, so the color is drawn over the blurred
        // background.
        return Surface.blur(radius, strength).and(Surface.flat(hueToArgb(hueDegrees, alphaPercent)));
    }

    // rebuilds Surface from hue values and re-applies it to target if it is shown
    public static Surface rebuildAndApply(FlowLayout target, boolean isShown, int hueDegrees, int alphaPercent) {
        Surface surface = buildFlat(hueDegrees, alphaPercent);
        // The surface is returned even when it is not applied, so callers can keep it for when the
        // target is shown.
        if (target != null && isShown) target.surface(surface);
        return surface;
    }

    // rebuilds Surface from an exact ARGB value and re-applies it to target if it is shown
    public static Surface rebuildAndApply(FlowLayout target, boolean isShown, int argb) {
        Surface surface = buildFlat(argb);
        if (target != null && isShown) target.surface(surface);
        return surface;
    }

    // ── Conversion helpers ────────────────────────────────────────────────────

    // converts hue (0–360) and alpha percent (0–100) to ARGB int
    public static int hueToArgb(int hueDegrees, int alphaPercent) {
        // Alpha is clamped to 0–100 before scaling; for example, 50 gives round(127.5) = 128
        // (0x80).
        int alpha255 = Math.round(Math.max(0, Math.min(100, alphaPercent)) * 255 / 100f);
        // Full saturation and brightness are used. Hue 120 with alpha 50 gives 0x8000FF00, and 360
        // wraps to red.
        float h = (hueDegrees % 360) / 360f;
        int rgb = Color.HSBtoRGB(h, 1.0f, 1.0f);
        // HSBtoRGB sets alpha to 0xFF, so it is masked off before the computed alpha is merged in.
        return (alpha255 << 24) | (rgb & 0x00FFFFFF);
    }

    // parses ARGB hex string like "FFFF8800" or "#FFFF8800" -- returns null if invalid
    public static Integer parseArgb(String input) {
        if (input == null) return null;
        String s = input.trim();
        if (s.startsWith("#")) s = s.substring(1);
        if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
        // Six digits get an opaque FF alpha, so "FF8800" becomes FFFF8800.
        if (s.length() == 6) s = "FF" + s;
        if (s.length() != 8) return null;
        try {
            // This is parsed as a long because 8 hex digits can exceed the int range. The cast
            // keeps the low 32 bits, so "FFFF8800" becomes a negative int.
            return (int) Long.parseLong(s, 16);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // converts int ARGB color to string like "FFFF8800"
    public static String toHexString(int argb) {
        // Negative ints print as their full 32-bit pattern, so the output parses back through
        // parseArgb.
        return String.format("%08X", argb);
    }
}
