// Stand-in for Minecraft's client: the one instance with its window, options, session, screen,
// player and level, the level renderer, the toast, sound, texture and entity-render managers, and
// the task queue run on the client thread each tick. The stand-in client
// (standin.client.StandInClient) drives it through the members marked stand-in only.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {

    private static Minecraft instance;

    public LocalPlayer player;
    public Level level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final LevelRenderer levelRenderer = new LevelRenderer();

    private final User user;
    private final Window window = new Window(1920, 1080, 4);
    private final ToastManager toastManager = new ToastManager();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private ClientPacketListener connection;
    private ServerData currentServer;
    private boolean pauseRequested;
    private int fps;

    /** Stand-in only: the client of this session, made on the client thread. */
    public Minecraft(User user) {
        this.user = user;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public User getUser() {
        return user;
    }

    public int getFps() {
        return fps;
    }

    /** Stand-in only: frames drawn in the last second. */
    public void setFps(int fps) {
        this.fps = fps;
    }

    public boolean isPaused() {
        return pauseRequested || (screen != null && screen.isPauseScreen());
    }

    /** Stand-in only: pauses the game (or stops doing so) whatever screen is open. */
    public void setPauseRequested(boolean pause) {
        this.pauseRequested = pause;
    }

    /** Queues the task; the client thread runs it at the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /**
     * The old screen is told it was removed, then the new one opens at the GUI-scaled window size.
     * Key mappings let go while a screen is open and take the keys' state again when none is.
     */
    public void setScreen(Screen newScreen) {
        if (screen != null) screen.removed();
        screen = newScreen;
        if (newScreen == null) {
            KeyMapping.setAll(window);
        } else {
            KeyMapping.releaseAll();
            newScreen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Stand-in only: one client tick: queued tasks, the screen, the players' effects, the tick hooks. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (screen != null) screen.tick();
        if (level != null) {
            for (Player p : level.players()) p.tickEffects();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /**
     * Stand-in only: joins the world behind the connection (leaving any current one): a fresh
     * overworld with the local player at 0 64 0, then the join hooks fire.
     */
    public void joinWorld(ClientPacketListener newConnection, ServerData server) {
        disconnect();
        connection = newConnection;
        currentServer = server;
        level = new Level(Level.OVERWORLD);
        player = new LocalPlayer(level, new GameProfile(user.getProfileId(), user.getName()));
        player.setPos(0, 64, 0);
        level.addPlayer(player);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, connection, this);
    }

    /** Leaves the world, if in one: the disconnect hooks fire, then the connection closes. */
    public void disconnect() {
        if (connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        connection.close();
        for (Player p : level.players()) p.remove();
        connection = null;
        currentServer = null;
        player = null;
        level = null;
    }

    /** Stand-in only: the local player moves to a fresh level of that dimension. */
    public void changeDimension(ResourceKey<Level> dimension) {
        for (Player p : level.players()) {
            if (p != player) p.remove();
        }
        level = new Level(dimension);
        player.setLevel(level);
        level.addPlayer(player);
    }

    /** Stand-in only: adds another player to the level, or moves the one with that UUID. */
    public void placeOtherPlayer(String name, java.util.UUID uuid, double x, double y, double z) {
        if (level == null) return;
        Player other = level.getPlayerByUUID(uuid);
        if (other == null) {
            other = new RemotePlayer(level, new GameProfile(uuid, name));
            level.addPlayer(other);
        }
        other.setPos(x, y, z);
    }
}
