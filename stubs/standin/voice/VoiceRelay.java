// Stand-in for the voice relay (WebSocket, on the Java-WebSocket library): "auth" is answered by
// "auth_ok"; "join" puts the member in a room, tells the others "joined" (and the newcomer who is
// already there); the others hear "left" when it goes; each binary frame goes to the other members
// of the room with the sender's UUID (two big-endian longs) in front.
// Run: mvn -q compile exec:java -Dexec.mainClass=standin.voice.VoiceRelay -Dexec.args="--port 0"
package standin.voice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public final class VoiceRelay {
    private final Server server;
    private final Map<String, Set<WebSocket>> rooms = new ConcurrentHashMap<>();

    private VoiceRelay(int port) {
        this.server = new Server(new InetSocketAddress("127.0.0.1", port));
    }

    public static void main(String[] args) throws Exception {
        VoiceRelay relay = start(portArg(args, 0));
        System.out.println("voice relay port " + relay.port() + " (ws://127.0.0.1:" + relay.port() + "/voice)");
        Thread.currentThread().join();
    }

    /** The value of --port N in a main's arguments (0 = any free port). */
    static int portArg(String[] args, int fallback) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--port")) return Integer.parseInt(args[i + 1]);
        }
        return fallback;
    }

    public static VoiceRelay start(int port) throws InterruptedException {
        VoiceRelay relay = new VoiceRelay(port);
        relay.server.setReuseAddr(true);
        relay.server.start();
        relay.server.started.await();
        if (relay.server.bindError != null) throw new IllegalStateException("voice relay: " + relay.server.bindError);
        return relay;
    }

    public int port() {
        return server.getPort();
    }

    public void stop() {
        try {
            server.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A connection's member: set by auth, its room by join. */
    private static final class Member {
        UUID uuid;
        String username;
        String room;
    }

    private synchronized void handleText(WebSocket conn, String text) {
        JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
        String type = msg.has("type") ? msg.get("type").getAsString() : "";
        Member member = conn.getAttachment();
        if (type.equals("auth")) {
            member = new Member();
            member.uuid = UUID.fromString(msg.get("uuid").getAsString());
            member.username = msg.has("username") ? msg.get("username").getAsString() : "";
            conn.setAttachment(member);
            conn.send(message("auth_ok", null));
            System.out.println("auth " + member.username + " " + member.uuid);
        } else if (type.equals("join")) {
            if (member == null) {
                JsonObject error = new JsonObject();
                error.addProperty("type", "error");
                error.addProperty("message", "not authenticated");
                conn.send(error.toString());
                return;
            }
            leave(conn);
            member.room = msg.get("room").getAsString();
            Set<WebSocket> room = rooms.computeIfAbsent(member.room, r -> ConcurrentHashMap.newKeySet());
            for (WebSocket other : room) {
                other.send(message("joined", member));
                conn.send(message("joined", other.getAttachment()));
            }
            room.add(conn);
            System.out.println("join " + member.room + " " + member.username);
        }
    }

    /** Takes the connection out of its room; the others hear "left". */
    private synchronized void leave(WebSocket conn) {
        Member member = conn.getAttachment();
        if (member == null || member.room == null) return;
        Set<WebSocket> room = rooms.get(member.room);
        room.remove(conn);
        for (WebSocket other : room) other.send(message("left", member));
        if (room.isEmpty()) rooms.remove(member.room);
        System.out.println("left " + member.room + " " + member.username);
        member.room = null;
    }

    private void handleBinary(WebSocket conn, ByteBuffer data) {
        Member member = conn.getAttachment();
        if (member == null || member.room == null) return;
        Set<WebSocket> room = rooms.get(member.room);
        if (room == null) return;
        ByteBuffer frame = ByteBuffer.allocate(16 + data.remaining());
        frame.putLong(member.uuid.getMostSignificantBits()).putLong(member.uuid.getLeastSignificantBits());
        frame.put(data).flip();
        for (WebSocket other : room) {
            if (other != conn && other.isOpen()) other.send(frame.duplicate());
        }
    }

    private static String message(String type, Member member) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        if (member != null) {
            json.addProperty("uuid", member.uuid.toString());
            json.addProperty("username", member.username);
        }
        return json.toString();
    }

    private final class Server extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception bindError;

        Server(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            leave(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            handleText(conn, message);
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            handleBinary(conn, message);
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
            System.err.println("voice relay: " + e);
            // An error before the server is bound must not leave start() waiting.
            if (conn == null) {
                bindError = e;
                started.countDown();
            }
        }
    }
}
