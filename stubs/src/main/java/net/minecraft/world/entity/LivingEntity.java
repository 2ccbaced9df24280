// Stand-in for Minecraft 1.21.1's LivingEntity: attributes from base values and the equipped stacks'
// modifiers, health, effects, damage, healing and death with the NeoForge events they post.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    /** What this entity drops when it dies (loot tables are out of the stand-in). */
    public final List<ItemStack> deathLoot = new ArrayList<>();
    public int experienceReward;
    private float health;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        DefaultAttributes.getSupplier(type).forEach((holder, value) ->
                attributes.put(holder.value(), new AttributeInstance(holder, value)));
        health = (float) attributes.get(Attributes.MAX_HEALTH.value()).getBaseValue();
    }

    /** The instance with the modifiers of what is equipped now, or null when this entity lacks the attribute. */
    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute.value());
        if (instance == null)
            return null;
        // Each call clears all of the instance's modifiers and re-adds only those of the stacks
        // equipped now, so modifiers added by other code don't last; the game applies equipment
        // modifiers when equipment changes and keeps the others.
        instance.removeModifiers();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            for (ItemAttributeModifiers.Entry entry : getItemBySlot(slot).getAttributeModifiers().modifiers()) {
                if (entry.slot().test(slot) && entry.attribute().value() == attribute.value())
                    instance.addTransientModifier(entry.modifier());
            }
        }
        return instance;
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public boolean isDeadOrDying() {
        return dead || health <= 0.0F;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    /** Called when an equipped item breaks; the game plays the break effects here. */
    public void onEquippedItemBroken(Item item, EquipmentSlot slot) {
    }

    public boolean addEffect(MobEffectInstance effect) {
        // Replaces any instance of the same effect and always returns true, whereas the game can
        // refuse an effect and merges it with an existing instance.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (!event.isCanceled() && event.getAmount() > 0.0F && health > 0.0F)
            setHealth(health + event.getAmount());
    }

    /** Posts LivingIncomingDamageEvent, takes what is left of the damage from health and dies at zero. */
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isDeadOrDying())
            return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled())
            return false;
        // Here armor and invulnerability time don't reduce the damage, and LivingDamageEvent is
        // not posted, unlike the game.
        health = Math.max(0.0F, health - event.getAmount());
        if (health <= 0.0F)
            die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled())
            return;
        dead = true;
        if (!(level() instanceof ServerLevel serverLevel))
            return;
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : deathLoot)
            drops.add(new ItemEntity(serverLevel, blockPosition(), stack.copy()));
        // The recentlyHit flag is always true here; the game passes whether a player hit the
        // entity recently.
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, true)).isCanceled())
            drops.forEach(serverLevel::addFreshEntity);
        if (source.getEntity() instanceof Player player) {
            LivingExperienceDropEvent xp = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, player, experienceReward));
            if (!xp.isCanceled())
                serverLevel.droppedExperience += xp.getDroppedExperience();
        }
    }
}
