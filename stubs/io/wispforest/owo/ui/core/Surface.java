// Stand-in for owo-lib's Surface: the layers a component's background is made of (flat colour, outline,
// blur), in drawing order; toString() lists them for dumps.
package io.wispforest.owo.ui.core;

import io.wispforest.owo.ui.base.BaseUIComponent;

import java.util.ArrayList;
import java.util.List;

public final class Surface {
    private record Layer(String kind, int color, float radius) {}

    private final List<Layer> layers;

    private Surface(List<Layer> layers) {
        this.layers = layers;
    }

    public static Surface flat(int argb) {
        return new Surface(List.of(new Layer("flat", argb, 0)));
    }

    public static Surface outline(int argb) {
        return new Surface(List.of(new Layer("outline", argb, 0)));
    }

    public static Surface blur(float radius, float quality) {
        return new Surface(List.of(new Layer("blur", 0, radius)));
    }

    public Surface and(Surface other) {
        List<Layer> all = new ArrayList<>(layers);
        all.addAll(other.layers);
        return new Surface(List.copyOf(all));
    }

    public void draw(OwoUIGraphics graphics, BaseUIComponent c) {
        for (Layer layer : layers) {
            // This stub fills only flat layers and skips outline and blur layers, whereas
            // owo-lib's surfaces draw an outline and a blurred backdrop.
            if (layer.kind.equals("flat")) graphics.fill(c.x(), c.y(), c.x() + c.width(), c.y() + c.height(), layer.color);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Layer layer : layers) {
            if (sb.length() > 0) sb.append('+');
            switch (layer.kind) {
                case "flat" -> sb.append(String.format("#%08X", layer.color));
                case "outline" -> sb.append(String.format("outline(#%08X)", layer.color));
                default -> sb.append("blur(").append(layer.radius).append(')');
            }
        }
        return sb.toString();
    }
}
