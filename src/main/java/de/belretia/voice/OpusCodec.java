/*
 * Wraps one Concentus Opus encoder and one decoder for 48 kHz mono 20 ms frames, with the encoder
 * set up for VoIP with in-band FEC, 5 percent expected loss and complexity 5. Every method is
 * synchronized because the encoder, the decoder and their scratch buffers are shared. Results are
 * copied into new arrays sized to the output, so callers can keep them. Failures in encode and
 * decode return null instead of throwing.
 */
package de.belretia.voice;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;

public class OpusCodec
{

    public static final int SAMPLE_RATE = 48000;
    /**
     * 960 samples at 48000 Hz is 20 ms.
     */
    public static final int FRAME_SIZE = 960;
    public static final int CHANNELS = 1;

    private final OpusEncoder encoder;
    private final byte[] encodeBuffer;
    private final OpusDecoder decoder;
    private final short[] decodeBuffer;

    public OpusCodec()
    {
        try
        {
            this.encoder = new OpusEncoder(SAMPLE_RATE, CHANNELS, OpusApplication.OPUS_APPLICATION_VOIP);
            this.encoder.setUseInbandFEC(true);
            this.encoder.setPacketLossPercent(5);
            this.encoder.setComplexity(5);
            // 1275 bytes is the largest single Opus frame, so one encoded frame always fits.
            this.encodeBuffer = new byte[1275];

            this.decoder = new OpusDecoder(SAMPLE_RATE, CHANNELS);
            // Holds one frame, so a decode yields at most 960 samples.
            this.decodeBuffer = new short[FRAME_SIZE];
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Failed to initialize Opus codec", e);
        }
    }

    public synchronized byte[] encode(short[] pcm, int offset, int frameSize)
    {
        try
        {
            int result = this.encoder.encode(pcm, offset, frameSize, this.encodeBuffer, 0, this.encodeBuffer.length);
            // A negative result is an encoder error code and is reported as null.
            if (result < 0) return null;
            byte[] out = new byte[result];
            System.arraycopy(this.encodeBuffer, 0, out, 0, result);
            return out;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public synchronized byte[] encode(short[] pcm)
    {
        return encode(pcm, 0, FRAME_SIZE);
    }

    public synchronized short[] decode(byte[] data)
    {
        try
        {
            int result;
            // Null or empty input asks the decoder to fill in a lost frame instead of decoding a
            // packet.
            if (data == null || data.length == 0)
            {
                result = this.decoder.decode(null, 0, 0, this.decodeBuffer, 0, this.decodeBuffer.length, true);
            }
            else
            {
                result = this.decoder.decode(data, 0, data.length, this.decodeBuffer, 0, this.decodeBuffer.length, false);
            }
            // A zero or negative sample count is reported as null.
            if (result <= 0) return null;
            short[] out = new short[result];
            System.arraycopy(this.decodeBuffer, 0, out, 0, result);
            return out;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public synchronized void reset()
    {
        // Each reset runs even if the other one throws.
        try { this.encoder.resetState(); } catch (Exception ignored) {}
        try { this.decoder.resetState(); } catch (Exception ignored) {}
    }

}
