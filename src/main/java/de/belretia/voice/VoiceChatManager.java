/*
 * Runs client-side voice chat: a daemon thread reads fixed-size PCM frames from the microphone,
 * gates them by push-to-talk or a level threshold, Opus-encodes them and sends them through
 * whichever backend effectiveMode picks. Incoming frames arrive from either the server call or the
 * relay-based client call, get a gain and stereo pan from tracked positions, and go to
 * AudioPlayer. tick, run on the client thread, updates the listener and player positions that
 * those network callbacks read. World join and disconnect events start and tear down both calls,
 * and every settings setter writes straight through to Config and saves. Fields shared between the
 * mic thread, network callbacks and the client thread are volatile or concurrent maps.
 */
package de.belretia.voice;

import de.belretia.Config;
import de.belretia.client.Authentication;
import de.belretia.helper.CitrusLogger;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Singleton coordinator for in-game voice chat. Owns the microphone capture,
 * the speaker {@link AudioPlayer}, the two call backends (server call and
 * Citrus-client call) and exposes status/control API used by HUD, keybinds and
 * settings screens.
 *
 * <p>Thread model:
 * <ul>
 *   <li>The microphone is read on a dedicated daemon thread; encoded frames are
 *       handed to the active {@link VoiceMode} and dispatched over the network.</li>
 *   <li>Incoming network audio is handed to {@link AudioPlayer} for playback.</li>
 *   <li>{@link #tick()} runs on the client thread to refresh listener / speaker
 *       positions (resolved from live entities, not from packets).</li>
 * </ul>
 */
public final class VoiceChatManager {

    /** Whisper-mode multiplier on the configured voice distance. */
    private static final double DEFAULT_WHISPER_FACTOR = 0.20;
    /** Default proximity distance. */
    private static final double DEFAULT_PROXIMITY_DISTANCE = 16.0;

    /**
     * Created lazily by get(); the private constructor makes get() the only way to reach the
     * manager.
     */
    private static VoiceChatManager instance;

    public static VoiceChatManager get() {
        if (instance == null) instance = new VoiceChatManager();
        return instance;
    }

    // ---- engine state ----------------------------------------------------
    private final AudioPlayer audioPlayer = new AudioPlayer();
    /**
     * Used only on the mic thread, to encode outgoing frames.
     */
    private final OpusCodec micCodec = new OpusCodec();
    private final Microphone microphone = new Microphone();
    private Thread micThread;
    /**
     * Read by micLoop at the top of every pass; shutdown clears it so the loop ends.
     */
    private volatile boolean running;
    /**
     * Sequence numbers for server-call mic packets, stop packets included; reset to 0 on every
     * world join.
     */
    private final AtomicLong micSequence = new AtomicLong();

    // ---- user settings ---------------------------------------------------
    private volatile VoiceMode mode = VoiceMode.AUTO;
    private volatile boolean muted;
    private volatile float volume = 1.0f;
    private volatile VoiceActivation activation = VoiceActivation.PTT;
    /**
     * Passed unchanged to AudioUtils.isAboveThreshold when activation is not PTT.
     */
    private volatile double activationThreshold = -50.0;
    private volatile boolean clientCallEnabled = true;
    /**
     * Empty means resolveRelayUri uses its built-in fallback relay.
     */
    private volatile String relayUrl = "";
    private volatile KeyMapping pttKey;
    private volatile KeyMapping muteKey;

    // ---- session state ---------------------------------------------------
    private volatile boolean inGame;
    /**
     * Set on the first failed open so the failure is logged once per streak; cleared by the next
     * successful open and shown by getStatusText.
     */
    private volatile boolean micError;
    /**
     * talking mirrors whether the current frame passed the gate; transmitting records that frames
     * went out since the last stop, so exactly one stop packet follows a burst.
     */
    private volatile boolean talking;
    private volatile boolean transmitting;

    // ---- server voice call -----------------------------------------------
    private volatile ServerVoiceCall serverCall;
    /**
     * Set when a secret arrives; cleared on join, on disconnect and when the call reports a lost
     * connection. Only a new secret sets it again.
     */
    private volatile boolean serverCallAvailable;
    /**
     * Replaced by the distance in each secret packet; it is the full range used for server-call
     * falloff.
     */
    private volatile double voiceChatDistance = 48.0;
    /** Live player state from the server (name, disconnect flag). */
    private final Map<UUID, SvcNetPackets.PlayerState> serverPlayerStates = new ConcurrentHashMap<>();

    // ---- Citrus client call ----------------------------------------------
    private volatile ClientVoiceCall clientCall;
    /**
     * Filled and emptied only by the relay listener callbacks and stopClientCall.
     */
    private final Map<UUID, String> clientCallMembers = new ConcurrentHashMap<>();

    // ---- positional tracking ---------------------------------------------
    private final Map<UUID, Vec3> playerPositions = new ConcurrentHashMap<>();
    /**
     * listenerPos and listenerYaw are written by tick and read by network callbacks when computing
     * gain and pan.
     */
    private volatile Vec3 listenerPos = new Vec3(0, 0, 0);
    private volatile float listenerYaw;
    /**
     * Feet position, unlike listenerPos, which is the eye position; it is attached to each
     * client-call audio packet.
     */
    private volatile Vec3 micSendPos = new Vec3(0, 0, 0);

    private VoiceChatManager() {}

    // =====================================================================
    // Engine lifecycle
    // =====================================================================

    /** Start the voice engine (audio output + microphone). Safe to call multiple times. */
    public synchronized void init() {
        // Makes repeated calls no-ops while running; settings are loaded from Config only when the
        // engine starts.
        if (running) return;
        Config cfg = Config.get();
        // Null enums in the config fall back to AUTO mode and PTT activation.
        this.mode = cfg.voiceMode != null ? cfg.voiceMode : VoiceMode.AUTO;
        this.muted = cfg.voiceMuted;
        this.volume = cfg.voiceVolume;
        this.activation = cfg.voiceActivation != null ? cfg.voiceActivation : VoiceActivation.PTT;
        this.activationThreshold = cfg.voiceActivationThreshold;
        this.clientCallEnabled = cfg.voiceClientCallEnabled;
        this.relayUrl = cfg.voiceRelayUrl == null ? "" : cfg.voiceRelayUrl;
        this.microphone.setDevice(cfg.voiceMicDevice);
        this.audioPlayer.setDevice(cfg.voiceOutputDevice);
        this.audioPlayer.setMasterVolume(volume);

        // Per-player volumes are stored under UUID strings; each entry is parsed separately.
        if (cfg.voicePlayerVolumes != null) {
            for (Map.Entry<String, Float> e : cfg.voicePlayerVolumes.entrySet()) {
                try {
                    // A malformed key or any other exception skips just that entry, so the rest
                    // still load.
                    audioPlayer.setPlayerVolume(UUID.fromString(e.getKey()), e.getValue());
                } catch (Exception ignored) {
                }
            }
        }

        // Startup continues even when output cannot open; the mic thread still starts and outgoing
        // voice still works.
        if (audioPlayer.open()) {
            CitrusLogger.info(VoiceChatManager.class, "Voice output ready on '" + audioPlayer.getDeviceName() + "'");
        } else {
            CitrusLogger.error(VoiceChatManager.class, "Voice output NOT available - incoming voice chat will be inaudible");
        }
        CitrusLogger.info(VoiceChatManager.class, "Microphone input available: " + Microphone.isAvailable());

        running = true;
        // Daemon, so the capture thread never keeps the JVM alive on exit.
        micThread = new Thread(this::micLoop, "CitrusVoice-Mic");
        micThread.setDaemon(true);
        micThread.start();
    }

    /** Stop the engine. */
    public synchronized void shutdown() {
        // Clearing the flag lets micLoop leave at its next check; the join then waits at most 500
        // ms for it.
        running = false;
        if (micThread != null) {
            try { micThread.join(500); } catch (InterruptedException ignored) {}
            micThread = null;
        }
        // The loop leaves the capture line as it is when it ends, so it is released here.
        microphone.close();
        // Calls and output are closed only after the mic, so no frame is encoded for a call that
        // is being closed here.
        stopClientCall();
        stopServerCall();
        audioPlayer.close();
    }

    // =====================================================================
    // Keybind sinks
    // =====================================================================

    public void setPttKey(KeyMapping key) { this.pttKey = key; }
    public void setMuteKey(KeyMapping key) { this.muteKey = key; }
    public KeyMapping getMuteKey() { return muteKey; }

    // =====================================================================
    // World / network lifecycle
    // =====================================================================

    /** Call from the world-join event. */
    public void onJoinWorld() {
        // Wipes everything tied to the previous session so no stale speakers, positions or
        // sequence numbers carry over.
        inGame = true;
        serverCallAvailable = false;
        serverPlayerStates.clear();
        playerPositions.clear();
        audioPlayer.clearAll();
        micSequence.set(0);
        transmitting = false;
        // Request the server-call handshake from the server.
        ServerVoiceChatNet.requestSecret();
        // Only checked at join time; toggling setClientCallEnabled later changes the flag but does
        // not start or stop a running call.
        if (clientCallEnabled) startClientCall();
    }

    /** Call from the disconnect event. */
    public void onDisconnect() {
        inGame = false;
        serverCallAvailable = false;
        serverPlayerStates.clear();
        clientCallMembers.clear();
        playerPositions.clear();
        transmitting = false;
        talking = false;
        stopServerCall();
        stopClientCall();
        audioPlayer.clearAll();
        // micLoop would also release the mic on its next pass because inGame is now false; closing
        // here does it immediately.
        if (microphone.isOpen()) microphone.close();
    }

    /** Called by {@link ServerVoiceChatNet} when the server hands us the relay secret. */
    public void handleServerSecret(SvcNetPackets.SecretPacket packet) {
        // Availability is set before validation; with a bad secret serverCall stays null, which
        // effectiveMode also requires.
        this.serverCallAvailable = true;
        this.voiceChatDistance = packet.voiceChatDistance;
        stopServerCall(); // Replace any previous call with a clean one

        // The server's own address gives the default host, without its port; the default port
        // comes from the packet.
        String resolvedIp = resolveServerIp();
        String host = packet.voiceHost == null ? "" : packet.voiceHost;
        String target = resolvedIp == null ? null : parseHostPort(resolvedIp).host;
        int port = packet.serverPort;
        // A non-empty voiceHost overrides the host and, if it has a port, the port too:
        // "host:1234" targets host port 1234, while a bare "host" keeps packet.serverPort because
        // parseHostPort returns -1.
        if (!host.isEmpty()) {
            HostPort parsed = parseHostPort(host);
            if (parsed.host != null) target = parsed.host;
            if (parsed.port > 0) port = parsed.port;
        }

        byte[] secretBytes = packet.secret;
        // The secret must be exactly SECRET_SIZE_BYTES long. By this point the old call is already
        // stopped, and effectiveMode only picks SERVER with a connected serverCall.
        if (secretBytes == null || secretBytes.length != SvcProtocol.Secret.SECRET_SIZE_BYTES) {
            CitrusLogger.error(VoiceChatManager.class, "Received invalid voice chat secret");
            return;
        }

        UUID uuid = packet.playerUuid;
        String authUuid = Authentication.getUuid();
        // Falls back to the logged-in account's UUID; UUID.fromString throws if that string is
        // malformed.
        if (uuid == null && authUuid != null) uuid = UUID.fromString(authUuid);
        if (uuid == null) {
            CitrusLogger.error(VoiceChatManager.class, "Voice chat secret missing player uuid");
            return;
        }

        SvcProtocol.Secret secret = new SvcProtocol.Secret(secretBytes);
        ServerVoiceCall call = new ServerVoiceCall(target, port, uuid, secret,
                packet.keepAlive > 0 ? packet.keepAlive : 1_000, new ServerVoiceCall.Listener() {
                    @Override
                    public void onSound(SvcProtocol.SoundData sound) {
                        handleServerSound(sound);
                    }

                    @Override
                    public void onStateChanged(boolean connected) {
                        // Only losses are acted on; reconnects do not restore availability, so
                        // AUTO stops choosing SERVER until a new secret.
                        if (!connected) serverCallAvailable = false;
                    }
                });
        this.serverCall = call;
        call.start();
        CitrusLogger.info(VoiceChatManager.class, "Connecting to server voice chat at " + target + ":" + port);
    }

    /** Incoming server audio packet. */
    private void handleServerSound(SvcProtocol.SoundData sound) {
        // Frames are dropped unless SERVER is the effective backend, so in AUTO the client call's
        // playback is never mixed with this.
        if (!inGame || effectiveMode() != VoiceMode.SERVER) return;
        // An empty payload marks the end of a sender's transmission, matching the null payload
        // sendStop sends; the speaker's buffered audio is cleared.
        if (sound.opus() == null || sound.opus().length == 0) {
            audioPlayer.clearSpeaker(sound.sender());
            return;
        }
        float gain;
        float pan;
        // Group audio is not positional: full gain, centred pan.
        if (sound.kind() == SvcProtocol.SoundKind.GROUP) {
            gain = 1.0f;
            pan = 0.5f;
        } else {
            Vec3 source = null;
            // Player sounds use the position tracked by tick from live entities; other non-group
            // kinds use coordinates carried in the packet.
            if (sound.kind() == SvcProtocol.SoundKind.PLAYER) {
                source = playerPositions.get(sound.sender());
            } else {
                source = new Vec3(sound.x(), sound.y(), sound.z());
            }
            // With no known position the gain is 0, so the frame is dropped below; a sender not
            // tracked by tick is inaudible.
            float[] gp = source == null ? new float[]{0.0f, 0.5f}
                    : positionalGainPan(listenerPos, listenerYaw, source, (float) voiceChatDistance, sound.whispering());
            gain = gp[0];
            pan = gp[1];
            // Frames at or below 1% gain are skipped rather than played silently.
            if (gain <= 0.01f) return;
        }
        audioPlayer.handleOpusFrame(sound.sender(), sound.opus(), sound.sequenceNumber(), gain, pan);
    }

    /** Server push of the full player list. */
    public void handleServerPlayerStates(Iterable<SvcNetPackets.PlayerState> states) {
        // Full push replaces the roster outright, so players missing from it are forgotten.
        serverPlayerStates.clear();
        for (SvcNetPackets.PlayerState state : states) serverPlayerStates.put(state.uuid, state);
    }

    /** Incremental single-player state update. */
    public void handleServerPlayerState(SvcNetPackets.PlayerState state) {
        if (state == null || state.uuid == null) return;
        // A state flagged disconnected removes the player instead of storing it.
        if (state.disconnected) serverPlayerStates.remove(state.uuid);
        else serverPlayerStates.put(state.uuid, state);
    }

    private void stopServerCall() {
        // The field is nulled before close so the mic thread and effectiveMode stop using the call
        // before it shuts down.
        ServerVoiceCall call = this.serverCall;
        this.serverCall = null;
        if (call != null) call.close();
    }

    // =====================================================================
    // Citrus client call (spatial, relayed)
    // =====================================================================

    private void startClientCall() {
        // Any existing call is closed first, so calling this again restarts cleanly.
        stopClientCall();
        // The room is the lower-cased server address; with no current server, such as in
        // singleplayer, no client call starts.
        String room = resolveServerIp();
        if (room == null || room.isEmpty()) return;
        URI relay = resolveRelayUri();
        if (relay == null) {
            CitrusLogger.error(VoiceChatManager.class, "No voice relay URL configured");
            return;
        }
        String token = Authentication.getAccessToken();
        String username = Authentication.getUsername();
        String uuidStr = Authentication.getUuid();
        // Guests without a token or UUID silently get no client call.
        if (uuidStr == null || token == null) return; // Guest / unauthenticated

        UUID uuid = UUID.fromString(uuidStr);
        ClientVoiceCall call = new ClientVoiceCall(relay, token, uuid, username, room, new ClientVoiceCall.Listener() {
            @Override
            public void onConnected() {
                CitrusLogger.info(VoiceChatManager.class, "Connected to Citrus voice relay");
            }

            @Override
            public void onDisconnected() {
                // Losing the relay drops the whole roster; members are re-added as join events
                // arrive.
                clientCallMembers.clear();
            }

            @Override
            public void onMemberJoined(UUID player, String name) {
                clientCallMembers.put(player, name);
            }

            @Override
            public void onMemberLeft(UUID player) {
                clientCallMembers.remove(player);
                // Clearing the speaker stops any buffered audio from a member who left.
                audioPlayer.clearSpeaker(player);
            }

            @Override
            public void onAudioFrame(UUID sender, float x, float y, float z, byte[] opus) {
                if (!inGame || effectiveMode() != VoiceMode.CLIENT) return;
                // Client-call audio always uses the fixed 16-block radius and no whisper,
                // independent of the server's voiceChatDistance.
                float radius = (float) DEFAULT_PROXIMITY_DISTANCE;
                float[] gp = positionalGainPan(listenerPos, listenerYaw, new Vec3(x, y, z), radius, false);
                if (gp[0] <= 0.01f) return;
                // Relay frames carry no sequence number, so the ordered variant is used.
                audioPlayer.handleOpusFrameOrdered(sender, opus, gp[0], gp[1]);
            }
        });
        this.clientCall = call;
        call.start();
    }

    private void stopClientCall() {
        ClientVoiceCall call = this.clientCall;
        this.clientCall = null;
        if (call != null) call.close();
        // Members are cleared even when no call existed, so the list never outlives a stop.
        clientCallMembers.clear();
    }

    /** True when the spatial client call is up and connected. */
    public boolean isClientCallConnected() {
        ClientVoiceCall call = this.clientCall;
        return call != null && call.isConnected();
    }

    /** Citrus-client call membership (UUID -> name) for the voice UI. */
    public Map<UUID, String> getClientCallMembers() {
        // Returns the live concurrent map, not a copy; callers see updates as they happen.
        return clientCallMembers;
    }

    // =====================================================================
    // Mode selection / availability
    // =====================================================================

    public VoiceMode getMode() { return mode; }

    /**
     * Only compares with OFF, so AUTO counts as enabled even when no backend is connected.
     */
    public boolean isEnabled() { return mode != VoiceMode.OFF; }

    public void setMode(VoiceMode newMode) {
        // The choice is saved immediately; transmitting is reset so the next burst starts fresh.
        this.mode = newMode;
        Config.get().voiceMode = newMode;
        Config.get().save();
        transmitting = false;
    }

    public VoiceMode toggleMode() {
        VoiceMode next = VoiceMode.cycle(this.mode);
        setMode(next);
        return next;
    }

    /** The concrete backend that is active for the current session/mode. */
    public VoiceMode effectiveMode() {
        // An explicit mode is returned as is, even if its backend is down; only AUTO inspects
        // connections, preferring SERVER over CLIENT, and AUTO itself is never returned.
        VoiceMode m = this.mode;
        if (m != VoiceMode.AUTO) return m;
        if (inGame && serverCallAvailable && serverCall != null && serverCall.isConnected()) return VoiceMode.SERVER;
        if (inGame && clientCallEnabled && isClientCallConnected()) return VoiceMode.CLIENT;
        return VoiceMode.OFF;
    }

    // =====================================================================
    // Microphone capture
    // =====================================================================

    private void micLoop() {
        // 1920 bytes hold 960 16-bit samples after bytesToShorts; the buffer is reused every pass.
        byte[] pcm = new byte[1920];
        while (running) {
            // Capture needs to be in game, unmuted, with a backend; otherwise the mic is released
            // and the condition is polled every 50 ms.
            boolean wantCapture = inGame && !muted && effectiveMode() != VoiceMode.OFF;
            if (!wantCapture) {
                closeMicIfOpen();
                sleep(50);
                continue;
            }
            if (!microphone.isOpen()) {
                try {
                    microphone.open();
                    micError = false;
                } catch (Exception e) {
                    // Only the first failure of a streak is logged; retries follow every second.
                    if (!micError) {
                        micError = true;
                        CitrusLogger.error(VoiceChatManager.class, "Failed to open microphone", e);
                    }
                    closeMicIfOpen();
                    sleep(1000);
                    continue;
                }
            }
            int read = microphone.read(pcm, 0, pcm.length);
            // A short read is discarded rather than padded, so only full frames are ever encoded.
            if (read < pcm.length) { sleep(5); continue; }

            short[] frame = bytesToShorts(pcm);
            boolean shouldSend;
            // In PTT mode the key is polled from this thread; with no key registered nothing is
            // sent.
            if (activation == VoiceActivation.PTT) {
                shouldSend = pttKey != null && pttKey.isDown();
            } else {
                shouldSend = AudioUtils.isAboveThreshold(frame, activationThreshold);
            }
            // effectiveMode is checked again because a backend may have dropped since the check at
            // the top of the pass.
            if (shouldSend && effectiveMode() != VoiceMode.OFF) {
                byte[] encoded = micCodec.encode(frame);
                // A null encode result skips the frame without marking transmission as started.
                if (encoded != null) {
                    sendMic(encoded);
                    transmitting = true;
                }
            } else if (transmitting) {
                sendStop();
                transmitting = false;
            }
            // Recomputed every frame for the HUD indicator.
            talking = shouldSend && effectiveMode() != VoiceMode.OFF && !muted;
        }
    }

    private void sendMic(byte[] opus) {
        // Routing follows the effective backend at send time; with OFF nothing is sent.
        VoiceMode eff = effectiveMode();
        if (eff == VoiceMode.SERVER) {
            ServerVoiceCall call = this.serverCall;
            // Each packet takes the next sequence number; the whisper flag is always false here.
            if (call != null) call.sendMicAudio(opus, micSequence.getAndIncrement(), false);
        } else if (eff == VoiceMode.CLIENT) {
            ClientVoiceCall call = this.clientCall;
            if (call != null) {
                Vec3 pos = micSendPos;
                // The client call sends the speaker's feet position with every frame; receivers
                // compute gain and pan from it.
                call.sendAudio(opus, (float) pos.x, (float) pos.y, (float) pos.z);
            }
        }
    }

    private void sendStop() {
        // Only the server call gets an explicit stop; client-call receivers get no end marker.
        if (effectiveMode() == VoiceMode.SERVER) {
            ServerVoiceCall call = this.serverCall;
            // A null payload is the end marker and still uses up one sequence number.
            if (call != null) call.sendMicAudio(null, micSequence.getAndIncrement(), false);
        }
    }

    private void closeMicIfOpen() {
        if (microphone.isOpen()) microphone.close();
        // Clearing talking here keeps the HUD from showing speech while capture is off.
        talking = false;
    }

    // =====================================================================
    // Client-tick housekeeping
    // =====================================================================

    /** Called every client tick; refreshes listener / player positions for spatial audio. */
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Pushed every tick, even outside a world, which is how setVolume reaches the player.
        audioPlayer.setMasterVolume(volume);
        if (!inGame || mc.player == null || mc.level == null) return;

        Player local = mc.player;
        // Eye height for the listener, so a speaker at the same feet level is slightly below.
        listenerPos = local.getEyePosition();
        listenerYaw = local.getYRot();
        micSendPos = local.position();

        // Adds or refreshes every other living player's feet position.
        for (Player p : mc.level.players()) {
            if (p == local) continue;
            if (!p.isAlive()) continue;
            playerPositions.put(p.getUUID(), p.position());
        }
        // Drops entries for players who left the level or died, so stale positions stop being used
        // for gain.
        playerPositions.entrySet().removeIf(e -> {
            Player p = mc.level.getPlayerByUUID(e.getKey());
            return p == null || !p.isAlive();
        });
    }

    // =====================================================================
    // Accessors for HUD / settings
    // =====================================================================

    public boolean isMuted() { return muted; }
    public void setMuted(boolean muted) {
        this.muted = muted;
        Config.get().voiceMuted = muted;
        Config.get().save();
        // Muting ends the burst state; micLoop releases the mic on its next pass.
        if (muted) transmitting = false;
    }
    public void toggleMute() { setMuted(!muted); }

    public float getVolume() { return volume; }
    /**
     * Applied to the output on the next tick, not here.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        Config.get().voiceVolume = volume;
        Config.get().save();
    }

    public VoiceActivation getActivation() { return activation; }
    public void setActivation(VoiceActivation v) {
        this.activation = v;
        Config.get().voiceActivation = v;
        Config.get().save();
    }

    public double getActivationThreshold() { return activationThreshold; }
    public void setActivationThreshold(double t) {
        this.activationThreshold = t;
        Config.get().voiceActivationThreshold = t;
        Config.get().save();
    }

    public boolean isClientCallEnabled() { return clientCallEnabled; }
    public void setClientCallEnabled(boolean e) {
        this.clientCallEnabled = e;
        Config.get().voiceClientCallEnabled = e;
        Config.get().save();
    }

    /**
     * Needs a secret, a call object and a live connection, matching the SERVER test in
     * effectiveMode.
     */
    public boolean isServerCallAvailable() { return serverCallAvailable && serverCall != null && serverCall.isConnected(); }

    public void setPlayerVolume(UUID player, float gain) {
        audioPlayer.setPlayerVolume(player, gain);
        // Saved under the UUID string so init can parse it back on the next start.
        Config.get().voicePlayerVolumes.put(player.toString(), gain);
        Config.get().save();
    }

    public float getPlayerVolume(UUID player) { return audioPlayer.getPlayerVolume(player); }

    /** Players known on this server (in-world players + server call roster + client call). */
    public List<UUID> getKnownPlayerUuids() {
        // Keeps first-seen order without duplicates: world players, then server roster, then
        // client-call members.
        Set<UUID> ordered = new LinkedHashSet<>();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            for (Player p : mc.level.players()) ordered.add(p.getUUID());
        }
        ordered.addAll(serverPlayerStates.keySet());
        ordered.addAll(clientCallMembers.keySet());
        return new ArrayList<>(ordered);
    }

    /**
     * Reports whether the capture line is open right now, not whether a device exists.
     */
    public boolean isMicAvailable() { return microphone.isOpen(); }
    public boolean isOutputOpen() { return audioPlayer.isOpen(); }
    public String getOutputDeviceName() { return audioPlayer.getDeviceName(); }
    public List<String> getMicDeviceNames() { return AudioDevices.getInputDeviceNames(); }
    public List<String> getOutputDeviceNames() { return AudioDevices.getOutputDeviceNames(); }
    public String getMicDevice() { return Config.get().voiceMicDevice == null ? "" : Config.get().voiceMicDevice; }
    public String getOutputDevice() { return Config.get().voiceOutputDevice == null ? "" : Config.get().voiceOutputDevice; }

    /** Select the microphone; an empty/unknown name means the system default. */
    public void setMicDevice(String name) {
        // Null is stored as empty, which selects the system default.
        Config.get().voiceMicDevice = name == null ? "" : name;
        Config.get().save();
        microphone.setDevice(Config.get().voiceMicDevice);
        // Re-acquire the capture line on the new device next time it is needed.
        if (microphone.isOpen()) microphone.close();
    }

    /** Select the speaker output; an empty/unknown name means the system default. */
    public void setOutputDevice(String name) {
        Config.get().voiceOutputDevice = name == null ? "" : name;
        Config.get().save();
        // Output is closed and reopened on the new device, then the current volume is reapplied
        // since it is a new line.
        audioPlayer.close();
        audioPlayer.setDevice(Config.get().voiceOutputDevice);
        audioPlayer.setMasterVolume(volume);
        if (audioPlayer.open()) {
            CitrusLogger.info(VoiceChatManager.class, "Voice output switched to '" + audioPlayer.getDeviceName() + "'");
        } else {
            CitrusLogger.error(VoiceChatManager.class, "Failed to open voice output on '" + Config.get().voiceOutputDevice + "'");
        }
    }
    public boolean hasMicError() { return micError; }
    /**
     * Masked by muted so a stale talking flag never shows while muted.
     */
    public boolean isTalking() { return talking && !muted; }
    public boolean isInGame() { return inGame; }

    /** Short status string for the HUD. */
    public String getStatusText() {
        // Checks run in priority order: for example, muted with a backend and no output shows "No
        // output device", not "Muted".
        VoiceMode eff = effectiveMode();
        if (!inGame) return "Voice: Idle";
        if (eff != VoiceMode.OFF && !isOutputOpen()) return "Voice: No output device";
        if (eff != VoiceMode.OFF && micError) return "Voice: Mic unavailable";
        if (muted) return "Voice: Muted (" + eff.getDisplayName() + ")";
        if (eff == VoiceMode.OFF) return "Voice: Off";
        if (eff == VoiceMode.SERVER && !isServerCallAvailable()) return "Voice: Server Call (no server voice chat)";
        if (eff == VoiceMode.CLIENT && !isClientCallConnected()) return "Voice: Client Call (not connected)";
        String tk = talking ? " *" : "";
        return "Voice: " + eff.getDisplayName() + tk;
    }

    /** Names of remote players currently talking (for HUD indicators). */
    public List<String> getTalkingPlayerNames() {
        List<String> names = new ArrayList<>();
        // Names resolve through getPlayerName, so speakers with no known name appear as UUID
        // prefixes.
        for (UUID id : audioPlayer.getTalkingSpeakers()) names.add(getPlayerName(id));
        return names;
    }

    public boolean isPlayerTalking(UUID uuid) { return audioPlayer.isTalking(uuid); }

    /** Display name for {@code uuid} from server state, client call members, the world, or a UUID prefix. */
    public String getPlayerName(UUID uuid) {
        // Name lookup prefers the server roster, then client-call members, then the loaded world.
        SvcNetPackets.PlayerState state = serverPlayerStates.get(uuid);
        if (state != null && state.name != null && !state.name.isEmpty()) return state.name;
        String member = clientCallMembers.get(uuid);
        if (member != null && !member.isEmpty()) return member;
        if (inGame) {
            Player p = Minecraft.getInstance().level == null ? null : Minecraft.getInstance().level.getPlayerByUUID(uuid);
            if (p != null) return p.getName().getString();
        }
        // Last resort is the first 8 characters of the UUID string.
        return uuid.toString().substring(0, 8);
    }

    // =====================================================================
    // Helpers
    // =====================================================================

    /** The current server address used as the voice room identifier. */
    private String resolveServerIp() {
        ServerData data = Minecraft.getInstance().getCurrentServer();
        // Lower-cased so the same server typed in different case maps to one room and one voice
        // host.
        if (data != null && data.ip != null && !data.ip.isEmpty()) return data.ip.toLowerCase();
        return null;
    }

    private URI resolveRelayUri() {
        // A configured URL that fails to parse is logged, then the built-in relay is used instead.
        String configured = relayUrl == null ? "" : relayUrl.trim();
        if (!configured.isEmpty()) {
            try { return URI.create(configured); } catch (Exception ignored) {
                CitrusLogger.error(VoiceChatManager.class, "Invalid voice relay URL in config: " + configured);
            }
        }
        // Fall back to the central relay derived from the API base.
        try {
            String api = "https://dev-api.voice-relay.example";
            // Maps https to wss and http to ws by stripping the scheme; a scheme-less base gets
            // wss. "/voice" is then appended.
            String base = api.startsWith("https://") ? "wss://" + api.substring(8)
                    : api.startsWith("http://") ? "ws://" + api.substring(7) : "wss://" + api;
            return URI.create(base + "/voice");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * port is -1 when the input had no numeric port.
     */
    private static final class HostPort {
        final String host;
        final int port;
        HostPort(String host, int port) { this.host = host; this.port = port; }
    }

    private static HostPort parseHostPort(String value) {
        String host = value;
        int port = -1;
        int protoIdx = host.indexOf("://");
        if (protoIdx >= 0) host = host.substring(protoIdx + 3);
        int slash = host.indexOf('/');
        if (slash >= 0) host = host.substring(0, slash);
        int colon = host.lastIndexOf(':');
        if (colon >= 0) {
            try {
                // A non-numeric suffix leaves the colon in the host and port at -1.
                port = Integer.parseInt(host.substring(colon + 1));
                host = host.substring(0, colon);
            } catch (NumberFormatException ignored) {
            }
        }
        return new HostPort(host, port);
    }

    /**
     * Computes {@code [gain, pan]} for a source at {@code source} heard by a
     * listener at {@code listener} facing {@code yawDegrees}. {@code pan} is
     * 0 = full left .. 1 = full right.
     */
    private static float[] positionalGainPan(Vec3 listener, float yawDegrees, Vec3 source, float maxDistance, boolean whispering) {
        // Whispering shrinks the range to 20%: a 48-block range becomes 9.6.
        double range = whispering ? maxDistance * DEFAULT_WHISPER_FACTOR : maxDistance;
        // A zero or negative range is treated as 1 to avoid dividing by zero.
        if (range <= 0) range = 1.0;
        double dist = listener.distanceTo(source);
        // Linear falloff: 12 blocks away within 48 gives 1 - 0.25 = 0.75.
        double gain = 1.0 - (dist / range);
        if (gain < 0.0) gain = 0.0;
        if (gain > 1.0) gain = 1.0;

        double dx = source.x - listener.x;
        double dz = source.z - listener.z;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        double pan = 0.5;
        // A source straight above or below, or at the listener, stays centred.
        if (horiz > 0.0001) {
            // Minecraft yaw: 0 = toward +Z, increasing rotates toward -X.
            double yawRad = Math.toRadians(yawDegrees);
            // Right-hand vector from yaw: at yaw 0 (facing +Z) it is (-1, 0). A source at dx = -3,
            // dz = 0 gives side = 1 and pan = 1.
            double rightX = -Math.cos(yawRad);
            double rightZ = -Math.sin(yawRad);
            // Dividing by horiz gives the cosine of the angle to the right; sources straight ahead
            // or behind pan to 0.5.
            double side = (dx * rightX + dz * rightZ) / horiz; // -1 left .. +1 right
            pan = 0.5 + 0.5 * side;
            if (pan < 0.0) pan = 0.0;
            if (pan > 1.0) pan = 1.0;
        }
        return new float[]{(float) gain, (float) pan};
    }

    private static short[] bytesToShorts(byte[] bytes) {
        // Reads little-endian 16-bit samples; 1920 bytes give 960 shorts, and an odd trailing byte
        // is ignored.
        short[] s = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    private static void sleep(int ms) {
        // Interrupts are swallowed, so micLoop ends only through the running flag.
        try { Thread.sleep(ms); } catch (InterruptedException ignored) {}
    }
}
