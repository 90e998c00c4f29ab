// Stand-in for Minecraft's RenderPipelines: the GUI pipeline the mod fills rectangles with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {

    public static final RenderPipeline GUI = new RenderPipeline("minecraft:pipeline/gui");

    private RenderPipelines() {
    }
}
