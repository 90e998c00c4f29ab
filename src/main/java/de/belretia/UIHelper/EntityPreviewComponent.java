/*
 * Draws a living entity inside this component's bounds, either turning to follow the mouse or held
 * at a fixed angle. Before each draw it turns on the nametag-hiding flag in PlayerCosmeticManager.
 * It can also hide every player model part and swap in a preview cosmetic for the entity's UUID. A
 * finally block undoes all three changes after the draw, so the renderer's model and the cosmetic
 * state are restored even if rendering throws. The preview cosmetic is parsed once, in the
 * constructor, and reused on every frame.
 */
package de.belretia.UIHelper;

import de.belretia.cosmetic.CosmeticData;
import de.belretia.cosmetic.PlayerCosmeticManager;

import io.wispforest.owo.ui.base.BaseUIComponent;
import io.wispforest.owo.ui.core.OwoUIGraphics;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class EntityPreviewComponent extends BaseUIComponent {

	private final LivingEntity entity;
	private final int size;
	private final float offsetY;
	private final boolean hidePlayer;
	/**
	 * Expected as "namespace:path". It is kept alongside the parsed value, and draw swaps
	 * cosmetics only when both are non-null.
	 */
	private final String previewCosmeticId;
	/**
	 * Null when the id is null or could not be parsed; in that case no cosmetic swap happens.
	 */
	private final CosmeticData cachedPreviewCosmetic;
	/**
	 * Defaults to true, so the mouse-following render path is used unless a caller turns it off.
	 */
	private boolean followMouse = true;

	public EntityPreviewComponent(LivingEntity entity, int size, float offsetY) {
		this(entity, size, offsetY, false, null);
	}

	public EntityPreviewComponent(LivingEntity entity, int size, float offsetY, boolean hidePlayer) {
		this(entity, size, offsetY, hidePlayer, null);
	}

	public EntityPreviewComponent(LivingEntity entity, int size, float offsetY, boolean hidePlayer, String previewCosmeticId) {
		this.entity = entity;
		this.size = size;
		this.offsetY = offsetY;
		this.hidePlayer = hidePlayer;
		this.previewCosmeticId = previewCosmeticId;
		this.cachedPreviewCosmetic = buildPreviewCosmetic(previewCosmeticId);
	}

	/**
	 * Splits on ':' and uses only the first two pieces, so "a:b" gives namespace "a" and path "b",
	 * and anything after a second colon is dropped. An id with no colon makes split[1] throw, and
	 * that exception, like any Identifier rejection, is caught here and returns null.
	 */
	private static CosmeticData buildPreviewCosmetic(String previewCosmeticId) {
		if (previewCosmeticId == null) return null;
		try {
			String[] split = previewCosmeticId.split(":");
			Identifier id = Identifier.fromNamespaceAndPath(split[0], split[1]);
			return new CosmeticData(List.of(id), true);
		} catch (Exception ignored) {
			return null;
		}
	}

	public boolean isFollowMouse() {
		return followMouse;
	}

	public void setFollowMouse(boolean followMouse) {
		this.followMouse = followMouse;
	}

	/**
	 * Covers the base parts and their outer layers (hat, jacket, sleeves, pants), so no part of
	 * the player body is drawn.
	 */
	private static void setAllModelPartsVisible(PlayerModel model, boolean visible) {
		model.head.visible = visible;
		model.hat.visible = visible;
		model.body.visible = visible;
		model.leftArm.visible = visible;
		model.rightArm.visible = visible;
		model.leftLeg.visible = visible;
		model.rightLeg.visible = visible;
		model.jacket.visible = visible;
		model.leftSleeve.visible = visible;
		model.rightSleeve.visible = visible;
		model.leftPants.visible = visible;
		model.rightPants.visible = visible;
	}

	/**
	 * Returns null when the renderer is not a LivingEntityRenderer or its model is not a
	 * PlayerModel; callers then skip hiding entirely.
	 */
	private static PlayerModel getPlayerModel(LivingEntity entity) {
		EntityRenderer<? super LivingEntity, ?> renderer =
				Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
		if (renderer instanceof LivingEntityRenderer<?, ?, ?> livingRenderer) {
			EntityModel<?> model = livingRenderer.getModel();
			if (model instanceof PlayerModel) return (PlayerModel) model;
		}
		return null;
	}

	/**
	 * Builds a fresh render state at partial tick 1.0, then clears the shadow pieces and the
	 * outline colour so the preview draws without a shadow or outline.
	 */
	private static EntityRenderState extractRenderState(LivingEntity entity) {
		EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
		EntityRenderer<? super LivingEntity, ?> renderer = dispatcher.getRenderer(entity);
		EntityRenderState renderState = renderer.createRenderState(entity, 1.0F);
		renderState.shadowPieces.clear();
		renderState.outlineColor = 0;
		return renderState;
	}

	@Override
	public void draw(OwoUIGraphics graphics, int mouseX, int mouseY, float partialTicks, float delta) {
		int x0 = this.x();
		int y0 = this.y();
		int x1 = this.x() + this.width();
		int y1 = this.y() + this.height();

		// Stays null when no swap happens, which is distinct from an empty Optional that means the
		// entity had no cosmetic to save.
		Optional<CosmeticData> savedCosmetic = null;

		PlayerCosmeticManager.setHideNametagInPreview(true);

		if (hidePlayer) {
			PlayerModel playerModel = getPlayerModel(entity);
			if (playerModel != null) setAllModelPartsVisible(playerModel, false);
		}

		if (previewCosmeticId != null && cachedPreviewCosmetic != null) {
			// The current cosmetic is read before the preview overwrites it, so it can be handed
			// back on removal.
			savedCosmetic = PlayerCosmeticManager.getCosmetic(entity.getUUID());
			PlayerCosmeticManager.setCosmeticPreview(entity.getUUID(), cachedPreviewCosmetic);
		}

		try {
			if (followMouse) {
				InventoryScreen.extractEntityInInventoryFollowsMouse(graphics, x0, y0, x1, y1, size, offsetY, mouseX, mouseY, entity);
			} else {
				renderFixedBack(graphics, x0, y0, x1, y1);
			}
		} finally {
			// Each change made above is reversed here under the same conditions, whether or not
			// the render threw.
			PlayerCosmeticManager.setHideNametagInPreview(false);

			if (hidePlayer) {
				PlayerModel playerModel = getPlayerModel(entity);
				if (playerModel != null) setAllModelPartsVisible(playerModel, true);
			}

			if (previewCosmeticId != null && cachedPreviewCosmetic != null) {
				UUID id = entity.getUUID();
				// Hands back the saved cosmetic, or null when nothing was saved or the saved
				// Optional was empty.
				PlayerCosmeticManager.removeCosmeticPreview(id, savedCosmetic != null ? savedCosmetic.orElse(null) : null);
			}
		}
	}

	/**
	 * Fixes body and head yaw at 15 degrees and levels the pitch unless the entity is fall-flying.
	 * It then normalises scale: a scale-2 entity with box height 3.6 becomes height 1.8 at scale
	 * 1. The Z rotation by pi turns the model upright for GUI drawing, and the zero X rotation
	 * adds no camera tilt. The translation raises the model by half its box height plus offsetY.
	 */
	private void renderFixedBack(OwoUIGraphics graphics, int x0, int y0, int x1, int y1) {
		EntityRenderState renderState = extractRenderState(entity);
		if (renderState instanceof LivingEntityRenderState livingRenderState) {
			livingRenderState.bodyRot = 15.0F;
			livingRenderState.yRot = 15.0F;
			if (livingRenderState.pose != Pose.FALL_FLYING) livingRenderState.xRot = 0.0F;
			livingRenderState.boundingBoxWidth /= livingRenderState.scale;
			livingRenderState.boundingBoxHeight /= livingRenderState.scale;
			livingRenderState.scale = 1.0F;
		}
		Quaternionf entityRotation = new Quaternionf().rotateZ((float) Math.PI);
		Quaternionf overrideCamera = new Quaternionf().rotateX(0.0F);
		Vector3f translation = new Vector3f(0.0F, renderState.boundingBoxHeight / 2.0F + offsetY, 0.0F);
		graphics.entity(renderState, size, translation, entityRotation, overrideCamera, x0, y0, x1, y1);
	}
}
