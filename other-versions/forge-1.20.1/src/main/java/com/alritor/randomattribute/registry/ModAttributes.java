/*
 * Registers the mod's custom entity attributes and attaches each one to EntityType.f_20532_. Every
 * field registers a RangedAttribute with a translation key, a default, a minimum and a maximum,
 * with m_22084_(true) applied. RangedAttribute clamps any value into its minimum-to-maximum range.
 * register must be given the mod event bus so the deferred entries are created. After that,
 * modifyAttributes adds every entry of ATTRIBUTES when EntityAttributeModificationEvent fires.
 * Because it walks getEntries, a field added here needs no change to the handler.
 */
package com.alritor.randomattribute.registry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The MOD bus setting delivers modifyAttributes on the mod event bus, which is where
 * EntityAttributeModificationEvent is posted.
 */
@Mod.EventBusSubscriber(modid = "randomattributes", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModAttributes {
    /**
     * Declared before the attribute fields because static fields initialise in text order. Placed
     * below them, their register calls would run against a null ATTRIBUTES.
     */
    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "randomattributes");

    /**
     * Unlike every other field here, its default is 1.0 rather than 0.0, so an entity without
     * modifiers reads 1.0 within the 0.0 to 10.0 range.
     */
    public static final RegistryObject<Attribute> MINING_SPEED = ATTRIBUTES.register("mining_speed", () -> 
        new RangedAttribute("attribute.name.randomattributes.mining_speed", 1.0, 0.0, 10.0).m_22084_(true));

    /**
     * The range is 0.0 to 1.0, so no negative value can be held; 1.5 clamps to 1.0 and -0.2 to
     * 0.0.
     */
    public static final RegistryObject<Attribute> DODGE_CHANCE = ATTRIBUTES.register("dodge_chance", () -> 
        new RangedAttribute("attribute.name.randomattributes.dodge_chance", 0.0, 0.0, 1.0).m_22084_(true));

    /**
     * The -1.0 floor lets this go negative, down to -1.0. Most of the later fields share this -1.0
     * to 1.0 range.
     */
    public static final RegistryObject<Attribute> DURABILITY_RETENTION = ATTRIBUTES.register("durability_retention", () -> 
        new RangedAttribute("attribute.name.randomattributes.durability_retention", 0.0, -1.0, 1.0).m_22084_(true));

    /**
     * Runs from -1.0 to 10.0, a much higher cap than the 1.0-capped fields; a value of 12.0 clamps
     * to 10.0.
     */
    public static final RegistryObject<Attribute> EXPERIENCE_BOOST = ATTRIBUTES.register("experience_boost", () -> 
        new RangedAttribute("attribute.name.randomattributes.experience_boost", 0.0, -1.0, 10.0).m_22084_(true));

    public static final RegistryObject<Attribute> CRITICAL_STRIKE_CHANCE = ATTRIBUTES.register("critical_strike_chance", () -> 
        new RangedAttribute("attribute.name.randomattributes.critical_strike_chance", 0.0, -1.0, 1.0).m_22084_(true));

    public static final RegistryObject<Attribute> LIFE_STEAL = ATTRIBUTES.register("life_steal", () -> 
        new RangedAttribute("attribute.name.randomattributes.life_steal", 0.0, -1.0, 1.0).m_22084_(true));

    /**
     * Same 0.0 to 1.0 range as DODGE_CHANCE, with no negative side.
     */
    public static final RegistryObject<Attribute> ARMOR_PENETRATION = ATTRIBUTES.register("armor_penetration", () -> 
        new RangedAttribute("attribute.name.randomattributes.armor_penetration", 0.0, 0.0, 1.0).m_22084_(true));

    /**
     * Same -1.0 to 10.0 range as EXPERIENCE_BOOST.
     */
    public static final RegistryObject<Attribute> PROJECTILE_DAMAGE = ATTRIBUTES.register("projectile_damage", () -> 
        new RangedAttribute("attribute.name.randomattributes.projectile_damage", 0.0, -1.0, 10.0).m_22084_(true));

    /**
     * Same -1.0 to 10.0 range as EXPERIENCE_BOOST.
     */
    public static final RegistryObject<Attribute> PROJECTILE_SPEED = ATTRIBUTES.register("projectile_speed", () -> 
        new RangedAttribute("attribute.name.randomattributes.projectile_speed", 0.0, -1.0, 10.0).m_22084_(true));

    public static final RegistryObject<Attribute> DRAW_SPEED = ATTRIBUTES.register("draw_speed", () -> 
        new RangedAttribute("attribute.name.randomattributes.draw_speed", 0.0, -1.0, 1.0).m_22084_(true));

    /**
     * Same 0.0 to 1.0 range as DODGE_CHANCE.
     */
    public static final RegistryObject<Attribute> VENOMOUS_STRIKE = ATTRIBUTES.register("venomous_strike", () -> 
        new RangedAttribute("attribute.name.randomattributes.venomous_strike", 0.0, 0.0, 1.0).m_22084_(true));

    public static final RegistryObject<Attribute> MAGIC_RESISTANCE = ATTRIBUTES.register("magic_resistance", () -> 
        new RangedAttribute("attribute.name.randomattributes.magic_resistance", 0.0, -1.0, 1.0).m_22084_(true));

    /**
     * Floor -1.0 and cap 5.0; no other field here uses 5.0 as its maximum.
     */
    public static final RegistryObject<Attribute> HEALING_BONUS = ATTRIBUTES.register("healing_bonus", () -> 
        new RangedAttribute("attribute.name.randomattributes.healing_bonus", 0.0, -1.0, 5.0).m_22084_(true));

    /**
     * Same 0.0 to 1.0 range as DODGE_CHANCE.
     */
    public static final RegistryObject<Attribute> FIRE_SUPPRESSION = ATTRIBUTES.register("fire_suppression", () -> 
        new RangedAttribute("attribute.name.randomattributes.fire_suppression", 0.0, 0.0, 1.0).m_22084_(true));

    public static final RegistryObject<Attribute> TRADE_DISCOUNT = ATTRIBUTES.register("trade_discount", () -> 
        new RangedAttribute("attribute.name.randomattributes.trade_discount", 0.0, -1.0, 1.0).m_22084_(true));

    /**
     * Same 0.0 to 1.0 range as DODGE_CHANCE.
     */
    public static final RegistryObject<Attribute> STEALTH = ATTRIBUTES.register("stealth", () -> 
        new RangedAttribute("attribute.name.randomattributes.stealth", 0.0, 0.0, 1.0).m_22084_(true));

        /**
         * From here to the end, every field uses -1.0 to 1.0 except SWIM_SPEED and OXYGEN_BONUS.
         */
        public static final RegistryObject<Attribute> METABOLISM = ATTRIBUTES.register("metabolism", () -> 
        new RangedAttribute("attribute.name.randomattributes.metabolism", 0.0, -1.0, 1.0).m_22084_(true));

        public static final RegistryObject<Attribute> ITEM_MAGNET = ATTRIBUTES.register("item_magnet", () -> 
        new RangedAttribute("attribute.name.randomattributes.item_magnet", 0.0, -1.0, 1.0).m_22084_(true));

        public static final RegistryObject<Attribute> AUTO_SMELT_CHANCE = ATTRIBUTES.register("auto_smelt_chance", () -> 
        new RangedAttribute("attribute.name.randomattributes.auto_smelt_chance", 0.0, -1.0, 1.0).m_22084_(true));

        /**
         * Same -1.0 to 10.0 range as EXPERIENCE_BOOST.
         */
        public static final RegistryObject<Attribute> SWIM_SPEED = ATTRIBUTES.register("swim_speed", () -> 
        new RangedAttribute("attribute.name.randomattributes.swim_speed", 0.0, -1.0, 10.0).m_22084_(true));

        /**
         * Same 0.0 to 10.0 range as MINING_SPEED, but its default is 0.0.
         */
        public static final RegistryObject<Attribute> OXYGEN_BONUS = ATTRIBUTES.register("oxygen_bonus", () -> 
        new RangedAttribute("attribute.name.randomattributes.oxygen_bonus", 0.0, 0.0, 10.0).m_22084_(true));

        public static final RegistryObject<Attribute> COOLDOWN_REDUCTION = ATTRIBUTES.register("cooldown_reduction", () -> 
        new RangedAttribute("attribute.name.randomattributes.cooldown_reduction", 0.0, -1.0, 1.0).m_22084_(true));
    
        public static final RegistryObject<Attribute> THORNS = ATTRIBUTES.register("thorns", () -> 
        new RangedAttribute("attribute.name.randomattributes.thorns", 0.0, -1.0, 1.0).m_22084_(true));

        public static final RegistryObject<Attribute> FALL_RESISTANCE = ATTRIBUTES.register("fall_resistance", () -> 
        new RangedAttribute("attribute.name.randomattributes.fall_resistance", 0.0, -1.0, 1.0).m_22084_(true));

        public static final RegistryObject<Attribute> EXECUTIONER = ATTRIBUTES.register("executioner", () -> 
        new RangedAttribute("attribute.name.randomattributes.executioner", 0.0, -1.0, 1.0).m_22084_(true));
    
        public static final RegistryObject<Attribute> FROST_STRIKE = ATTRIBUTES.register("frost_strike", () -> 
        new RangedAttribute("attribute.name.randomattributes.frost_strike", 0.0, -1.0, 1.0).m_22084_(true));

        public static final RegistryObject<Attribute> FIRST_STRIKE = ATTRIBUTES.register("first_strike", () -> 
        new RangedAttribute("attribute.name.randomattributes.first_strike", 0.0, -1.0, 1.0).m_22084_(true));

        public static final RegistryObject<Attribute> CLEAVE = ATTRIBUTES.register("cleave", () -> 
        new RangedAttribute("attribute.name.randomattributes.cleave", 0.0, -1.0, 1.0).m_22084_(true));

        public static final RegistryObject<Attribute> MIDAS_STRIKE = ATTRIBUTES.register("midas_strike", () -> 
        new RangedAttribute("attribute.name.randomattributes.midas_strike", 0.0, -1.0, 1.0).m_22084_(true));

        public static final RegistryObject<Attribute> ENDER_INTERFERENCE = ATTRIBUTES.register("ender_interference", () -> 
        new RangedAttribute("attribute.name.randomattributes.ender_interference", 0.0, -1.0, 1.0).m_22084_(true));
    

    /**
     * Must be called with the mod event bus; until then the deferred entries are not created and
     * the fields hold no attribute.
     */
    public static void register(IEventBus eventBus) {
        ATTRIBUTES.register(eventBus);
    }
    
    @SubscribeEvent
    public static void modifyAttributes(EntityAttributeModificationEvent event) {
        // Walks every registered entry, so the attribute list is never repeated here. attr.get()
        // resolves each entry, which this event can do because it fires after registration.
        for (RegistryObject<Attribute> attr : ATTRIBUTES.getEntries()) {
            // The two-argument add gives the entity type the attribute at its default, for example
            // 1.0 for MINING_SPEED and 0.0 for the rest.
            event.add(EntityType.f_20532_, attr.get());
        }
    }
}
