/*
 * Talks to a voice server over UDP using SvcProtocol packets. Each packet is encrypted with the
 * shared secret and wrapped in a frame holding the magic byte and the player UUID. start() opens
 * the socket and two daemon threads. authLoop sends an authenticate packet each second until
 * acknowledged, then connection checks until acknowledged. receiveLoop decodes incoming frames,
 * answers keep-alives and pings, and passes sound data to the Listener. The acknowledgement flags
 * and lastKeepAlive drive checkTimeout, which disconnects once keep-alives stop; disconnect()
 * reports the drop to the listener, and close() also waits briefly for both threads.
 */
package de.belretia.voice;

import de.belretia.helper.CitrusLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.UUID;

public class ServerVoiceCall
{

    /**
     * Lets receive() wake every 5 s, so receiveLoop can run checkTimeout and see running turn
     * false even when no packets arrive.
     */
    private static final int SOCKET_TIMEOUT_MS = 5000;

    private final String serverIp;
    private final int serverPort;
    private final UUID playerUuid;
    private final SvcProtocol.Secret secret;
    private final int keepAlive;
    private final Listener listener;

    private DatagramSocket socket;
    private Thread receiveThread;
    private Thread authThread;

    /**
     * These flags are written and read by the caller's thread and by both worker threads, so they
     * are volatile.
     */
    private volatile boolean running;
    private volatile boolean authenticated;
    private volatile boolean connected;
    /**
     * Stays 0 until the first ConnectionCheckAck, and checkTimeout ignores 0, so the timeout
     * cannot fire during the handshake.
     */
    private volatile long lastKeepAlive;

    public ServerVoiceCall(String serverIp, int serverPort, UUID playerUuid, SvcProtocol.Secret secret, int keepAlive, Listener listener)
    {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.playerUuid = playerUuid;
        this.secret = secret;
        this.keepAlive = keepAlive;
        this.listener = listener;
    }

    public boolean start()
    {
        try
        {
            this.socket = new DatagramSocket();
            this.socket.setSoTimeout(ServerVoiceCall.SOCKET_TIMEOUT_MS);
        }
        catch (SocketException e)
        {
            CitrusLogger.error(ServerVoiceCall.class, "Failed to open voice chat socket", e);
            return false;
        }

        this.running = true;

        this.receiveThread = new Thread(this::receiveLoop, "CitrusVoice-ServerReceive");
        this.receiveThread.setDaemon(true);
        this.receiveThread.start();

        this.authThread = new Thread(this::authLoop, "CitrusVoice-ServerAuth");
        this.authThread.setDaemon(true);
        this.authThread.start();

        return true;
    }

    public boolean isConnected()
    {
        return this.running && this.socket != null && !this.socket.isClosed() && this.connected;
    }

    public boolean isInitialized()
    {
        return this.authenticated && this.connected;
    }

    public boolean isRunning()
    {
        return this.running && this.socket != null && !this.socket.isClosed();
    }

    /**
     * Runs until both acknowledgements have arrived or running is false. A failed send is logged
     * and retried on the next pass, one second later.
     */
    private void authLoop()
    {
        while (this.running && (!this.authenticated || !this.connected))
        {
            try
            {
                if (!this.authenticated)
                {
                    sendAuthenticate();
                }
                else
                {
                    sendConnectionCheck();
                }
            }
            catch (Exception e)
            {
                CitrusLogger.error(ServerVoiceCall.class, "Failed to send voice chat auth packet", e);
            }

            checkTimeout();
            sleep(1000);
        }
    }

    private void receiveLoop()
    {
        // One buffer is reused for every receive, so handleIncoming must finish with the data
        // before the next receive.
        byte[] buffer = new byte[SvcProtocol.MAX_VOICE_CHAT_PACKET_SIZE];

        while (this.running && this.socket != null && !this.socket.isClosed())
        {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try
            {
                this.socket.receive(packet);
            }
            catch (SocketTimeoutException e)
            {
                checkTimeout();
                continue;
            }
            catch (IOException e)
            {
                if (this.running)
                {
                    CitrusLogger.error(ServerVoiceCall.class, "Failed to receive voice chat packet", e);
                }
                break;
            }

            try
            {
                // The buffer is larger than most packets, so the received length is passed along.
                handleIncoming(packet.getData(), packet.getLength());
            }
            catch (Exception e)
            {
                CitrusLogger.error(ServerVoiceCall.class, "Failed to process voice chat packet", e);
            }
        }
    }

    private void handleIncoming(byte[] data, int length)
    {
        SvcByteBuffer buf = SvcByteBuffer.wrap(data);
        // Valid frames start with the magic byte; anything else is dropped. The length check runs
        // before the read.
        if (length == 0 || buf.readByte() != SvcProtocol.MAGIC_BYTE) return;

        try
        {
            // Everything after the magic byte is the encrypted payload. A failed read, decryption
            // or decode is swallowed and the packet dropped.
            byte[] encrypted = buf.readByteArray(SvcProtocol.MAX_VOICE_CHAT_PACKET_SIZE);
            byte[] plain = this.secret.decrypt(encrypted);
            SvcByteBuffer payload = SvcByteBuffer.wrap(plain);

            Object packet = SvcProtocol.decodePacket(payload);
            if (packet == null) return;

            if (packet instanceof SvcProtocol.AuthenticateAck)
            {
                if (!this.authenticated)
                {
                    this.authenticated = true;
                }
            }
            else if (packet instanceof SvcProtocol.ConnectionCheckAck)
            {
                // A check acknowledgement counts only after authentication. Only the first one
                // sets connected, starts the keep-alive clock and notifies the listener, so
                // duplicates are ignored.
                if (this.authenticated && !this.connected)
                {
                    this.connected = true;
                    this.lastKeepAlive = System.currentTimeMillis();
                    this.listener.onStateChanged(true);
                }
            }
            else if (packet instanceof SvcProtocol.KeepAlive)
            {
                // Each server keep-alive refreshes the clock and is answered with one from the
                // client.
                this.lastKeepAlive = System.currentTimeMillis();
                sendKeepAlive();
            }
            else if (packet instanceof SvcProtocol.Ping ping)
            {
                // Pings are echoed with the same id and timestamp.
                sendPing(ping.id(), ping.timestamp());
            }
            else if (packet instanceof SvcProtocol.SoundData sound)
            {
                this.listener.onSound(sound);
            }
        }
        catch (Exception ignored)
        {
        }
    }

    private void checkTimeout()
    {
        // With keepAlive at 1000 ms, the call disconnects once more than 10000 ms pass without a
        // keep-alive.
        if (this.lastKeepAlive > 0L && System.currentTimeMillis() - this.lastKeepAlive > this.keepAlive * 10L)
        {
            CitrusLogger.info(ServerVoiceCall.class, "Voice chat connection timed out");
            disconnect();
        }
    }

    private void sendAuthenticate() throws Exception
    {
        SvcByteBuffer payload = new SvcByteBuffer(64);
        SvcProtocol.writeAuthenticatePacket(payload, this.playerUuid, this.secret);
        sendToServer(payload);
    }

    private void sendConnectionCheck() throws Exception
    {
        SvcByteBuffer payload = new SvcByteBuffer(4);
        SvcProtocol.writeConnectionCheckPacket(payload);
        sendToServer(payload);
    }

    private void sendKeepAlive()
    {
        try
        {
            SvcByteBuffer payload = new SvcByteBuffer(4);
            SvcProtocol.writeKeepAlivePacket(payload);
            sendToServer(payload);
        }
        catch (Exception ignored) {}
    }

    private void sendPing(UUID id, long timestamp)
    {
        try
        {
            SvcByteBuffer payload = new SvcByteBuffer(32);
            SvcProtocol.writePingPacket(payload, id, timestamp);
            sendToServer(payload);
        }
        catch (Exception ignored) {}
    }

    public void sendToServer(SvcByteBuffer payload) throws Exception
    {
        // Returns quietly when the socket is missing or closed, such as after disconnect().
        if (this.socket == null || this.socket.isClosed()) return;

        byte[] plain = payload.toArray();
        byte[] encrypted = this.secret.encrypt(plain);

        SvcByteBuffer frame = new SvcByteBuffer(22 + encrypted.length);
        // Outer frame is the magic byte, the player UUID in clear, then the encrypted payload.
        frame.writeByte(SvcProtocol.MAGIC_BYTE);
        frame.writeUUID(this.playerUuid);
        frame.writeByteArray(encrypted);

        byte[] bytes = frame.toArray();
        // The server address is built on every send.
        SocketAddress address = new InetSocketAddress(this.serverIp, this.serverPort);
        DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address);
        this.socket.send(packet);
    }

    /**
     * Dropped while not connected, and null audio is sent as an empty array. Any failure
     * disconnects the whole call.
     */
    public void sendMicAudio(byte[] opus, long sequenceNumber, boolean whispering)
    {
        if (!isConnected()) return;
        try
        {
            SvcByteBuffer payload = new SvcByteBuffer(128 + (opus == null ? 0 : opus.length));
            SvcProtocol.writeMicPacket(payload, opus == null ? new byte[0] : opus, sequenceNumber, whispering);
            sendToServer(payload);
        }
        catch (Exception e)
        {
            CitrusLogger.error(ServerVoiceCall.class, "Failed to send mic audio", e);
            disconnect();
        }
    }

    /**
     * The running check lets only the first call act. Closing the socket ends receiveLoop, and the
     * listener is told only if it had been told it was connected.
     */
    public void disconnect()
    {
        if (!this.running) return;
        this.running = false;
        if (this.socket != null) this.socket.close();

        if (this.authenticated && this.connected)
        {
            this.connected = false;
            this.listener.onStateChanged(false);
        }
    }

    /**
     * Unlike disconnect(), this does not notify the listener. Each thread join is capped at 500
     * ms.
     */
    public void close()
    {
        this.running = false;

        if (this.socket != null) this.socket.close();

        if (this.receiveThread != null)
        {
            try { this.receiveThread.join(500); } catch (InterruptedException ignored) {}
            this.receiveThread = null;
        }
        if (this.authThread != null)
        {
            try { this.authThread.join(500); } catch (InterruptedException ignored) {}
            this.authThread = null;
        }
    }

    /**
     * An interrupt only cuts the sleep short; the callers' loop conditions decide when to stop.
     */
    private static void sleep(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException ignored) {}
    }

    public interface Listener
    {
        void onSound(SvcProtocol.SoundData sound);
        void onStateChanged(boolean connected);
    }
}
