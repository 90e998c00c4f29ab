/*
 * Checks how SurfaceUtil turns a hue and an alpha percentage into a packed ARGB int, how it parses
 * hex colour text, and how it formats an int as hex text that parses back to the same value.
 */
package de.belretia.UIHelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class SurfaceUtilTest {
    @Test
    void hueAndAlphaPercentBecomeArgb() {
        // Hue 120 gives pure green 0x00FF00, and 50 % of 255 is 127.5, which comes out as alpha
        // 0x80.
        assertEquals(0x8000FF00, SurfaceUtil.hueToArgb(120, 50));
        // 360 wraps to red; alpha is clamped to 100 %.
        assertEquals(0xFFFF0000, SurfaceUtil.hueToArgb(360, 150));
        // An alpha below zero clamps to 0, and hue 240 is pure blue.
        assertEquals(0x000000FF, SurfaceUtil.hueToArgb(240, -5));
    }

    @Test
    void hexTextParsesWithOrWithoutPrefixAndAlpha() {
        // Six digits get a full 0xFF alpha in front.
        assertEquals(0xFFFF8800, SurfaceUtil.parseArgb("#FF8800"));
        assertEquals(0x80FF8800, SurfaceUtil.parseArgb(" 0x80ff8800 "));
        // Four digits are neither six nor eight, so parsing gives null.
        assertNull(SurfaceUtil.parseArgb("FF88"));
        assertNull(SurfaceUtil.parseArgb("GGFF8800"));
        assertNull(SurfaceUtil.parseArgb(null));
    }

    @Test
    void hexTextRoundTripsNegativeArgb() {
        // All eight digits are written in upper case, even when the int is negative.
        assertEquals("FFFF8800", SurfaceUtil.toHexString(0xFFFF8800));
        // The leading zero digits are kept, so the text parses back to the same value.
        assertEquals(0x0000FF00, SurfaceUtil.parseArgb(SurfaceUtil.toHexString(0x0000FF00)));
    }
}
