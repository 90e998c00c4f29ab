// Stand-in for Minecraft's StreamCodec: turns a value into bytes in a buffer and back.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {

    V decode(B buffer);

    void encode(B buffer, V value);
}
