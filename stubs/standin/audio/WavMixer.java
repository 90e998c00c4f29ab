// Stand-in for a sound card's mixer: one line kind in one format (48 kHz 16-bit signed
// little-endian PCM; mono capture lines or stereo playback lines), each line paced in real time.
package standin.audio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

final class WavMixer extends PlainLine implements Mixer {
    private final boolean capture;
    private final Mixer.Info mixerInfo;
    private final DataLine.Info lineInfo;
    private final List<Line> openLines = new CopyOnWriteArrayList<>();
    private volatile boolean open;

    WavMixer(boolean capture) {
        this.capture = capture;
        this.mixerInfo = capture
                ? new Info("Stand-in Microphone", "captures from the WAV of standin.audio.in")
                : new Info("Stand-in Speakers", "plays into the WAV of standin.audio.out");
        this.lineInfo = new DataLine.Info(capture ? TargetDataLine.class : SourceDataLine.class,
                new AudioFormat(48000, 16, capture ? 1 : 2, true, false));
    }

    private static final class Info extends Mixer.Info {
        Info(String name, String description) {
            super(name, "stand-in", description, "1.0");
        }
    }

    void lineOpened(Line line) {
        openLines.add(line);
    }

    void lineClosed(Line line) {
        openLines.remove(line);
    }

    @Override
    public Mixer.Info getMixerInfo() {
        return mixerInfo;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return capture ? new Line.Info[0] : new Line.Info[]{lineInfo};
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return capture ? new Line.Info[]{lineInfo} : new Line.Info[0];
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return !capture && isLineSupported(info) ? new Line.Info[]{lineInfo} : new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return capture && isLineSupported(info) ? new Line.Info[]{lineInfo} : new Line.Info[0];
    }

    @Override
    public boolean isLineSupported(Line.Info info) {
        return info.matches(lineInfo);
    }

    /**
     * Hands out a new unopened line on every call, with no limit on the count. It never throws the
     * LineUnavailableException that a busy JDK device mixer can throw.
     */
    @Override
    public Line getLine(Line.Info info) {
        if (!isLineSupported(info)) throw new IllegalArgumentException("Line not supported: " + info);
        return capture ? new CaptureLine(this, lineInfo) : new PlaybackLine(this, lineInfo);
    }

    @Override
    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    @Override
    public Line[] getSourceLines() {
        return capture ? new Line[0] : openLines.toArray(new Line[0]);
    }

    @Override
    public Line[] getTargetLines() {
        return capture ? openLines.toArray(new Line[0]) : new Line[0];
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override
    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    @Override
    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    /**
     * Only sets the flag. No device is claimed, and no OPEN event reaches listeners, because this
     * mixer drops them, unlike the JDK's mixers.
     */
    @Override
    public void open() {
        open = true;
    }

    /** Closes the mixer and every line open on it. */
    @Override
    public void close() {
        open = false;
        for (Line line : openLines) line.close();
    }

    /** A mixer with an open line is open, as with the JDK's own mixers. */
    @Override
    public boolean isOpen() {
        return open || !openLines.isEmpty();
    }
}
