// Stand-in for a microphone's capture line: while started, audio "arrives" in real time from the
// WAV of system property standin.audio.in (silence when unset or once the file has ended); like a
// real device, audio not read before the buffer is full is lost.
package standin.audio;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

final class CaptureLine extends PacedLine implements TargetDataLine {
    private AudioInputStream source;
    private long runNanos;
    private long startedAt;
    private long readFrames;

    CaptureLine(WavMixer mixer, DataLine.Info info) {
        super(mixer, info);
    }

    @Override
    protected void openStream() throws LineUnavailableException {
        String path = System.getProperty("standin.audio.in", "");
        runNanos = 0;
        readFrames = 0;
        if (path.isEmpty()) return;
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new File(path));
            source = in.getFormat().matches(format) ? in : AudioSystem.getAudioInputStream(format, in);
        } catch (IOException | UnsupportedAudioFileException | IllegalArgumentException e) {
            System.err.println("standin.audio.in: cannot read " + path + ": " + e.getMessage());
            throw new LineUnavailableException("standin.audio.in: " + e.getMessage());
        }
    }

    @Override
    protected void closeStream() {
        try {
            if (source != null) source.close();
        } catch (IOException ignored) {
        }
        source = null;
    }

    /** Frames the device has captured since it was opened, counting only started time. */
    private long capturedFrames() {
        long nanos = runNanos + (running ? System.nanoTime() - startedAt : 0);
        return nanos * rate / 1_000_000_000L;
    }

    @Override
    public synchronized void start() {
        if (running || !open) return;
        startedAt = System.nanoTime();
        running = true;
    }

    @Override
    public synchronized void stop() {
        if (!running) return;
        runNanos += System.nanoTime() - startedAt;
        running = false;
    }

    /** Bytes ready to read; audio older than the buffer is dropped first. */
    @Override
    public synchronized int available() {
        if (!open) return 0;
        long backlog = capturedFrames() - readFrames;
        long max = bufferSize / frameSize;
        if (backlog > max) {
            skip((int) ((backlog - max) * frameSize));
            backlog = max;
        }
        return (int) (backlog * frameSize);
    }

    /** Blocks until len bytes (whole frames) have arrived, or the line stops or closes. */
    @Override
    public int read(byte[] b, int off, int len) {
        return transfer(off, len, (at, n) -> {
            fill(b, at, n);
            readFrames += n / frameSize;
        });
    }

    private void skip(int n) {
        fill(new byte[n], 0, n);
        readFrames += n / frameSize;
    }

    /** Next n bytes of the WAV, silence past its end. */
    private void fill(byte[] b, int off, int n) {
        int got = 0;
        try {
            while (source != null && got < n) {
                int r = source.read(b, off + got, n - got);
                if (r < 0) break;
                got += r;
            }
        } catch (IOException e) {
            System.err.println("standin.audio.in: " + e.getMessage());
            closeStream();
        }
        Arrays.fill(b, off + got, off + n, (byte) 0);
    }

    @Override
    public synchronized void drain() {
    }

    @Override
    public synchronized void flush() {
        skip(available());
    }

    @Override
    public synchronized long getLongFramePosition() {
        return readFrames;
    }
}
