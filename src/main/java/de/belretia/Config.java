/*
 * Holds the mod's persisted settings as public fields, serialized with Gson to citrus.json in
 * Fabric's config directory. get lazily loads one shared instance and returns that same object
 * afterwards. A missing, empty or malformed file yields defaults, which are then written back. An
 * unreadable file yields defaults without writing. Field changes reach disk only when save is
 * called, and save overwrites the whole file with the current values.
 */
package de.belretia;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import de.belretia.voice.VoiceActivation;
import de.belretia.voice.VoiceMode;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class Config {

    /**
     * Gson fills an instance made through the implicit no-arg constructor, so any key absent from
     * the file keeps its initializer default. JSON keys match field names exactly, so renaming a
     * field drops its stored value. Static fields such as this one are not serialized.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("citrus.json");

    private static Config instance;

    // FPS
    public int fpsX      = 1;
    public int fpsY      = 1;
    public int fpsSize = 16;
    public int fpsP =4;
    public boolean fpsEnabled = true;
    public String lastModule = "FPS";
    public int fpsBgColor = 0x20FFFFFF;

    // KeyStrokes
    public int keyX      = 1;
    public int keyY      = 1;
    public int keySize = 16;
    public boolean keyEnabled = true;
    public int keystrokesBgColor = 0x20FFFFFF;

    // Coords
    public int coordsX      = 1;
    public int coordsY      = 1;
    public int coordsP = 4;
    public boolean biomeEnabled = false;
    public boolean coordsEnabled = true;
    public int coordsBgColor = 0x20FFFFFF;

    // Fullbright
    public boolean fullbrightEnabled = false;

    // AuthMe HUD
    public boolean authmeEnabled = true;

    // Hitbox Module
    public boolean hitboxEnabled = false;
    public int hitboxColor = -1; // Default: white (0xFFFFFFFF as signed int)

    // Effects (Passive Effects Display)
    public int effectsX = 1;
    public int effectsY = 1;
    public int effectsP = 4;
    public boolean effectsEnabled = true;
    public boolean effectsBgEnabled = true;
    public boolean effectsTimerEnabled = true;
    public boolean effectsNameEnabled = true;
    public int effectBgColor = 0x20FFFFFF;

    // Global Settings
    // Selected cosmetic IDs
    public java.util.List<String> selectedCosmetics = new java.util.ArrayList<>();

    public java.util.List<String> getSelectedCosmetics() {
        // A file containing "selectedCosmetics": null makes Gson store null here. The getter
        // replaces that null with an empty list and keeps it in the field, so callers' additions
        // stay on this instance.
        if (selectedCosmetics == null) selectedCosmetics = new java.util.ArrayList<>();
        return selectedCosmetics;
    }
    public float panelBlur = 5.0f;
    public boolean darkMode = false;
    public boolean uiSounds = true;

    // Voice Chat module
    public VoiceMode voiceMode = VoiceMode.AUTO;
    public boolean voiceMuted = false;
    public float voiceVolume = 1.0f;
    public VoiceActivation voiceActivation = VoiceActivation.PTT;
    public double voiceActivationThreshold = -50.0;
    public boolean voiceClientCallEnabled = true;
    public String voiceRelayUrl = "";
    public String voiceMicDevice = "";
    public String voiceOutputDevice = "";
    public java.util.Map<String, Float> voicePlayerVolumes = new java.util.HashMap<>();
    public int voiceHudX = 1;
    public int voiceHudY = 1;

    /**
     * The first call loads from disk, and later calls return the cached object, so edits made
     * through it are seen everywhere until the process ends.
     */
    public static Config get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static Config load() {
        if (Files.exists(PATH)) {
            try (Reader reader = Files.newBufferedReader(PATH, StandardCharsets.UTF_8)) {
                Config loaded = GSON.fromJson(reader, Config.class);
                // fromJson returns null for an empty file; that case, like malformed JSON, falls
                // through and the file is rewritten with defaults.
                if (loaded != null) {
                    return loaded;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (IOException | JsonIOException e) {
                // A file that cannot be read is left as it is; this run starts on the defaults.
                e.printStackTrace();
                // Returning here skips the save below, so the unreadable file is not overwritten.
                return new Config();
            }
        }
        // Fallback to default and save it
        Config fresh = new Config();
        // Writing the defaults creates the file on first run and replaces an empty or malformed
        // one; a failed write is only printed, and the defaults are still returned.
        fresh.save();
        return fresh;
    }

    public void save() {
        try {
            // Creating the directories lets the first save succeed even when the config directory
            // does not exist yet; the call does nothing if it already exists.
            Files.createDirectories(PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(PATH, StandardCharsets.UTF_8)) {
                // The writer truncates the file and Gson writes every instance field in
                // pretty-printed form, so the file always mirrors this object's full state.
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
