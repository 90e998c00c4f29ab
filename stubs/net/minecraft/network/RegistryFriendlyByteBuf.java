// Stand-in for Minecraft's RegistryFriendlyByteBuf: a growable big-endian byte buffer with separate
// read and write positions. Strings are a VarInt byte count then UTF-8; a UUID is two longs.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Minecraft's buffer wraps a Netty ByteBuf together with registry access; this one is a plain byte
 * array without registries that grows, at least doubling, when a write would overflow it.
 */
public class RegistryFriendlyByteBuf {

    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    public RegistryFriendlyByteBuf() {
        this(new byte[0]);
    }

    /** A buffer holding the given bytes, ready to be read. */
    public RegistryFriendlyByteBuf(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    /** Stand-in only: the bytes written and not yet read. */
    public byte[] toByteArray() {
        return Arrays.copyOfRange(data, readerIndex, writerIndex);
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    private int take(int count) {
        if (count > readableBytes()) {
            throw new IndexOutOfBoundsException("Need " + count + " bytes, " + readableBytes() + " readable");
        }
        int at = readerIndex;
        readerIndex += count;
        return at;
    }

    private int put(int count) {
        if (writerIndex + count > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + count));
        }
        int at = writerIndex;
        writerIndex += count;
        return at;
    }

    public byte readByte() {
        return data[take(1)];
    }

    public void writeByte(int value) {
        int at = put(1);
        data[at] = (byte) value;
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public void readBytes(byte[] target) {
        System.arraycopy(data, take(target.length), target, 0, target.length);
    }

    public void writeBytes(byte[] source) {
        int at = put(source.length);
        System.arraycopy(source, 0, data, at, source.length);
    }

    public int readInt() {
        int at = take(4);
        return (data[at] & 0xFF) << 24 | (data[at + 1] & 0xFF) << 16 | (data[at + 2] & 0xFF) << 8 | (data[at + 3] & 0xFF);
    }

    public void writeInt(int value) {
        int at = put(4);
        for (int i = 0; i < 4; i++) data[at + i] = (byte) (value >>> (24 - 8 * i));
    }

    public long readLong() {
        return (long) readInt() << 32 | (readInt() & 0xFFFFFFFFL);
    }

    public void writeLong(long value) {
        writeInt((int) (value >>> 32));
        writeInt((int) value);
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public void writeDouble(double value) {
        writeLong(Double.doubleToLongBits(value));
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public void writeUUID(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    /** A string of at most maxLength characters (and so at most 3 bytes each). */
    public String readUtf(int maxLength) {
        int bytes = readVarInt();
        // Minecraft throws Netty's DecoderException for these length checks; this stub throws
        // IllegalStateException.
        if (bytes < 0 || bytes > maxLength * 3) {
            throw new IllegalStateException("String byte length " + bytes + " out of range (max " + maxLength * 3 + ")");
        }
        String text = new String(data, take(bytes), bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalStateException("String length " + text.length() + " over " + maxLength);
        }
        return text;
    }

    /**
     * Minecraft limits this to 32767 characters and throws an EncoderException beyond that; this
     * stub writes a string of any length.
     */
    public void writeUtf(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
    }
}
