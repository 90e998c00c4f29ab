package de.belretia.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class AudioPlayerTest {

    /** The frames queued for the speaker (the player is not open, so nothing plays them). */
    private static int queued(AudioPlayer player, UUID speaker) throws Exception {
        Field channels = AudioPlayer.class.getDeclaredField("channels");
        channels.setAccessible(true);
        Object channel = ((Map<?, ?>) channels.get(player)).get(speaker);
        Field frames = channel.getClass().getDeclaredField("frames");
        frames.setAccessible(true);
        return ((Collection<?>) frames.get(channel)).size();
    }

    @Test
    void aLateFrameIsDroppedWithoutRewindingTheSequence() throws Exception {
        AudioPlayer player = new AudioPlayer();
        UUID bob = UUID.randomUUID();
        byte[] frame = new OpusCodec().encode(new short[OpusCodec.FRAME_SIZE]);
        for (long sequence : new long[]{1, 2, 3, 2, 4}) player.handleOpusFrame(bob, frame, sequence, 1f, 0.5f);
        // 1, 2, 3 and 4; the late 2 is dropped and 4 follows 3 with no concealed frame before it.
        assertEquals(4, queued(player, bob));
        // A real gap of two is still concealed: two frames, then 7.
        player.handleOpusFrame(bob, frame, 7, 1f, 0.5f);
        assertEquals(7, queued(player, bob));
    }
}
