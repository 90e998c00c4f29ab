/*
 * Draws a LivingEntity inside an owo layout box, turned either toward the mouse or toward a fixed
 * point offset from the box centre. setEmote only stores an animation id; the next draw hands it
 * to the entity's emote layer, if there is one, and clears it, so each call plays at most once.
 * Drawing goes through the inventory screen's entity routine with the component's bounds, size and
 * vertical offset. renderFixedBack instead builds a render state directly and poses it at a fixed
 * angle.
 */
package de.belretia.UIHelper;

import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;

import de.belretia.Client;

import io.wispforest.owo.ui.base.BaseUIComponent;
import io.wispforest.owo.ui.core.OwoUIGraphics;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * An embedded OWO component that renders any LivingEntity with an emote animation triggered on demand.
 * Works in-screen (no HUD callback needed).
 */
public class EntityEmotePreviewComponent extends BaseUIComponent {
    private final LivingEntity entity;
    /**
     * Scale passed to the entity renderer, not the component's layout size.
     */
    private final int size;
    /**
     * Vertical shift passed along with size to both drawing paths.
     */
    private final float offsetY;
    private boolean followMouse = true;
    private int lookOffsetX = 0;
    /**
     * Look offsets are in GUI units from the box centre and apply only when followMouse is false.
     */
    private int lookOffsetY = 0;

    // Pending emote to trigger on next draw
    private Identifier pendingEmoteId = null;

    public EntityEmotePreviewComponent(LivingEntity entity, int size, float offsetY) {
        this.entity = entity;
        this.size = size;
        this.offsetY = offsetY;
    }

    public boolean isFollowMouse() { return followMouse; }
    public void setFollowMouse(boolean followMouse) { this.followMouse = followMouse; }
    public void setLookOffset(int offsetX, int offsetY) { this.lookOffsetX = offsetX; this.lookOffsetY = offsetY; }

    /** Queue an emote animation to be triggered on next draw. */
    public void setEmote(Identifier emoteAnimId) {
        // A second call before the next draw replaces the first id, so only the last queued emote
        // plays.
        this.pendingEmoteId = emoteAnimId;
    }

    /**
     * Builds a one-off render state at partial tick 1.0 and strips its shadow pieces and outline
     * colour, so the preview draws without a shadow or an outline.
     */
    private static EntityRenderState extractRenderState(LivingEntity entity) {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        EntityRenderer<? super LivingEntity, ?> renderer = dispatcher.getRenderer(entity);
        EntityRenderState renderState = renderer.createRenderState(entity, 1.0f);
        renderState.shadowPieces.clear();
        renderState.outlineColor = 0;
        return renderState;
    }

    @Override
    public void draw(OwoUIGraphics graphics, int mouseX, int mouseY, float partialTicks, float delta) {
        int x0 = x(), y0 = y(), x1 = x() + width(), y1 = y() + height();

        // Trigger emote if queued
        if (pendingEmoteId != null) {
            // Only an Avatar has an emote layer; for any other entity the emote is dropped.
            PlayerAnimationController controller = entity instanceof Avatar avatar
                    ? (PlayerAnimationController) PlayerAnimationAccess.getPlayerAnimationLayer(avatar, Client.EMOTE_LAYER_ID)
                    : null;
            if (controller != null) {
                controller.triggerAnimation(pendingEmoteId);
            }
            // Cleared even when no controller was found, so an id is tried on one draw only.
            pendingEmoteId = null;
        }

        // With a fixed look the target is the box centre plus the offset; a box at x 10 with width
        // 60 and lookOffsetX 5 gives (10 + 70) / 2 + 5 = 45.
        int targetX = followMouse ? mouseX : (x0 + x1) / 2 + lookOffsetX;
        int targetY = followMouse ? mouseY : (y0 + y1) / 2 + lookOffsetY;
        InventoryScreen.extractEntityInInventoryFollowsMouse(graphics, x0, y0, x1, y1, this.size, this.offsetY, targetX, targetY, this.entity);
    }

    private void renderFixedBack(OwoUIGraphics graphics, int x0, int y0, int x1, int y1) {
        EntityRenderState renderState = extractRenderState(this.entity);
        if (renderState instanceof LivingEntityRenderState livingRenderState) {
            // Fixed back view
            livingRenderState.bodyRot = 15.0F;
            livingRenderState.yRot = 15.0F;
            if (livingRenderState.pose != Pose.FALL_FLYING) {
                livingRenderState.xRot = 0.0F;
            }
            // Dividing the bounding box by scale and then setting scale to 1 removes the entity's
            // own scale, so only size decides how big it draws; a scale of 2 with height 3.6
            // becomes height 1.8.
            livingRenderState.boundingBoxWidth /= livingRenderState.scale;
            livingRenderState.boundingBoxHeight /= livingRenderState.scale;
            livingRenderState.scale = 1.0F;
        }
        // 180 degree Z rotation = flip upright model
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
        // The X rotation is zero, so no extra tilt is added.
        Quaternionf xRotation = new Quaternionf().rotateX(0);
        // Lifting by half the bounding-box height plus offsetY centres the model on its middle
        // rather than on its feet.
        Vector3f translation = new Vector3f(0.0F, renderState.boundingBoxHeight / 2.0F + this.offsetY, 0.0F);
        graphics.entity(renderState, this.size, translation, rotation, xRotation, x0, y0, x1, y1);
    }
}
