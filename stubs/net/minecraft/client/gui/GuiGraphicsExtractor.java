// Stand-in for Minecraft's GuiGraphicsExtractor: keeps a 2D pose stack and takes draw calls without drawing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose;

    public GuiGraphicsExtractor() {
        this(new Matrix3x2fStack(16));
    }

    protected GuiGraphicsExtractor(Matrix3x2fStack pose) {
        this.pose = pose;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fill(RenderPipeline pipeline, int x1, int y1, int x2, int y2, int color) {
    }

    public void entity(EntityRenderState state, int size, Vector3f translation, Quaternionf rotation,
                       Quaternionf cameraRotation, int x0, int y0, int x1, int y1) {
    }
}
