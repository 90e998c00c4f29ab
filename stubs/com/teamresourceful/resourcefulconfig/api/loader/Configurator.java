// Stand-in for resourcefulconfig's Configurator: a config id whose registered classes keep their
// static fields in <config dir>/<id>.json (read back at the next start, written at register).
package com.teamresourceful.resourcefulconfig.api.loader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class Configurator {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final String id;

    public Configurator(String id) {
        this.id = id;
    }

    public void register(Class<?> config) {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(id + ".json");
        try {
            JsonObject json = Files.exists(path)
                    ? JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject()
                    : new JsonObject();
            JsonObject out = new JsonObject();
            for (Field field : config.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Every static, non-final, non-synthetic field is loaded and saved, with no
                // annotation check; resourcefulconfig itself reads and writes only fields marked
                // as config entries.
                if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()) continue;
                field.setAccessible(true);
                if (json.has(field.getName())) {
                    field.set(null, GSON.fromJson(json.get(field.getName()), field.getGenericType()));
                }
                out.add(field.getName(), GSON.toJsonTree(field.get(null), field.getGenericType()));
            }
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(out), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
