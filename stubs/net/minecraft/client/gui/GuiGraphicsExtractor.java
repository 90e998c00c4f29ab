// Stand-in for Minecraft's GuiGraphicsExtractor: keeps a 2D pose stack and takes draw calls without drawing;
// made with a list, it keeps the text drawn into it (the client's `toasts` command prints it).
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose;
    /** Stand-in only: the text drawn, in order; null keeps none. */
    private final List<String> texts;

    public GuiGraphicsExtractor() {
        this(new Matrix3x2fStack(16));
    }

    /** Stand-in only: graphics that add the text drawn into them to texts. */
    public GuiGraphicsExtractor(List<String> texts) {
        this.pose = new Matrix3x2fStack(16);
        this.texts = texts;
    }

    protected GuiGraphicsExtractor(Matrix3x2fStack pose) {
        this.pose = pose;
        this.texts = null;
    }

    /** Stand-in only: text drawn into this graphics or into a wrapper of it. */
    public void textDrawn(Component text) {
        if (texts != null) texts.add(text.getString());
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fill(RenderPipeline pipeline, int x1, int y1, int x2, int y2, int color) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    public void entity(EntityRenderState state, int size, Vector3f translation, Quaternionf rotation,
                       Quaternionf cameraRotation, int x0, int y0, int x1, int y1) {
    }
}
