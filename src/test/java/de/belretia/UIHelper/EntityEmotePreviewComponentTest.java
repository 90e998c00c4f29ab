/*
 * Checks the emote preview component on the joined local player and on a bare living entity. It
 * draws single frames through UiDriver on a 480x270 screen with the mouse at a given point.
 * setEmote only queues: the last queued emote plays at the next draw, and only once, so an
 * animation started later is not overwritten by later frames. The look target is the mouse while
 * following it, otherwise the box centre plus the look offset.
 */
package de.belretia.UIHelper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zigythebird.playeranim.api.PlayerAnimationAccess;

import de.belretia.Client;
import de.belretia.TestClients;

import io.wispforest.owo.ui.core.Sizing;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

import standin.ui.UiDriver;

class EntityEmotePreviewComponentTest {
    @Test
    void queuedEmotePlaysOnceAtTheNextDrawAndTheEntityLooksAtMouseOrFixedPoint() throws Exception {
        TestClients.start(Map.of()).run("join localhost:1");
        LocalPlayer player = Minecraft.getInstance().player;
        Identifier dance = Identifier.fromNamespaceAndPath("citrus", "dance");
        EntityEmotePreviewComponent preview = new EntityEmotePreviewComponent(player, 30, 0f);
        preview.sizing(Sizing.fixed(40), Sizing.fixed(60));

        // Two emotes are queued before any draw, and only the later one, wave, plays, and only
        // once the frame is drawn.
        preview.setEmote(dance);
        preview.setEmote(Client.WAVE_ANIM_ID);
        assertEquals("none", PlayerAnimationAccess.describe(player));
        UiDriver.frame(preview, 480, 270, 7, 9, 50);
        assertEquals("citrus:wave", PlayerAnimationAccess.describe(player));
        assertArrayEquals(new float[]{7, 9}, InventoryScreen.lastLookTarget());

        PlayerAnimationAccess.getPlayerAnimationLayer(player, Client.EMOTE_LAYER_ID).triggerAnimation(dance);
        preview.setFollowMouse(false);
        // The 40x60 box at 0,0 has its centre at 20,30, and the offset 5,-3 gives 25,27.
        preview.setLookOffset(5, -3);
        UiDriver.frame(preview, 480, 270, 7, 9, 50);
        assertEquals("citrus:dance", PlayerAnimationAccess.describe(player));
        // The centre of the 40x60 box at 0,0, moved by the offset.
        assertArrayEquals(new float[]{25, 27}, InventoryScreen.lastLookTarget());

        // Any other living entity is drawn too; having no emote layer, it drops the emote.
        LivingEntity mob = new LivingEntity(player.level(), UUID.randomUUID()) {
            @Override
            public Component getName() {
                return Component.literal("Mob");
            }
        };
        EntityEmotePreviewComponent mobPreview = new EntityEmotePreviewComponent(mob, 30, 0f);
        mobPreview.sizing(Sizing.fixed(40), Sizing.fixed(60));
        mobPreview.setEmote(Client.WAVE_ANIM_ID);
        // Drawing the queued wave must not fail on the mob, and the mouse at 3,4 is still its look
        // target.
        UiDriver.frame(mobPreview, 480, 270, 3, 4, 50);
        assertArrayEquals(new float[]{3, 4}, InventoryScreen.lastLookTarget());
    }
}
