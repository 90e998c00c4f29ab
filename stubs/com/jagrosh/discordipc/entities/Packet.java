// Stand-in for the Discord IPC library's Packet: one frame of Discord's local IPC protocol
// (little-endian int opcode, little-endian int length, UTF-8 JSON), read from and written to a socket.
package com.jagrosh.discordipc.entities;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

public final class Packet {
    public static final int HANDSHAKE = 0;
    public static final int FRAME = 1;
    public static final int CLOSE = 2;

    private final int op;
    private final JsonObject json;

    public Packet(int op, JsonObject json) {
        this.op = op;
        this.json = json;
    }

    public int getOp() {
        return op;
    }

    public JsonObject getJson() {
        return json;
    }

    public void write(SocketChannel channel) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer buf = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(op).putInt(body.length).put(body).flip();
        while (buf.hasRemaining()) channel.write(buf);
    }

    /** Blocks for one whole frame; EOFException when the other end has closed. */
    public static Packet read(SocketChannel channel) throws IOException {
        ByteBuffer head = readFully(channel, 8).order(ByteOrder.LITTLE_ENDIAN);
        int op = head.getInt();
        ByteBuffer body = readFully(channel, head.getInt());
        String text = new String(body.array(), StandardCharsets.UTF_8);
        return new Packet(op, JsonParser.parseString(text).getAsJsonObject());
    }

    private static ByteBuffer readFully(SocketChannel channel, int n) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(n);
        while (buf.hasRemaining()) {
            if (channel.read(buf) < 0) throw new EOFException("IPC socket closed");
        }
        return buf.flip();
    }

    @Override
    public String toString() {
        return "Packet[" + op + "] " + json;
    }
}
