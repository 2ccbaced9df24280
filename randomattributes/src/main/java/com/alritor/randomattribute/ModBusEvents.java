/*
 * Gives one entity type, EntityType.f_20532_, eighteen custom attributes from ModAttributes when
 * Forge posts the attribute modification event during mod loading.
 */
package com.alritor.randomattribute;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge finds this class through the annotation and registers its static handler on the mod event
 * bus, where this event is posted, not on the game bus.
 */
@Mod.EventBusSubscriber(modid = "randomattributes", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModBusEvents {

    @SubscribeEvent
    public static void modifyAttributes(EntityAttributeModificationEvent event) {
        // Each add attaches one attribute to the type at its default value; an attribute left out
        // has no instance on entities of this type.
        event.add(EntityType.f_20532_, ModAttributes.MINING_SPEED.get());
        event.add(EntityType.f_20532_, ModAttributes.DODGE_CHANCE.get());

        // Register our new attributes for the player
        event.add(EntityType.f_20532_, ModAttributes.DURABILITY_RETENTION.get());
        event.add(EntityType.f_20532_, ModAttributes.EXPERIENCE_BOOST.get());
        event.add(EntityType.f_20532_, ModAttributes.CRITICAL_STRIKE_CHANCE.get());
        event.add(EntityType.f_20532_, ModAttributes.LIFE_STEAL.get());
        event.add(EntityType.f_20532_, ModAttributes.ARMOR_PENETRATION.get());

        // Each get() call runs only when this event fires, not when the class loads.
        event.add(EntityType.f_20532_, ModAttributes.PROJECTILE_DAMAGE.get());
        event.add(EntityType.f_20532_, ModAttributes.DRAW_SPEED.get());
        event.add(EntityType.f_20532_, ModAttributes.VENOMOUS_STRIKE.get());
        event.add(EntityType.f_20532_, ModAttributes.MAGIC_RESISTANCE.get());
        event.add(EntityType.f_20532_, ModAttributes.HEALING_BONUS.get());

        // All eighteen calls target the same entity type.
        event.add(EntityType.f_20532_, ModAttributes.FIRE_SUPPRESSION.get());
        event.add(EntityType.f_20532_, ModAttributes.TRADE_DISCOUNT.get());
        event.add(EntityType.f_20532_, ModAttributes.STEALTH.get());
        event.add(EntityType.f_20532_, ModAttributes.METABOLISM.get());
        event.add(EntityType.f_20532_, ModAttributes.ITEM_MAGNET.get());
        event.add(EntityType.f_20532_, ModAttributes.AUTO_SMELT_CHANCE.get());
    }
}
