// Stand-in for owo-lib's Hud: keeps the components registered with add() and builds the HUD root from their
// suppliers for each frame.
package io.wispforest.owo.ui.hud;

import io.wispforest.owo.ui.base.BaseUIComponent;
import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.UIContainers;
import io.wispforest.owo.ui.core.Sizing;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public final class Hud {
    private static final Map<Identifier, Supplier<BaseUIComponent>> COMPONENTS = new LinkedHashMap<>();
    private static final FlowLayout ROOT = UIContainers.verticalFlow(Sizing.fill(100), Sizing.fill(100));

    private Hud() {}

    public static void add(Identifier id, Supplier<BaseUIComponent> component) {
        COMPONENTS.put(id, component);
    }

    /**
     * Stand-in hook for the client and the UI driver: the HUD root, its children built anew from the
     * registered suppliers in registration order.
     */
    public static FlowLayout root() {
        ROOT.clearChildren();
        for (Supplier<BaseUIComponent> supplier : COMPONENTS.values()) {
            BaseUIComponent component = supplier.get();
            if (component != null) ROOT.child(component);
        }
        return ROOT;
    }
}
