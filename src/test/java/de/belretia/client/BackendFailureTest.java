package de.belretia.client;

import static de.belretia.TestClients.ALICE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.belretia.TestClients;
import de.belretia.helper.RankHelper;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import standin.backend.StandInBackend;
import standin.client.StandInClient;

/** The backend down, then up, then answering 503, on one address. */
class BackendFailureTest {

    @Test
    void signInAndRanksFollowTheBackendAndRanksRetryAfter30Seconds() throws Exception {
        // Binding to port 0 picks a free port. The socket closes at once, so nothing listens there
        // until the backend starts.
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        String base = "http://127.0.0.1:" + port;
        StandInClient alice = TestClients.start(TestClients.withRelay(Map.of("citrus.apiUrl", base, "citrus.ranksUrl", base + "/api/ranks"), 1));
        TestClients.run(alice, "join localhost:1");
        // Waits until the failed rank fetch is no longer in flight. With nothing listening,
        // Alice's icon stays empty.
        assertTrue(TestClients.tickUntil(alice, () -> !rankField("inFlight", Boolean.class), 5000));
        assertEquals("", RankHelper.getRankIcon(UUID.fromString(ALICE)));

        StandInBackend backend = new StandInBackend(port, Path.of("stubs/standin/backend/sample/data.json"));
        backend.start();
        // The 30 s between attempts pass by moving the last attempt back.
        long notYet = System.currentTimeMillis() - 29_000;
        setLastAttempt(notYet);
        TestClients.run(alice, "tick 5");
        // An unchanged lastAttemptAt shows that the ticks made no new attempt.
        assertEquals(notYet, rankField("lastAttemptAt", Long.class));
        // Exactly 30 s back, the next tick retries, and this time the started backend answers with
        // Alice's rank.
        setLastAttempt(System.currentTimeMillis() - 30_000);
        assertTrue(TestClients.tickUntil(alice, () -> !RankHelper.getRankIcon(UUID.fromString(ALICE)).isEmpty(), 5000));
        // Every join signs in again.
        TestClients.run(alice, "leave", "join localhost:1");
        assertTrue(TestClients.tickUntil(alice, Verifier::isAuthorized, 5000));

        backend.stop();
        // Rebinds the same port with a server that answers every path with 503 and no body, since
        // a length of -1 means no body.
        HttpServer unavailable = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        unavailable.createContext("/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        unavailable.start();
        TestClients.run(alice, "leave", "join localhost:1");
        // After the 503, the new join leaves the client unauthorized, shows the German "not
        // authorized" label in the menu and keeps no access token.
        assertTrue(TestClients.tickUntil(alice, () -> !Verifier.isAuthorized(), 5000));
        assertTrue(menu(alice).contains("\"NICHT AUTORISIERT\""));
        assertNull(Authentication.getAccessToken());
        unavailable.stop(0);
    }

    /**
     * Opens the mod menu, captures the screen text and closes the menu again, returning everything
     * the commands printed.
     */
    private static String menu(StandInClient client) {
        return TestClients.run(client, "press RIGHT_SHIFT", "tick", "screen", "press ESCAPE", "tick");
    }

    /**
     * The fields are static, so get(null) reads them, and the cast checks the value against the
     * expected boxed type.
     */
    private static <T> T rankField(String name, Class<T> type) {
        try {
            Field field = RankHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            return type.cast(field.get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * setLong(null, ...) writes the static primitive long directly, without boxing.
     */
    private static void setLastAttempt(long millis) throws ReflectiveOperationException {
        Field field = RankHelper.class.getDeclaredField("lastAttemptAt");
        field.setAccessible(true);
        field.setLong(null, millis);
    }
}
