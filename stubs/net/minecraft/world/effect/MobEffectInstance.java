// Stand-in for Minecraft's MobEffectInstance: an effect on an entity with its remaining duration in
// ticks, counted down by the client tick.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {

    private final Holder<MobEffect> effect;
    private int duration;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this.effect = effect;
        this.duration = duration;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    /** One tick passes; returns whether the effect is still active. */
    public boolean tick() {
        if (duration > 0) duration--;
        return duration > 0;
    }
}
