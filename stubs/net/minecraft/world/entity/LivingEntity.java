// Stand-in for Minecraft's LivingEntity: an entity with active status effects.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {

    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();

    protected LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    /** Adds the effect, replacing one of the same kind. */
    public void addEffect(MobEffectInstance instance) {
        activeEffects.put(instance.getEffect(), instance);
    }

    /** One tick passes for every effect; expired ones are dropped. */
    public void tickEffects() {
        activeEffects.values().removeIf(instance -> !instance.tick());
    }
}
