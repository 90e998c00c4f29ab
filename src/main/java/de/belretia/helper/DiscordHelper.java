/*
 * Shows Discord Rich Presence for the game over local IPC. init builds the client and connects on
 * a background thread. The listener sets connected and the session start time on ready, and clears
 * connected on disconnect. Every presence update passes through updatePresence, which does nothing
 * until connected is set. maybeUpdateFromPlayer limits in-game updates to one every 15 seconds,
 * and shutdown closes the client and resets the state so that later updates are ignored.
 */
package de.belretia.helper;

import com.google.gson.JsonObject;
import com.jagrosh.discordipc.IPCClient;
import com.jagrosh.discordipc.IPCListener;
import com.jagrosh.discordipc.entities.ActivityType;
import com.jagrosh.discordipc.entities.Packet;
import com.jagrosh.discordipc.entities.RichPresence;
import com.jagrosh.discordipc.entities.User;
import com.jagrosh.discordipc.exceptions.NoDiscordClientException;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class DiscordHelper {

    private static final long UPDATE_COOLDOWN_MS = 15_000L;
    private static IPCClient client;
    /**
     * Volatile because the IPC callbacks and the connect thread write it while game code reads it.
     */
    private static volatile boolean connected = false;
    private static long lastUpdate = 0;
    /**
     * Taken once when the connection becomes ready and reused as the start timestamp of every
     * later presence.
     */
    private static long sessionStart;
    private static final List<String> IDLE_LINES = List.of(
            "Contemplating the void",
            "Staring at a crafting table",
            "Definetely not AFK",
            "Waiting for something to happen",
            "Just chilling",
            "Admiring the scenery",
            "Listening to some tunes"
    );

    private DiscordHelper() {}

    public static void init() {
        startClient();
    }

    private static void startClient() {
        client = new IPCClient(0L /* Discord application id */);

        client.setListener(new IPCListener() {
            @Override public void onPacketSent(IPCClient client, Packet p) {}
            @Override public void onPacketReceived(IPCClient client, Packet p) {}
            @Override public void onActivityJoin(IPCClient client, String secret) {}
            @Override public void onActivitySpectate(IPCClient client, String secret) {}
            @Override public void onActivityJoinRequest(IPCClient client, String secret, User user) {}

            @Override
            public void onReady(IPCClient client) {
                // Set before the first update below, because updatePresence returns early while
                // this is false.
                connected = true;
                sessionStart = java.time.OffsetDateTime.now().toEpochSecond();
                updatePresence("In the menus", randomIdleLine());
            }

            @Override
            public void onClose(IPCClient client, JsonObject json) {}

            @Override
            public void onDisconnect(IPCClient client, Throwable t) {
                connected = false;
            }
        });

        // connect runs on its own thread so startup is not held up. With no Discord client
        // running, connected stays false and every presence call is skipped.
        new Thread(() -> {
            try {
                client.connect();
            } catch (NoDiscordClientException e) {
                connected = false;
            }
        }, "discord-rpc-init").start();
    }

    public static void maybeUpdateFromPlayer(LocalPlayer player) {
        long now = System.currentTimeMillis();
        // lastUpdate starts at 0, so the first call goes through. After an update at time T, a
        // call at T+10_000 ms is dropped and one at T+15_000 passes. The time is recorded even
        // when not connected.
        if (now - lastUpdate < UPDATE_COOLDOWN_MS) return;
        lastUpdate = now;
        updateFromPlayer(player);
    }

    private static void updateFromPlayer(LocalPlayer player) {
        ResourceKey<Level> dimension = player.level().dimension();

        String details;
        // Only the three vanilla keys get short names; any other dimension shows its key's
        // toString.
        if (dimension == Level.OVERWORLD) {
            details = "Overworld";
        } else if (dimension == Level.NETHER) {
            details = "Nether";
        } else if (dimension == Level.END) {
            details = "The End";
        } else {
            details = "Custom Dimension: " + dimension.toString();
        }

        String serverIp = "Singleplayer";
        ServerData serverData = Minecraft.getInstance().getCurrentServer();
        // Without a current server, or with an empty address, the state reads Singleplayer.
        if (serverData != null && !serverData.ip.isEmpty()) {
            serverIp = serverData.ip;
        }

        updatePresence(details, serverIp);
    }

    public static void setIdle() {
        updatePresence("In the menus", randomIdleLine());
    }

    public static void updatePresence(String details, String state) {
        if (!connected) return;

        RichPresence presence = new RichPresence.Builder()
                .setActivityType(ActivityType.Playing)
                .setDetails(details)
                .setState(state)
                .setStartTimestamp(sessionStart)
                .setLargeImage("icon_large", "My Mod")
                .build();
        client.sendRichPresence(presence);
    }

    public static String randomIdleLine() {
        // Uniform pick from the fixed idle lines.
        return IDLE_LINES.get(ThreadLocalRandom.current().nextInt(IDLE_LINES.size()));
    }

    private static String prettify(String raw) {
        String spaced = raw.replace('_', ' ');
        // Turns underscores into spaces and upper-cases only the first character, so nether_wastes
        // becomes Nether wastes. The input needs at least one character.
        return spaced.substring(0, 1).toUpperCase() + spaced.substring(1);
    }

    public static void shutdown() {
        if (client != null) {
            try {
                // close is attempted only while connected. The finally block nulls the client
                // either way, and init can then build a new one.
                if (connected) client.close();
            } catch (Exception e) {
                CitrusLogger.error(DiscordHelper.class, "Error while closing Discord RPC client" + e.getMessage());
            } finally {
                client = null;
                connected = false;
            }
        }
    }
}
