// Stand-in for Minecraft's EntityModel: the model a renderer poses from a render state.
package net.minecraft.client.model;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<S extends EntityRenderState> {
}
