package de.belretia.voice;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Enumerates local audio devices that support the voice chat formats.
 */
public final class AudioDevices {

    /**
     * Both formats are signed little-endian PCM at 48 kHz, 16-bit. Capture is mono, playback
     * stereo, the same as AudioPlayer's output format.
     */
    private static final AudioFormat INPUT_FORMAT  = new AudioFormat(OpusCodec.SAMPLE_RATE, 16, 1, true, false);
    private static final AudioFormat OUTPUT_FORMAT = new AudioFormat(OpusCodec.SAMPLE_RATE, 16, 2, true, false);

    private AudioDevices() {
    }

    /** Names of mixers that support [48 kHz, 16-bit, mono] capture lines. */
    public static List<String> getInputDeviceNames() {
        return getDeviceNames(new DataLine.Info(TargetDataLine.class, INPUT_FORMAT));
    }

    /** Names of enumerable mixers that speak [48 kHz, 16-bit, stereo] PCM. */
    public static List<String> getOutputDeviceNames() {
        return getDeviceNames(new DataLine.Info(SourceDataLine.class, OUTPUT_FORMAT));
    }

    /**
     * Locates a mixer by name that also satisfies {@code info}.
     * Returns null if no matching mixer is found.
     */
    public static Mixer findMixer(String name, DataLine.Info info) {
        if (name == null || name.isEmpty()) return null;
        for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
            // Names must match exactly, and the first mixer with that name and a supporting line
            // wins.
            if (!name.equals(mi.getName())) continue;
            Mixer mixer = AudioSystem.getMixer(mi);
            try {
                // Unlike in getDeviceNames, an exception from isLineSupported propagates to the
                // caller.
                if (mixer.isLineSupported(info)) return mixer;
            } finally {
                // Only a mixer that is not open is closed, so one backing an open line is left
                // alone.
                if (!mixer.isOpen()) {
                    try { mixer.close(); } catch (Exception ignored) {}
                }
            }
        }
        return null;
    }

    private static List<String> getDeviceNames(DataLine.Info info) {
        List<String> names = new ArrayList<>();
        for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
            Mixer mixer = AudioSystem.getMixer(mi);
            try {
                // A mixer whose query throws is skipped instead of ending the listing.
                if (mixer.isLineSupported(info)) names.add(mi.getName());
            } catch (Exception ignored) {
            } finally {
                if (!mixer.isOpen()) {
                    try { mixer.close(); } catch (Exception ignored) {}
                }
            }
        }
        return names;
    }
}
