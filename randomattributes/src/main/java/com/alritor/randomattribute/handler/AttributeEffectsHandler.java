/*
 * Turns the player's custom attribute totals into gameplay effects by listening to kill,
 * block-break, attack, drop, damage, arrow-spawn, heal, use-tick and experience events. Each
 * handler reads an attribute through valueOf, which applies the per-attribute cap in norm, and
 * rolls against the shared RANDOM. Several handlers also award item deeds through recordDeed with
 * a fixed chance and amount. Block drops and mob drops share luckMultiplier, normalizedLuck and
 * trySmelt, while block breaks and melee attacks both call applyDurabilityRetention. Drop and
 * break handlers run at LOW priority, so they see the drops and cancellation left by
 * normal-priority listeners.
 */
package com.alritor.randomattribute.handler;

import static com.alritor.randomattribute.RandomAttributes.RANDOM;

import com.alritor.randomattribute.RandomAttributes;
import com.alritor.randomattribute.config.ModConfig;
import com.alritor.randomattribute.registry.ModAttributes;
import com.alritor.randomattribute.reload.DeedCategory;
import com.alritor.randomattribute.util.RandomAttributeUtil;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Handles runtime behavior for custom attributes.
 *
 * Every event handler below reads attribute values through {@link #valueOf},
 * which also applies a per-effect safety cap.
 */
@EventBusSubscriber(modid = "randomattributes")
public class AttributeEffectsHandler {

    /**
     * Clamps a normalized attribute value to a per-effect maximum magnitude,
     * so no attribute can ever be pushed into a game-breaking range.
     */
    private static double norm(net.minecraft.core.Holder<Attribute> attr, double value) {
        // Returning early for zero skips the cap lookup; any other value keeps its sign and is
        // limited in size only.
        if (value == 0.0) return 0.0;
        // Stored values are fractions, so a total grown past 1.0 is held at the cap below.
        // Attributes not listed below keep a cap of 1.0.
        double cap = 1.0;
        // Holders are compared by reference, so attr must be the very constant from ModAttributes;
        // any other holder falls through to the default cap of 1.0.
        if (attr == ModAttributes.DURABILITY_RETENTION) cap = 0.5;
        else if (attr == ModAttributes.HEALING_BONUS) cap = 0.5;
        else if (attr == ModAttributes.PROJECTILE_DAMAGE) cap = 0.5;
        else if (attr == ModAttributes.EXPERIENCE_BOOST) cap = 1.0;
        else if (attr == ModAttributes.ARMOR_PENETRATION) cap = 0.4;
        else if (attr == ModAttributes.DRAW_SPEED) cap = 0.4;
        else if (attr == ModAttributes.AUTO_SMELT_CHANCE) cap = 0.35;
        else if (attr == ModAttributes.BULWARK) cap = 0.35;
        else if (attr == ModAttributes.CRITICAL_STRIKE_CHANCE) cap = 0.30;
        else if (attr == ModAttributes.LIFE_STEAL) cap = 0.30;
        else if (attr == ModAttributes.ADRENALINE) cap = 0.30;
        // Worked example: a life steal total of 0.8 becomes 0.30, and a bulwark total of -0.5
        // becomes -0.35.
        double clamped = Math.min(Math.abs(value), cap);
        return clamped * Math.signum(value);
    }

    /**
     * A player without this attribute instance counts as 0, which every caller treats as "no
     * effect".
     */
    private static double valueOf(Player player, net.minecraft.core.Holder<Attribute> attr) {
        if (player.getAttribute(attr) == null) return 0.0;
        return norm(attr, player.getAttributeValue(attr));
    }

    @SubscribeEvent
    public static void onEntityKill(LivingDeathEvent event) {
        // The source entity is the credited killer, so a player's arrow kill also counts here.
        // Client-side deaths are ignored.
        if (!(event.getSource().getEntity() instanceof Player player) || player.level().isClientSide()) {
            return;
        }

        ItemStack mainHand = player.getMainHandItem();
        // A 60% roll per kill awards 12 combat deed points to a non-empty main-hand item.
        if (!mainHand.isEmpty() && RANDOM.nextFloat() < 0.60F) {
            RandomAttributes.recordDeed(mainHand, player, DeedCategory.COMBAT, 12);
        }

        // ADRENALINE: killing an entity grants a speed burst that lasts longer with a higher value.
        // Above 0.15 it also grants regeneration.
        double adren = valueOf(player, ModAttributes.ADRENALINE);
        if (adren > 0) {
            int dur = (int) (40 + adren * 400);
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, dur, 0, false, true));
            if (adren > 0.15) {
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, Math.max(40, dur / 2), 0, false, true));
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Because this listener runs at LOW priority, returning on cancellation means deeds and
        // durability only count for breaks that other listeners let through.
        if (event.isCanceled()) {
            return;
        }
        Player player = event.getPlayer();
        if (player == null || player.level().isClientSide) {
            return;
        }
        ItemStack mainHand = player.getMainHandItem();
        // A 20% roll per block awards 10 mining deed points.
        if (!mainHand.isEmpty() && RANDOM.nextFloat() < 0.20F) {
            RandomAttributes.recordDeed(mainHand, player, DeedCategory.MINING, 10);
        }
        applyDurabilityRetention(player);
    }

    @SubscribeEvent
    public static void onEntityAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (player == null || player.level().isClientSide) {
            return;
        }
        applyDurabilityRetention(player);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBlockDrops(BlockDropsEvent event) {
        // Past the client-side check the level is a server level, which trySmelt needs for recipe
        // lookup.
        if (!(event.getBreaker() instanceof Player player) || player.level().isClientSide()) return;
        ServerLevel serverLevel = (ServerLevel) player.level();
        BlockState state = event.getState();

        double luck = player.getAttribute(Attributes.LUCK) != null ? player.getAttributeValue(Attributes.LUCK) : 0.0;
        // Luck totals of 1 or more are scaled by 0.15 (luck 4 gives 0.6), and negative totals
        // clamp to 0.
        double normalizedLuck = Math.max(0.0, Math.abs(luck) >= 1.0 ? luck * 0.15 : luck);
        double autoSmelt = Math.max(0.0, valueOf(player, ModAttributes.AUTO_SMELT_CHANCE));
        double expBoost = valueOf(player, ModAttributes.EXPERIENCE_BOOST);
        // Returns before any per-drop work when no luck, smelting or experience effect could
        // apply.
        if (normalizedLuck == 0.0 && autoSmelt == 0.0 && expBoost <= 0.0) return;

        boolean ore = state.is(net.neoforged.neoforge.common.Tags.Blocks.ORES);
        boolean log = state.is(BlockTags.LOGS);
        // A single roll decides smelting for every drop of this break, not one roll per stack.
        boolean doSmelt = autoSmelt > 0.0 && RANDOM.nextDouble() < autoSmelt;
        // Luck yields whole extra copies of ore/log drops. The normalized value
        // is applied as a guaranteed +N copies plus a probabilistic final extra.
        int lootMultiplier = luckMultiplier(normalizedLuck);
        int bonusXp = 0;
        boolean silkTouchDrop = false;

        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.getItem();
            // A drop that is the ore block's own item marks the break as silk-touch-like, which
            // later withholds the configured ore bonus; multiplying and smelting still apply to
            // that drop.
            if (stack.getItem() == state.getBlock().asItem() && ore) {
                silkTouchDrop = true;
            }
            if (lootMultiplier > 1 && (ore || log)) {
                // The count is multiplied before smelting, so smelting sees the larger count: 2
                // raw ore with a multiplier of 2 becomes 4, then 4 smelted items and 4 bonus
                // experience.
                stack.setCount(stack.getCount() * lootMultiplier);
                drop.setItem(stack);
            }
            if (doSmelt && (ore || log)) {
                ItemStack result = trySmelt(serverLevel, stack);
                if (!result.isEmpty()) {
                    drop.setItem(result);
                    // The stack here is the unsmelted stack, so the bonus is one experience per
                    // item smelted.
                    bonusXp += stack.getCount();
                }
            }
        }
        // Smelting experience is added even when Experience Boost is zero, and the final check
        // writes it back.
        int xp = event.getDroppedExperience() + bonusXp;
        if (expBoost > 0.0 && xp > 0) {
            // Worked example: 3 base plus 2 smelting experience with a boost of 0.5 gives
            // round(7.5) = 8, then an ore adds the configured bonus.
            xp = (int) Math.round(xp * (1.0 + expBoost));
            if (ore && !silkTouchDrop) {
                int minBonus = ModConfig.ORE_BONUS_XP_MIN.get();
                int maxBonus = ModConfig.ORE_BONUS_XP_MAX.get();
                // nextInt(max - min + 1) gives min..max inclusive; with min 1 and max 3 the bonus
                // is 1 to 3.
                int bonus = minBonus + (maxBonus > minBonus ? RANDOM.nextInt(maxBonus - minBonus + 1) : 0);
                xp += bonus;
            }
        }
        // Only writes back when the total changed, leaving the event untouched otherwise.
        if (xp != event.getDroppedExperience()) {
            event.setDroppedExperience(xp);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingDrops(LivingDropsEvent event) {
        LivingEntity target = event.getEntity();
        // A server level is required for the smelting lookup; on the client this returns at once.
        if (!(target.level() instanceof ServerLevel serverLevel)) return;
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        // Unlike block drops, this applies to every drop, and smelting happens before multiplying.
        double autoSmelt = Math.max(0.0, valueOf(player, ModAttributes.AUTO_SMELT_CHANCE));
        double normalizedLuck = normalizedLuck(player);
        if (autoSmelt == 0.0 && normalizedLuck == 0.0) return;

        boolean doSmelt = autoSmelt > 0.0 && RANDOM.nextDouble() < autoSmelt;
        int lootMultiplier = luckMultiplier(normalizedLuck);

        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.getItem();
            if (doSmelt) {
                ItemStack cooked = trySmelt(serverLevel, stack);
                if (!cooked.isEmpty()) {
                    stack = cooked;
                    drop.setItem(stack);
                }
            }
            // Only stackable results are multiplied, so single-count items such as gear are never
            // duplicated. For example, 2 cooked items with a multiplier of 3 become 6.
            if (lootMultiplier > 1 && stack.getMaxStackSize() > 1) {
                stack.setCount(stack.getCount() * lootMultiplier);
                drop.setItem(stack);
            }
        }
    }

    /**
     * Converts a normalized loot-luck value into a whole drop multiplier:
     * 1 guaranteed copy per full 1.0, plus a probabilistic chance of one more
     * for the remainder. A value of 1.0 therefore yields 2x drops.
     */
    private static int luckMultiplier(double normalizedLuck) {
        // Worked example: 1.3 gives a multiplier of 2 plus a 30% chance of 3; 0.6 gives 1, or 2
        // with a 60% chance.
        if (normalizedLuck <= 0.0) return 1;
        int mult = 1;
        double rem = normalizedLuck;
        while (rem >= 1.0) { mult++; rem -= 1.0; }
        if (rem > 0 && RANDOM.nextDouble() < rem) mult++;
        return mult;
    }

    /**
     * This uses the same formula as the inline calculation in onBlockDrops; changing one without
     * the other makes block and mob luck diverge.
     */
    private static double normalizedLuck(Player player) {
        double luck = player.getAttribute(Attributes.LUCK) != null ? player.getAttributeValue(Attributes.LUCK) : 0.0;
        return Math.max(0.0, Math.abs(luck) >= 1.0 ? luck * 0.15 : luck);
    }

    private static ItemStack trySmelt(ServerLevel level, ItemStack input) {
        // Looks up a smelting recipe that matches the input stack in this level's recipe manager.
        Optional<RecipeHolder<SmeltingRecipe>> recipe = level.getRecipeManager()
            .getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(input), level);
        
        if (recipe.isEmpty()) return ItemStack.EMPTY;
        // The recipe's result is copied before its count is changed, so the recipe itself is never
        // altered.
        ItemStack result = recipe.get().value().getResultItem(level.registryAccess()).copy();
        if (result.isEmpty()) return ItemStack.EMPTY;
        
        // Output count follows the input count, not the recipe's own yield: 3 raw items give 3
        // results.
        result.setCount(input.getCount());
        return result;
    }

    private static void applyDurabilityRetention(Player player) {
        double durability = valueOf(player, ModAttributes.DURABILITY_RETENTION);
        // A positive total may repair one point of damage; a negative one may deal an extra point.
        // Each runs once per break or attack, with a chance equal to the total's size.
        if (durability == 0.0) return;
        ItemStack stack = player.getMainHandItem();
        if (!stack.isDamageableItem()) return;
        if (durability > 0.0 && RANDOM.nextDouble() < durability) {
            // Repair only applies to an item that is already damaged, so a full-durability item is
            // left alone.
            if (stack.getDamageValue() > 0) stack.setDamageValue(stack.getDamageValue() - 1);
        } else if (durability < 0.0 && RANDOM.nextDouble() < Math.abs(durability)) {
            if (player.level() instanceof ServerLevel sl) {
                ServerPlayer serverPlayer = player instanceof ServerPlayer sp ? sp : null;
                // hurtAndBreak needs the server level, and its callback reports a broken item from
                // the main-hand slot.
                stack.hurtAndBreak(1, sl, serverPlayer, item -> player.onEquippedItemBroken(item, EquipmentSlot.MAINHAND));
            }
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target instanceof Player defender) {
            // Armor deeds require a living attacker and run only on the server; each worn piece
            // rolls its 25% chance separately.
            if (!defender.level().isClientSide() && event.getSource().getEntity() instanceof LivingEntity) {
                for (ItemStack armor : defender.getInventory().armor) {
                    if (!armor.isEmpty() && RANDOM.nextFloat() < 0.25F) {
                        RandomAttributes.recordDeed(armor, defender, DeedCategory.DEFENSE, 2);
                    }
                }
            }
            double bulwark = valueOf(defender, ModAttributes.BULWARK);
            if (bulwark > 0.0) {
                // Bulwark at its 0.35 cap lets 65% of the damage through; at -0.2 it deals 1.2
                // times the damage. It applies before the attacker's modifiers below.
                event.setAmount((float) (event.getAmount() * (1.0 - bulwark)));
            } else if (bulwark < 0.0) {
                event.setAmount((float) (event.getAmount() * (1.0 + Math.abs(bulwark))));
            }
        }

        if (event.getSource().getEntity() instanceof Player attacker) {
            // The direct entity must be the attacker itself, so projectile hits skip critical
            // strikes, penetration and life steal.
            if (event.getSource().getDirectEntity() != attacker) return;

            double critStrike = valueOf(attacker, ModAttributes.CRITICAL_STRIKE_CHANCE);
            if (critStrike > 0.0 && RANDOM.nextDouble() < critStrike) {
                // The three effects apply in order. Example: 8 damage crits to 12, target armor 10
                // adds 5 for 17, and life steal heals 4.25.
                event.setAmount(event.getAmount() * 1.5F);
                attacker.level().playSound(null, attacker.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, net.minecraft.sounds.SoundSource.PLAYERS, 0.6F, 1.3F);
            } else if (critStrike < 0.0 && RANDOM.nextDouble() < Math.abs(critStrike)) {
                event.setAmount(event.getAmount() * 0.6F);
            }

            double armorPen = valueOf(attacker, ModAttributes.ARMOR_PENETRATION);
            int targetArmor = target.getArmorValue();
            if (armorPen > 0.0 && targetArmor > 0 && RANDOM.nextDouble() < armorPen) {
                event.setAmount(event.getAmount() + (targetArmor * 0.5F));
            }

            double lifeSteal = valueOf(attacker, ModAttributes.LIFE_STEAL);
            if (lifeSteal > 0.0 && RANDOM.nextDouble() < lifeSteal) {
                attacker.heal(event.getAmount() * 0.25F);
            }
        }
    }

    @SubscribeEvent
    public static void onProjectileShoot(EntityJoinLevelEvent event) {
        // Deeds are recorded only on the server. The damage change applies on both sides, once:
        // the flag keeps an arrow that joins a level again from being counted again.
        if (event.getEntity() instanceof AbstractArrow arrow && arrow.getOwner() instanceof Player player
                && !arrow.getPersistentData().getBoolean("RandomAttributes_Shot")) {
            arrow.getPersistentData().putBoolean("RandomAttributes_Shot", true);
            if (!player.level().isClientSide()) {
                ItemStack mainHand = player.getMainHandItem();
                ItemStack offHand = player.getOffhandItem();
                // The main hand is preferred when both hands hold ranged weapons; with neither,
                // weapon stays empty and no deed is recorded.
                ItemStack weapon = RandomAttributeUtil.isRangedWeapon(mainHand) ? mainHand
                    : RandomAttributeUtil.isRangedWeapon(offHand) ? offHand : ItemStack.EMPTY;
                if (!weapon.isEmpty() && RANDOM.nextFloat() < 0.50F) {
                    RandomAttributes.recordDeed(weapon, player, DeedCategory.RANGED, 6);
                }
            }
            double projectileDamage = valueOf(player, ModAttributes.PROJECTILE_DAMAGE);
            if (projectileDamage > 0.0) {
                // Worked example: a base damage of 2.0 becomes 3.0 at 0.5, and 1.0 at -0.5.
                arrow.setBaseDamage(arrow.getBaseDamage() * (1.0 + projectileDamage));
            } else if (projectileDamage < 0.0) {
                arrow.setBaseDamage(arrow.getBaseDamage() * Math.max(0.1, 1.0 - Math.abs(projectileDamage)));
            }
        }
    }

    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        double healingBonus = valueOf(player, ModAttributes.HEALING_BONUS);
        if (healingBonus > 0.0) {
            // Worked example: a 4-point heal becomes 6 at a bonus of 0.5, and 2 at -0.5.
            event.setAmount((float) (event.getAmount() * (1.0 + healingBonus)));
        } else if (healingBonus < 0.0) {
            event.setAmount((float) (event.getAmount() * Math.max(0.1, 1.0 - Math.abs(healingBonus))));
        }
    }

    @SubscribeEvent
    public static void onItemUseTick(LivingEntityUseItemEvent.Tick event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Only ranged weapons are affected; other items keep their normal use timing.
        if (!RandomAttributeUtil.isRangedWeapon(event.getItem())) return;

        double drawSpeed = valueOf(player, ModAttributes.DRAW_SPEED);
        // Each use tick, a successful roll removes one tick from the remaining duration, or a
        // negative total adds one. At 0.4 that averages 0.4 extra ticks of progress per tick.
        if (drawSpeed > 0.0 && RANDOM.nextDouble() < drawSpeed) {
            event.setDuration(event.getDuration() - 1);
        } else if (drawSpeed < 0.0 && RANDOM.nextDouble() < Math.abs(drawSpeed)) {
            event.setDuration(event.getDuration() + 1);
        }
    }

    @SubscribeEvent
    public static void onLivingXpDrop(LivingExperienceDropEvent event) {
        Player player = event.getAttackingPlayer();
        // Experience is only changed when a player is credited with the kill.
        if (player == null) return;

        double xpBoost = valueOf(player, ModAttributes.EXPERIENCE_BOOST);
        if (xpBoost != 0.0) {
            int originalXp = event.getDroppedExperience();
            // Negative boosts are floored at -0.90, so drops keep at least 10%: 10 experience
            // becomes 5 at -0.5, 20 at 1.0 and 1 at -1.0.
            int newXp = (int) Math.round(originalXp * (1.0 + Math.max(-0.90, xpBoost)));
            event.setDroppedExperience(Math.max(0, newXp));
        }
    }
}
