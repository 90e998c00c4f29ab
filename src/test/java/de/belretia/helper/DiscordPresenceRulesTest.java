package de.belretia.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jagrosh.discordipc.IPCClient;

import de.belretia.TestClients;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.discord.DiscordEnd;

class DiscordPresenceRulesTest {
    private static StandInClient client;

    /** The last update is moved back by the given time, as if that much had passed. */
    private static String tickAfter(long millis) throws Exception {
        // lastUpdate is static, so it is read and written with a null instance.
        Field last = DiscordHelper.class.getDeclaredField("lastUpdate");
        last.setAccessible(true);
        last.setLong(null, last.getLong(null) - millis);
        client.run("tick");
        return IPCClient.lastPresenceText();
    }

    @Test
    void updatesWaitFifteenSecondsAndNameTheDimensionAndServer() throws Exception {
        Path dir = TestClients.configDir();
        // The endpoint's socket is created before the client starts, so the client finds it when
        // it connects.
        DiscordEnd end = DiscordEnd.start(dir.resolve("discord-ipc-0"));
        client = TestClients.start(Map.of("standin.discordIpcDir", dir.toString()));
        // Waits for the first presence, which is sent while the client is still in the menus.
        assertTrue(TestClients.tickUntil(client, () -> IPCClient.lastPresenceText().startsWith("In the menus"), 5000));
        TestClients.run(client, "join localhost:1", "tick", "dimension nether");
        // 14 s after the last update, the dimension is now the Nether but the presence still shows
        // the Overworld, because no update was sent yet.
        assertEquals("Overworld / localhost:1", tickAfter(14_000));
        // One more second brings the total to 15 s, and the update now names the Nether.
        assertEquals("Nether / localhost:1", tickAfter(1_000));
        client.run("dimension end");
        assertEquals("The End / localhost:1", tickAfter(15_000));

        Minecraft mc = Minecraft.getInstance();
        mc.changeDimension(new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "dimension"),
                Identifier.fromNamespaceAndPath("citrus", "moon")));
        // A dimension without a known name is shown as "Custom Dimension:" followed by its key's
        // toString.
        assertEquals("Custom Dimension: ResourceKey[minecraft:dimension / citrus:moon] / localhost:1", tickAfter(15_000));
        // A world joined with an empty server address is shown as Singleplayer.
        mc.joinWorld(new ClientPacketListener(mc, null), new ServerData("World", "", ServerData.Type.OTHER));
        assertEquals("Overworld / Singleplayer", tickAfter(15_000));

        end.stop();
    }
}
