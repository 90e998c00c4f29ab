// Stand-in for the Minecraft server's side of the voice chat, in one process: the stand-in client's
// join connection (standin.net.Frames; the first frame is standin:hello), the voice handshake
// (voicechat:request_secret is answered with a SecretPacket and player states, encoded as
// SvcNetPackets reads them) and the UDP voice server (authenticate, connection check, keep-alive,
// ping; mic packets go on to the other players as player sounds).
// Players stand at a fixed spread: each joins at the first free x of 0, 2, 4, ..., y = 64, z = 0;
// each client is told where the others are with standin:player frames.
// Run: mvn -q compile exec:java -Dexec.mainClass=standin.voice.GameServer -Dexec.args="--port 25565"
package standin.voice;

import de.belretia.voice.SvcByteBuffer;
import de.belretia.voice.SvcNetPackets;
import de.belretia.voice.SvcProtocol;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;

import standin.net.Frames;

public final class GameServer {
    static final double VOICE_DISTANCE = 48.0;
    static final int KEEP_ALIVE_MS = 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final Map<UUID, Player> players = new ConcurrentHashMap<>();
    private final ScheduledExecutorService keepAlive = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "voice-keepalive"));

    private GameServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        this.tcp = new ServerSocket(port, 50, loopback);
        this.udp = new DatagramSocket(new InetSocketAddress(loopback, 0));
    }

    public static void main(String[] args) throws Exception {
        GameServer server = start(VoiceRelay.portArg(args, 25565));
        System.out.println("game server port " + server.port() + " voice port " + server.voicePort());
        Thread.currentThread().join();
    }

    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer(port);
        daemon(server::acceptLoop, "game-server-accept").start();
        daemon(server::voiceLoop, "voice-server-udp").start();
        server.keepAlive.scheduleAtFixedRate(server::sendKeepAlives, KEEP_ALIVE_MS, KEEP_ALIVE_MS, TimeUnit.MILLISECONDS);
        return server;
    }

    public int port() {
        return tcp.getLocalPort();
    }

    public int voicePort() {
        return udp.getLocalPort();
    }

    public void stop() {
        keepAlive.shutdownNow();
        udp.close();
        try {
            tcp.close();
            for (Player p : players.values()) p.socket.close();
        } catch (IOException ignored) {
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** A joined player: its connection, its place, and its voice session once it has a secret. */
    private static final class Player {
        final String name;
        final UUID uuid;
        final double x;
        final Socket socket;
        final DataOutputStream out;
        volatile SvcProtocol.Secret secret;
        volatile SocketAddress voiceAddress;
        volatile boolean voiceConnected;

        Player(String name, UUID uuid, double x, Socket socket) throws IOException {
            this.name = name;
            this.uuid = uuid;
            this.x = x;
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        /** One frame: length, payload id, payload; a failed send is noticed by the reading side. */
        synchronized void send(String id, byte[] body) {
            try {
                Frames.write(out, id, body);
            } catch (IOException ignored) {
            }
        }

        /** Where this player is, as a standin:player frame body. */
        byte[] placement() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(bytes);
            try {
                d.writeUTF(name);
                d.writeLong(uuid.getMostSignificantBits());
                d.writeLong(uuid.getLeastSignificantBits());
                d.writeDouble(x);
                d.writeDouble(64.0);
                d.writeDouble(0.0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }
    }

    // ---- join connection -------------------------------------------------

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                daemon(() -> serve(socket), "game-server-client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Player player = null;
        try (socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                DataInputStream f = Frames.read(in);
                String id = f.readUTF();
                if (player == null) {
                    if (!id.equals("standin:hello")) return;
                    player = join(f.readUTF(), new UUID(f.readLong(), f.readLong()), socket);
                } else if (id.equals("voicechat:request_secret")) {
                    sendSecret(player, f.readAllBytes());
                }
            }
        } catch (IOException e) {
            // The client has gone.
        } finally {
            if (player != null) leave(player);
        }
    }

    private synchronized Player join(String name, UUID uuid, Socket socket) throws IOException {
        // The first free place on the spread, so places of players who left are used again.
        Set<Double> taken = new HashSet<>();
        for (Player p : players.values()) if (!p.uuid.equals(uuid)) taken.add(p.x);
        double x = 0;
        while (taken.contains(x)) x += 2;
        Player player = new Player(name, uuid, x, socket);
        Player old = players.put(uuid, player);
        if (old != null) old.socket.close();
        for (Player other : players.values()) {
            if (other == player) continue;
            other.send("standin:player", player.placement());
            player.send("standin:player", other.placement());
        }
        System.out.println("join " + name + " " + uuid + " at " + player.x + " 64 0");
        return player;
    }

    private synchronized void leave(Player player) {
        if (!players.remove(player.uuid, player)) return;
        System.out.println("left " + player.name);
        byte[] state = encode(buf -> writeState(buf, player, true));
        for (Player other : players.values()) other.send("voicechat:state", state);
    }

    /** Answers request_secret: a fresh secret for the UDP server, then the player states. */
    private synchronized void sendSecret(Player player, byte[] request) {
        SvcNetPackets.RequestSecretPacket req = SvcNetPackets.codecFor(SvcNetPackets.RequestSecretPacket.class)
                .decode(decodeBuffer(request));
        byte[] secret = new byte[SvcProtocol.Secret.SECRET_SIZE_BYTES];
        RANDOM.nextBytes(secret);
        player.secret = SvcProtocol.Secret.fromBytes(secret);
        player.voiceAddress = null;
        player.voiceConnected = false;

        SvcNetPackets.SecretPacket packet = new SvcNetPackets.SecretPacket();
        packet.secret = secret;
        packet.serverPort = voicePort();
        packet.playerUuid = player.uuid;
        packet.codec = 0;
        packet.mtuSize = 1024;
        packet.voiceChatDistance = VOICE_DISTANCE;
        packet.keepAlive = KEEP_ALIVE_MS;
        packet.groupsEnabled = false;
        // No voice host of its own: the client sends to the voice port at the address it joined.
        packet.voiceHost = "";
        packet.allowRecording = false;
        player.send(SvcNetPackets.SecretPacket.TYPE.id().toString(),
                encode(buf -> SvcNetPackets.codecFor(SvcNetPackets.SecretPacket.class).encode(buf, packet)));
        System.out.println("secret -> " + player.name + " (protocol " + req.compatibilityVersion + ")");

        player.send(SvcNetPackets.PlayerStatesPacket.TYPE.id().toString(), encode(buf -> {
            buf.writeInt(players.size());
            for (Player p : players.values()) writeState(buf, p, false);
        }));
        byte[] state = encode(buf -> writeState(buf, player, false));
        for (Player other : players.values()) {
            if (other != player) other.send(SvcNetPackets.PlayerStatePacket.TYPE.id().toString(), state);
        }
    }

    /** A player state in the layout SvcNetPackets.PlayerState reads: no group. */
    private static void writeState(RegistryFriendlyByteBuf buf, Player player, boolean disconnected) {
        buf.writeBoolean(false);
        buf.writeBoolean(disconnected);
        buf.writeUUID(player.uuid);
        buf.writeUtf(player.name);
        buf.writeBoolean(false);
    }

    private static byte[] encode(Consumer<RegistryFriendlyByteBuf> writer) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        writer.accept(buf);
        return buf.toByteArray();
    }

    private static RegistryFriendlyByteBuf decodeBuffer(byte[] bytes) {
        return new RegistryFriendlyByteBuf(bytes);
    }

    // ---- UDP voice server ------------------------------------------------

    private void voiceLoop() {
        byte[] buffer = new byte[4096];
        while (!udp.isClosed()) {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(datagram);
            } catch (IOException e) {
                return;
            }
            try {
                handleDatagram(datagram);
            } catch (Exception e) {
                // Not ours, not readable or not decryptable: dropped, as the client does.
            }
        }
    }

    /** Client to server: magic byte, player UUID in clear, VarInt-prefixed encrypted packet. */
    private void handleDatagram(DatagramPacket datagram) throws Exception {
        SvcByteBuffer in = SvcByteBuffer.wrap(Arrays.copyOf(datagram.getData(), datagram.getLength()));
        if (in.readByte() != SvcProtocol.MAGIC_BYTE) return;
        Player player = players.get(in.readUUID());
        if (player == null || player.secret == null) return;
        SvcByteBuffer msg = SvcByteBuffer.wrap(player.secret.decrypt(in.readByteArray(SvcProtocol.MAX_VOICE_CHAT_PACKET_SIZE)));
        switch (msg.readByte()) {
            case SvcProtocol.PACKET_AUTHENTICATE -> {
                UUID uuid = msg.readUUID();
                byte[] secret = SvcProtocol.Secret.fromBytes(msg).getSecret();
                if (!uuid.equals(player.uuid) || !Arrays.equals(secret, player.secret.getSecret())) return;
                if (player.voiceAddress == null) System.out.println("voice auth " + player.name);
                player.voiceAddress = datagram.getSocketAddress();
                sendVoice(player, single(SvcProtocol.PACKET_AUTHENTICATE_ACK));
            }
            case SvcProtocol.PACKET_CONNECTION_CHECK -> {
                if (player.voiceAddress == null) return;
                if (!player.voiceConnected) System.out.println("voice connected " + player.name);
                player.voiceConnected = true;
                sendVoice(player, single(SvcProtocol.PACKET_CONNECTION_CHECK_ACK));
            }
            case SvcProtocol.PACKET_PING -> {
                SvcByteBuffer pong = new SvcByteBuffer(32);
                SvcProtocol.writePingPacket(pong, msg.readUUID(), msg.readLong());
                sendVoice(player, pong);
            }
            case SvcProtocol.PACKET_MIC -> {
                if (!player.voiceConnected) return;
                byte[] opus = msg.readByteArray(SvcProtocol.MAX_VOICE_CHAT_PACKET_SIZE);
                long sequence = msg.readLong();
                boolean whispering = msg.readBoolean();
                for (Player other : players.values()) {
                    if (other != player && other.voiceConnected) sendVoice(other, playerSound(player, opus, sequence, whispering));
                }
            }
            default -> {
                // A keep-alive is the client's answer to ours; nothing more to do.
            }
        }
    }

    /** A player sound in the layout SvcProtocol.decodePacket reads: the sender is its own channel. */
    private static SvcByteBuffer playerSound(Player sender, byte[] opus, long sequence, boolean whispering) {
        SvcByteBuffer buf = new SvcByteBuffer(64 + opus.length);
        buf.writeByte(SvcProtocol.PACKET_PLAYER_SOUND);
        buf.writeUUID(sender.uuid);
        buf.writeUUID(sender.uuid);
        buf.writeByteArray(opus);
        buf.writeLong(sequence);
        buf.writeFloat((float) VOICE_DISTANCE);
        buf.writeByte(whispering ? SvcProtocol.WHISPER_MASK : 0);
        return buf;
    }

    private static SvcByteBuffer single(byte type) {
        SvcByteBuffer buf = new SvcByteBuffer(1);
        buf.writeByte(type);
        return buf;
    }

    private void sendKeepAlives() {
        for (Player player : players.values()) {
            if (player.voiceAddress == null) continue;
            SvcByteBuffer buf = new SvcByteBuffer(1);
            SvcProtocol.writeKeepAlivePacket(buf);
            sendVoice(player, buf);
        }
    }

    /** Server to client: magic byte, then the packet encrypted with that player's secret, VarInt-prefixed. */
    private void sendVoice(Player player, SvcByteBuffer packet) {
        try {
            byte[] encrypted = player.secret.encrypt(packet.toArray());
            SvcByteBuffer frame = new SvcByteBuffer(6 + encrypted.length);
            frame.writeByte(SvcProtocol.MAGIC_BYTE);
            frame.writeByteArray(encrypted);
            udp.send(new DatagramPacket(frame.toArray(), frame.writerIndex(), player.voiceAddress));
        } catch (Exception e) {
            // A datagram that cannot go out is lost, as UDP would lose it.
        }
    }
}
