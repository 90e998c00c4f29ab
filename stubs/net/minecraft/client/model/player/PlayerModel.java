// Stand-in for Minecraft's PlayerModel: the player body's parts; nothing is drawn.
package net.minecraft.client.model.player;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/**
 * Minecraft's PlayerModel takes its parts from a baked model root; here each part is a fresh
 * ModelPart with no children.
 */
public class PlayerModel extends EntityModel<AvatarRenderState> {

    public final ModelPart head = new ModelPart();
    public final ModelPart hat = new ModelPart();
    public final ModelPart body = new ModelPart();
    public final ModelPart leftArm = new ModelPart();
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftLeg = new ModelPart();
    public final ModelPart rightLeg = new ModelPart();
    public final ModelPart jacket = new ModelPart();
    public final ModelPart leftSleeve = new ModelPart();
    public final ModelPart rightSleeve = new ModelPart();
    public final ModelPart leftPants = new ModelPart();
    public final ModelPart rightPants = new ModelPart();
}
