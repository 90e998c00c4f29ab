/*
 * Captures 16-bit signed little-endian PCM, at the Opus codec's sample rate and channel count,
 * from a Java Sound TargetDataLine. open() tries the configured device first through
 * AudioDevices.findMixer, then the system default line, then each mixer that supports the format.
 * When one of the mixers is opened, its name is recorded. setDevice, open and close are
 * synchronized, and a device change is ignored while a line is open. read() loops until the
 * requested bytes arrive or the line yields nothing.
 */
package de.belretia.voice;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

public class Microphone
{

    private final AudioFormat format;
    private TargetDataLine line;
    private String deviceName = "default";

    public Microphone()
    {
        // 48000 Hz, 16-bit, mono, signed, little-endian, giving 2 bytes per sample.
        this.format = new AudioFormat(OpusCodec.SAMPLE_RATE, 16, OpusCodec.CHANNELS, true, false);
    }

    public static boolean isAvailable()
    {
        return getInputMixers().size() > 0;
    }

    /**
     * Lists mixers that offer a capture line in this format. A mixer whose probe throws is
     * skipped, and a mixer is closed afterwards only when it reports not open.
     */
    private static List<Mixer.Info> getInputMixers()
    {
        List<Mixer.Info> result = new ArrayList<>();
        for (Mixer.Info info : AudioSystem.getMixerInfo())
        {
            Mixer mixer = AudioSystem.getMixer(info);
            try
            {
                if (mixer.isLineSupported(new DataLine.Info(TargetDataLine.class, new AudioFormat(OpusCodec.SAMPLE_RATE, 16, OpusCodec.CHANNELS, true, false)))) result.add(info);
            }
            catch (Exception ignored)
            {
            }
            finally
            {
                if (!mixer.isOpen()) {
                    try { mixer.close(); } catch (Exception ignored) {}
                }
            }
        }
        return result;
    }

    public boolean isOpen()
    {
        return this.line != null && this.line.isOpen();
    }

    public String getDeviceName()
    {
        return this.deviceName;
    }

    public synchronized void setDevice(String name)
    {
        // A null name becomes the empty string, which makes open() skip the named-device step. The
        // change is ignored while the line is open.
        if (!isOpen()) this.deviceName = name == null ? "" : name;
    }

    public synchronized void open() throws LineUnavailableException
    {
        if (isOpen()) return;

        DataLine.Info info = new DataLine.Info(TargetDataLine.class, this.format);

        if (!this.deviceName.isEmpty())
        {
            // If the named mixer is missing or fails to open, control falls through to the default
            // line.
            Mixer mixer = AudioDevices.findMixer(this.deviceName, info);
            if (mixer != null)
            {
                try
                {
                    if (tryOpen(mixer, info)) return;
                }
                catch (Exception ignored) {}
            }
        }

        try
        {
            this.line = AudioSystem.getTargetDataLine(this.format);
            // The buffer is 960 × 1 × 2 × 5 = 9600 bytes, which is five 20 ms frames.
            this.line.open(this.format, OpusCodec.FRAME_SIZE * OpusCodec.CHANNELS * 2 * 5);
            this.line.start();
            return;
        }
        catch (Exception e)
        {
            // The failed default line, if there is one, is released before the mixers are tried.
            if (this.line != null) this.line.close();
            this.line = null;
        }

        // This is the last resort after the named device and the default line. If no mixer opens,
        // it throws LineUnavailableException.
        for (Mixer.Info mi : AudioSystem.getMixerInfo())
        {
            Mixer mixer = AudioSystem.getMixer(mi);
            try
            {
                if (!mixer.isLineSupported(info)) continue;
                if (tryOpen(mixer, info)) return;
            }
            catch (Exception ignored) {}
            finally
            {
                if (mixer != null && !mixer.isOpen()) {
                    try { mixer.close(); } catch (Exception ignored) {}
                }
            }
        }
        throw new LineUnavailableException("No microphone supports " + this.format);
    }

    /**
     * On success the line is started and stored, and deviceName is replaced by the mixer's own
     * name. A candidate that fails to open is closed and false is returned.
     */
    private boolean tryOpen(Mixer mixer, DataLine.Info info)
    {
        if (!mixer.isLineSupported(info)) return false;
        TargetDataLine candidate = null;
        try
        {
            candidate = (TargetDataLine) mixer.getLine(info);
            candidate.open(this.format, OpusCodec.FRAME_SIZE * OpusCodec.CHANNELS * 2 * 5);
        }
        catch (Exception e)
        {
            if (candidate != null) candidate.close();
            return false;
        }
        candidate.start();
        this.line = candidate;
        this.deviceName = mixer.getMixerInfo().getName();
        return true;
    }

    public synchronized void close()
    {
        if (this.line != null)
        {
            this.line.stop();
            this.line.close();
            this.line = null;
        }
    }

    public int available()
    {
        return this.line == null ? 0 : this.line.available();
    }

    /**
     * TargetDataLine.read can return fewer bytes than asked for, so the loop repeats. It stops
     * early on a zero or negative result, and the total may then be below length. With no line it
     * returns 0.
     */
    public int read(byte[] target, int offset, int length)
    {
        TargetDataLine line = this.line;
        if (line == null) return 0;
        int total = 0;
        while (total < length)
        {
            int read = line.read(target, offset + total, length - total);
            if (read <= 0) break;
            total += read;
        }
        return total;
    }

}
