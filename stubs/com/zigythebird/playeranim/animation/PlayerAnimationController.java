// Stand-in for the player animation library's PlayerAnimationController: one animation layer of a
// player; it remembers the animation it was last told to play. Nothing is drawn.
package com.zigythebird.playeranim.animation;

import com.zigythebird.playeranimcore.enums.PlayState;

import java.util.function.Consumer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

public class PlayerAnimationController {

    /** Decides each tick what the layer plays when nothing was triggered; the stand-in plays only what is triggered. */
    @FunctionalInterface
    public interface AnimationStateHandler {
        PlayState handle(PlayerAnimationController controller, Avatar player, Consumer<Identifier> animSetter);
    }

    private volatile Identifier playing;

    public PlayerAnimationController(Avatar player, AnimationStateHandler handler) {
    }

    public void triggerAnimation(Identifier animationId) {
        playing = animationId;
    }

    /** Stand-in only: the animation last triggered, or null. */
    public Identifier playing() {
        return playing;
    }
}
