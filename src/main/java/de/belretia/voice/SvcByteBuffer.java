/*
 * A fixed-capacity byte array with separate reader and writer positions, used to build and parse
 * voice packets. Each write stores at writerIndex and advances it, and each read takes from
 * readerIndex and advances it, so values must be read in the order they were written. Multi-byte
 * numbers are big-endian through temporary ByteBuffer views. The array never grows: writing or
 * reading past its end throws an index exception.
 */
package de.belretia.voice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class SvcByteBuffer {
    private final byte[] data;
    private int readerIndex;
    private int writerIndex;

    public SvcByteBuffer(int capacity) {
        data = new byte[capacity];
        readerIndex = 0;
        writerIndex = 0;
    }

    /**
     * Copies the input into a new buffer of exactly that length, with all bytes readable from
     * position 0.
     */
    public static SvcByteBuffer wrap(byte[] data) {
        SvcByteBuffer buffer = new SvcByteBuffer(data.length);
        System.arraycopy(data, 0, buffer.data, 0, data.length);
        buffer.writerIndex = data.length;
        return buffer;
    }

    /**
     * Returns only the unread span; for example, after writing 10 bytes and reading 3, it returns
     * the last 7.
     */
    public byte[] toArray() {
        byte[] out = new byte[writerIndex - readerIndex];
        System.arraycopy(data, readerIndex, out, 0, out.length);
        return out;
    }

    public byte[] toByteArray() {
        return toArray();
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public int writerIndex() {
        return writerIndex;
    }

    public int readerIndex() {
        return readerIndex;
    }

    public void writeByte(int value) {
        data[writerIndex++] = (byte) value;
    }

    public byte readByte() {
        return data[readerIndex++];
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public void writeShort(int value) {
        // Each call wraps a 2-byte view at the current position, so 0x1234 is stored as 0x12 then
        // 0x34.
        ByteBuffer.wrap(data, writerIndex, 2).order(ByteOrder.BIG_ENDIAN).putShort((short) value);
        writerIndex += 2;
    }

    public short readShort() {
        short value = ByteBuffer.wrap(data, readerIndex, 2).order(ByteOrder.BIG_ENDIAN).getShort();
        readerIndex += 2;
        return value;
    }

    public void writeInt(int value) {
        ByteBuffer.wrap(data, writerIndex, 4).order(ByteOrder.BIG_ENDIAN).putInt(value);
        writerIndex += 4;
    }

    public int readInt() {
        int value = ByteBuffer.wrap(data, readerIndex, 4).order(ByteOrder.BIG_ENDIAN).getInt();
        readerIndex += 4;
        return value;
    }

    public void writeLong(long value) {
        ByteBuffer.wrap(data, writerIndex, 8).order(ByteOrder.BIG_ENDIAN).putLong(value);
        writerIndex += 8;
    }

    public long readLong() {
        long value = ByteBuffer.wrap(data, readerIndex, 8).order(ByteOrder.BIG_ENDIAN).getLong();
        readerIndex += 8;
        return value;
    }

    public void writeFloat(float value) {
        ByteBuffer.wrap(data, writerIndex, 4).order(ByteOrder.BIG_ENDIAN).putFloat(value);
        writerIndex += 4;
    }

    public float readFloat() {
        float value = ByteBuffer.wrap(data, readerIndex, 4).order(ByteOrder.BIG_ENDIAN).getFloat();
        readerIndex += 4;
        return value;
    }

    public void writeDouble(double value) {
        ByteBuffer.wrap(data, writerIndex, 8).order(ByteOrder.BIG_ENDIAN).putDouble(value);
        writerIndex += 8;
    }

    public double readDouble() {
        double value = ByteBuffer.wrap(data, readerIndex, 8).order(ByteOrder.BIG_ENDIAN).getDouble();
        readerIndex += 8;
        return value;
    }

    /**
     * Writes seven bits per byte, lowest first, with the high bit marking that another byte
     * follows; 300 becomes 0xAC 0x02. The unsigned shift means negative values always take five
     * bytes.
     */
    public void writeVarInt(int value) {
        int v = value;
        while ((v & ~0x7F) != 0) {
            writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        writeByte(v);
    }

    public int readVarInt() {
        int result = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            result |= (b & 0x7F) << shift;
            shift += 7;
            // After five bytes shift is 35; a sixth byte pushes it to 42 and is rejected, so at
            // most five bytes are accepted.
            if (shift > 35) {
                throw new IllegalArgumentException("VarInt too big");
            }
        } while ((b & 0x80) != 0);
        return result;
    }

    /**
     * Stores a VarInt length followed by the raw bytes, the form readByteArray expects.
     */
    public void writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
    }

    public byte[] readByteArray(int maxSize) {
        int length = readVarInt();
        // A five-byte VarInt can decode to a negative length, so both that case and lengths above
        // the caller's limit are rejected.
        if (length < 0 || length > maxSize) {
            throw new IllegalArgumentException("Byte array size out of bounds: " + length);
        }
        byte[] out = new byte[length];
        System.arraycopy(data, readerIndex, out, 0, length);
        readerIndex += length;
        return out;
    }

    public void writeUtf(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeByteArray(bytes);
    }

    /**
     * maxSize limits the encoded UTF-8 byte count, not the number of characters.
     */
    public String readUtf(int maxSize) {
        return new String(readByteArray(maxSize), StandardCharsets.UTF_8);
    }

    public void writeUUID(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
    }

    /**
     * Java evaluates constructor arguments left to right, so the most significant half is read
     * first, matching writeUUID.
     */
    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }
}
