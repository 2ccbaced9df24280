/*
 * Registers eleven numeric attributes under the "randomattributes" namespace and attaches them to
 * players. Each is a synced ranged attribute that defaults to 0 and is kept within -1024 to 1024.
 * The deferred register has to be hooked to the mod event bus through register(IEventBus) so the
 * entries get created. modifyAttributes later adds each entry of ALL to the player type.
 */
package com.alritor.randomattribute.registry;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModAttributes {
    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(Registries.ATTRIBUTE, "randomattributes");

    /**
     * The supplier runs when the registry fires, not at class load. The name forms the translation
     * key, so "life_steal" becomes "attribute.name.randomattributes.life_steal".
     */
    private static DeferredHolder<Attribute, Attribute> register(String name) {
        return ATTRIBUTES.register(name, () ->
                new RangedAttribute("attribute.name.randomattributes." + name,
                        0.0D, -1024.0D, 1024.0D).setSyncable(true)
        );
    }
    /**
     * These initializers run in textual order and call ATTRIBUTES, which must therefore stay
     * declared above them.
     */
    public static final DeferredHolder<Attribute, Attribute> CRITICAL_STRIKE_CHANCE =
            register("critical_strike_chance");
    public static final DeferredHolder<Attribute, Attribute> LIFE_STEAL =
            register("life_steal");
    public static final DeferredHolder<Attribute, Attribute> ARMOR_PENETRATION =
            register("armor_penetration");
    public static final DeferredHolder<Attribute, Attribute> ADRENALINE =
            register("adrenaline");
    public static final DeferredHolder<Attribute, Attribute> PROJECTILE_DAMAGE =
            register("projectile_damage");
    public static final DeferredHolder<Attribute, Attribute> DRAW_SPEED =
            register("draw_speed");
    public static final DeferredHolder<Attribute, Attribute> AUTO_SMELT_CHANCE =
            register("auto_smelt_chance");
    public static final DeferredHolder<Attribute, Attribute> EXPERIENCE_BOOST =
            register("experience_boost");
    public static final DeferredHolder<Attribute, Attribute> DURABILITY_RETENTION =
            register("durability_retention");
    public static final DeferredHolder<Attribute, Attribute> HEALING_BONUS =
            register("healing_bonus");
    public static final DeferredHolder<Attribute, Attribute> BULWARK =
            register("bulwark");

    /**
     * Only holders listed here reach players, so a new attribute must be added both as a field and
     * to this list.
     */
    public static final List<DeferredHolder<Attribute, Attribute>> ALL = List.of(
            CRITICAL_STRIKE_CHANCE, LIFE_STEAL, ARMOR_PENETRATION, ADRENALINE,
            PROJECTILE_DAMAGE, DRAW_SPEED, AUTO_SMELT_CHANCE, EXPERIENCE_BOOST,
            DURABILITY_RETENTION, HEALING_BONUS, BULWARK
    );

    /**
     * Call this during mod construction, before registration events fire.
     */
    public static void register(IEventBus bus) {
        ATTRIBUTES.register(bus);
    }

    /**
     * Adds every attribute in ALL to the player entity type.
     */
    public static void modifyAttributes(EntityAttributeModificationEvent event) {
        for (DeferredHolder<Attribute, Attribute> attr : ALL) {
            event.add(EntityType.PLAYER, attr);
        }
    }
}
