/*
 * Checks the voice audio helpers in two ways. One test runs a live client whose microphone plays a
 * tone, then moves the threshold slider to start and stop talking. The others call the static
 * helpers directly on small synthetic frames: the dBFS level comparison and mixToStereo's
 * gain-and-pan mixing into left and right buffers.
 */
package de.belretia.voice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belretia.TestClients;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;

class AudioUtilsTest {

    /** A 20 ms frame at the level db dBFS: every sample that far below full scale, alternating in sign. */
    private static short[] frame(double db) {
        short[] frame = new short[960];
        // Each sample has magnitude 32768 * 10^(db/20), so -30 dB gives about 1036. Alternating
        // the sign keeps the RMS equal to that magnitude, so the frame sits exactly at db.
        for (int i = 0; i < frame.length; i++) frame[i] = (short) ((i % 2 == 0 ? 1 : -1) * Math.round(32768 * Math.pow(10, db / 20)));
        return frame;
    }

    @Test
    void voiceActivationFollowsTheThreshold() throws Exception {
        // The microphone hears a tone at -30 dBFS (RMS; its peak is 3 dB higher).
        Path wav = Wav.toneFile(TestClients.configDir().resolve("mic.wav"), (int) (32768 * Math.pow(10, -30 / 20.0) * Math.sqrt(2)));
        StandInClient client = TestClients.start(Map.of("standin.audio.in", wav.toString()));
        VoiceChatManager voice = VoiceChatManager.get();
        TestClients.run(client, "join 127.0.0.1:1", "press V", "tick 2", "pick Activation Voice Activation",
                "pick Mode Client Call", "slide Mic Threshold -40");
        // A -40 threshold lies below the -30 tone, so the client must start talking within 5
        // seconds.
        assertTrue(TestClients.tickUntil(client, voice::isTalking, 5000));
        // Raising the threshold to -25 puts it above the tone, so talking has to stop.
        TestClients.run(client, "slide Mic Threshold -25");
        assertTrue(TestClients.tickUntil(client, () -> !voice.isTalking(), 5000));
    }

    @Test
    void levelIsComparedInDbfs() {
        assertTrue(AudioUtils.isAboveThreshold(frame(-30), -40));
        assertFalse(AudioUtils.isAboveThreshold(frame(-30), -20));
        // An all-zero frame has no level at all, so even a -60 threshold is not reached.
        assertFalse(AudioUtils.isAboveThreshold(new short[960], -60));
    }

    @Test
    void framesAreAddedPannedIntoBothChannels() {
        float[] left = new float[2];
        float[] right = new float[2];
        short[] frame = {1000, -1000};
        // The third and fourth arguments act as gain and pan: pan 0 sends everything left, pan 1
        // everything right.
        AudioUtils.mixToStereo(frame, 1f, 0f, left, right);
        assertArrayEquals(new float[]{1000, -1000}, left);
        assertArrayEquals(new float[]{0, 0}, right);
        // The buffers accumulate. At half gain with pan 1, the right channel gets 500 while the
        // left keeps the first call's samples.
        AudioUtils.mixToStereo(frame, 0.5f, 1f, left, right);
        assertArrayEquals(new float[]{1000, -1000}, left);
        assertArrayEquals(new float[]{500, -500}, right);

        // Clearing is needed because mixToStereo adds into what the buffers already hold.
        Arrays.fill(left, 0);
        Arrays.fill(right, 0);
        AudioUtils.mixToStereo(frame, 1f, 0.5f, left, right);
        // At centre pan both channels get the same share; only its sign is checked, not its size.
        assertEquals(left[0], right[0]);
        assertTrue(left[0] > 0);
    }
}
