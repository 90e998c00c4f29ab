/*
 * Draws each cosmetic listed in a player's render state onto the player model, with one GeckoLib
 * render pass per cosmetic. The render state must carry both cosmetic data and camera data, or
 * nothing is drawn. For each id it resolves a type and fetches that player's animatable from
 * PlayerCosmeticManager. It then moves the pose onto the parent model's head or body part, mirrors
 * Y, and hands off to one shared PlayerCosmeticRenderer, with the type set on PlayerCosmeticModel
 * only for that pass.
 */
package de.belretia.cosmetic;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

public final class PlayerCosmeticRenderLayer
		extends RenderLayer<AvatarRenderState, PlayerModel> {

	private static final float MODEL_SCALE = 1.0F;
	/**
	 * One renderer instance serves every player and every cosmetic this layer draws.
	 */
	private final PlayerCosmeticRenderer renderer = new PlayerCosmeticRenderer();

	public PlayerCosmeticRenderLayer(
			RenderLayerParent<AvatarRenderState, PlayerModel> parent
	) {
		super(parent);
	}

	@Override
	public void submit(
			PoseStack poseStack,
			SubmitNodeCollector nodeCollector,
			int packedLight,
			AvatarRenderState state,
			float limbAngle,
			float limbDistance
	) {
		var renderData = state.getData(CosmeticRenderStateKeys.COSMETIC);
		var cameraRenderState = state.getData(CosmeticRenderStateKeys.CAMERA);

		// Invisible players are skipped unless the manager's preview flag forces them to show, and
		// spectators are always skipped.
		boolean invisibleAndNotForced = state.isInvisible && !PlayerCosmeticManager.isForceVisibleInPreview();
		if (renderData == null || cameraRenderState == null ||
				invisibleAndNotForced || state.isSpectator || !renderData.cosmetic().visible()) return;

		List<Identifier> ids = renderData.cosmetic().ids();

		for (Identifier id : ids) {
			var typeOpt = CosmeticType.resolve(id);
			// Ids with no known type are skipped; the remaining ids are still drawn.
			if (typeOpt.isEmpty()) continue;

			CosmeticType type = typeOpt.get();
			var animatable = PlayerCosmeticManager.getOrCreateAnimatable(
					renderData.playerId(),
					type
			);

			// Each cosmetic starts from the player's own pose, and the outer finally pops it even
			// if rendering throws, so the stack stays balanced for later ids and layers.
			poseStack.pushPose();
			try {
				switch (type.attachPoint()) {
					case HEAD -> {
						getParentModel().head.translateAndRotate(poseStack);
						poseStack.translate(
								0.0F,
								-0.0F,
								0.0F
						);
					}
					case BODY -> {
						getParentModel().body.translateAndRotate(poseStack);
					}
				}

				// Mirrors the Y axis after the part transform; a MODEL_SCALE of 1 leaves the size
				// unchanged.
				poseStack.scale(
						MODEL_SCALE,
						-MODEL_SCALE,
						MODEL_SCALE
				);

				PlayerCosmeticModel.setCurrentType(type);
				try {
					renderer.performRenderPass(
							animatable,
							renderData,
							poseStack,
							nodeCollector,
							cameraRenderState,
							packedLight,
							renderData.partialTick()
					);
				} finally {
					// Cleared in a finally block so that a failed pass leaves no type behind for
					// the next id.
					PlayerCosmeticModel.clearCurrentType();
				}
			} finally {
				poseStack.popPose();
			}
		}
	}
}
