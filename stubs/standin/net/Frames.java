// Stand-in wire format of the join connection between the stand-in client and the stand-in game
// server: each frame is an int length (big-endian), the payload id (writeUTF) and the payload.
package standin.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Frames {

    private Frames() {
    }

    /** Writes one frame and flushes it; callers keep two writers of one stream apart. */
    public static void write(DataOutputStream out, String id, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(frame);
        f.writeUTF(id);
        f.write(payload);
        out.writeInt(frame.size());
        frame.writeTo(out);
        out.flush();
    }

    /** Reads one frame: the stream given back holds its payload id (readUTF), then the payload. */
    public static DataInputStream read(DataInputStream in) throws IOException {
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        return new DataInputStream(new ByteArrayInputStream(frame));
    }
}
