// Stand-in for a sound card's data line, the part capture and playback lines share: open/close
// in the mixer's one format, start/stop, buffer size, positions. Subclasses move the audio.
package standin.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;

abstract class PacedLine extends PlainLine implements DataLine {
    protected final WavMixer mixer;
    protected final DataLine.Info info;
    protected final AudioFormat format;
    protected final int frameSize;
    protected final long rate;
    protected int bufferSize;
    protected volatile boolean open;
    protected volatile boolean running;

    PacedLine(WavMixer mixer, DataLine.Info info) {
        this.mixer = mixer;
        this.info = info;
        this.format = info.getFormats()[0];
        this.frameSize = format.getFrameSize();
        this.rate = (long) format.getSampleRate();
    }

    /** Opens the WAV file behind the line. */
    protected abstract void openStream() throws LineUnavailableException;

    protected abstract void closeStream();

    /** Frames moved through the line so far (captured and read, or played). */
    @Override
    public abstract long getLongFramePosition();

    public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        if (open) return;
        if (!format.matches(this.format)) throw new IllegalArgumentException("Unsupported format " + format);
        // Half a second when not given; always whole frames.
        int size = bufferSize > 0 ? bufferSize : (int) rate * frameSize / 2;
        this.bufferSize = Math.max(frameSize, size - size % frameSize);
        openStream();
        open = true;
        mixer.lineOpened(this);
    }

    public void open(AudioFormat format) throws LineUnavailableException {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public void open() throws LineUnavailableException {
        open(format);
    }

    @Override
    public synchronized void close() {
        if (!open) return;
        stop();
        open = false;
        closeStream();
        mixer.lineClosed(this);
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isActive() {
        return running;
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    @Override
    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    @Override
    public long getMicrosecondPosition() {
        return getLongFramePosition() * 1_000_000L / rate;
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public Line.Info getLineInfo() {
        return info;
    }

    /** Moves n bytes at off of the caller's array through the line and counts them. */
    protected interface Move {
        void bytes(int off, int n);
    }

    /**
     * Blocks until len bytes (whole frames) have gone through the line, or it stops or closes; the
     * line takes as much as available() allows at a time.
     */
    protected int transfer(int off, int len, Move move) {
        len -= len % frameSize;
        int done = 0;
        while (done < len && open) {
            synchronized (this) {
                int n = Math.min(available(), len - done);
                if (n > 0) {
                    move.bytes(off + done, n);
                    done += n;
                    continue;
                }
                if (!running) break;
            }
            pause();
        }
        return done;
    }

    protected static void pause() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
