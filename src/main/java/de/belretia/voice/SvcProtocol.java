/*
 * Builds and parses the binary voice packets carried in SvcByteBuffer, each starting with one type
 * byte followed by type-specific fields. The write methods produce the outgoing mic, authenticate,
 * ping, keepalive and connection check packets. decodePacket dispatches on the type byte to typed
 * results, or returns null for types it does not handle. Secret holds the 16-byte AES key and
 * encrypts or decrypts payloads with AES-GCM, prepending a random 12-byte IV to each ciphertext.
 */
package de.belretia.voice;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SvcProtocol {
    /**
     * Sent in RequestSecretPacket so the server can check that the protocol matches.
     */
    public static final int COMPATIBILITY_VERSION = 20;
    public static final byte MAGIC_BYTE = (byte) 0xFF;

    public static final int MAX_VOICE_CHAT_PACKET_SIZE = 2048;

    /**
     * Values of the leading type byte; decodePacket handles only the server-to-client ones.
     */
    public static final byte PACKET_MIC = 1;
    public static final byte PACKET_PLAYER_SOUND = 2;
    public static final byte PACKET_GROUP_SOUND = 3;
    public static final byte PACKET_LOCATION_SOUND = 4;
    public static final byte PACKET_AUTHENTICATE = 5;
    public static final byte PACKET_AUTHENTICATE_ACK = 6;
    public static final byte PACKET_PING = 7;
    public static final byte PACKET_KEEPALIVE = 8;
    public static final byte PACKET_CONNECTION_CHECK = 9;
    public static final byte PACKET_CONNECTION_CHECK_ACK = 10;

    /**
     * Bits of the flags byte that ends each sound packet: bit 0 marks whispering, and bit 1 means
     * a category string follows.
     */
    public static final byte WHISPER_MASK = 0x01;
    public static final byte HAS_CATEGORY_MASK = 0x02;

    private SvcProtocol() {
    }

    public enum SoundKind {
        PLAYER,
        GROUP,
        LOCATION
    }

    /**
     * x, y and z are set only for LOCATION sounds, distance only for PLAYER and LOCATION, and
     * whispering only for PLAYER; otherwise these fields are zero or false.
     */
    public record SoundData(
            SoundKind kind,
            UUID channelId,
            UUID sender,
            double x,
            double y,
            double z,
            byte[] opus,
            long sequenceNumber,
            float distance,
            boolean whispering
    ) {
    }

    /**
     * Layout: type byte, length-prefixed Opus frame, 8-byte sequence number, then a whisper flag
     * byte.
     */
    public static void writeMicPacket(SvcByteBuffer buf, byte[] opus, long sequenceNumber, boolean whispering) {
        buf.writeByte(PACKET_MIC);
        buf.writeByteArray(opus);
        buf.writeLong(sequenceNumber);
        buf.writeBoolean(whispering);
    }

    /**
     * Layout: type byte, 16-byte player UUID, then the 16 raw secret bytes, for 33 bytes in total.
     */
    public static void writeAuthenticatePacket(SvcByteBuffer buf, UUID playerUuid, Secret secret) {
        buf.writeByte(PACKET_AUTHENTICATE);
        buf.writeUUID(playerUuid);
        secret.write(buf);
    }

    public static void writePingPacket(SvcByteBuffer buf, UUID id, long timestamp) {
        buf.writeByte(PACKET_PING);
        buf.writeUUID(id);
        buf.writeLong(timestamp);
    }

    public static void writeKeepAlivePacket(SvcByteBuffer buf) {
        buf.writeByte(PACKET_KEEPALIVE);
    }

    public static void writeConnectionCheckPacket(SvcByteBuffer buf) {
        buf.writeByte(PACKET_CONNECTION_CHECK);
    }

    /**
     * Consumes the type byte first. An unhandled type, including PACKET_MIC, returns null and
     * leaves the rest of the buffer unread.
     */
    public static Object decodePacket(SvcByteBuffer buf) {
        byte type = buf.readByte();
        return switch (type) {
            case PACKET_PLAYER_SOUND -> decodeSound(buf, SoundKind.PLAYER);
            case PACKET_GROUP_SOUND -> decodeSound(buf, SoundKind.GROUP);
            case PACKET_LOCATION_SOUND -> decodeSound(buf, SoundKind.LOCATION);
            // The arguments are evaluated left to right, so the UUID is read before the timestamp,
            // matching writePingPacket.
            case PACKET_PING -> new Ping(buf.readUUID(), buf.readLong());
            case PACKET_KEEPALIVE -> new KeepAlive();
            case PACKET_CONNECTION_CHECK_ACK -> new ConnectionCheckAck();
            case PACKET_AUTHENTICATE_ACK -> new AuthenticateAck();
            default -> null;
        };
    }

    /**
     * Field order is channel, sender, position for LOCATION only, Opus frame, sequence number,
     * distance for PLAYER or LOCATION, then flags and an optional category. Skipping a conditional
     * read would shift every later field.
     */
    private static SoundData decodeSound(SvcByteBuffer buf, SoundKind kind) {
        UUID channelId = buf.readUUID();
        UUID sender = buf.readUUID();
        double x = 0.0;
        double y = 0.0;
        double z = 0.0;
        if (kind == SoundKind.LOCATION) {
            x = buf.readDouble();
            y = buf.readDouble();
            z = buf.readDouble();
        }
        // Opus frames longer than 1275 bytes are rejected.
        byte[] opus = buf.readByteArray(1275);
        long sequenceNumber = buf.readLong();
        float distance = 0.0f;
        if (kind == SoundKind.PLAYER || kind == SoundKind.LOCATION) {
            distance = buf.readFloat();
        }
        byte flags = buf.readByte();
        // A whisper bit on a GROUP or LOCATION packet is ignored.
        boolean whispering = kind == SoundKind.PLAYER && (flags & WHISPER_MASK) != 0;
        if ((flags & HAS_CATEGORY_MASK) != 0) {
            // The category is read only to move past it, limited to 16 bytes, and then discarded.
            buf.readUtf(16);
        }
        return new SoundData(kind, channelId, sender, x, y, z, opus, sequenceNumber, distance, whispering);
    }

    public record Ping(UUID id, long timestamp) {
    }

    public static final class KeepAlive {
    }

    public static final class ConnectionCheckAck {
    }

    public static final class AuthenticateAck {
    }

    public static final class Secret {
        /**
         * A 16-byte key gives AES-128; GCM uses a 12-byte IV and a 128-bit authentication tag.
         */
        public static final int SECRET_SIZE_BYTES = 16;
        public static final int IV_SIZE_BYTES = 12;
        public static final int TAG_LEN_BITS = 128;
        public static final String CIPHER = "AES/GCM/NoPadding";
        private static final SecureRandom RANDOM = new SecureRandom();

        private final byte[] secret;
        private final SecretKeySpec keySpec;

        public Secret(byte[] secret) {
            this.secret = secret;
            this.keySpec = new SecretKeySpec(secret, "AES");
        }

        /**
         * Rejects any key that is not exactly 16 bytes.
         */
        public static Secret fromBytes(byte[] data) {
            if (data.length != SECRET_SIZE_BYTES) {
                throw new IllegalArgumentException("Invalid secret size");
            }
            return new Secret(data);
        }

        /**
         * Reads the 16 key bytes one at a time; there is no length prefix, matching write.
         */
        public static Secret fromBytes(SvcByteBuffer buf) {
            byte[] secret = new byte[SECRET_SIZE_BYTES];
            for (int i = 0; i < secret.length; i++) {
                secret[i] = buf.readByte();
            }
            return fromBytes(secret);
        }

        public void write(SvcByteBuffer buf) {
            for (byte b : secret) {
                buf.writeByte(b);
            }
        }

        public byte[] getSecret() {
            return secret;
        }

        /**
         * Returns the IV, then the ciphertext with the GCM tag appended; 100 bytes of plaintext
         * become 12 + 100 + 16 = 128 bytes.
         */
        public byte[] encrypt(byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException,
                InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
            // A fresh random IV on each call, because GCM must never reuse an IV with the same
            // key.
            byte[] iv = generateIV();
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new GCMParameterSpec(TAG_LEN_BITS, iv));
            byte[] enc = cipher.doFinal(data);
            byte[] payload = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, payload, 0, iv.length);
            System.arraycopy(enc, 0, payload, iv.length, enc.length);
            return payload;
        }

        public byte[] decrypt(byte[] payload) throws NoSuchPaddingException, NoSuchAlgorithmException,
                InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
            // Only the IV length is checked here. A missing or wrong tag makes doFinal throw an
            // AEADBadTagException, which is a BadPaddingException.
            if (payload.length < IV_SIZE_BYTES) {
                throw new IllegalArgumentException("Payload too short");
            }
            byte[] iv = Arrays.copyOfRange(payload, 0, IV_SIZE_BYTES);
            byte[] data = Arrays.copyOfRange(payload, IV_SIZE_BYTES, payload.length);
            // A new Cipher is created on each call, so no cipher state is shared between calls.
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new GCMParameterSpec(TAG_LEN_BITS, iv));
            return cipher.doFinal(data);
        }

        private static byte[] generateIV() {
            byte[] iv = new byte[IV_SIZE_BYTES];
            RANDOM.nextBytes(iv);
            return iv;
        }
    }
}
