// Stand-in for Minecraft's PlayerTabOverlay: the tab list, named as a mixin target only.
package net.minecraft.client.gui.components;

public class PlayerTabOverlay {
}
