// Stand-in for Minecraft 1.21.1's MobEffects: the effects the mod grants.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed");
    public static final Holder<MobEffect> REGENERATION = register("regeneration");

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String name) {
        // These effects have no behavior here, unlike the game's speed and regeneration.
        Registry.register(BuiltInRegistries.MOB_EFFECT, name, new MobEffect());
        return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.withDefaultNamespace(name)).orElseThrow();
    }
}
