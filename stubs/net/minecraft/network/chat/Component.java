// Stand-in for Minecraft's text Component: text with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static Component nullToEmpty(String text) {
        return literal(text == null ? "" : text);
    }
}
