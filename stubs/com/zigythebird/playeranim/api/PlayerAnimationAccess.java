// Stand-in for the player animation library's PlayerAnimationAccess: each player's animation
// layers, made from the registered factories on first ask.
package com.zigythebird.playeranim.api;

import com.zigythebird.playeranim.animation.PlayerAnimationController;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.player.Player;

public final class PlayerAnimationAccess {

    private static final Map<Avatar, Map<Identifier, PlayerAnimationController>> LAYERS = new WeakHashMap<>();

    private PlayerAnimationAccess() {
    }

    /** The player's layer for the id, or null when no factory is registered under it. */
    public static synchronized PlayerAnimationController getPlayerAnimationLayer(Avatar player, Identifier id) {
        Map<Identifier, PlayerAnimationController> layers = LAYERS.computeIfAbsent(player, p -> new HashMap<>());
        PlayerAnimationController controller = layers.get(id);
        if (controller == null) {
            PlayerAnimationFactory.Entry entry = PlayerAnimationFactory.ANIMATION_DATA_FACTORY.factories.get(id);
            if (entry == null) return null;
            controller = entry.factory().apply(player);
            layers.put(id, controller);
        }
        return controller;
    }

    /**
     * Stand-in only: the animation playing on the player's highest-priority layer that plays one,
     * e.g. "citrus:wave", or "none".
     */
    public static synchronized String describe(Player player) {
        Map<Identifier, PlayerAnimationController> layers = LAYERS.getOrDefault(player, Map.of());
        Map<Identifier, PlayerAnimationFactory.Entry> factories = PlayerAnimationFactory.ANIMATION_DATA_FACTORY.factories;
        return layers.entrySet().stream()
                .filter(e -> e.getValue().playing() != null)
                .max(Comparator.comparingInt(e -> factories.get(e.getKey()).priority()))
                .map(e -> e.getValue().playing().toString())
                .orElse("none");
    }
}
