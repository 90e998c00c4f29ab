// Stand-in for Minecraft's LivingEntityRenderer: a renderer with a model and its layers; it takes
// the entity's rotation and pose into the render state.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {

    protected final M model;
    public final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    @Override
    public M getModel() {
        return model;
    }

    public boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Minecraft interpolates the body's own yaw with partialTick and takes the entity's pose;
        // here the entity's yaw is copied as is, the pose comes from sneaking alone, and yRot,
        // xRot and scale are left unset.
        state.bodyRot = entity.getYRot();
        state.pose = entity.isShiftKeyDown() ? Pose.CROUCHING : Pose.STANDING;
    }
}
