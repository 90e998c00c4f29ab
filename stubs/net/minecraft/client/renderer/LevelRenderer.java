// Stand-in for Minecraft's LevelRenderer: holds the level's render state; nothing is drawn.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.level.LevelRenderState;

public class LevelRenderer {

    public final LevelRenderState levelRenderState = new LevelRenderState();
}
