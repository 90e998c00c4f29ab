/*
 * Wires the Fabric client mod together in one init pass: it authorizes with the backend, registers
 * the HUD modules, the player cosmetic render layer, the emote animation layer and the key
 * mappings, then hooks client lifecycle, connection and tick events. The end-of-tick handler
 * drives per-tick updates and turns each key mapping's queued presses into screens, emote triggers
 * and voice actions. The key mapping fields are static and are assigned inside init before the
 * tick handler is registered, so the handler can dereference them. Voice chat is given its
 * push-to-talk and mute mappings before its own init call.
 */
package de.belretia;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import de.belretia.UI.MainUI;
import de.belretia.UI.VoiceSettingsUI;
import de.belretia.UI.modules.Module_Coords;
import de.belretia.UI.modules.Module_Effects;
import de.belretia.UI.modules.Module_FPS;
import de.belretia.UI.modules.Module_KeyStrokes;
import de.belretia.UI.modules.Module_VoiceChat;
import de.belretia.UIHelper.DraggableHud;
import de.belretia.client.BackendApiClient;
import de.belretia.client.CosmeticHelper;
import de.belretia.helper.RankHelper;
import de.belretia.voice.VoiceChatManager;

import java.io.IOException;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.Minecraft;

public class Client {

    public Client() {
    }

    /**
     * Read once at class load from the system property citrus.apiUrl; when the property is unset,
     * the built-in default is used.
     */
    public static final String API_URL = System.getProperty("citrus.apiUrl", "https://dev-api.backend.example");

	public static final boolean debug = true;

    // Keybindings (registered via KeyMappingHelper)
    private static net.minecraft.client.KeyMapping openScreenKey;
    private static net.minecraft.client.KeyMapping openVoiceKey;
    private static net.minecraft.client.KeyMapping waveEmoteKey;
    /**
     * Handed to the voice manager in init; the tick handler here never drains its clicks, unlike
     * the other mappings.
     */
    private static net.minecraft.client.KeyMapping voicePttKey;
    private static net.minecraft.client.KeyMapping voiceModeKey;
    /**
     * Used twice: the voice manager receives it, and the tick handler also drains its clicks to
     * toggle mute.
     */
    private static net.minecraft.client.KeyMapping voiceMuteKey;

    // Animation layer ID for all emotes
    public static final net.minecraft.resources.Identifier EMOTE_LAYER_ID = net.minecraft.resources.Identifier.fromNamespaceAndPath("citrus", "emotes");
    // Animation IDs
    public static final net.minecraft.resources.Identifier WAVE_ANIM_ID = net.minecraft.resources.Identifier.fromNamespaceAndPath("citrus", "wave");

    /**
     * Called once from ClientEntrypoint.onInitializeClient; an IOException propagates to that
     * caller. Backend authorization runs here first and again on every server join. registerEmotes
     * must run before the tick handler is registered, because that handler reads waveEmoteKey on
     * every tick.
     */
    protected void init() throws IOException {
        BackendApiClient.authorize();
        Module_FPS.register();
        Module_KeyStrokes.register();
        Module_Coords.register();
        Module_Effects.register();
        Module_VoiceChat.register();
        de.belretia.UIHelper.EditModeHint.register();
        de.belretia.helper.DiscordHelper.init();
        registerPlayerCosmetics();
        registerEmotes(); // Register the emote animation layer and emote keybindings
        de.belretia.authme.AuthMe.init();
        de.belretia.servervisuals.ServerVisualsRegistry.fetchManifestAsync();

        // When the client shuts down, Discord presence and voice chat are both closed.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            de.belretia.helper.DiscordHelper.shutdown();
            VoiceChatManager.get().shutdown();
        });

        // Resets per-session state on leaving a server: presence goes idle, cosmetic polling
        // stops, cached player cosmetics are cleared and voice is told about the disconnect. The
        // JOIN handler below starts polling again on the next connection.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            de.belretia.helper.DiscordHelper.setIdle();
            de.belretia.client.CosmeticHelper.stopPolling();
            de.belretia.cosmetic.PlayerCosmeticManager.clear();
            VoiceChatManager.get().onDisconnect();
        });
        // All general keys share the category citrus:general; the wave emote key uses a separate
        // category, citrus:emotes, created in registerEmotes.
        net.minecraft.client.KeyMapping.Category citrusCat = net.minecraft.client.KeyMapping.Category.register(net.minecraft.resources.Identifier.fromNamespaceAndPath("citrus", "general"));
        openScreenKey = KeyMappingHelper.registerKeyMapping(
                new net.minecraft.client.KeyMapping("key.citrus.open_screen", com.mojang.blaze3d.platform.InputConstants.KEY_RSHIFT, citrusCat));
        openVoiceKey = KeyMappingHelper.registerKeyMapping(
                new net.minecraft.client.KeyMapping("key.citrus.open_voice", com.mojang.blaze3d.platform.InputConstants.KEY_V, citrusCat));
        voicePttKey = KeyMappingHelper.registerKeyMapping(
                new net.minecraft.client.KeyMapping("key.citrus.voice_ptt", com.mojang.blaze3d.platform.InputConstants.KEY_CAPSLOCK, citrusCat));
        voiceModeKey = KeyMappingHelper.registerKeyMapping(
                new net.minecraft.client.KeyMapping("key.citrus.voice_mode", com.mojang.blaze3d.platform.InputConstants.KEY_Y, citrusCat));
        voiceMuteKey = KeyMappingHelper.registerKeyMapping(
                new net.minecraft.client.KeyMapping("key.citrus.voice_mute", com.mojang.blaze3d.platform.InputConstants.KEY_U, citrusCat));
        // The manager receives both mappings before its init call, so they are already set when
        // init runs.
        de.belretia.voice.VoiceChatManager.get().setPttKey(voicePttKey);
        de.belretia.voice.VoiceChatManager.get().setMuteKey(voiceMuteKey);
        de.belretia.voice.VoiceChatManager.get().init();

        // Authorize with the backend as soon as we join a world/server.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            BackendApiClient.authorize();
            // On every join, the handler re-authorizes, refetches ranks, restarts cosmetic polling
            // and notifies voice.
            RankHelper.fetchAllRanks();
            CosmeticHelper.startPolling();
            VoiceChatManager.get().onJoinWorld();
        });

        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Tick playtime tracking only while actually playing (player present & not paused)
            if (client.player != null && !client.isPaused()) {
                de.belretia.client.PlaytimeTracker.tick();
                de.belretia.helper.RankHelper.refreshIfNecessary();
                de.belretia.UI.QuestsPanel.tick();
            }
            // Refresh Discord presence from the current player state
            if (client.player != null) {
                de.belretia.helper.DiscordHelper.maybeUpdateFromPlayer(client.player);
            }
            // HUD modules tick on every client tick, including on menus where there is no player.
            de.belretia.UI.modules.Module_FPS.tick();
            de.belretia.UI.modules.Module_KeyStrokes.tick();
            de.belretia.UI.modules.Module_Coords.tick();
            DraggableHud.tick();
            de.belretia.UI.modules.Module_Effects.tick();
            de.belretia.UI.modules.Module_VoiceChat.tick();
            de.belretia.UIHelper.EditModeHint.tick();
            // consumeClick returns true once per queued press, so each while loop drains every
            // press from this tick. With Shift held in-game, MainUI reopens on the module stored
            // in Config.lastModule; otherwise it opens with null.
            while (openScreenKey.consumeClick()) {
                if (client.player != null && client.player.isShiftKeyDown()) {
                    String lastModule = de.belretia.Config.get().lastModule;
                    client.setScreen(new MainUI(lastModule));
                } else {
                    client.setScreen(new MainUI(null));
                }
            }

            // The currently open screen is passed to the voice settings constructor. A press with
            // no player is consumed and dropped.
            while (openVoiceKey.consumeClick()) {
                if (client.player != null) {
                    Minecraft mc = Minecraft.getInstance();
                    mc.setScreen(new VoiceSettingsUI(mc.screen));
                }
            }

            while (waveEmoteKey.consumeClick()) {
                if (client.player != null) {
                    // Looks up the controller that the factory in registerEmotes built for this
                    // player under EMOTE_LAYER_ID. A null result means the player has no such
                    // layer, and the press is ignored.
                    var controller = (com.zigythebird.playeranim.animation.PlayerAnimationController)
                            com.zigythebird.playeranim.api.PlayerAnimationAccess.getPlayerAnimationLayer(client.player, EMOTE_LAYER_ID);
                    if (controller != null) controller.triggerAnimation(WAVE_ANIM_ID);
                }
            }

            while (voiceModeKey.consumeClick()) {
                if (client.player != null) {
                    de.belretia.voice.VoiceChatManager.get().toggleMode();
                }
            }

            // Mute toggles even with no player present, while the mode toggle above requires one.
            while (voiceMuteKey.consumeClick()) {
                de.belretia.voice.VoiceChatManager.get().toggleMute();
            }

            // The voice manager ticks after all key handling, so toggles from this tick are
            // already applied when it runs.
            de.belretia.voice.VoiceChatManager.get().tick();

            // Hold-to-open emote wheel driven by the raw G key state rather than a key mapping,
            // and only while no screen or the emote screen is open. Example: G goes down on tick
            // 1, and EmoteUI opens. On ticks 2 to n, G is held and the instanceof check keeps the
            // screen from being recreated. On tick n+1, G is released: the selection is confirmed
            // and the screen closes.
            if (client.player != null && (client.screen == null || client.screen instanceof de.belretia.UI.EmoteUI)) {
                Window win = client.getWindow();
                boolean gKeyDown = InputConstants.isKeyDown(win, InputConstants.KEY_G);
                if (gKeyDown) {
                    if (!(client.screen instanceof de.belretia.UI.EmoteUI)) {
                        client.setScreen(new de.belretia.UI.EmoteUI());
                    }
                } else {
                    if (client.screen instanceof de.belretia.UI.EmoteUI emoteUI) {
                        emoteUI.confirmSelectedEmote();
                        client.setScreen(null);
                    }
                }
            }
        });
    }

    /**
     * Adds the cosmetic layer only to player renderers; the pattern match also guarantees that the
     * renderer is an AvatarRenderer, which the layer's constructor takes.
     */
    private static void registerPlayerCosmetics() {
        net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback.EVENT.register(
                (entityType, entityRenderer, registrationHelper, context) -> {
                    if (entityType == net.minecraft.world.entity.EntityType.PLAYER
                            && entityRenderer instanceof net.minecraft.client.renderer.entity.player.AvatarRenderer<?> avatarRenderer) {
                        registrationHelper.register(new de.belretia.cosmetic.PlayerCosmeticRenderLayer(avatarRenderer));
                    }
                });
    }

    private static void registerEmotes() {
        // Registers a factory that builds one animation controller per player for EMOTE_LAYER_ID.
        // The tick handler later fetches that controller by the same identifier to trigger
        // WAVE_ANIM_ID.
        com.zigythebird.playeranim.api.PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                EMOTE_LAYER_ID, 1000,
                player -> new com.zigythebird.playeranim.animation.PlayerAnimationController(player,
                        (controller, state, animSetter) -> com.zigythebird.playeranimcore.enums.PlayState.STOP));

        // Keybindings for emotes (using KeyMappingHelper)
        net.minecraft.client.KeyMapping.Category playeranimcat = net.minecraft.client.KeyMapping.Category.register(
                net.minecraft.resources.Identifier.fromNamespaceAndPath("citrus", "emotes"));
        // Assigns the field read by the tick handler, so this method must run before the first
        // tick.
        waveEmoteKey = KeyMappingHelper.registerKeyMapping(
                new net.minecraft.client.KeyMapping("key.citrus.emote_wave", com.mojang.blaze3d.platform.InputConstants.KEY_B, playeranimcat));

    }
}
