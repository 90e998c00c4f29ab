// Stand-in for the Discord desktop app's end of the local IPC socket: answers the handshake with a
// READY dispatch, prints each activity it is sent (details / state and the start timestamp) and handles close.
// Run: mvn -q compile exec:java -Dexec.mainClass=standin.discord.DiscordEnd
package standin.discord;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.jagrosh.discordipc.IPCClient;
import com.jagrosh.discordipc.entities.Packet;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on a Unix domain socket at the IPC path and serves each client on its own daemon thread:
 * a handshake gets a READY dispatch, a close packet ends that connection, and each SET_ACTIVITY
 * frame is recorded in activities, printed and echoed back with its nonce. Other frames get no
 * reply.
 */
public final class DiscordEnd {
    private final Path path;
    private final ServerSocketChannel server;
    private final List<SocketChannel> clients = new CopyOnWriteArrayList<>();
    private final List<String> activities = new CopyOnWriteArrayList<>();

    private DiscordEnd(Path path, ServerSocketChannel server) {
        this.path = path;
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        DiscordEnd end = start(IPCClient.socketPath());
        System.out.println("discord end listening on " + end.path());
        Thread.currentThread().join();
    }

    /** Binds the socket (a stale socket file left by an earlier run is removed first). */
    public static DiscordEnd start(Path path) throws IOException {
        Files.deleteIfExists(path);
        ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(path));
        DiscordEnd end = new DiscordEnd(path, server);
        Thread acceptor = new Thread(end::acceptLoop, "discord-end-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return end;
    }

    public Path path() {
        return path;
    }

    /** Every activity received so far, as printed. */
    public List<String> activities() {
        return activities;
    }

    /** The clients connected now. */
    public int connections() {
        return clients.size();
    }

    public void stop() {
        try {
            server.close();
            for (SocketChannel ch : clients) ch.close();
            Files.deleteIfExists(path);
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (server.isOpen()) {
            try {
                SocketChannel ch = server.accept();
                clients.add(ch);
                Thread t = new Thread(() -> serve(ch), "discord-end-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(SocketChannel ch) {
        try (ch) {
            while (true) {
                Packet packet = Packet.read(ch);
                JsonObject json = packet.getJson();
                if (packet.getOp() == Packet.HANDSHAKE) {
                    System.out.println("handshake from client " + json.get("client_id"));
                    JsonObject user = new JsonObject();
                    user.addProperty("id", "0");
                    user.addProperty("username", "standin");
                    JsonObject data = new JsonObject();
                    data.addProperty("v", 1);
                    data.add("user", user);
                    // The READY data holds only v and a user with a fixed id and name; the Discord
                    // app also sends a config object in it.
                    new Packet(Packet.FRAME, dispatch("DISPATCH", "READY", data, JsonNull.INSTANCE)).write(ch);
                } else if (packet.getOp() == Packet.CLOSE) {
                    System.out.println("client closed");
                    return;
                } else if (packet.getOp() == Packet.FRAME && "SET_ACTIVITY".equals(json.get("cmd").getAsString())) {
                    JsonObject activity = json.getAsJsonObject("args").getAsJsonObject("activity");
                    JsonObject timestamps = activity.getAsJsonObject("timestamps");
                    String line = "activity: " + text(activity, "details") + " / " + text(activity, "state")
                            + " (start " + (timestamps == null ? "none" : text(timestamps, "start")) + ")";
                    activities.add(line);
                    System.out.println(line);
                    new Packet(Packet.FRAME, dispatch("SET_ACTIVITY", null, activity, json.get("nonce"))).write(ch);
                }
            }
        } catch (IOException e) {
            System.out.println("client gone");
        } finally {
            clients.remove(ch);
        }
    }

    private static JsonObject dispatch(String cmd, String evt, JsonObject data, JsonElement nonce) {
        JsonObject json = new JsonObject();
        json.addProperty("cmd", cmd);
        json.addProperty("evt", evt);
        json.add("data", data);
        json.add("nonce", nonce);
        return json;
    }

    private static String text(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
