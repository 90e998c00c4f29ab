// Stand-in client: plays Minecraft and Fabric Loader for the mod. It starts the entrypoints named in
// fabric.mod.json, then runs one command a line (see README.md) and answers each in plain text.
// Tests drive it in-process through run(String).
package standin.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jagrosh.discordipc.IPCClient;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;

import de.belretia.cosmetic.PlayerCosmeticManager;
import de.belretia.voice.VoiceChatManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.DoubleBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;

import standin.ui.UiDriver;

public class StandInClient {

    /** Animation time one tick's frame advances. */
    private static final float FRAME_MS = 50.0F;
    private static final Map<String, Integer> NAMED_KEYS = Map.of(
            "ESCAPE", GLFW.GLFW_KEY_ESCAPE, "CAPS_LOCK", InputConstants.KEY_CAPSLOCK,
            "LEFT_SHIFT", GLFW.GLFW_KEY_LEFT_SHIFT, "RIGHT_SHIFT", GLFW.GLFW_KEY_RIGHT_SHIFT);
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private final Minecraft mc;
    /** Keys pressed with `press`: let go after the next tick. */
    private final Set<Integer> pressed = new HashSet<>();
    private int framesThisSecond;
    private int ticksThisSecond;
    private boolean stopped;

    public StandInClient(String[] args) throws IOException {
        String name = "Player";
        UUID uuid = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--username")) name = args[i + 1];
            else if (args[i].equals("--uuid")) uuid = UUID.fromString(args[i + 1]);
        }
        // Without --uuid the id is the offline one Minecraft derives from the name.
        if (uuid == null) uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        mc = new Minecraft(new User(name, uuid));
        runEntrypoints();
        mc.getEntityRenderDispatcher().createRenderers();
    }

    /** Every mod's main entrypoints, then every mod's client entrypoints, one instance per class. */
    private static void runEntrypoints() throws IOException {
        List<JsonObject> entrypoints = new ArrayList<>();
        // Only the plain string form of an entrypoint is used here, taken as a class name and
        // built with its no-argument constructor. Fabric Loader also accepts object entries with
        // an adapter and value, and "Class::member" references; this code does not take either
        // form.
        for (URL url : Collections.list(StandInClient.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (InputStream in = url.openStream()) {
                JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                if (mod.has("entrypoints")) entrypoints.add(mod.getAsJsonObject("entrypoints"));
            }
        }
        Map<String, Object> instances = new HashMap<>();
        for (JsonObject e : entrypoints) {
            for (JsonElement name : list(e, "main")) ((ModInitializer) instance(instances, name.getAsString())).onInitialize();
        }
        for (JsonObject e : entrypoints) {
            for (JsonElement name : list(e, "client")) {
                ((ClientModInitializer) instance(instances, name.getAsString())).onInitializeClient();
            }
        }
    }

    private static JsonArray list(JsonObject entrypoints, String kind) {
        return entrypoints.has(kind) ? entrypoints.getAsJsonArray(kind) : new JsonArray();
    }

    private static Object instance(Map<String, Object> instances, String className) {
        return instances.computeIfAbsent(className, n -> {
            try {
                return Class.forName(n).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + n, e);
            }
        });
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Runs one command line and returns the answer (one or more lines, no trailing newline). */
    public String run(String line) {
        List<String> a = new ArrayList<>();
        Matcher m = TOKEN.matcher(line);
        while (m.find()) a.add(m.group(1) != null ? m.group(1) : m.group(2));
        if (a.isEmpty()) return "";
        try {
            return command(a.get(0), a.subList(1, a.size()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return "error: " + e;
        }
    }

    private String command(String cmd, List<String> a) {
        String rest = String.join(" ", a);
        switch (cmd) {
            case "join":
                return a.isEmpty() ? "usage: join HOST[:PORT]" : join(a.get(0));
            case "leave":
                if (mc.getConnection() == null) return "not in a world";
                mc.disconnect();
                return "left the world";
            case "quit":
                ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(mc);
                if (mc.getConnection() != null) mc.getConnection().close();
                stopped = true;
                return "stopped";
            case "tick": {
                int n = a.isEmpty() ? 1 : Integer.parseInt(a.get(0));
                for (int i = 0; i < n; i++) tick();
                return "ticked " + n;
            }
            case "press":
            case "hold":
            case "release": {
                if (a.isEmpty()) return "usage: " + cmd + " KEY";
                Integer key = keyCode(a.get(0));
                if (key == null) return "unknown key: " + a.get(0);
                if (cmd.equals("release")) {
                    pressed.remove(key);
                    key(key, false);
                    return "released " + a.get(0);
                }
                key(key, true);
                if (cmd.equals("press")) pressed.add(key);
                return (cmd.equals("press") ? "pressed " : "holding ") + a.get(0);
            }
            case "screen":
                return mc.screen == null ? "no screen" : UiDriver.dump(mc.screen);
            case "hud":
                return UiDriver.dump(UiDriver.hudRoot());
            case "toasts":
                return toasts();
            case "sounds": {
                List<SimpleSoundInstance> played = mc.getSoundManager().played();
                StringBuilder out = new StringBuilder(played.isEmpty() ? "no sounds played" : "");
                for (int i = 0; i < played.size(); i++) out.append(i == 0 ? "" : "\n").append(i + 1).append(". ").append(played.get(i));
                return out.toString();
            }
            case "click":
                return UiDriver.click(uiRoot(), rest);
            case "hover":
                return UiDriver.hover(uiRoot(), rest);
            case "unhover":
                return UiDriver.unhover(uiRoot(), rest);
            case "type":
                return UiDriver.type(uiRoot(), rest);
            case "slide":
                if (a.size() < 2) return "usage: slide LABEL VALUE";
                return UiDriver.slide(uiRoot(), String.join(" ", a.subList(0, a.size() - 1)),
                        Double.parseDouble(a.get(a.size() - 1)));
            case "pick":
                if (a.size() < 2) return "usage: pick LABEL OPTION (quote words with spaces)";
                return UiDriver.pick(uiRoot(), a.get(0), String.join(" ", a.subList(1, a.size())));
            case "mouse": {
                if (a.size() < 2) return "usage: mouse X Y (window pixels)";
                Window w = mc.getWindow();
                double x = Double.parseDouble(a.get(0)), y = Double.parseDouble(a.get(1));
                GLFW.glfwSetCursorPos(w.handle(), x, y);
                int[] gui = guiMouse();
                return "cursor at " + x + " " + y + " (gui " + gui[0] + " " + gui[1] + ")";
            }
            case "button":
                if (a.isEmpty() || !(a.get(0).equals("down") || a.get(0).equals("up"))) return "usage: button down|up";
                GLFW.standinSetMouseButton(mc.getWindow().handle(), GLFW.GLFW_MOUSE_BUTTON_LEFT, a.get(0).equals("down"));
                // With a screen open, a press clicks what is under the cursor.
                if (mc.screen != null && a.get(0).equals("down")) {
                    int[] gui = guiMouse();
                    return UiDriver.clickAt(mc.screen, gui[0], gui[1]);
                }
                return "left button " + a.get(0);
            case "pause":
                if (a.isEmpty() || !(a.get(0).equals("on") || a.get(0).equals("off"))) return "usage: pause on|off";
                mc.setPauseRequested(a.get(0).equals("on"));
                return "pause " + a.get(0) + " (paused: " + mc.isPaused() + ")";
            case "state":
                return state();
            case "player", "dimension", "biome", "effect", "other":
                return world(cmd, a);
            default:
                return "unknown command: " + cmd;
        }
    }

    /** The commands that need a world. */
    private String world(String cmd, List<String> a) {
        if (mc.player == null) return "not in a world (join first)";
        switch (cmd) {
            case "player":
                if (a.size() < 3) return "usage: player X Y Z [YAW]";
                mc.player.setPos(Double.parseDouble(a.get(0)), Double.parseDouble(a.get(1)), Double.parseDouble(a.get(2)));
                if (a.size() > 3) mc.player.setYRot(Float.parseFloat(a.get(3)));
                return "player at " + mc.player.position() + " yaw " + mc.player.getYRot();
            case "dimension": {
                if (a.isEmpty()) return "usage: dimension overworld|nether|end";
                switch (a.get(0)) {
                    case "overworld" -> mc.changeDimension(Level.OVERWORLD);
                    case "nether" -> mc.changeDimension(Level.NETHER);
                    case "end" -> mc.changeDimension(Level.END);
                    default -> {
                        return "usage: dimension overworld|nether|end";
                    }
                }
                return "dimension " + mc.level.dimension().identifier();
            }
            case "biome": {
                if (a.isEmpty()) return "usage: biome ID";
                Identifier id = Identifier.parse(a.get(0));
                mc.level.setBiome(mc.player.blockPosition(), id);
                return "biome " + id + " where the player stands";
            }
            case "effect": {
                if (a.size() < 2) return "usage: effect ID SECONDS";
                Identifier id = Identifier.parse(a.get(0));
                Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.get(id);
                if (effect == null) effect = BuiltInRegistries.MOB_EFFECT.register(id, new MobEffect(Component.literal(displayName(id))));
                int seconds = Integer.parseInt(a.get(1));
                mc.player.addEffect(new MobEffectInstance(effect, seconds * 20));
                return "effect " + id + " for " + seconds + " s";
            }
            default: { // other
                if (a.size() < 5) return "usage: other NAME UUID X Y Z";
                UUID uuid = UUID.fromString(a.get(1));
                double x = Double.parseDouble(a.get(2)), y = Double.parseDouble(a.get(3)), z = Double.parseDouble(a.get(4));
                mc.placeOtherPlayer(a.get(0), uuid, x, y, z);
                return "other player " + a.get(0) + " at " + x + " " + y + " " + z;
            }
        }
    }

    /**
     * Joins HOST[:PORT] (port 25565 by default): connects if something listens there, else joins a
     * local level without server networking.
     */
    private String join(String address) {
        int colon = address.lastIndexOf(':');
        String host = colon < 0 ? address : address.substring(0, colon);
        int port = colon < 0 ? 25565 : Integer.parseInt(address.substring(colon + 1));
        Socket socket = new Socket();
        String how;
        try {
            socket.connect(new InetSocketAddress(host, port), 2000);
            how = "connected to " + host + ":" + port;
        } catch (IOException e) {
            // Unlike Minecraft, which reports a failed connection and stays out of the world, an
            // unreachable address still joins here, with a null socket handed to the listener.
            socket = null;
            how = "nothing listens at " + host + ":" + port + "; joined a local level without server networking";
        }
        try {
            ClientPacketListener connection = new ClientPacketListener(mc, socket);
            connection.start(mc.getUser().getName(), mc.getUser().getProfileId());
            mc.joinWorld(connection, new ServerData(address, address, ServerData.Type.OTHER));
        } catch (IOException e) {
            return "join failed: " + e.getMessage();
        }
        return "joined " + address + " (" + how + ")";
    }

    /** One client tick, then one frame; keys from `press` go up after it. */
    private void tick() {
        mc.tick();
        frame();
        for (int key : pressed) key(key, false);
        pressed.clear();
    }

    private void frame() {
        Window w = mc.getWindow();
        int[] mouse = guiMouse();
        if (mc.player != null) {
            UiDriver.frame(UiDriver.hudRoot(), w.getGuiScaledWidth(), w.getGuiScaledHeight(), mouse[0], mouse[1], FRAME_MS);
        }
        if (mc.screen != null) {
            UiDriver.frame(mc.screen, w.getGuiScaledWidth(), w.getGuiScaledHeight(), mouse[0], mouse[1], FRAME_MS);
        }
        mc.getToastManager().render(mc, (long) FRAME_MS);
        // Frames counted over each second of game time (20 ticks).
        framesThisSecond++;
        // Minecraft counts frames over each wall-clock second. Here frame runs only from tick,
        // once per tick, so after 20 ticks framesThisSecond is also 20, and the rate passed to
        // setFps is always 20.
        if (++ticksThisSecond == 20) {
            mc.setFps(framesThisSecond);
            framesThisSecond = 0;
            ticksThisSecond = 0;
        }
    }

    /** The cursor in GUI units. */
    private int[] guiMouse() {
        Window w = mc.getWindow();
        DoubleBuffer x = BufferUtils.createDoubleBuffer(1), y = BufferUtils.createDoubleBuffer(1);
        GLFW.glfwGetCursorPos(w.handle(), x, y);
        return new int[]{(int) (x.get(0) * w.getGuiScaledWidth() / w.getWidth()),
                (int) (y.get(0) * w.getGuiScaledHeight() / w.getHeight())};
    }

    /**
     * A key goes down or up in the window. Without a screen, key mappings follow it and a press
     * queues a click; with one, Escape closes it.
     */
    private void key(int key, boolean down) {
        GLFW.standinSetKey(mc.getWindow().handle(), key, down);
        if (!down) {
            KeyMapping.set(key, false);
        } else if (mc.screen == null) {
            KeyMapping.set(key, true);
            KeyMapping.click(key);
        } else if (key == GLFW.GLFW_KEY_ESCAPE) {
            mc.screen.onClose();
        }
    }

    /** GLFW key names (RIGHT_SHIFT, ESCAPE, ...) and single letters or digits. */
    private static Integer keyCode(String name) {
        String n = name.toUpperCase();
        if (n.length() == 1 && Character.isLetterOrDigit(n.charAt(0))) return (int) n.charAt(0);
        return NAMED_KEYS.get(n);
    }

    private Object uiRoot() {
        return mc.screen != null ? mc.screen : UiDriver.hudRoot();
    }

    private String toasts() {
        List<ToastManager.Shown> shown = mc.getToastManager().shown();
        if (shown.isEmpty()) return "no toasts";
        return shown.stream()
                .map(s -> s.toast.getClass().getSimpleName() + s.texts.stream().map(t -> " \"" + t + "\"").collect(Collectors.joining())
                        + ", visible " + s.visibleMs + " ms")
                .collect(Collectors.joining("\n"));
    }

    private String state() {
        StringBuilder out = new StringBuilder("camera: " + mc.options.getCameraType());
        if (mc.level == null) {
            out.append("\nplayers: none (not in a world)");
        } else {
            for (Player p : mc.level.players()) {
                String cosmetics = PlayerCosmeticManager.getCosmetic(p.getUUID())
                        .map(c -> c.ids().stream().map(Identifier::toString).collect(Collectors.joining(","))
                                + (c.visible() ? "" : " (hidden)"))
                        .orElse("none");
                out.append("\nplayer ").append(p.getName().getString()).append(' ').append(p.getUUID())
                        .append(": animation ").append(PlayerAnimationAccess.describe(p))
                        .append(", cosmetics ").append(cosmetics);
            }
        }
        out.append("\ndiscord: ").append(IPCClient.lastPresenceText());
        out.append("\nvoice: ").append(VoiceChatManager.get().getStatusText());
        return out.toString();
    }

    /** fire_resistance gives "Fire Resistance". */
    private static String displayName(Identifier id) {
        StringBuilder name = new StringBuilder();
        for (String word : id.getPath().split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    public static void main(String[] args) throws IOException {
        StandInClient client = new StandInClient(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !client.isStopped(); ) {
            line = in.readLine();
            // The end of input stops the client as quit does.
            String answer = client.run(line == null ? "quit" : line);
            if (!answer.isEmpty()) System.out.println(answer);
        }
        System.out.flush();
        System.exit(0);
    }
}
