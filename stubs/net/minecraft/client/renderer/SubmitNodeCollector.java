// Stand-in for Minecraft's SubmitNodeCollector: where renderers hand in what to draw; nothing is
// drawn.
package net.minecraft.client.renderer;

public interface SubmitNodeCollector {
}
