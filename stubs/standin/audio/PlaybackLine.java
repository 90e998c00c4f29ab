// Stand-in for a speaker's playback line: while started, it plays what was written at 48000 frames
// a second (write blocks while the buffer is full, the position stops on an underrun) and records
// every byte written into the WAV of system property standin.audio.out, whose header is kept up to
// date after each write, so the file is valid while it grows. Each open starts the file afresh.
package standin.audio;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

final class PlaybackLine extends PacedLine implements SourceDataLine {
    private RandomAccessFile out;
    private long written;
    private long played;
    private long clock;

    PlaybackLine(WavMixer mixer, DataLine.Info info) {
        super(mixer, info);
    }

    @Override
    protected void openStream() throws LineUnavailableException {
        String path = System.getProperty("standin.audio.out", "");
        written = 0;
        played = 0;
        if (path.isEmpty()) return;
        try {
            out = new RandomAccessFile(path, "rw");
            out.setLength(0);
            out.write(header(0));
        } catch (IOException e) {
            System.err.println("standin.audio.out: cannot write " + path + ": " + e.getMessage());
            throw new LineUnavailableException("standin.audio.out: " + e.getMessage());
        }
    }

    @Override
    protected void closeStream() {
        try {
            if (out != null) out.close();
        } catch (IOException ignored) {
        }
        out = null;
    }

    /** Moves the play position on by the time passed, never past what was written. */
    private void advance() {
        long now = System.nanoTime();
        if (running) {
            long frames = (now - clock) * rate / 1_000_000_000L;
            if (played + frames >= written) {
                played = written;
                clock = now;
            } else {
                played += frames;
                clock += frames * 1_000_000_000L / rate;
            }
        } else {
            clock = now;
        }
    }

    @Override
    public synchronized void start() {
        if (running || !open) return;
        advance();
        running = true;
    }

    @Override
    public synchronized void stop() {
        if (!running) return;
        advance();
        running = false;
    }

    @Override
    public synchronized int available() {
        advance();
        return bufferSize - (int) ((written - played) * frameSize);
    }

    /** Blocks until all len bytes (whole frames) are in the buffer, or the line stops or closes. */
    @Override
    public int write(byte[] b, int off, int len) {
        return transfer(off, len, (at, n) -> {
            record(b, at, n);
            written += n / frameSize;
        });
    }

    private void record(byte[] b, int off, int n) {
        if (out == null) return;
        try {
            out.seek(out.length());
            out.write(b, off, n);
            out.seek(0);
            out.write(header(out.length() - 44));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private byte[] header(long dataBytes) {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVE".getBytes());
        h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) format.getChannels());
        h.putInt((int) rate).putInt((int) rate * frameSize).putShort((short) frameSize).putShort((short) 16);
        h.put("data".getBytes()).putInt((int) dataBytes);
        return h.array();
    }

    /** Waits until everything written has been played. */
    @Override
    public void drain() {
        while (true) {
            synchronized (this) {
                advance();
                if (!running || played >= written) return;
            }
            pause();
        }
    }

    /** Drops what is buffered and not yet played. */
    @Override
    public synchronized void flush() {
        advance();
        written = played;
    }

    @Override
    public synchronized long getLongFramePosition() {
        advance();
        return played;
    }
}
