/*
 * Runs a ClientVoiceCall against a WebSocket relay started in the same JVM for each test. The
 * relay answers auth texts, records every text and counts binary frames. The call's listener
 * releases a latch on connect and collects the Opus payloads it is handed. The tests cover three
 * cases: closing during a slowed handshake, a binary frame split into two fragments, and fifty
 * large sends queued behind a slow first read.
 */
package de.belretia.voice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.enums.Opcode;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The client call's connection to the relay: closing, fragments and overlapping sends. */
class ClientVoiceCallTest {
    /**
     * A fixed id lets the listener check the sender decoded from the frame header built in
     * aFrameSentInPartsIsHeardWhole.
     */
    private static final UUID BOB = UUID.fromString("22222222-2222-4222-8222-222222222222");

    private Relay relay;
    /**
     * Written from the call's callback thread while the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<byte[]> heard = new CopyOnWriteArrayList<>();
    private final CountDownLatch connected = new CountDownLatch(1);

    /** The relay's end: "auth" is answered with "auth_ok"; texts kept, binary frames counted. */
    private static final class Relay extends WebSocketServer {
        final List<String> texts = new CopyOnWriteArrayList<>();
        final AtomicInteger frames = new AtomicInteger();
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * Volatile because the test thread sets it and the server's threads read it during the
         * handshake.
         */
        volatile long handshakeDelayMs;

        Relay() {
            // Port 0 lets the system choose a free port; call() reads it back through getPort.
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
                throws InvalidDataException {
            try {
                // Holding the handshake reply open gives the test a window to close the call while
                // the connection is still being made.
                Thread.sleep(handshakeDelayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            texts.add(message);
            // Any text containing the quoted word auth gets the reply, whatever its other fields.
            if (message.contains("\"auth\"")) conn.send("{\"type\":\"auth_ok\"}");
        }

        /** The first frame is read slowly, so the client's sends back up behind it. */
        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            // Only the first binary frame is delayed 500 ms. The client's remaining sends pile up
            // meanwhile, which is what framesSentBackToBackAllArrive depends on.
            if (frames.incrementAndGet() == 1) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public void onStart() {
            // startRelay waits on this, so the port is bound before any call tries to connect.
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }

    @BeforeEach
    void startRelay() throws Exception {
        relay = new Relay();
        relay.start();
        assertTrue(relay.started.await(5, TimeUnit.SECONDS));
    }

    @AfterEach
    void stopRelay() throws Exception {
        relay.stop(1000);
    }

    private ClientVoiceCall call() {
        return new ClientVoiceCall(URI.create("ws://127.0.0.1:" + relay.getPort() + "/voice"), "token",
                UUID.randomUUID(), "Alice", "room", new ClientVoiceCall.Listener() {
            @Override
            public void onConnected() {
                connected.countDown();
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onMemberJoined(UUID uuid, String username) {
            }

            @Override
            public void onMemberLeft(UUID uuid) {
            }

            @Override
            public void onAudioFrame(UUID sender, float x, float y, float z, byte[] opus) {
                // These values match the frame built in aFrameSentInPartsIsHeardWhole: BOB's id
                // and position 1, 2, 3.
                assertEquals(BOB, sender);
                assertArrayEquals(new float[]{1, 2, 3}, new float[]{x, y, z});
                heard.add(opus);
            }
        });
    }

    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and checks before each sleep, so it returns true at once if the
        // condition already holds. It returns false after about 5 seconds.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) return false;
        }
        return true;
    }

    @Test
    void closingWhileTheConnectionIsMadeLeavesItClosedAndUnauthenticated() throws Exception {
        // With a 300 ms handshake delay, close() runs while the connection is still pending.
        relay.handshakeDelayMs = 300;
        ClientVoiceCall call = call();
        call.start();
        call.close();
        // Waiting well past the delay means a connection that completed late would already have
        // sent its auth text.
        Thread.sleep(1000);
        assertEquals(List.of(), relay.texts);
        assertTrue(relay.getConnections().isEmpty());
    }

    @Test
    void aFrameSentInPartsIsHeardWhole() throws Exception {
        ClientVoiceCall call = call();
        call.start();
        assertTrue(connected.await(5, TimeUnit.SECONDS));
        // The auth and join texts must both have arrived before the relay sends audio.
        assertTrue(until(() -> relay.texts.size() == 2), relay.texts.toString());
        // 16 bytes of sender id, 12 of x, y, z floats and 10 of Opus payload: 38 bytes.
        ByteBuffer frame = ByteBuffer.allocate(16 + 12 + 10);
        frame.putLong(BOB.getMostSignificantBits()).putLong(BOB.getLeastSignificantBits()).putFloat(1).putFloat(2).putFloat(3);
        for (int i = 0; i < 10; i++) frame.put((byte) i);
        WebSocket conn = relay.getConnections().iterator().next();
        // The first fragment carries 30 bytes, the whole 28-byte header plus 2 payload bytes. The
        // frame can only decode correctly if the two fragments are joined.
        conn.sendFragmentedFrame(Opcode.BINARY, ByteBuffer.wrap(frame.array(), 0, 30), false);
        conn.sendFragmentedFrame(Opcode.BINARY, ByteBuffer.wrap(frame.array(), 30, 8), true);
        assertTrue(until(() -> !heard.isEmpty()));
        // The extra wait would catch a second, duplicate delivery of the same frame.
        Thread.sleep(200);
        assertEquals(1, heard.size());
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, heard.get(0));
        call.close();
    }

    @Test
    void framesSentBackToBackAllArrive() throws Exception {
        ClientVoiceCall call = call();
        call.start();
        assertTrue(connected.await(5, TimeUnit.SECONDS));
        // Fifty 100,000-byte frames, about 5 MB, are sent without waiting while the relay stalls
        // on the first.
        for (int i = 0; i < 50; i++) call.sendAudio(new byte[100_000], 0, 0, 0);
        assertTrue(until(() -> relay.frames.get() == 50), relay.frames.get() + " of 50 frames arrived");
        // The join message went out beside them too.
        assertTrue(relay.texts.get(1).contains("\"join\""), relay.texts.toString());
        call.close();
    }
}
