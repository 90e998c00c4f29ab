/*
 * Registers the voice chat payload types with Fabric networking and the client receivers that
 * forward server packets to VoiceChatManager, then lets the client ask the server for its voice
 * secret. One serverbound type (the secret request) and three clientbound types (secret, single
 * player state, all player states) are registered. init is guarded by a static flag so it runs
 * once. requestSecret calls init before sending, so the payload types are registered before the
 * first send.
 */
package de.belretia.voice;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class ServerVoiceChatNet {
    /**
     * Set by the first init call; later calls return at once so the types and receivers are not
     * registered twice.
     */
    private static boolean initialized;

    private ServerVoiceChatNet() {
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        PayloadTypeRegistry.serverboundPlay().register(
                SvcNetPackets.RequestSecretPacket.TYPE,
                SvcNetPackets.codecFor(SvcNetPackets.RequestSecretPacket.class)
        );
        PayloadTypeRegistry.clientboundPlay().register(
                SvcNetPackets.SecretPacket.TYPE,
                SvcNetPackets.codecFor(SvcNetPackets.SecretPacket.class)
        );
        PayloadTypeRegistry.clientboundPlay().register(
                SvcNetPackets.PlayerStatePacket.TYPE,
                SvcNetPackets.codecFor(SvcNetPackets.PlayerStatePacket.class)
        );
        PayloadTypeRegistry.clientboundPlay().register(
                SvcNetPackets.PlayerStatesPacket.TYPE,
                SvcNetPackets.codecFor(SvcNetPackets.PlayerStatesPacket.class)
        );

        // Each receiver hands the decoded payload, or the state it carries, to the
        // VoiceChatManager singleton; the context argument is not used.
        ClientPlayNetworking.registerGlobalReceiver(SvcNetPackets.SecretPacket.TYPE, (packet, context) -> {
            VoiceChatManager.get().handleServerSecret(packet);
        });
        ClientPlayNetworking.registerGlobalReceiver(SvcNetPackets.PlayerStatePacket.TYPE, (packet, context) -> {
            VoiceChatManager.get().handleServerPlayerState(packet.playerState);
        });
        ClientPlayNetworking.registerGlobalReceiver(SvcNetPackets.PlayerStatesPacket.TYPE, (packet, context) -> {
            VoiceChatManager.get().handleServerPlayerStates(packet.playerStates);
        });
    }

    public static void requestSecret() {
        init();
        // Sends the request with the protocol compatibility version as its only field.
        ClientPlayNetworking.send(new SvcNetPackets.RequestSecretPacket(SvcProtocol.COMPATIBILITY_VERSION));
    }
}
