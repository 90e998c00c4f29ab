/*
 * Builds voice-server packets with SvcByteBuffer, seals and opens them with a fixed 16-byte
 * Secret, and checks what decodePacket returns. It covers a ping, a player sound and a location
 * sound. It also checks that the wrong key, or one changed byte, makes decryption throw
 * AEADBadTagException.
 */
package de.belretia.voice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import javax.crypto.AEADBadTagException;

import org.junit.jupiter.api.Test;

/** The voice server's UDP packets: encrypted with the player's secret, then decoded by kind. */
class SvcProtocolTest {
    /**
     * One fixed 16-byte key is shared by every round trip in these tests.
     */
    private static final SvcProtocol.Secret SECRET = SvcProtocol.Secret.fromBytes(new byte[]{
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
    private static final UUID ALICE = UUID.randomUUID();

    private static Object roundTrip(SvcByteBuffer packet) throws Exception {
        // Encrypts, decrypts and then decodes, so each test covers both the sealing and the packet
        // parsing.
        return SvcProtocol.decodePacket(SvcByteBuffer.wrap(SECRET.decrypt(SECRET.encrypt(packet.toArray()))));
    }

    @Test
    void pingComesBackAsWritten() throws Exception {
        SvcByteBuffer buf = new SvcByteBuffer(32);
        UUID id = UUID.randomUUID();
        SvcProtocol.writePingPacket(buf, id, 1234567L);
        assertEquals(new SvcProtocol.Ping(id, 1234567L), roundTrip(buf));
    }

    @Test
    void playerSoundKeepsItsWhisper() throws Exception {
        SvcByteBuffer buf = new SvcByteBuffer(64);
        // Fields are written in the order the decoder reads them: kind, two ids, Opus bytes,
        // sequence number, distance, then the flag byte.
        buf.writeByte(SvcProtocol.PACKET_PLAYER_SOUND);
        buf.writeUUID(ALICE);
        buf.writeUUID(ALICE);
        buf.writeByteArray(new byte[]{7, 8, 9});
        buf.writeLong(42);
        buf.writeFloat(48f);
        buf.writeByte(SvcProtocol.WHISPER_MASK);
        SvcProtocol.SoundData sound = (SvcProtocol.SoundData) roundTrip(buf);
        assertEquals(SvcProtocol.SoundKind.PLAYER, sound.kind());
        assertEquals(ALICE, sound.sender());
        assertArrayEquals(new byte[]{7, 8, 9}, sound.opus());
        assertEquals(42, sound.sequenceNumber());
        assertEquals(48f, sound.distance());
        assertTrue(sound.whispering());
    }

    @Test
    void locationSoundHasItsPlaceAndNoWhisper() throws Exception {
        SvcByteBuffer buf = new SvcByteBuffer(80);
        buf.writeByte(SvcProtocol.PACKET_LOCATION_SOUND);
        buf.writeUUID(UUID.randomUUID());
        buf.writeUUID(ALICE);
        buf.writeDouble(1.5);
        buf.writeDouble(64);
        buf.writeDouble(-3);
        buf.writeByteArray(new byte[]{1});
        buf.writeLong(1);
        buf.writeFloat(16f);
        // The same whisper flag is written here, yet the decoded location sound must not report
        // whispering.
        buf.writeByte(SvcProtocol.WHISPER_MASK);
        SvcProtocol.SoundData sound = (SvcProtocol.SoundData) roundTrip(buf);
        assertEquals(SvcProtocol.SoundKind.LOCATION, sound.kind());
        assertEquals(-3, sound.z());
        assertFalse(sound.whispering());
    }

    @Test
    void anotherPlayersSecretOrAChangedByteIsRejected() throws Exception {
        SvcByteBuffer buf = new SvcByteBuffer(4);
        SvcProtocol.writeKeepAlivePacket(buf);
        byte[] sealed = SECRET.encrypt(buf.toArray());
        byte[] other = new byte[16];
        // A secret built from a different 16 bytes must fail the tag check on a packet sealed with
        // SECRET.
        assertThrows(AEADBadTagException.class, () -> SvcProtocol.Secret.fromBytes(other).decrypt(sealed));
        // Flipping one bit of the sealed bytes must also fail authentication, even with the right
        // key.
        sealed[sealed.length - 1] ^= 1;
        assertThrows(AEADBadTagException.class, () -> SECRET.decrypt(sealed));
    }
}
