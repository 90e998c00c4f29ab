/*
 * Keeps a WebSocket session to a voice relay and exchanges JSON control messages and binary audio
 * frames with it. start() builds the HTTP client, makes a first connection attempt and starts a
 * daemon thread that retries every five seconds while no socket is held. When the socket opens,
 * ListenerImpl sends an auth message. An "auth_ok" reply marks the session authenticated, sends a
 * join for the room and reports onConnected. All outgoing sends are chained through one shared
 * future, and incoming membership events and audio frames go to the Listener. close() sets the
 * closed flag, aborts the socket and stops the retry thread.
 */
package de.belretia.voice;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.belretia.helper.CitrusLogger;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;

public class ClientVoiceCall
{

    private static final ObjectMapper JSON = new ObjectMapper();

    private final URI uri;
    private final String token;
    private final UUID uuid;
    private final String username;
    private final String room;
    private final Listener listener;

    /**
     * Set only in onOpen, and cleared by onClose, onError and close(). The reconnect loop treats
     * null as needing a connection. Senders copy it into a local first, so a concurrent clear
     * cannot null it between their check and their use.
     */
    private volatile WebSocket webSocket;
    private volatile boolean closed;
    /**
     * True only between an "auth_ok" reply and the next close or error. It gates isConnected and
     * decides whether onDisconnected is reported when the socket drops.
     */
    private volatile boolean authComplete;
    /**
     * Stops a second build while one is pending. It is cleared in onOpen, on a failed build, in
     * onClose and onError, and in close(), so the reconnect loop can try again.
     */
    private volatile boolean connecting;
    private volatile Thread reconnectThread;

    private HttpClient httpClient;
    /**
     * The last send handed to the socket. A WebSocket takes one outstanding send at a time, so each
     * send starts when the one before it has finished.
     */
    private CompletableFuture<?> lastSend = CompletableFuture.completedFuture(null);

    /**
     * Accepts either the dashed form or 32 hex digits without dashes, which get dashes at the
     * 8-4-4-4-12 positions. For example "0123456789abcdef0123456789abcdef" becomes
     * "01234567-89ab-cdef-0123-456789abcdef". Malformed input throws from UUID.fromString, and
     * handleText catches and logs that.
     */
    static UUID parseUuid(String value)
    {
        String s = value.trim();
        if (s.length() == 32) return UUID.fromString(s.substring(0, 8) + "-" + s.substring(8, 12) + "-" + s.substring(12, 16) + "-" + s.substring(16, 20) + "-" + s.substring(20));
        return UUID.fromString(s);
    }

    public ClientVoiceCall(URI uri, String token, UUID uuid, String username, String room, Listener listener)
    {
        this.uri = uri;
        this.token = token;
        this.uuid = uuid;
        this.username = username;
        this.room = room;
        this.listener = listener;
    }

    /**
     * httpClient must be built before connect() uses it. The retry thread is daemon, so it does
     * not keep the JVM alive.
     */
    public void start()
    {
        this.closed = false;
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(5))
                .build();
        connect();
        this.reconnectThread = new Thread(this::reconnectLoop, "CitrusVoice-ClientReconnect");
        this.reconnectThread.setDaemon(true);
        this.reconnectThread.start();
    }

    /**
     * Returns at once if an attempt is already pending. A successful build is recorded in onOpen,
     * not here. Both an asynchronous failure and an exception thrown while building reset
     * connecting, so the reconnect loop can retry on its next pass.
     */
    private void connect()
    {
        if (this.connecting)
        {
            return;
        }
        this.connecting = true;

        try
        {
            this.httpClient.newWebSocketBuilder()
                    .header("Authorization", "Bearer " + this.token)
                    .connectTimeout(Duration.ofSeconds(5))
                    .buildAsync(this.uri, new ListenerImpl())
                    .whenComplete((ws, error) ->
                    {
                        if (error != null)
                        {
                            this.connecting = false;
                            CitrusLogger.error(ClientVoiceCall.class, "Failed to connect to voice relay", error);
                        }
                    });
        }
        catch (Exception e)
        {
            this.connecting = false;
            CitrusLogger.error(ClientVoiceCall.class, "Failed to connect to voice relay", e);
        }
    }

    /**
     * Wakes every 5000 ms and reconnects only when no socket is held and no attempt is pending. An
     * interrupt from close() ends the sleep and leaves the loop.
     */
    private void reconnectLoop()
    {
        while (!this.closed)
        {
            try
            {
                Thread.sleep(5000);
            }
            catch (InterruptedException e)
            {
                break;
            }

            // Checked again after the sleep, because close() may have run during it.
            if (this.closed)
            {
                break;
            }

            if (this.webSocket == null && !this.connecting)
            {
                connect();
            }
        }
    }

    /**
     * Needs all three: a socket, an input side that is not closed, and a completed auth exchange.
     */
    public boolean isConnected()
    {
        WebSocket ws = this.webSocket;
        return ws != null && !ws.isInputClosed() && this.authComplete;
    }

    /**
     * Dropped silently when no socket is held. The message is three big-endian floats (12 bytes)
     * followed by the Opus bytes, so a 40-byte Opus frame gives a 52-byte message.
     */
    public void sendAudio(byte[] opus, float x, float y, float z)
    {
        WebSocket ws = this.webSocket;
        if (ws == null) return;

        try
        {
            ByteBuffer payload = ByteBuffer.allocate(12 + opus.length).order(ByteOrder.BIG_ENDIAN);
            payload.putFloat(x).putFloat(y).putFloat(z);
            payload.put(opus);
            // flip sets the limit to the bytes written and the position to zero, so sendBinary
            // sends exactly the payload.
            payload.flip();

            send(() -> ws.sendBinary(payload, true));
        }
        catch (Exception e)
        {
            CitrusLogger.error(ClientVoiceCall.class, "Failed to send voice frame", e);
        }
    }

    /**
     * closed is set first so the reconnect loop exits rather than reconnecting. abort() drops the
     * connection without a close handshake; a connection still being made is dropped in onOpen.
     * The wait for the thread is capped at 500 ms.
     */
    public void close()
    {
        this.closed = true;
        this.connecting = false;

        WebSocket ws = this.webSocket;
        this.webSocket = null;
        if (ws != null)
        {
            try
            {
                ws.abort();
            }
            catch (Exception ignored)
            {
            }
        }

        if (this.reconnectThread != null)
        {
            // The interrupt ends the loop's sleep, so the thread is gone before a new start().
            this.reconnectThread.interrupt();
            try
            {
                this.reconnectThread.join(500);
            }
            catch (InterruptedException ignored)
            {
            }
            this.reconnectThread = null;
        }
    }

    /**
     * handle turns any failure of the previous send into null, so one failed send does not stop
     * later ones. thenCompose starts this send only once the previous one has finished. Being
     * synchronized keeps two callers from chaining off the same lastSend.
     */
    private synchronized void send(Supplier<CompletableFuture<WebSocket>> send)
    {
        this.lastSend = this.lastSend.handle((done, error) -> null).thenCompose(done -> send.get());
    }

    public interface Listener
    {
        void onConnected();
        void onDisconnected();
        void onMemberJoined(UUID uuid, String username);
        void onMemberLeft(UUID uuid);
        void onAudioFrame(UUID sender, float x, float y, float z, byte[] opus);
    }

    /**
     * Receives the WebSocket callbacks. Each message callback calls request(1), because the socket
     * delivers only as many messages as have been requested.
     */
    private final class ListenerImpl implements WebSocket.Listener
    {

        /**
         * Collects text fragments until the one marked last, so handleText always gets a whole
         * message.
         */
        private final StringBuilder textBuffer = new StringBuilder();
        /**
         * Collects binary fragments the same way, so handleBinary only ever sees whole frames.
         */
        private final ByteArrayOutputStream binaryBuffer = new ByteArrayOutputStream();

        @Override
        public void onOpen(WebSocket webSocket)
        {
            WebSocket.Listener.super.onOpen(webSocket);

            // connecting is cleared first. If close() ran while the connection was being made, the
            // new socket is aborted instead of stored.
            ClientVoiceCall.this.connecting = false;
            if (ClientVoiceCall.this.closed)
            {
                webSocket.abort();
                return;
            }
            ClientVoiceCall.this.webSocket = webSocket;
            // Requests the first message before sending auth, so the relay's reply can be
            // delivered.
            webSocket.request(1);

            // authComplete is reset for the new socket and is set again only by "auth_ok". The
            // UUID's string form needs no escaping; the token and username are escaped.
            ClientVoiceCall.this.authComplete = false;
            sendJson("{\"type\":\"auth\",\"token\":\"" + escape(ClientVoiceCall.this.token) + "\",\"uuid\":\"" + ClientVoiceCall.this.uuid + "\",\"username\":\"" + escape(ClientVoiceCall.this.username) + "\"}");
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last)
        {
            this.textBuffer.append(data);
            if (last)
            {
                handleText(this.textBuffer.toString());
                this.textBuffer.setLength(0);
            }
            webSocket.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onBinary(WebSocket webSocket, ByteBuffer data, boolean last)
        {
            // The fragment is copied out before returning, since returning null lets the socket
            // reuse the buffer.
            byte[] part = new byte[data.remaining()];
            data.get(part);
            this.binaryBuffer.writeBytes(part);
            if (last)
            {
                handleBinary(ByteBuffer.wrap(this.binaryBuffer.toByteArray()));
                this.binaryBuffer.reset();
            }
            webSocket.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason)
        {
            // onError repeats this cleanup. The socket field is cleared only when it is this
            // socket, so a late close from an older socket cannot drop a newer one. onDisconnected
            // fires only if auth had completed, so attempts that fail before auth stay silent.
            // After the clear, the reconnect loop tries again within about five seconds unless
            // closed is set.
            boolean wasConnected = ClientVoiceCall.this.authComplete;
            ClientVoiceCall.this.authComplete = false;
            ClientVoiceCall.this.connecting = false;
            if (ClientVoiceCall.this.webSocket == webSocket)
            {
                ClientVoiceCall.this.webSocket = null;
            }
            if (wasConnected)
            {
                ClientVoiceCall.this.listener.onDisconnected();
            }
            return null;
        }

        @Override
        public void onError(WebSocket webSocket, Throwable error)
        {
            boolean wasConnected = ClientVoiceCall.this.authComplete;
            ClientVoiceCall.this.authComplete = false;
            ClientVoiceCall.this.connecting = false;
            if (ClientVoiceCall.this.webSocket == webSocket)
            {
                ClientVoiceCall.this.webSocket = null;
            }
            if (wasConnected)
            {
                ClientVoiceCall.this.listener.onDisconnected();
            }
        }

        /**
         * Dispatches on "type". A missing field reads as an empty string through path/asText, and
         * unknown types are ignored. Any parse failure, including a bad UUID, is logged and the
         * message dropped.
         */
        private void handleText(String message)
        {
            try
            {
                JsonNode root = ClientVoiceCall.JSON.readTree(message);
                String type = root.path("type").asText();
                switch (type)
                {
                    case "auth_ok" ->
                    {
                        // Set before the join is sent and before onConnected, so the listener
                        // already sees isConnected return true.
                        ClientVoiceCall.this.authComplete = true;
                        CitrusLogger.info(ClientVoiceCall.class, "Voice relay authenticated");
                        sendJson("{\"type\":\"join\",\"room\":\"" + escape(ClientVoiceCall.this.room) + "\"}");
                        ClientVoiceCall.this.listener.onConnected();
                    }
                    case "joined" ->
                    {
                        String memberUuid = root.path("uuid").asText();
                        String memberName = root.path("username").asText();
                        if (!memberUuid.isEmpty())
                        {
                            UUID parsed = ClientVoiceCall.parseUuid(memberUuid);
                            // The relay's "joined" for this client's own UUID is not passed on as
                            // a member.
                            if (!parsed.equals(ClientVoiceCall.this.uuid))
                            {
                                ClientVoiceCall.this.listener.onMemberJoined(parsed, memberName);
                            }
                        }
                    }
                    case "left" ->
                    {
                        String memberUuid = root.path("uuid").asText();
                        if (!memberUuid.isEmpty())
                        {
                            ClientVoiceCall.this.listener.onMemberLeft(ClientVoiceCall.parseUuid(memberUuid));
                        }
                    }
                    case "error" -> CitrusLogger.error(ClientVoiceCall.class, "Voice relay error: " + root.path("message").asText());
                }
            }
            catch (Exception e)
            {
                CitrusLogger.error(ClientVoiceCall.class, "Failed to parse voice relay message", e);
            }
        }

        private void handleBinary(ByteBuffer data)
        {
            // Frame layout: 16 bytes of sender UUID as two big-endian longs (most significant
            // first), three floats (12 bytes), then the Opus bytes. Frames shorter than 28 bytes
            // are dropped, and a 100-byte frame yields 72 Opus bytes.
            if (data.remaining() < 28) return;
            ByteBuffer buffer = data.duplicate().order(ByteOrder.BIG_ENDIAN);
            UUID sender = new UUID(buffer.getLong(), buffer.getLong());
            float x = buffer.getFloat();
            float y = buffer.getFloat();
            float z = buffer.getFloat();
            byte[] opus = new byte[buffer.remaining()];
            buffer.get(opus);
            ClientVoiceCall.this.listener.onAudioFrame(sender, x, y, z, opus);
        }

        private void sendJson(String json)
        {
            // Dropped when no socket is held. Otherwise it joins the same send chain as audio.
            WebSocket ws = ClientVoiceCall.this.webSocket;
            if (ws != null)
            {
                send(() -> ws.sendText(json, true));
            }
        }

        private String escape(String value)
        {
            // Backslashes are doubled before quotes are escaped, so the backslashes added in front
            // of quotes are not doubled again.
            return value.replace("\\", "\\\\").replace("\"", "\\\"");
        }
    }
}
