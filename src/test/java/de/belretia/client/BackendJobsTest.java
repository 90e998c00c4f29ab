package de.belretia.client;

import static de.belretia.TestClients.ALICE;
import static de.belretia.TestClients.BOB;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import de.belretia.TestClients;
import de.belretia.backend.client.ApiClient;
import de.belretia.helper.RankHelper;
import de.belretia.mixin.ServerEntryMixin;
import de.belretia.mixin.TablistMixin;
import de.belretia.servervisuals.ServerVisuals;
import de.belretia.servervisuals.ServerVisualsRegistry;
import de.belretia.servervisuals.ServerVisualsTextureCache;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import standin.backend.StandInBackend;
import standin.client.StandInClient;

/** Cosmetics, sign-in, playtime, ranks and server visuals with its server list entries against the stand-in backend, with Alice in-process and joined. */
class BackendJobsTest {
    /**
     * Captures the number of seconds in the Quests tab's playtime label, for example 12 from
     * LabelComponent "12s".
     */
    private static final Pattern PLAYTIME = Pattern.compile("LabelComponent \"(\\d+)s\"");
    /**
     * Static state is set once in start() and shared by every test in the class.
     */
    private static StandInBackend backend;
    private static Map<String, String> props;
    private static StandInClient alice;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the backend choose a port, and start() returns the one it bound.
        backend = new StandInBackend(0, Path.of("stubs/standin/backend/sample/data.json"));
        String base = "http://127.0.0.1:" + backend.start();
        props = TestClients.backendAt(base);
        alice = TestClients.start(TestClients.withRelay(props, 1));
        TestClients.run(alice, "join localhost:1");
        // Every test assumes that Alice is already authorized.
        assertTrue(TestClients.tickUntil(alice, Verifier::isAuthorized, 5000));
    }

    @AfterAll
    static void stop() {
        backend.stop();
    }

    @Test
    void cosmeticPickedByOnePlayerReachesAnotherThroughPolling() throws Exception {
        // Bob is a separate client process, and try-with-resources closes it even when an
        // assertion fails.
        try (TestClients.Proc bob = new TestClients.Proc("Bob", BOB, TestClients.withRelay(props, 1))) {
            TestClients.run(alice, "press RIGHT_SHIFT", "tick", "click cosmetics", "tick", "click \"Angel Halo\"",
                    "press ESCAPE", "tick");
            // The pick is stored in the saved config before Bob ever joins.
            assertTrue(TestClients.savedConfig().contains("citrus:angel_halo"));

            bob.run("join localhost:1");
            bob.run("other Alice " + ALICE + " 1 64 1");
            // Bob only sees the cosmetic once his polling fetches it, so the test waits up to 12 s
            // for the state line to contain it.
            String state = bob.until("state", "cosmetics citrus:angel_halo", 12_000);
            assertTrue(state.contains("Alice " + ALICE + ": animation none, cosmetics citrus:angel_halo"), state);
        }
    }

    @Test
    void playtimeGoesToTheBackendAndShowsOnQuestsAfterRestart() throws Exception {
        // The total goes to the backend every 10 counted seconds.
        alice.run("tick 200");
        assertTrue(TestClients.tickUntil(alice, () -> storedSeconds() >= 10, 5000));

        // A restarted client of Alice's shows it within 5 s of its own play (100 ticks).
        try (TestClients.Proc again = new TestClients.Proc("Alice", ALICE, TestClients.withRelay(props, 1))) {
            again.run("join localhost:1");
            again.run("press RIGHT_SHIFT");
            again.run("tick");
            again.run("click Quests");
            int shown = 0;
            // Up to 100 rounds with a 50 ms sleep after each one, about 5 s in all. The loop stops
            // as soon as the label shows 10 or more, and seconds() returns -1 while no label is
            // present.
            for (int i = 0; i < 100 && shown < 10; i++, Thread.sleep(50)) {
                shown = seconds(again.run("tick") + again.run("screen"));
            }
            assertTrue(shown >= 10, "Quests tab after restart shows " + shown + " s");
        }
    }

    @Test
    void rankIconsAreCachedAfterJoinAndPutBeforeTabListNames() throws Exception {
        // The handler can only prepend an icon once Alice's rank has been cached after the join.
        assertTrue(TestClients.tickUntil(alice, () -> !RankHelper.getRankIcon(UUID.fromString(ALICE)).isEmpty(), 5000));
        Method handler = TablistMixin.class.getDeclaredMethod("citrusDev$addRankIcon", Component.class, PlayerInfo.class);
        handler.setAccessible(true);
        // An empty anonymous subclass gives the handler an instance to run on.
        TablistMixin mixin = new TablistMixin() {
        };
        Component bob = (Component) handler.invoke(mixin, Component.literal("Bob"), new PlayerInfo(new GameProfile(UUID.fromString(BOB), "Bob")));
        // Bob's name comes back with the character U+E003 put in front of it.
        assertEquals("\uE003Bob", bob.getString());
        Component carol = Component.literal("Carol");
        // A player with no cached rank gets the very same component back, not a copy.
        assertSame(carol, handler.invoke(mixin, carol, new PlayerInfo(new GameProfile(UUID.randomUUID(), "Carol"))));
    }

    @Test
    void manifestTexturesAreDownloadedToTheCacheAndRegistered() throws Exception {
        assertTrue(TestClients.tickUntil(alice, BackendJobsTest::visualsRegistered, 8000));
        // Visuals are looked up by address including the port, and the icon URL points into the
        // configured visuals base.
        String icon = ServerVisualsRegistry.get("localhost:25565").iconUrl();
        assertEquals(props.get("citrus.visualsUrl") + "/icon.png", icon);
        assertTrue(Files.exists(cacheFile(icon)));

        // refresh deletes the cached file. getOrLoadUrl then downloads it again, giving an image 4
        // pixels wide, and writes the file back.
        ServerVisualsTextureCache.refresh(icon);
        assertFalse(Files.exists(cacheFile(icon)));
        assertEquals(4, ServerVisualsTextureCache.getOrLoadUrl(icon).width());
        assertTrue(Files.exists(cacheFile(icon)));
    }

    @Test
    void serverListEntriesWithVisualsDrawTheirIconAndBackground() throws Exception {
        assertTrue(TestClients.tickUntil(alice, BackendJobsTest::visualsRegistered, 8000));
        Method background = ServerEntryMixin.class.getDeclaredMethod("citrusDev$drawBackground", GuiGraphicsExtractor.class,
                int.class, int.class, int.class, int.class, int.class, int.class, int.class, boolean.class, float.class, CallbackInfo.class);
        Method icon = ServerEntryMixin.class.getDeclaredMethod("citrusDev$visualsIcon", Identifier.class);
        Field serverData = ServerEntryMixin.class.getDeclaredField("serverData");
        // The handlers and the serverData field are not public, so they must be made accessible
        // before they are invoked or set.
        for (AccessibleObject member : List.of(background, icon, serverData)) member.setAccessible(true);
        Identifier own = Identifier.fromNamespaceAndPath("minecraft", "textures/misc/unknown_server.png");
        List<Identifier> drawn = new ArrayList<>();
        // This stub records the texture of each blit instead of drawing it.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor() {
            @Override
            public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
                drawn.add(texture);
            }
        };
        // The first address differs from "localhost" only in a prefix, letter case and port, yet
        // it still matches the visuals. The second address has no visuals.
        for (String address : List.of("Play.LOCALHOST:25565", "localhost.example")) {
            ServerEntryMixin entry = new ServerEntryMixin() { };
            serverData.set(entry, new ServerData("Entry", address, ServerData.Type.OTHER));
            // A null CallbackInfo is passed because the handler is called directly and not through
            // an injection.
            background.invoke(entry, graphics, 0, 40, 10, 300, 32, 0, 0, false, 0F, null);
            drawn.add((Identifier) icon.invoke(entry, own));
        }
        ServerVisuals visuals = ServerVisualsRegistry.get("localhost");
        // Expected draws: the first entry adds its background blit and gets the visuals icon in
        // place of its own, while the second entry draws nothing and keeps its own icon.
        assertEquals(List.of(textureId(visuals.backgroundUrl()), textureId(visuals.iconUrl()), own), drawn);
    }

    /** The manifest is fetched 2 s after start, its textures downloaded off the client thread and registered on it. */
    private static boolean visualsRegistered() {
        ServerVisuals v = ServerVisualsRegistry.get("localhost:25565");
        return v != null && registered(v.iconUrl()) && registered(v.backgroundUrl());
    }

    /** The cache names a URL's file and texture after the URL's hash. */
    private static Path cacheFile(String url) {
        // The file lives under the client's config directory in citrus/visuals, named after the
        // absolute value of the URL's hashCode.
        return Path.of(System.getProperty("standin.configDir"), "citrus/visuals", Math.abs(url.hashCode()) + ".png");
    }

    private static Identifier textureId(String url) {
        // The texture id is built from the same hash as the cache file, under citrus:sv/url/.
        return Identifier.fromNamespaceAndPath("citrus", "sv/url/" + Math.abs(url.hashCode()));
    }

    private static boolean registered(String url) {
        // A texture counts as registered once the texture manager holds one under that id.
        return Minecraft.getInstance().getTextureManager().getTexture(textureId(url)) != null;
    }

    private static int seconds(String screen) {
        Matcher m = PLAYTIME.matcher(screen);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /** What the backend holds as Alice's playtime. */
    private static long storedSeconds() {
        try {
            // Reads the backend directly with a plain GET, not through the mod, so the check does
            // not rely on the client's own view.
            HttpRequest request = HttpRequest.newBuilder(URI.create(props.get("citrus.apiUrl") + "/api/playtime?uuid=" + ALICE)).build();
            String body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
            return ApiClient.MAPPER.readTree(body).get("playtime_seconds").asLong();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
