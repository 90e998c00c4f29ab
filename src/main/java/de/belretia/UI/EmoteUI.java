/*
 * Shows a non-pausing radial menu of eight emote buttons placed on a circle around the screen
 * centre. Hovering a button records its animation id in selectedEmoteId, which stays set after the
 * mouse leaves, so the last hovered button wins. confirmSelectedEmote plays that animation on the
 * local player's emote layer and switches the camera to third person; it does nothing until a
 * button has been hovered.
 */
package de.belretia.UI;

import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;

import de.belretia.Client;
import de.belretia.UIHelper.ScalableFlowLayout;

import io.wispforest.owo.ui.base.BaseOwoScreen;
import io.wispforest.owo.ui.component.UIComponents;
import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.UIContainers;
import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.OwoUIAdapter;
import io.wispforest.owo.ui.core.Positioning;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.VerticalAlignment;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EmoteUI extends BaseOwoScreen<FlowLayout> {
    /**
     * Distance in pixels from the wheel centre to each button's centre.
     */
    private static final int RADIUS = 90;
    private static final int BUTTON_COUNT = 8;
    private static final int BUTTON_SIZE = 50;
    /**
     * Indexed in step with EMOTE_ANIM_IDS, so entry i's label and animation id belong to the same
     * button.
     */
    private static final String[] EMOTE_NAMES = {
            "Wave", "Sit", "Dance", "Point", "Clap", "Bow", "Salute", "Shrug"
    };

    private static final Identifier[] EMOTE_ANIM_IDS = {
            Client.WAVE_ANIM_ID,
            Client.WAVE_ANIM_ID,
            Client.WAVE_ANIM_ID,
            Client.WAVE_ANIM_ID,
            Client.WAVE_ANIM_ID,
            Client.WAVE_ANIM_ID,
            Client.WAVE_ANIM_ID,
            Client.WAVE_ANIM_ID
    };

    @Nullable
    private Identifier selectedEmoteId = null;

    @Override
    protected @NotNull OwoUIAdapter<FlowLayout> createAdapter() {
        return OwoUIAdapter.create(this, UIContainers::verticalFlow);
    }

    @Override
    protected void build(FlowLayout rootComponent) {

        rootComponent.horizontalAlignment(HorizontalAlignment.CENTER)
                .verticalAlignment(VerticalAlignment.CENTER);

        // 2 × 90 + 50 = 230, so buttons centred on the circle stay inside the wheel's box.
        int wheelSize = RADIUS * 2 + BUTTON_SIZE;

        FlowLayout wheel = UIContainers.verticalFlow(
                Sizing.fixed(wheelSize),
                Sizing.fixed(wheelSize)
        );

        int centerX = wheelSize / 2;
        int centerY = wheelSize / 2;

        for (int i = 0; i < BUTTON_COUNT; i++) {
            // Steps 45 degrees per button starting at -90, so button 0 sits at the top and,
            // because screen y points down, the rest follow clockwise.
            double angle = Math.toRadians(360.0 / BUTTON_COUNT * i - 90);

            // Subtracting half the button size turns the point on the circle into the button's
            // top-left corner. For button 0, x = 115 + 0 - 25 = 90 and y = 115 - 90 - 25 = 0; for
            // button 2 at 0 degrees, x = 180 and y = 90.
            int x = centerX + (int)(RADIUS * Math.cos(angle)) - BUTTON_SIZE / 2;
            int y = centerY + (int)(RADIUS * Math.sin(angle)) - BUTTON_SIZE / 2;

            ScalableFlowLayout slice = new ScalableFlowLayout(
                    Sizing.fixed(BUTTON_SIZE),
                    Sizing.fixed(BUTTON_SIZE),
                    FlowLayout.Algorithm.VERTICAL,
                    1.0f,
                    1.15f,
                    150
            );

            slice.horizontalAlignment(HorizontalAlignment.CENTER)
                    .verticalAlignment(VerticalAlignment.CENTER);
            slice.surface(MainUI.PANEL_SURFACE);

            slice.child(UIComponents.label(Component.literal(EMOTE_NAMES[i])));
            slice.positioning(Positioning.absolute(x, y));

            // A copy of the loop index, needed because the lambda can only capture an effectively
            // final value.
            int emoteIndex = i;

            slice.mouseEnter().subscribe(() -> selectedEmoteId = EMOTE_ANIM_IDS[emoteIndex]);

            wheel.child(slice);
        }

        rootComponent.child(wheel);
    }

    /**
     * Looks up the player's emote animation layer; if it is missing, neither the animation nor the
     * camera change happens.
     */
    private void triggerAnimationOn(Player entity, Identifier animId) {
        PlayerAnimationController controller = (PlayerAnimationController) PlayerAnimationAccess.getPlayerAnimationLayer(entity, Client.EMOTE_LAYER_ID);
        if (controller != null) {
            controller.triggerAnimation(animId);

            Minecraft mc = Minecraft.getInstance();
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }
    }

    /**
     * Needs both a hovered emote and a client player; if either is missing, the call returns
     * silently.
     */
    public void confirmSelectedEmote() {
        if (selectedEmoteId == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        triggerAnimationOn(mc.player, selectedEmoteId);
    }

    /**
     * Returning false keeps the game running while the wheel is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
