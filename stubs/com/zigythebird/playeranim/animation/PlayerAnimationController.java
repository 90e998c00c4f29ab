// Stand-in for the player animation library's PlayerAnimationController: one animation layer of a
// player; it plays only animations the library would load (each key of the "animations" object in
// assets/<namespace>/player_animations/*.json, from class-path folders, as the stand-in client runs)
// and remembers the one it was last told to play. Nothing is drawn.
package com.zigythebird.playeranim.animation;

import com.google.gson.JsonParser;
import com.zigythebird.playeranimcore.enums.PlayState;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

import standin.ui.MissingResources;

public class PlayerAnimationController {

    /** Decides each tick what the layer plays when nothing was triggered; the stand-in plays only what is triggered. */
    @FunctionalInterface
    public interface AnimationStateHandler {
        PlayState handle(PlayerAnimationController controller, Avatar player, Consumer<Identifier> animSetter);
    }

    /** The animation names found for each namespace, loaded on first use. */
    private static final Map<String, Set<String>> ANIMATIONS = new ConcurrentHashMap<>();

    private volatile Identifier playing;

    public PlayerAnimationController(Avatar player, AnimationStateHandler handler) {
    }

    public void triggerAnimation(Identifier animationId) {
        String folder = "assets/" + animationId.getNamespace() + "/player_animations";
        if (ANIMATIONS.computeIfAbsent(folder, PlayerAnimationController::load).contains(animationId.getPath())) {
            playing = animationId;
        } else {
            MissingResources.report(animationId, folder + "/*.json", "player animation");
        }
    }

    /** Stand-in only: the animation last triggered, or null. */
    public Identifier playing() {
        return playing;
    }

    private static Set<String> load(String folder) {
        Set<String> names = new HashSet<>();
        try {
            Enumeration<URL> dirs = PlayerAnimationController.class.getClassLoader().getResources(folder);
            while (dirs.hasMoreElements()) {
                URL dir = dirs.nextElement();
                if (!dir.getProtocol().equals("file")) continue;
                List<Path> files;
                try (Stream<Path> list = Files.list(Path.of(dir.toURI()))) {
                    files = list.filter(f -> f.toString().endsWith(".json")).toList();
                }
                for (Path file : files) {
                    names.addAll(JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("animations").keySet());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }
}
