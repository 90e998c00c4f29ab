/*
 * Defines the Minecraft custom payloads exchanged with the server under the voicechat namespace,
 * together with their byte layouts. Each payload implements fromBytes and toBytes. codecFor turns
 * any such class into a StreamCodec that creates an empty instance reflectively and then lets
 * fromBytes fill it or return a new one. RequestSecretPacket is the only payload that writes
 * fields. The secret and player state payloads are decoded, and the state payloads encode nothing.
 */
package de.belretia.voice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class SvcNetPackets {
    /**
     * Namespace of every payload identifier, so ids take the form voicechat:path, for example
     * voicechat:secret.
     */
    public static final String CHANNEL = "voicechat";

    private SvcNetPackets() {
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(CHANNEL, path);
    }

    /**
     * The self-referencing type parameter lets fromBytes return the concrete packet class, which
     * codecFor returns unchanged as its decoded value.
     */
    public interface NetPacket<T extends NetPacket<T>> extends CustomPacketPayload {
        T fromBytes(RegistryFriendlyByteBuf buf);

        void toBytes(RegistryFriendlyByteBuf buf);
    }

    public static class RequestSecretPacket implements NetPacket<RequestSecretPacket> {
        public static final CustomPacketPayload.Type<RequestSecretPacket> TYPE =
                new CustomPacketPayload.Type<>(id("request_secret"));

        public final int compatibilityVersion;

        public RequestSecretPacket(int compatibilityVersion) {
            this.compatibilityVersion = compatibilityVersion;
        }

        /**
         * codecFor creates instances through this constructor; fromBytes then returns a fresh
         * packet holding the version it read.
         */
        public RequestSecretPacket() {
            this(0);
        }

        @Override
        public RequestSecretPacket fromBytes(RegistryFriendlyByteBuf buf) {
            return new RequestSecretPacket(buf.readInt());
        }

        @Override
        public void toBytes(RegistryFriendlyByteBuf buf) {
            buf.writeInt(compatibilityVersion);
        }

        @Override
        public CustomPacketPayload.Type<RequestSecretPacket> type() {
            return TYPE;
        }
    }

    /**
     * Decoded by filling this instance's public fields in a fixed order, which toBytes repeats
     * field for field.
     */
    public static class SecretPacket implements NetPacket<SecretPacket> {
        public static final CustomPacketPayload.Type<SecretPacket> TYPE =
                new CustomPacketPayload.Type<>(id("secret"));

        public byte[] secret;
        public int serverPort;
        public UUID playerUuid;
        public byte codec;
        public int mtuSize;
        public double voiceChatDistance;
        public int keepAlive;
        public boolean groupsEnabled;
        public String voiceHost;
        public boolean allowRecording;

        @Override
        public SecretPacket fromBytes(RegistryFriendlyByteBuf buf) {
            // The secret is exactly SECRET_SIZE_BYTES raw bytes with no length prefix, so toBytes
            // must also write exactly that many.
            secret = new byte[SvcProtocol.Secret.SECRET_SIZE_BYTES];
            buf.readBytes(secret);
            serverPort = buf.readInt();
            playerUuid = buf.readUUID();
            codec = buf.readByte();
            mtuSize = buf.readInt();
            voiceChatDistance = buf.readDouble();
            keepAlive = buf.readInt();
            groupsEnabled = buf.readBoolean();
            // The host string is read with a 32767-byte limit.
            voiceHost = buf.readUtf(32767);
            allowRecording = buf.readBoolean();
            return this;
        }

        @Override
        public void toBytes(RegistryFriendlyByteBuf buf) {
            buf.writeBytes(secret);
            buf.writeInt(serverPort);
            buf.writeUUID(playerUuid);
            buf.writeByte(codec);
            buf.writeInt(mtuSize);
            buf.writeDouble(voiceChatDistance);
            buf.writeInt(keepAlive);
            buf.writeBoolean(groupsEnabled);
            buf.writeUtf(voiceHost);
            buf.writeBoolean(allowRecording);
        }

        @Override
        public CustomPacketPayload.Type<SecretPacket> type() {
            return TYPE;
        }
    }

    /**
     * Read-only layout: two flags, the UUID, the name, then an optional group UUID preceded by a
     * presence flag.
     */
    public static class PlayerState {
        public boolean disabled;
        public boolean disconnected;
        public UUID uuid;
        public String name;
        public UUID group;

        public static PlayerState fromBytes(RegistryFriendlyByteBuf buf) {
            PlayerState state = new PlayerState();
            state.disabled = buf.readBoolean();
            state.disconnected = buf.readBoolean();
            state.uuid = buf.readUUID();
            state.name = buf.readUtf(32767);
            // A false presence flag means no group bytes follow, and group stays null.
            if (buf.readBoolean()) {
                state.group = buf.readUUID();
            }
            return state;
        }
    }

    public static class PlayerStatePacket implements NetPacket<PlayerStatePacket> {
        public static final CustomPacketPayload.Type<PlayerStatePacket> TYPE =
                new CustomPacketPayload.Type<>(id("state"));

        public PlayerState playerState;

        @Override
        public PlayerStatePacket fromBytes(RegistryFriendlyByteBuf buf) {
            playerState = PlayerState.fromBytes(buf);
            return this;
        }

        /**
         * Writes nothing, so encoding this payload yields an empty body; only its decoding is used
         * by the receivers.
         */
        @Override
        public void toBytes(RegistryFriendlyByteBuf buf) {
        }

        @Override
        public CustomPacketPayload.Type<PlayerStatePacket> type() {
            return TYPE;
        }
    }

    public static class PlayerStatesPacket implements NetPacket<PlayerStatesPacket> {
        public static final CustomPacketPayload.Type<PlayerStatesPacket> TYPE =
                new CustomPacketPayload.Type<>(id("states"));

        public Collection<PlayerState> playerStates = new ArrayList<>();

        @Override
        public PlayerStatesPacket fromBytes(RegistryFriendlyByteBuf buf) {
            // The count is a 4-byte int, not a VarInt.
            int count = buf.readInt();
            if (count < 0) {
                throw new IllegalArgumentException("Invalid player state count: " + count);
            }
            // The initial capacity is capped at the remaining byte count, so a claimed count of
            // 1,000,000 with 50 bytes left reserves room for 50 entries rather than a million. The
            // loop below then runs out of data.
            List<PlayerState> states = new ArrayList<>(Math.min(count, buf.readableBytes()));
            for (int i = 0; i < count; i++) {
                states.add(PlayerState.fromBytes(buf));
            }
            // Replaces the default empty list only after every state has been read.
            playerStates = states;
            return this;
        }

        @Override
        public void toBytes(RegistryFriendlyByteBuf buf) {
        }

        @Override
        public CustomPacketPayload.Type<PlayerStatesPacket> type() {
            return TYPE;
        }
    }

    /**
     * Builds a codec for any NetPacket class that has an accessible no-argument constructor.
     */
    public static <T extends NetPacket<T>> StreamCodec<RegistryFriendlyByteBuf, T> codecFor(Class<T> type) {
        return new StreamCodec<>() {
            @Override
            public T decode(RegistryFriendlyByteBuf buf) {
                try {
                    // Any failure, from a missing constructor to an exception thrown inside
                    // fromBytes, is rethrown wrapped in a RuntimeException.
                    T packet = type.getDeclaredConstructor().newInstance();
                    return packet.fromBytes(buf);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, T packet) {
                packet.toBytes(buf);
            }
        };
    }
}
