// Stand-in for geckolib's GeoObjectRenderer: renders an animatable tied to some object. A render
// pass looks up the model's resources and draws nothing.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;

public class GeoObjectRenderer<T extends GeoAnimatable, E, R extends GeoRenderState> {

    protected final GeoModel<T> model;

    public GeoObjectRenderer(GeoModel<T> model) {
        this.model = model;
    }

    /** Id under which the animatable's animation state is kept for this object. */
    public long getInstanceId(T animatable, E relatedObject) {
        return System.identityHashCode(animatable);
    }

    public void performRenderPass(T animatable, E relatedObject, PoseStack poseStack, SubmitNodeCollector nodeCollector,
                                  CameraRenderState cameraState, int packedLight, float partialTick) {
        getInstanceId(animatable, relatedObject);
        model.getModelResource(animatable);
        model.getTextureResource(animatable);
        model.getAnimationResource(animatable);
    }
}
