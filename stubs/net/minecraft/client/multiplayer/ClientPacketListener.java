// Stand-in for Minecraft's ClientPacketListener: the client's play connection to the server of
// `join`. Frames both ways (standin.net.Frames) carry the payload as its registered codec writes it.
// The first frame sent is standin:hello (name, UUID); the server may send standin:player frames
// (name, UUID, x y z) to place another player in the level. Without a socket (nothing listened) the
// connection sends nothing.
package net.minecraft.client.multiplayer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import standin.net.Frames;

public class ClientPacketListener implements PacketSender {

    private final Minecraft minecraft;
    private final Socket socket;
    private final DataOutputStream out;
    private volatile boolean closed;

    /** socket is null when nothing listened at the address. */
    public ClientPacketListener(Minecraft minecraft, Socket socket) throws IOException {
        this.minecraft = minecraft;
        this.socket = socket;
        this.out = socket == null ? null : new DataOutputStream(socket.getOutputStream());
    }

    /** Says hello as the user and starts reading the server's frames. */
    public void start(String name, UUID uuid) throws IOException {
        if (socket == null) return;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(body);
        d.writeUTF(name);
        d.writeLong(uuid.getMostSignificantBits());
        d.writeLong(uuid.getLeastSignificantBits());
        sendFrame("standin:hello", body.toByteArray());
        Thread reader = new Thread(this::readLoop, "standin-connection");
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void sendPacket(CustomPacketPayload payload) {
        if (socket == null) return;
        Identifier id = payload.type().id();
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) PayloadTypeRegistry.serverboundPlay().codec(id);
        if (codec == null) throw new IllegalArgumentException("Payload type " + id + " is not registered to be sent");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        try {
            sendFrame(id.toString(), buf.toByteArray());
        } catch (IOException e) {
            close();
        }
    }

    private synchronized void sendFrame(String id, byte[] payload) throws IOException {
        Frames.write(out, id, payload);
    }

    private void readLoop() {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (!closed) {
                DataInputStream f = Frames.read(in);
                String id = f.readUTF();
                if (id.equals("standin:player")) {
                    String name = f.readUTF();
                    UUID uuid = new UUID(f.readLong(), f.readLong());
                    double x = f.readDouble(), y = f.readDouble(), z = f.readDouble();
                    minecraft.execute(() -> minecraft.placeOtherPlayer(name, uuid, x, y, z));
                    continue;
                }
                byte[] payload = f.readAllBytes();
                StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec =
                        PayloadTypeRegistry.clientboundPlay().codec(Identifier.parse(id));
                if (codec == null || !ClientPlayNetworking.receive(codec.decode(new RegistryFriendlyByteBuf(payload)))) {
                    System.err.println("[standin] dropped payload " + id + " (no codec or receiver)");
                }
            }
        } catch (IOException e) {
            // The server went away: the client leaves the world, as on a lost connection.
            if (!closed) minecraft.execute(() -> {
                if (minecraft.getConnection() == this) minecraft.disconnect();
            });
        }
    }

    public void close() {
        closed = true;
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
