package de.belretia.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belretia.TestClients;

import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.discord.DiscordEnd;

class DiscordPresenceTest {
    @Test
    void presenceIsIdleInMenusShowsWhereYouPlayAndClosesOnQuit() throws Exception {
        Path dir = TestClients.configDir();
        DiscordEnd end = DiscordEnd.start(dir.resolve("discord-ipc-0"));
        StandInClient client = TestClients.start(Map.of("standin.discordIpcDir", dir.toString()));
        // The list fills in as activities arrive, so the lambdas below see each new entry.
        List<String> seen = end.activities();
        assertTrue(TestClients.tickUntil(client, () -> seen.size() == 1, 5000));
        assertTrue(seen.get(0).startsWith("activity: In the menus / "), seen.get(0));
        // Every activity keeps the session's start, also one sent in a later second.
        Matcher start = Pattern.compile(" \\(start (\\d+)\\)$").matcher(seen.get(0));
        assertTrue(start.find(), seen.get(0));
        while (Instant.now().getEpochSecond() <= Long.parseLong(start.group(1))) Thread.sleep(50);

        TestClients.run(client, "join localhost:1", "tick");
        assertTrue(TestClients.tickUntil(client, () -> seen.size() == 2, 5000));
        assertEquals("activity: Overworld / localhost:1" + start.group(), seen.get(1));

        TestClients.run(client, "leave", "tick");
        assertTrue(TestClients.tickUntil(client, () -> seen.size() == 3, 5000));
        assertTrue(seen.get(2).startsWith("activity: In the menus / ") && seen.get(2).endsWith(start.group()), seen.get(2));

        // The whole session uses a single connection, which quitting must close.
        assertEquals(1, end.connections());
        client.run("quit");
        assertTrue(TestClients.tickUntil(client, () -> end.connections() == 0, 5000));
        end.stop();
    }
}
