// Stand-in for the Discord IPC library's IPCClient: connects to Discord's local IPC unix socket,
// does the handshake, sends SET_ACTIVITY frames and reports READY, close and drops to its listener.
package com.jagrosh.discordipc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jagrosh.discordipc.entities.Packet;
import com.jagrosh.discordipc.entities.RichPresence;
import com.jagrosh.discordipc.exceptions.NoDiscordClientException;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;
import java.util.UUID;

public final class IPCClient {
    private static volatile String lastPresence = "none";

    private final long clientId;
    private IPCListener listener;
    private volatile SocketChannel channel;

    public IPCClient(long clientId) {
        this.clientId = clientId;
    }

    /** Stand-in only: the socket, in system property standin.discordIpcDir, else $XDG_RUNTIME_DIR, else /tmp. */
    public static Path socketPath() {
        String dir = System.getProperty("standin.discordIpcDir");
        if (dir == null || dir.isEmpty()) dir = System.getenv("XDG_RUNTIME_DIR");
        if (dir == null || dir.isEmpty()) dir = "/tmp";
        return Path.of(dir, "discord-ipc-0");
    }

    /** Stand-in only: the last presence sent as "details / state", "none" before any. */
    public static String lastPresenceText() {
        return lastPresence;
    }

    public void setListener(IPCListener listener) {
        this.listener = listener;
    }

    /** Opens the socket and sends the handshake; READY arrives later through the listener. */
    public void connect() throws NoDiscordClientException {
        SocketChannel ch;
        try {
            ch = SocketChannel.open(StandardProtocolFamily.UNIX);
            ch.connect(UnixDomainSocketAddress.of(socketPath()));
        } catch (IOException e) {
            throw new NoDiscordClientException("No Discord client at " + socketPath());
        }
        channel = ch;
        JsonObject handshake = new JsonObject();
        handshake.addProperty("v", 1);
        handshake.addProperty("client_id", Long.toString(clientId));
        send(ch, new Packet(Packet.HANDSHAKE, handshake));
        Thread reader = new Thread(() -> readLoop(ch), "discord-ipc-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public void sendRichPresence(RichPresence presence) {
        SocketChannel ch = channel;
        if (ch == null) throw new IllegalStateException("IPCClient is not connected");
        JsonObject args = new JsonObject();
        args.addProperty("pid", ProcessHandle.current().pid());
        args.add("activity", presence.toJson());
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "SET_ACTIVITY");
        frame.add("args", args);
        frame.addProperty("nonce", UUID.randomUUID().toString());
        send(ch, new Packet(Packet.FRAME, frame));
        lastPresence = presence.toString();
    }

    /** Sends the close frame and closes the socket; no onDisconnect follows. */
    public void close() {
        SocketChannel ch = channel;
        channel = null;
        if (ch == null) return;
        send(ch, new Packet(Packet.CLOSE, new JsonObject()));
        try {
            ch.close();
        } catch (IOException ignored) {
        }
    }

    private synchronized void send(SocketChannel ch, Packet packet) {
        try {
            packet.write(ch);
        } catch (IOException e) {
            // A dropped socket is reported once, by the reader when its read fails.
            return;
        }
        listener.onPacketSent(this, packet);
    }

    private void readLoop(SocketChannel ch) {
        try {
            while (true) {
                Packet packet = Packet.read(ch);
                listener.onPacketReceived(this, packet);
                JsonObject json = packet.getJson();
                if (packet.getOp() == Packet.CLOSE) {
                    channel = null;
                    ch.close();
                    listener.onClose(this, json);
                    return;
                }
                JsonElement evt = json.get("evt");
                if (packet.getOp() == Packet.FRAME && evt != null && evt.isJsonPrimitive() && "READY".equals(evt.getAsString())) {
                    listener.onReady(this);
                }
            }
        } catch (IOException e) {
            // After close() the channel is no longer ours, so its failing read is no drop.
            if (channel == ch) {
                channel = null;
                listener.onDisconnect(this, e);
            }
        }
    }
}
