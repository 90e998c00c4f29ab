package de.belretia.voice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** The voice tests' audio: a tone to capture, and what the stand-in speakers wrote (48 kHz 16-bit stereo). */
final class Wav {
    static final double HZ = 440;
    /** Bytes of one second of the speakers' WAV. */
    static final int SECOND = 48000 * 4;

    private Wav() {
    }

    /** Mono 48 kHz samples of the tone at the given peak. */
    static short[] tone(int amplitude, int samples) {
        short[] s = new short[samples];
        for (int i = 0; i < samples; i++) s[i] = (short) Math.round(amplitude * Math.sin(2 * Math.PI * HZ * i / 48000));
        return s;
    }

    /** Half a minute of the tone as a mono 16-bit WAV. */
    static Path toneFile(Path file, int amplitude) throws IOException {
        ByteBuffer pcm = ByteBuffer.allocate(48000 * 30 * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : tone(amplitude, 48000 * 30)) pcm.putShort(s);
        AudioFormat format = new AudioFormat(48000, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), format, 48000 * 30),
                AudioFileFormat.Type.WAVE, file.toFile());
        return file;
    }

    static long size(Path wav) throws IOException {
        return Files.size(wav);
    }

    /** Left and right samples written after byte offset from (whole frames). */
    static short[][] since(Path wav, long from) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(wav.toFile(), "r")) {
            long start = Math.max(44, from - (from - 44) % 4);
            byte[] b = new byte[(int) Math.max(0, (f.length() - start) / 4 * 4)];
            f.seek(start);
            f.readFully(b);
            ByteBuffer in = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
            short[][] lr = new short[2][b.length / 4];
            for (int i = 0; i < lr[0].length; i++) {
                lr[0][i] = in.getShort();
                lr[1][i] = in.getShort();
            }
            return lr;
        }
    }

    static int peak(short[] s) {
        int p = 0;
        for (short v : s) p = Math.max(p, Math.abs(v));
        return p;
    }

    /** Frequency from the median time between upward zero crossings; 0 when there are none. */
    static double frequency(short[] s) {
        List<Integer> periods = new ArrayList<>();
        for (int i = 1, last = -1; i < s.length; i++) {
            if (s[i - 1] < 0 && s[i] >= 0) {
                if (last >= 0) periods.add(i - last);
                last = i;
            }
        }
        Collections.sort(periods);
        return periods.isEmpty() ? 0 : 48000.0 / periods.get(periods.size() / 2);
    }
}
