// Stand-in for the player animation library's PlayerAnimationFactory: the registry of animation
// layer factories, by layer id and priority.
package com.zigythebird.playeranim.api;

import com.zigythebird.playeranim.animation.PlayerAnimationController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

public final class PlayerAnimationFactory {

    public static final PlayerAnimationFactory ANIMATION_DATA_FACTORY = new PlayerAnimationFactory();

    record Entry(int priority, Function<Avatar, PlayerAnimationController> factory) {
    }

    final Map<Identifier, Entry> factories = new ConcurrentHashMap<>();

    private PlayerAnimationFactory() {
    }

    public void registerFactory(Identifier id, int priority, Function<Avatar, PlayerAnimationController> factory) {
        factories.put(id, new Entry(priority, factory));
    }
}
