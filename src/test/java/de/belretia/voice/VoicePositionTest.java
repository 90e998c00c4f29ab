package de.belretia.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.belretia.TestClients;
import de.belretia.client.Verifier;
import standin.backend.StandInBackend;
import standin.client.StandInClient;
import standin.voice.VoiceRelay;

/**
 * Relay audio is placed by where its sender stands: Alice listens at 0 64 0 (eyes at 65.62) while
 * a second member of her room, the mod's own ClientVoiceCall, sends the tone from given places.
 */
class VoicePositionTest {
    private static final int AMPLITUDE = 12000;
    private static final float EYES = 65.62f;

    private StandInClient alice;
    private ClientVoiceCall bob;
    private Path wav;
    private final OpusCodec encoder = new OpusCodec();
    private int sent;

    @Test
    void gainFallsWithDistanceAndPanFollowsYaw(@TempDir Path dir) throws Exception {
        StandInBackend backend = new StandInBackend(0, null);
        String api = "http://127.0.0.1:" + backend.start();
        VoiceRelay relay = VoiceRelay.start(0);
        wav = dir.resolve("alice.wav");
        alice = TestClients.start(TestClients.withRelay(Map.of("citrus.apiUrl", api, "standin.audio.out", wav.toString()), relay.port()));
        assertTrue(TestClients.tickUntil(alice, Verifier::isAuthorized, 5000));
        // Nothing listens at port 1: a level without a game server, so Auto takes the client call.
        alice.run("join 127.0.0.1:1");
        VoiceChatManager vc = VoiceChatManager.get();
        assertTrue(TestClients.tickUntil(alice, () -> vc.getStatusText().equals("Voice: Client Call"), 5000));

        UUID bobId = UUID.fromString(TestClients.BOB);
        bob = new ClientVoiceCall(URI.create("ws://127.0.0.1:" + relay.port()), "token", bobId, "Bob", "127.0.0.1:1",
                new ClientVoiceCall.Listener() {
                    @Override public void onConnected() {}
                    @Override public void onDisconnected() {}
                    @Override public void onMemberJoined(UUID uuid, String username) {}
                    @Override public void onMemberLeft(UUID uuid) {}
                    @Override public void onAudioFrame(UUID sender, float x, float y, float z, byte[] opus) {}
                });
        bob.start();
        assertTrue(TestClients.tickUntil(alice, () -> vc.getClientCallMembers().containsKey(bobId), 5000));

        // Yaw 0 faces +Z, so -X is on the right: 8 of 16 blocks away is half gain, all on one side.
        assertLevels(0, -8, EYES, 0, 0, 0.5);
        assertLevels(180, -8, EYES, 0, 0.5, 0);
        // Straight above: no side, so both channels, and gain by the full distance.
        assertLevels(0, 0, EYES + 4, 0, 0.75, 0.75);
        // Out of the 16-block range: dropped.
        assertLevels(0, 0, EYES, 20, 0, 0);

        bob.close();
        alice.run("quit");
        relay.stop();
        backend.stop();
    }

    /** Sends 10 frames of the tone from x y z to Alice facing yaw; checks each channel's peak. */
    private void assertLevels(float yaw, float x, float y, float z, double left, double right) throws Exception {
        TestClients.run(alice, "player 0 64 0 " + yaw, "tick");
        long mark = Wav.size(wav);
        short[] tone = Wav.tone(AMPLITUDE, 960 * (sent + 10));
        for (int i = 0; i < 10; i++, sent++) bob.sendAudio(encoder.encode(tone, 960 * sent, 960), x, y, z);
        Thread.sleep(400);
        short[][] lr = Wav.since(wav, mark);
        String where = "yaw " + yaw + " from " + x + " " + y + " " + z;
        assertEquals(left * AMPLITUDE, Wav.peak(lr[0]), AMPLITUDE * 0.1, "left, " + where);
        assertEquals(right * AMPLITUDE, Wav.peak(lr[1]), AMPLITUDE * 0.1, "right, " + where);
    }
}
