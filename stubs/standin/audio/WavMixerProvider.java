// Stand-in for a sound card: a javax.sound.sampled mixer provider (registered in
// META-INF/services) with a capture mixer that reads the WAV of system property standin.audio.in
// and an output mixer that writes what it plays into the WAV of standin.audio.out.
package standin.audio;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class WavMixerProvider extends MixerProvider {
    private static final WavMixer CAPTURE = new WavMixer(true);
    private static final WavMixer OUTPUT = new WavMixer(false);

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{CAPTURE.getMixerInfo(), OUTPUT.getMixerInfo()};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (CAPTURE.getMixerInfo().equals(info)) return CAPTURE;
        if (OUTPUT.getMixerInfo().equals(info)) return OUTPUT;
        throw new IllegalArgumentException("Not a stand-in mixer: " + info);
    }
}
