// Stand-in for LWJGL's BufferUtils: direct buffers in native byte order.
package org.lwjgl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;

public final class BufferUtils {

    private BufferUtils() {
    }

    public static DoubleBuffer createDoubleBuffer(int capacity) {
        return ByteBuffer.allocateDirect(capacity * Double.BYTES).order(ByteOrder.nativeOrder()).asDoubleBuffer();
    }
}
