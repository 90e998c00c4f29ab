package de.belretia.voice;

import de.belretia.helper.CitrusLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays voice audio using a software mixer.
 * Each speaker has their own frame queue and per-player volume.
 * Frames are mixed at a fixed 20ms cadence into a stereo output line
 * so that per-speaker panning, stereo source audio, and master volume
 * are applied in one place.
 *
 * <p>When the output falls too far behind, all queues are dropped and the
 * mixer clock is re-anchored with a small latency (~3 frames).
 */
public class AudioPlayer {

    /** 20 ms per mixer tick. */
    private static final int TICK_MS = 20;

    /** Frames of latency added when re-anchoring the mixer clock (~60 ms). */
    private static final int JITTER_FRAMES = 3;

    /** Maximum queued frames per speaker before oldest are dropped (~1 s). */
    private static final int MAX_QUEUE_FRAMES = 50;

    /** Max consecutive lost frames to conceal before giving up. */
    private static final int MAX_LOSS_CONCEALMENT_FRAMES = 5;

    private final AudioFormat format;
    private SourceDataLine line;
    private String deviceName = "default";
    private Thread mixerThread;
    private volatile boolean running;

    private volatile float masterVolume = 1.0f;
    private final Map<UUID, SpeakerChannel> channels = new ConcurrentHashMap<>();
    private final Map<UUID, Float> playerVolumes = new ConcurrentHashMap<>();

    public AudioPlayer() {
        // Format is 48 kHz, 16-bit, stereo, signed little-endian. One 20 ms tick is 960 frames x 2
        // channels x 2 bytes = 3840 bytes.
        this.format = new AudioFormat(OpusCodec.SAMPLE_RATE, 16, 2, true, false);
    }

    public void setDevice(String deviceName) {
        // Null or empty selects the system default line.
        this.deviceName = (deviceName != null && !deviceName.isEmpty()) ? deviceName : "default";
    }

    /**
     * Opens the audio output line and starts the mixer thread.
     * Falls back to the system default line, then to the first supporting
     * device, if the requested one is unavailable.
     */
    public boolean open() {
        try {
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
            SourceDataLine opened = null;

            // Lookup order is the named device, then the system default, then the first mixer that
            // opens. deviceName is updated to whichever one actually opened.
            if (!"default".equals(deviceName)) {
                Mixer mixer = AudioDevices.findMixer(deviceName, info);
                if (mixer != null) {
                    opened = tryOpenMixer(info, mixer.getMixerInfo());
                }
            }

            if (opened == null) {
                opened = tryOpenDefault(info);
                if (opened != null) deviceName = "default";
            }

            if (opened == null) {
                for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
                    opened = tryOpenMixer(info, mi);
                    if (opened != null) {
                        deviceName = mi.getName();
                        break;
                    }
                }
            }

            if (opened == null) {
                CitrusLogger.error(AudioPlayer.class,
                    "No audio output device supports " + format + " - voice chat audio will be inaudible");
                close();
                return false;
            }

            this.line = opened;
            this.running = true;
            mixerThread = new Thread(this::mixerLoop, "CitrusVoice-Mixer");
            mixerThread.setDaemon(true);
            mixerThread.start();
            CitrusLogger.info(AudioPlayer.class, "Opened audio output on '" + deviceName + "'");
            return true;
        } catch (Exception e) {
            CitrusLogger.error(AudioPlayer.class, "Failed to open audio output", e);
            close();
            return false;
        }
    }

    private SourceDataLine tryOpenDefault(DataLine.Info info) {
        try {
            if (!AudioSystem.isLineSupported(info)) return null;
            SourceDataLine d = (SourceDataLine) AudioSystem.getLine(info);
            // The 7680-byte buffer holds two ticks (2 x 3840 bytes, about 40 ms). write() blocks
            // once it is full, which paces the mixer loop.
            d.open(format, 7680);
            d.start();
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    private SourceDataLine tryOpenMixer(DataLine.Info info, Mixer.Info mi) {
        Mixer mixer = null;
        try {
            mixer = AudioSystem.getMixer(mi);
            if (!mixer.isLineSupported(info)) return null;
            SourceDataLine d = (SourceDataLine) mixer.getLine(info);
            d.open(format, 7680);
            d.start();
            return d;
        } catch (Exception e) {
            return null;
        } finally {
            // A mixer still open after the attempt is left open, so a line obtained from it keeps
            // working.
            if (mixer != null && !mixer.isOpen()) {
                try { mixer.close(); } catch (Exception ignored) {}
            }
        }
    }

    public void setMasterVolume(float volume) {
        // Not clamped here; the mixer loop clamps each output sample instead.
        this.masterVolume = volume;
    }

    public void setPlayerVolume(UUID player, float volume) {
        // Per-player volume is limited to 0..2, e.g. 3.5 is stored as 2.
        float clamped = Math.max(0f, Math.min(2f, volume));
        if (clamped <= 0f) {
            playerVolumes.remove(player);
        } else {
            playerVolumes.put(player, clamped);
        }
    }

    public float getPlayerVolume(UUID player) {
        Float v = playerVolumes.get(player);
        // Players without an entry play at 1.
        return v == null ? 1f : Math.max(0f, Math.min(2f, v));
    }

    public Map<UUID, Float> getPlayerVolumes() {
        // Returns a copy, so callers cannot change the live map.
        return new HashMap<>(playerVolumes);
    }

    public boolean isOpen() {
        return running && line != null && line.isOpen();
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Handles an incoming Opus-encoded voice frame for a speaker.
     */
    public void handleOpusFrame(UUID speaker, byte[] opus, long sequence, float gain, float pan) {
        // A channel is created on a speaker's first frame and kept until clearSpeaker or clearAll.
        SpeakerChannel ch = getOrCreateChannel(speaker);
        ch.handleOpus(opus, sequence, gain, pan);
    }

    /**
     * Handles an Opus frame from an ordered source without sequence checks.
     * An empty frame clears the speaker's queue.
     */
    public void handleOpusFrameOrdered(UUID speaker, byte[] opus, float gain, float pan) {
        SpeakerChannel ch = getOrCreateChannel(speaker);
        ch.handleOpusOrdered(opus, gain, pan);
    }

    /**
     * Handles a pre-decoded PCM frame.
     */
    public void handlePcmFrame(UUID speaker, short[] pcm, float gain, float pan) {
        SpeakerChannel ch = getOrCreateChannel(speaker);
        ch.handlePcm(pcm, gain, pan);
    }

    public void setGain(UUID speaker, float gain) {
        SpeakerChannel ch = channels.get(speaker);
        // Ignored for speakers without a channel. The next handle call also overwrites gain with
        // its own value.
        if (ch != null) ch.gain = gain;
    }

    public void setMuted(UUID speaker, boolean muted) {
        SpeakerChannel ch = channels.get(speaker);
        if (ch != null) ch.muted = muted;
    }

    public void clearSpeaker(UUID speaker) {
        SpeakerChannel ch = channels.remove(speaker);
        if (ch != null) ch.close();
    }

    /**
     * Drops all queued speaker audio without reinitializing the output line.
     */
    public void clearAll() {
        for (SpeakerChannel ch : channels.values()) {
            ch.close();
        }
        channels.clear();
    }

    /**
     * Returns a list of speaker UUIDs that are currently talking.
     */
    public List<UUID> getTalkingSpeakers() {
        long now = System.currentTimeMillis();
        List<UUID> talking = new ArrayList<>();
        for (Map.Entry<UUID, SpeakerChannel> entry : channels.entrySet()) {
            if (entry.getValue().isTalking(now)) {
                talking.add(entry.getKey());
            }
        }
        return talking;
    }

    /**
     * Returns true if the given speaker sent audio within the talking threshold.
     */
    public boolean isTalking(UUID speaker) {
        SpeakerChannel ch = channels.get(speaker);
        return ch != null && ch.isTalking(System.currentTimeMillis());
    }

    /**
     * Returns a snapshot list of known speaker UUIDs.
     */
    public List<UUID> getSpeakers() {
        return new ArrayList<>(channels.keySet());
    }

    private SpeakerChannel getOrCreateChannel(UUID speaker) {
        // computeIfAbsent gives exactly one channel per speaker even with concurrent callers.
        return channels.computeIfAbsent(speaker, SpeakerChannel::new);
    }

    private void mixerLoop() {
        ByteBuffer out = ByteBuffer.allocate(3840)
            .order(ByteOrder.LITTLE_ENDIAN);
        // One Opus frame per channel, 20 ms at 48 kHz.
        float[] left = new float[OpusCodec.FRAME_SIZE];
        float[] right = new float[OpusCodec.FRAME_SIZE];

        // frameMicros counts audio written and playedMicros what the line has played, both
        // relative to this base.
        long baseMicros = line.getMicrosecondPosition();
        long frameMicros = 0L;
        long initialLatency = (long) JITTER_FRAMES * TICK_MS * 1000L;

        while (running) {
            long playedMicros = line.getMicrosecondPosition() - baseMicros;
            // Positive slack is audio still buffered; negative means the line has played past what
            // was written.
            long slack = frameMicros - playedMicros;

            // Drift too far from the render cursor (stall/underrun): reanchor to a
            // fresh clean buffer instead of leaving aged samples queued up behind.
            if (slack < -2L * TICK_MS * 1_000L) {
                // Drops queued speaker audio, then resets the written-audio clock to 60 ms
                // (JITTER_FRAMES x 20 ms) ahead of the play position. Nothing is written on this
                // pass.
                for (SpeakerChannel ch : channels.values()) ch.dropAll();
                frameMicros = playedMicros + initialLatency;
                continue;
            }

            Arrays.fill(left, 0f);
            Arrays.fill(right, 0f);

            for (SpeakerChannel ch : channels.values()) {
                // Muted channels are not polled, so their queue keeps filling up to
                // MAX_QUEUE_FRAMES with the oldest frames dropped.
                if (ch.muted) continue;
                short[] frame = ch.pollFrame();
                if (frame != null) {
                    // Effective gain is the frame gain times the per-player volume (0..2).
                    AudioUtils.mixToStereo(frame, ch.gain * getPlayerVolume(ch.uuid), ch.pan, left, right);
                }
            }

            out.clear();
            for (int i = 0; i < left.length; i++) {
                float l = left[i] * masterVolume;
                float r = right[i] * masterVolume;
                // Clamp before the cast, because an unclamped 40000 would wrap to a negative
                // sample.
                out.putShort((short) Math.max(Math.min(l, Short.MAX_VALUE), Short.MIN_VALUE));
                out.putShort((short) Math.max(Math.min(r, Short.MAX_VALUE), Short.MIN_VALUE));
            }
            try {
                line.write(out.array(), 0, out.position());
            } catch (Exception e) {
                // A write failure after close() has set running to false is not logged, and the
                // loop then exits.
                if (running) {
                    CitrusLogger.error(AudioPlayer.class, "Audio output write failed, stopping mixer", e);
                    break;
                }
            }
            // The clock advances a full tick whether or not any speaker had a frame.
            frameMicros += TICK_MS * 1000L;
        }
    }

    public void close() {
        // running is cleared first so the mixer loop stops. join waits at most 500 ms before the
        // line is closed.
        running = false;
        if (mixerThread != null) {
            try {
                mixerThread.join(500);
            } catch (InterruptedException ignored) {
            }
            mixerThread = null;
        }
        clearAll();
        if (line != null) {
            line.stop();
            line.close();
            line = null;
        }
    }

    /**
     * Per-speaker queue of decoded frames.
     *
     * <p>Two entry points:
     * <ul>
     *   <li>{@link #handleOpus} - drops out-of-order frames by sequence and
     *       conceals small gaps of lost frames.</li>
     *   <li>{@link #handleOpusOrdered} - decodes frames in the order they
     *       arrive without sequence checks.</li>
     * </ul>
     */
    private final class SpeakerChannel {
        private final OpusCodec decoder = new OpusCodec();
        private final ArrayDeque<short[]> frames = new ArrayDeque<>();
        private final UUID uuid;
        private long lastSequence = -1;
        private volatile float gain = 1f;
        private volatile float pan = 0.5F;
        private volatile boolean muted;
        private long talkingUntil;

        SpeakerChannel(UUID uuid) {
            this.uuid = uuid;
        }

        /**
         * Frame methods hold the channel lock, so the decoder and queue are never touched by two
         * threads at once.
         */
        synchronized void handleOpus(byte[] opus, long sequence, float gain, float pan) {
            this.gain = gain;
            this.pan = pan;

            // An empty or null frame clears the queue and leaves lastSequence unchanged.
            if (opus == null || opus.length == 0) {
                frames.clear();
                return;
            }

            if (lastSequence >= 0) {
                // E.g. lastSequence 10 and sequence 13 give gap 2, so two concealment frames are
                // queued before 13. Gaps above MAX_LOSS_CONCEALMENT_FRAMES are decoded without
                // concealment.
                long gap = sequence - (lastSequence + 1);
                if (gap > 0 && gap <= MAX_LOSS_CONCEALMENT_FRAMES) {
                    for (int i = 0; i < gap; i++) {
                        short[] concealed = decoder.decode(null);
                        if (concealed != null) {
                            enqueue(concealed);
                        }
                    }
                } else if (gap < 0) {
                    // A repeated or older sequence is dropped without decoding and leaves
                    // lastSequence where it is.
                    return;
                }
            }

            lastSequence = sequence;

            short[] pcm = decoder.decode(opus);
            if (pcm != null) {
                enqueue(pcm);
            }
        }

        /**
         * Decodes an in-order frame. An empty frame clears the queued audio.
         */
        synchronized void handleOpusOrdered(byte[] opus, float gain, float pan) {
            this.gain = gain;
            this.pan = pan;
            if (opus == null || opus.length == 0) {
                frames.clear();
                return;
            }
            short[] pcm = decoder.decode(opus);
            if (pcm != null) {
                enqueue(pcm);
            }
        }

        synchronized void handlePcm(short[] pcm, float gain, float pan) {
            this.gain = gain;
            this.pan = pan;
            enqueue(pcm);
        }

        private void enqueue(short[] pcm) {
            // Drops from the head, so the newest audio survives: at most 50 frames, about 1 s.
            while (frames.size() >= MAX_QUEUE_FRAMES) {
                frames.poll();
            }
            frames.add(pcm);
            // Each queued frame, concealed ones included, keeps the speaker talking for 500 ms.
            talkingUntil = System.currentTimeMillis() + 500;
        }

        synchronized short[] pollFrame() {
            if (frames.isEmpty()) return null;
            return frames.poll();
        }

        /**
         * Discards any queued audio. Called when the mixer re-anchors after a stall
         * so the speaker resumes without aged samples.
         */
        synchronized void dropAll() {
            frames.clear();
        }

        boolean isTalking(long now) {
            // Muted speakers never report talking.
            return now <= talkingUntil && !muted;
        }

        synchronized void close() {
            frames.clear();
        }
    }
}
