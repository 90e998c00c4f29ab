package de.belretia.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belretia.TestClients;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.discord.DiscordEnd;

class DiscordPresenceTest {
    @Test
    void presenceIsIdleInMenusShowsWhereYouPlayAndClosesOnQuit() throws Exception {
        Path dir = TestClients.configDir();
        DiscordEnd end = DiscordEnd.start(dir.resolve("discord-ipc-0"));
        StandInClient client = TestClients.start(Map.of("standin.discordIpcDir", dir.toString()));
        List<String> seen = end.activities();
        assertTrue(TestClients.tickUntil(client, () -> seen.size() == 1, 5000));
        assertTrue(seen.get(0).startsWith("activity: In the menus / "), seen.get(0));

        TestClients.run(client, "join localhost:1", "tick");
        assertTrue(TestClients.tickUntil(client, () -> seen.size() == 2, 5000));
        assertEquals("activity: Overworld / localhost:1", seen.get(1));

        TestClients.run(client, "leave", "tick");
        assertTrue(TestClients.tickUntil(client, () -> seen.size() == 3, 5000));
        assertTrue(seen.get(2).startsWith("activity: In the menus / "), seen.get(2));

        assertEquals(1, end.connections());
        client.run("quit");
        assertTrue(TestClients.tickUntil(client, () -> end.connections() == 0, 5000));
        end.stop();
    }
}
