/*
 * Turns the player's custom attribute values into gameplay effects by subscribing to NeoForge
 * events for block breaking and drops, damage taken and dealt, arrows joining the world, healing,
 * visibility, villager interaction, item use, per-tick updates and every route experience takes.
 * Many handlers read an attribute only when the player has it and pass the value through norm,
 * which clamps it to a per-attribute cap when the experimental rebalance config is on. The result
 * is then either compared by magnitude against the shared RandomAttributes.RANDOM as a chance or
 * used as a scale factor, and its sign picks a buff or a penalty. Kills, block breaks and hits
 * taken feed addDeviceXp, which keeps a level and XP count on the item and scales its stored
 * modifier amounts at each level. Two static fields carry state: isCleaving guards cleave splash
 * damage against re-entry, and tickCountField is a reflective handle on the cooldown tracker's
 * tick counter, looked up once at class load.
 */
package com.alritor.randomattribute;

import com.alritor.oclelib.util.OcleItemData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

// HANDLES ALL THE COMBAT AND SURVIVAL EFFECTS

@EventBusSubscriber(modid = "randomattributes")
public class AttributeEffectsHandler {

    /**
     * Set true only while cleave splash damage is being dealt. Each of those hurt calls re-enters
     * onIncomingDamage with the same player as direct attacker, and this flag stops them from
     * rolling cleave again. It is a single static, so it is shared by every player.
     */
    private static boolean isCleaving = false;
    /**
     * Reflective handle on the cooldown tracker's tick counter. It stays null if the lookup below
     * fails, and then a negative cooldown reduction value has no effect.
     */
    private static Field tickCountField;

    static {
        // The field is looked up by the name "tickCount". Any exception is swallowed so class
        // loading still succeeds, and the handle is simply left null.
        try {
            tickCountField = ItemCooldowns.class.getDeclaredField("tickCount");
            tickCountField.setAccessible(true);
        } catch (Exception ignored) {}
    }

    // THE MATH BALANCE. Values are fractions; the experimental rebalance caps them per attribute.
    private static double norm(Holder<Attribute> attr, double value) {
        // Zero returns at once. Any other value comes back unchanged unless the rebalance config
        // is on, so with it off the raw attribute total is used as is, even above 1.0.
        if (value == 0.0) return 0.0;

        // Stored values are fractions, so 0.3 stays 0.3 and a total grown to 1.04 stays 1.04.
        double result = value;

        // DYNAMIC REBALANCING ENFORCEMENT
        if (ModConfig.EXPERIMENTAL_REBALANCE.get()) {
            // Every branch of the chain below assigns the cap. Attributes not named in it, such as
            // CRITICAL_STRIKE_CHANCE, LIFE_STEAL, METABOLISM or TRADE_DISCOUNT, reach the final
            // else and cap at 1.0, which is the most a chance roll can use anyway.
            double cap = 1024.0;

            if (attr == ModAttributes.DURABILITY_RETENTION || attr == ModAttributes.FIRE_SUPPRESSION) cap = 0.9;
            else if (attr == ModAttributes.EXPERIENCE_BOOST || attr == ModAttributes.HEALING_BONUS || attr == ModAttributes.ITEM_MAGNET) cap = 5.0;
            else if (attr == ModAttributes.PROJECTILE_DAMAGE) cap = 10.0;
            else if (attr == ModAttributes.MAGIC_RESISTANCE)  cap = 0.8;
            else if (attr == ModAttributes.STEALTH)           cap = 0.85;
            else if (attr == ModAttributes.DODGE_CHANCE)      cap = 0.75;
            else if (attr == ModAttributes.COOLDOWN_REDUCTION) cap = 0.8;

            else if (attr == ModAttributes.THORNS || attr == ModAttributes.FALL_RESISTANCE ||
                    attr == ModAttributes.EXECUTIONER || attr == ModAttributes.FROST_STRIKE ||
                    attr == ModAttributes.ENDER_INTERFERENCE || attr == ModAttributes.MIDAS_STRIKE) {
                cap = 1.0;
            }
            else if (attr == ModAttributes.CLEAVE || attr == ModAttributes.FIRST_STRIKE) cap = 5.0;
            else                                              cap = 1.0;

            // The clamp keeps the sign. With the rebalance on, a DODGE_CHANCE of -0.9 becomes
            // -0.75 and a FIRST_STRIKE of 7.2 becomes 5.0, which gives a 6x damage multiplier
            // later.
            if (Math.abs(result) > cap) {
                result = cap * Math.signum(result);
            }
        }

        return result;
    }

    // LEVELING LOGIC
    private static void addDeviceXp(ItemStack stack, Player player, int amount) {
        // Only stacks already flagged as processed gain XP. Any other stack, including one that
        // never had attributes rolled, is left untouched.
        if (!OcleItemData.getBoolean(stack, RandomAttributes.NBT_PROCESSED)) return;

        int currentLevel = OcleItemData.getInt(stack, RandomAttributes.NBT_ITEM_LEVEL);
        // Items at or above the configured max level stop gaining XP, and their stored XP is left
        // as it was.
        if (currentLevel >= ModConfig.MAX_ITEM_LEVEL.get()) return;

        // Each call grants at least 1 XP. Math.max returns a float that the cast truncates, so 10
        // XP with a 1.75 multiplier gives 17, and 10 XP with 0.05 gives 0.5, raised to 1.
        int scaledAmount = (int) Math.max(1.0F, amount * ModConfig.BALANCE_MODE.get().xpMultiplier);
        int xp = OcleItemData.getInt(stack, RandomAttributes.NBT_ITEM_XP) + scaledAmount;
        int xpPerLevel = RandomAttributes.getRequiredXp(stack, currentLevel);

        // At most one level is gained per call, and the leftover is carried over even if it
        // already passes the next threshold. For example, a threshold of 100, stored XP of 95 and
        // a gain of 17 gives 112, so the item levels up and keeps 12.
        if (xp >= xpPerLevel) {
            xp -= xpPerLevel;
            OcleItemData.setInt(stack, RandomAttributes.NBT_ITEM_LEVEL, currentLevel + 1);
            // The new level is written before the modifiers are scaled, so the stack already
            // reports the new level when levelUpAttributes runs.
            levelUpAttributes(stack);
            // Passing a null player to playSound on the server sends the sound to every nearby
            // client, including this player's.
            player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.4F, 1.5F);
        }

        // XP is written on every call, whether or not a level was gained.
        OcleItemData.setInt(stack, RandomAttributes.NBT_ITEM_XP, xp);
    }

    private static void levelUpAttributes(ItemStack stack) {
        // Each compound in the stored modifier list carries an "amount". Every entry is scaled in
        // place and the whole list is written back under the same key.
        List<CompoundTag> list = OcleItemData.getCompoundList(stack, RandomAttributes.NBT_MODIFIERS_LIST);

        // The rebalance makes growth per level slower: 8% instead of 15%.
        double multiplier = ModConfig.EXPERIMENTAL_REBALANCE.get() ? 1.08 : 1.15;

        for (CompoundTag tag : list) {
            double amount = tag.getDouble("amount");
            if (amount > 0) {
                amount *= multiplier;
            } else {
                amount /= multiplier;
                // Non-positive amounts are divided, which shrinks penalties toward zero. Once the
                // result is above -0.01 it is replaced by +0.01. For example, -0.0105 / 1.15 =
                // -0.00913 becomes 0.01, and a stored 0.0 also ends up as 0.01, so the sign flips
                // to a small bonus.
                if (amount > -0.01) amount = 0.01;
            }
            tag.putDouble("amount", amount);
        }
        OcleItemData.setCompoundList(stack, RandomAttributes.NBT_MODIFIERS_LIST, list);
    }

    @SubscribeEvent
    public static void onEntityKill(LivingDeathEvent event) {
        // The source entity is the one responsible for the damage, so kills made with a projectile
        // owned by the player also count here.
        if (event.getSource().getEntity() instanceof Player player) {

            // Only the server handles this, otherwise desyncs will occur.
            if (player.level().isClientSide()) return;

            ItemStack stack = player.getMainHandItem();

            // 1. GEAR LEVELS
            if (!stack.isEmpty() && RandomAttributes.RANDOM.nextFloat() < 0.5F) {
                addDeviceXp(stack, player, 10);
            }

            // 2. MIDAS STRIKE (Gold gen)
            if (player.getAttribute(ModAttributes.MIDAS_STRIKE) != null) {
                double midas = norm(ModAttributes.MIDAS_STRIKE, player.getAttributeValue(ModAttributes.MIDAS_STRIKE));
                // Each kill gives at most one nugget, spawned at the victim's position. With the
                // rebalance on, the chance is capped at 1.0, which means a nugget on every kill.
                if (midas > 0 && RandomAttributes.RANDOM.nextDouble() < midas) {
                    ItemEntity gold = new ItemEntity(player.level(), event.getEntity().getX(), event.getEntity().getY(), event.getEntity().getZ(), new ItemStack(Items.GOLD_NUGGET));
                    player.level().addFreshEntity(gold);
                }
            }
        }
    }

    /**
     * Low priority lets other handlers cancel the break first, and a cancelled break grants no XP
     * and no durability roll.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.isCanceled()) return;

        Player player = event.getPlayer();
        if (player == null || player.level().isClientSide) return;

        ItemStack tool = player.getMainHandItem();

        // 1. GEAR LEVELS
        if (!tool.isEmpty() && RandomAttributes.RANDOM.nextFloat() < 0.1F) {
            addDeviceXp(tool, player, 10);
        }

        // The durability roll runs on every break, even without a tool. applyDurabilityRetention
        // returns when the held item cannot take damage.
        applyDurabilityRetention(player);
    }

    // INTERCEPTS DROPS (Handles Luck Drops, Auto Smelt, and XP boosts)
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBlockDrops(BlockDropsEvent event) {
        // Only blocks broken by a player, on the server, are touched. The cast below relies on the
        // server check.
        if (!(event.getBreaker() instanceof Player player)) return;

        if (player.level().isClientSide()) return;

        ServerLevel serverLevel = (ServerLevel) player.level();
        BlockState state = event.getState();

        // Vanilla luck may be missing, in which case it reads 0. Totals of 1 or more are then
        // scaled by 0.15 while smaller ones are kept, so a raw 0.9 stays 0.9, a raw 1.0 drops to
        // 0.15 and a raw -2.0 becomes -0.3.
        double rawLuck = player.getAttribute(Attributes.LUCK) != null ? player.getAttributeValue(Attributes.LUCK) : 0.0;

        // Luck values of 1 or more are scaled down to 15%
        double luck = Math.abs(rawLuck) >= 1.0 ? rawLuck * 0.15 : rawLuck;

        double autoSmelt = player.getAttribute(ModAttributes.AUTO_SMELT_CHANCE) != null ? norm(ModAttributes.AUTO_SMELT_CHANCE, player.getAttributeValue(ModAttributes.AUTO_SMELT_CHANCE)) : 0.0;
        double expBoost = player.getAttribute(ModAttributes.EXPERIENCE_BOOST) != null ? norm(ModAttributes.EXPERIENCE_BOOST, player.getAttributeValue(ModAttributes.EXPERIENCE_BOOST)) : 0.0;

        boolean hasLuck = luck != 0.0;
        boolean hasAutoSmelt = autoSmelt != 0.0;
        boolean hasExpBoost = expBoost != 0.0;

        // With no luck, auto smelt or XP boost, drops and XP are left exactly as the event
        // supplied them.
        if (!hasLuck && !hasAutoSmelt && !hasExpBoost) return;

        // Only ores (common tag) and logs (vanilla tag) get multiplied, smelted or cursed. The XP
        // boost still applies to any block that yields XP.
        boolean isOre = state.is(Tags.Blocks.ORES);
        boolean isLog = state.is(BlockTags.LOGS);

        // Evaluate probabilities
        boolean smeltThisBlock = (autoSmelt > 0) && (RandomAttributes.RANDOM.nextDouble() < autoSmelt);
        // Each roll is made once per block, so every drop of that block shares the same smelt,
        // curse or void outcome.
        boolean curseThisBlock = (autoSmelt < 0) && (RandomAttributes.RANDOM.nextDouble() < Math.abs(autoSmelt));
        boolean dropNothing = (luck < 0) && (RandomAttributes.RANDOM.nextDouble() < Math.abs(luck));

        // Worked example: a raw luck of 10 scales to 1.5, the loop guarantees a multiplier of 2,
        // and the remaining 0.5 gives a 50% chance of 3. A raw luck of 2.0 scales to 0.3, so the
        // loop is skipped and there is a 30% chance of 2.
        int luckMultiplier = 1;
        if (luck > 0) {
            double tempLuck = luck;
            // Every 1.0 in luck is a guaranteed 2x/3x/4x
            while (tempLuck >= 1.0) {
                luckMultiplier++;
                tempLuck--;
            }
            // The remaining fraction is a chance for one more
            if (tempLuck > 0 && RandomAttributes.RANDOM.nextDouble() < tempLuck) {
                luckMultiplier++;
            }
        }

        List<ItemEntity> drops = event.getDrops();
        int currentXp = event.getDroppedExperience();
        int bonusXp = 0;
        List<ItemEntity> toRemove = new ArrayList<>();
        boolean isSilkTouchDrop = false;

        for (ItemEntity itemEntity : drops) {
            ItemStack dropStack = itemEntity.getItem();

            // Checks if an ore block breaks and drops itself
            if (dropStack.getItem() == state.getBlock().asItem() && isOre) {
                isSilkTouchDrop = true;
            }

            if (isSilkTouchDrop) continue;

            // Voided entries are collected and removed after the loop, because removing them from
            // the list during the for-each would throw a ConcurrentModificationException.
            if (dropNothing) {
                toRemove.add(itemEntity);
            } else {
                // LUCK MATH: Multiply drops
                if (luckMultiplier > 1 && (isOre || isLog)) {
                    // The stack is mutated in place and then set back on the entity. For example,
                    // 1 raw iron with a multiplier of 3 becomes 3.
                    dropStack.setCount(dropStack.getCount() * luckMultiplier);
                    itemEntity.setItem(dropStack);
                }

                // AUTO SMELT MATH
                if (smeltThisBlock && (isOre || isLog)) {
                    // The recipe is looked up with the already-multiplied stack. The result count
                    // is forced to match the drop count, and each smelted item adds 1 XP, so 3 raw
                    // iron become 3 ingots and +3 XP.
                    Optional<RecipeHolder<SmeltingRecipe>> recipe = serverLevel.getRecipeManager().getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(dropStack), serverLevel);
                    if (recipe.isPresent()) {
                        // The recipe's result is copied before its count is changed, so the
                        // recipe's own result stack is not altered.
                        ItemStack smelted = recipe.get().value().getResultItem(serverLevel.registryAccess()).copy();
                        smelted.setCount(dropStack.getCount());
                        itemEntity.setItem(smelted);
                        bonusXp += dropStack.getCount();
                    }
                } else if (curseThisBlock && (isOre || isLog)) {
                    // PITY XP CURSE
                    if (isLog) itemEntity.setItem(new ItemStack(Items.STICK, dropStack.getCount()));
                    else itemEntity.setItem(new ItemStack(Items.COBBLESTONE, dropStack.getCount()));
                }
            }
        }

        // Remove drops voided by negative luck
        drops.removeAll(toRemove);

        int totalXp = currentXp + bonusXp;

        // The boost only multiplies XP the block already yields, counting smelting XP. For
        // example, 3 XP with a boost of 0.5 gives Math.round(4.5) = 5.
        if (expBoost > 0 && totalXp > 0) {
            double multiplier = 1.0 + expBoost;
            totalXp = (int) Math.round(totalXp * multiplier);

            // EXTRA RANDOM XP! Applied as flat integer numbers, completely ignoring the multiplier.
            if (isOre && !isSilkTouchDrop) {

                // If max is not above min, only min is added
                int min = ModConfig.ORE_BONUS_XP_MIN.get();
                int max = ModConfig.ORE_BONUS_XP_MAX.get();

                // The range is inclusive: with min 1 and max 4, nextInt(4) returns 0 to 3, so 1 to
                // 4 XP is added.
                int randomOreXp = min + (max > min ? RandomAttributes.RANDOM.nextInt(max - min + 1) : 0);

                totalXp += randomOreXp;
            }
        }

        // A voided block also drops no XP, even after the boost and ore bonus.
        if (dropNothing && totalXp > 0) totalXp = 0; // If an item drops nothing, the XP drops nothing.

        // The event is written only when the value changed.
        if (totalXp != currentXp) {
            event.setDroppedExperience(totalXp);
        }
    }


    @SubscribeEvent
    public static void onEntityAttack(AttackEntityEvent event) {
        // Every attack by the player also rolls durability retention on the main-hand item, after
        // the client is filtered out.
        Player player = event.getEntity();
        if (player == null || player.level().isClientSide) return;
        applyDurabilityRetention(player);
    }

    /**
     * A positive value repairs one damage point with that chance. A negative value deals one extra
     * damage point through hurtAndBreak, whose callback reports the broken item in the main-hand
     * slot. The attribute is checked before the item, and an item at zero damage cannot be
     * repaired further.
     */
    private static void applyDurabilityRetention(Player player) {
        if (player.getAttribute(ModAttributes.DURABILITY_RETENTION) != null) {
            double value = norm(ModAttributes.DURABILITY_RETENTION, player.getAttributeValue(ModAttributes.DURABILITY_RETENTION));
            ItemStack handItem = player.getMainHandItem();

            // Items that cannot take damage are left untouched, whatever the value's sign.
            if (!handItem.isDamageableItem()) return;

            if (value > 0) {
                if (RandomAttributes.RANDOM.nextDouble() < value) {
                    if (handItem.getDamageValue() > 0) {
                        handItem.setDamageValue(handItem.getDamageValue() - 1);
                    }
                }
            } else if (value < 0) {
                if (RandomAttributes.RANDOM.nextDouble() < Math.abs(value)) {
                    // hurtAndBreak needs a ServerLevel. A ServerPlayer is passed when available,
                    // otherwise null.
                    if (player.level() instanceof ServerLevel serverLevel) {
                        handItem.hurtAndBreak(1, serverLevel, player instanceof ServerPlayer sp ? sp : null, item -> {
                            player.onEquippedItemBroken(item, EquipmentSlot.MAINHAND);
                        });
                    }
                }
            }
        }
    }

    // INTERCEPTS INCOMING DAMAGE
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // The steps below modify the same event amount in order, so their multipliers compound.
        // For example, a negative dodge roll (x1.5) followed by a magic resistance roll (x0.5)
        // leaves 0.75 of the damage.
        LivingEntity target = event.getEntity();

        if (target instanceof Player player) {
            // 1. GEAR LEVELS EXP (Tank)
            if (!player.level().isClientSide() && event.getSource().getEntity() instanceof LivingEntity) {
                for (ItemStack armor : player.getInventory().armor) {
                    if (!armor.isEmpty() && RandomAttributes.RANDOM.nextFloat() < 0.2F) {
                        addDeviceXp(armor, player, 1);
                    }
                }
            }

            // 2. DODGE CHANCE
            if (player.getAttribute(ModAttributes.DODGE_CHANCE) != null) {
                // A successful dodge cancels the damage and returns at once, so none of the later
                // steps run for this hit: no thorns, no arrow effects and no attacker perks. A
                // negative value instead has a chance to raise the damage by 50%.
                double dodge = norm(ModAttributes.DODGE_CHANCE, player.getAttributeValue(ModAttributes.DODGE_CHANCE));
                if (dodge > 0) {
                    if (RandomAttributes.RANDOM.nextDouble() < dodge) {
                        event.setCanceled(true);
                        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5F, 1.5F);
                        return;
                    }
                } else if (dodge < 0) {
                    if (RandomAttributes.RANDOM.nextDouble() < Math.abs(dodge)) {
                        event.setAmount(event.getAmount() * 1.5F);
                    }
                }
            }

            // 3. FIRE SUPPRESSION
            if (event.getSource().is(DamageTypeTags.IS_FIRE) && player.getAttribute(ModAttributes.FIRE_SUPPRESSION) != null) {
                // Fire suppression cancels the damage and puts out the player, but does not
                // return, so the later steps still run on the cancelled event.
                double fireSuppression = norm(ModAttributes.FIRE_SUPPRESSION, player.getAttributeValue(ModAttributes.FIRE_SUPPRESSION));
                if (fireSuppression > 0 && RandomAttributes.RANDOM.nextDouble() < fireSuppression) {
                    event.setCanceled(true);
                    player.clearFire();
                }
            }

            // 4. MAGIC RESISTANCE
            if (event.getSource().is(DamageTypeTags.BYPASSES_ARMOR) && player.getAttribute(ModAttributes.MAGIC_RESISTANCE) != null) {
                // Damage that bypasses armor is treated as magic: a positive roll halves it, and a
                // negative roll raises it by 50%.
                double magicRes = norm(ModAttributes.MAGIC_RESISTANCE, player.getAttributeValue(ModAttributes.MAGIC_RESISTANCE));
                if (magicRes > 0 && RandomAttributes.RANDOM.nextDouble() < magicRes) {
                    event.setAmount(event.getAmount() * 0.5F);
                } else if (magicRes < 0 && RandomAttributes.RANDOM.nextDouble() < Math.abs(magicRes)) {
                    event.setAmount(event.getAmount() * 1.5F);
                }
            }

            // 5. FALL RESISTANCE
            if (event.getSource().is(DamageTypeTags.IS_FALL) && player.getAttribute(ModAttributes.FALL_RESISTANCE) != null) {
                // Fall resistance scales the damage with no roll. A value of 0.4 leaves 60% of the
                // damage and -0.5 gives 150%. The Math.max keeps the factor from going below zero
                // when values above 1.0 are not clamped.
                double fallRes = norm(ModAttributes.FALL_RESISTANCE, player.getAttributeValue(ModAttributes.FALL_RESISTANCE));
                if (fallRes > 0) event.setAmount((float) (event.getAmount() * Math.max(0.0, 1.0 - fallRes)));
                else if (fallRes < 0) event.setAmount((float) (event.getAmount() * (1.0 + Math.abs(fallRes))));
            }

            // 6. THORNS & ENDER INTERFERENCE (Defense)
            if (event.getSource().getEntity() instanceof LivingEntity attackerEntity && event.getSource().getDirectEntity() == attackerEntity) {
                // Thorns sends back half of the amount as it stands after the earlier steps, as
                // thorns damage attributed to the player.
                if (player.getAttribute(ModAttributes.THORNS) != null) {
                    double thorns = norm(ModAttributes.THORNS, player.getAttributeValue(ModAttributes.THORNS));
                    if (thorns > 0 && RandomAttributes.RANDOM.nextDouble() < thorns) {
                        attackerEntity.hurt(player.damageSources().thorns(player), event.getAmount() * 0.5F);
                    }
                }
                if (player.getAttribute(ModAttributes.ENDER_INTERFERENCE) != null) {
                    double ender = norm(ModAttributes.ENDER_INTERFERENCE, player.getAttributeValue(ModAttributes.ENDER_INTERFERENCE));
                    if (ender > 0 && RandomAttributes.RANDOM.nextDouble() < ender) {
                        // The attacker is moved up to 8 blocks on each horizontal axis, and
                        // vertically by -8 to +7 blocks from nextInt(16) - 8. randomTeleport's
                        // last argument asks for teleport particles.
                        attackerEntity.randomTeleport(attackerEntity.getX() + (RandomAttributes.RANDOM.nextDouble() - 0.5) * 16, attackerEntity.getY() + (RandomAttributes.RANDOM.nextInt(16) - 8), attackerEntity.getZ() + (RandomAttributes.RANDOM.nextDouble() - 0.5) * 16, true);
                    }
                }
            }
        }

        // 7. ARROW EFFECTS (Venomous & Frost)
        if (event.getSource().getDirectEntity() instanceof AbstractArrow venomArrow) {
            // The chance was stored on the arrow when it joined the level. The effect applies to
            // any target, not only players: Poison II for 100 ticks (5 seconds). The frost check
            // below rolls on its own and gives Slowness III.
            if (venomArrow.getPersistentData().contains("RandomAttributes_Venom")) {
                double venom = venomArrow.getPersistentData().getDouble("RandomAttributes_Venom");
                if (RandomAttributes.RANDOM.nextDouble() < venom) {
                    target.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 1));
                }
            }
        }
        if (event.getSource().getDirectEntity() instanceof AbstractArrow frostArrow) {
            if (frostArrow.getPersistentData().contains("RandomAttributes_Frost")) {
                double frost = frostArrow.getPersistentData().getDouble("RandomAttributes_Frost");
                if (RandomAttributes.RANDOM.nextDouble() < frost) {
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
                }
            }
        }

        // 8. DAMAGE DEALT BY THE PLAYER
        if (event.getSource().getEntity() instanceof Player attacker) {

            // A hit counts as melee when the player is the direct source.
            // Projectiles have their own direct entity, so they skip the melee perks.
            boolean isMelee = event.getSource().getDirectEntity() == attacker;

            // FIRST STRIKE (GENERAL COMBAT)
            if (attacker.getAttribute(ModAttributes.FIRST_STRIKE) != null) {
                // First strike applies only while the target is at full health. A value of 0.5
                // gives 1.5x damage, and a value of -0.95 is floored to 0.1x by the Math.max.
                double firstStrike = norm(ModAttributes.FIRST_STRIKE, attacker.getAttributeValue(ModAttributes.FIRST_STRIKE));
                if (firstStrike > 0 && target.getHealth() >= target.getMaxHealth()) {
                    event.setAmount((float) (event.getAmount() * (1.0 + firstStrike)));
                } else if (firstStrike < 0 && target.getHealth() >= target.getMaxHealth()) {
                    event.setAmount((float) (event.getAmount() * Math.max(0.1, 1.0 - Math.abs(firstStrike))));
                }
            }

            // EXECUTIONER (GENERAL COMBAT)
            if (attacker.getAttribute(ModAttributes.EXECUTIONER) != null) {
                double exec = norm(ModAttributes.EXECUTIONER, attacker.getAttributeValue(ModAttributes.EXECUTIONER));
                // Executioner needs the target at or below 25% of max health. It replaces the
                // amount with a flat 10000, so it overrides every multiplier applied before it.
                if (exec > 0 && target.getHealth() <= target.getMaxHealth() * 0.25f && RandomAttributes.RANDOM.nextDouble() < exec) {
                    event.setAmount(10000f);
                }
            }

            // MELEE SPECIFIC PERKS
            if (isMelee) {
                // CRIT & PROFANE STRIKE
                if (attacker.getAttribute(ModAttributes.CRITICAL_STRIKE_CHANCE) != null) {
                    // Critical strike, with no cap of its own, caps at 1.0 under the rebalance. A
                    // positive roll gives 1.5x and a negative roll gives 0.5x.
                    double critChance = norm(ModAttributes.CRITICAL_STRIKE_CHANCE, attacker.getAttributeValue(ModAttributes.CRITICAL_STRIKE_CHANCE));
                    if (critChance > 0) {
                        if (RandomAttributes.RANDOM.nextDouble() < critChance) {
                            event.setAmount(event.getAmount() * 1.5F);
                        }
                    } else if (critChance < 0) {
                        if (RandomAttributes.RANDOM.nextDouble() < Math.abs(critChance)) {
                            event.setAmount(event.getAmount() * 0.5F);
                        }
                    }
                }

                // ARMOR PEN
                if (attacker.getAttribute(ModAttributes.ARMOR_PENETRATION) != null) {
                    // Armor penetration adds half the target's armor points as flat damage. For
                    // example, armor 20 adds 10.
                    double pen = norm(ModAttributes.ARMOR_PENETRATION, attacker.getAttributeValue(ModAttributes.ARMOR_PENETRATION));
                    int targetArmor = target.getArmorValue();
                    if (pen > 0 && targetArmor > 0 && RandomAttributes.RANDOM.nextDouble() < pen) {
                        event.setAmount(event.getAmount() + (targetArmor * 0.5F));
                    }
                }

                // MELEE POISON
                if (attacker.getAttribute(ModAttributes.VENOMOUS_STRIKE) != null) {
                    double venom = norm(ModAttributes.VENOMOUS_STRIKE, attacker.getAttributeValue(ModAttributes.VENOMOUS_STRIKE));
                    if (venom > 0 && RandomAttributes.RANDOM.nextDouble() < venom) {
                        target.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 1));
                    }
                }

                // LIFE STEAL
                if (attacker.getAttribute(ModAttributes.LIFE_STEAL) != null) {
                    // Life steal heals half of the current amount, including any executioner
                    // value. A negative roll instead deals 20% of it to the attacker as magic
                    // damage, which has no causing entity, so this section does not run for it.
                    double lifeSteal = norm(ModAttributes.LIFE_STEAL, attacker.getAttributeValue(ModAttributes.LIFE_STEAL));
                    if (lifeSteal > 0) {
                        if (RandomAttributes.RANDOM.nextDouble() < lifeSteal) {
                            attacker.heal(event.getAmount() * 0.5F);
                        }
                    } else if (lifeSteal < 0) {
                        if (RandomAttributes.RANDOM.nextDouble() < Math.abs(lifeSteal)) {
                            attacker.hurt(attacker.damageSources().magic(), event.getAmount() * 0.2F);
                        }
                    }
                }

                // MELEE FROST
                if (attacker.getAttribute(ModAttributes.FROST_STRIKE) != null) {
                    double frost = norm(ModAttributes.FROST_STRIKE, attacker.getAttributeValue(ModAttributes.FROST_STRIKE));
                    if (frost > 0 && RandomAttributes.RANDOM.nextDouble() < frost) {
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
                    }
                }

                // CLEAVE (guarded so the splash damage does not cleave again)
                if (attacker.getAttribute(ModAttributes.CLEAVE) != null && !isCleaving) {
                    // Cleave searches the target's bounding box grown by 3 blocks and skips the
                    // target, the attacker and its allies. Each other entity takes half of the
                    // current amount as player attack damage. Those hits come back through this
                    // method as melee, so crit, venom, life steal and frost roll again for each
                    // one; only cleave is blocked by the flag.
                    double cleave = norm(ModAttributes.CLEAVE, attacker.getAttributeValue(ModAttributes.CLEAVE));
                    if (cleave > 0 && RandomAttributes.RANDOM.nextDouble() < cleave) {
                        isCleaving = true;
                        List<LivingEntity> nearby = target.level().getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(3.0));
                        for (LivingEntity e : nearby) {
                            if (e != target && e != attacker && !attacker.isAlliedTo(e)) {
                                e.hurt(attacker.damageSources().playerAttack(attacker), event.getAmount() * 0.5F);
                            }
                        }
                        isCleaving = false;
                    }
                }
            }
        }
    }

    // INTERCEPTS BOW SHOOTING
    @SubscribeEvent
    public static void onProjectileShoot(EntityJoinLevelEvent event) {
        // This event fires when an arrow is spawned and again when it is loaded back into a level.
        // The boolean saved in persistent data makes sure the damage scaling happens only once.
        if (event.getEntity() instanceof AbstractArrow arrow && arrow.getOwner() instanceof Player player) {

            // 1. Projectile Damage, once: the flag keeps an arrow that joins a level again from
            // being scaled again.
            if (player.getAttribute(ModAttributes.PROJECTILE_DAMAGE) != null
                    && !arrow.getPersistentData().getBoolean("RandomAttributes_DamageScaled")) {
                arrow.getPersistentData().putBoolean("RandomAttributes_DamageScaled", true);
                // For example, 0.5 turns a base damage of 2.0 into 3.0. A value of -0.95 is
                // floored at 0.1x, giving 0.2.
                double projDmg = norm(ModAttributes.PROJECTILE_DAMAGE, player.getAttributeValue(ModAttributes.PROJECTILE_DAMAGE));
                if (projDmg > 0) {
                    arrow.setBaseDamage(arrow.getBaseDamage() * (1.0 + projDmg));
                } else if (projDmg < 0) {
                    arrow.setBaseDamage(arrow.getBaseDamage() * Math.max(0.1, 1.0 - Math.abs(projDmg)));
                }
            }

            // 2. Passing Venomous Strike toggle to the Arrow Projectile
            if (player.getAttribute(ModAttributes.VENOMOUS_STRIKE) != null) {
                // Unlike the damage, the venom and frost chances are rewritten from the owner's
                // current attributes each time the arrow joins a level.
                double venom = norm(ModAttributes.VENOMOUS_STRIKE, player.getAttributeValue(ModAttributes.VENOMOUS_STRIKE));
                if (venom > 0) arrow.getPersistentData().putDouble("RandomAttributes_Venom", venom);
            }

            // 3. Passing Frost Strike toggle to the Arrow Projectile
            if (player.getAttribute(ModAttributes.FROST_STRIKE) != null) {
                double frost = norm(ModAttributes.FROST_STRIKE, player.getAttributeValue(ModAttributes.FROST_STRIKE));
                if (frost > 0) arrow.getPersistentData().putDouble("RandomAttributes_Frost", frost);
            }
        }
    }

    // INTERCEPTS HEALING (Scales incoming heals up or down, never below 10%)
    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        // For example, a bonus of 0.5 turns a 4-point heal into 6, and -0.95 is floored to 0.1x,
        // giving 0.4. Heals from life steal pass through here too.
        if (event.getEntity() instanceof Player player && player.getAttribute(ModAttributes.HEALING_BONUS) != null) {
            double healBonus = norm(ModAttributes.HEALING_BONUS, player.getAttributeValue(ModAttributes.HEALING_BONUS));
            if (healBonus > 0) {
                event.setAmount((float) (event.getAmount() * (1.0 + healBonus)));
            } else if (healBonus < 0) {
                event.setAmount((float) (event.getAmount() * Math.max(0.1, 1.0 - Math.abs(healBonus))));
            }
        }
    }

    // INTERCEPTS PLAYER VISIBILITY
    @SubscribeEvent
    public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        if (event.getEntity() instanceof Player player && player.getAttribute(ModAttributes.STEALTH) != null) {
            // Stealth of 0.85, the rebalance cap, gives a 0.15 visibility factor. The 0.1 floor
            // only matters when the value is not capped.
            double stealth = norm(ModAttributes.STEALTH, player.getAttributeValue(ModAttributes.STEALTH));
            if (stealth > 0) {
                event.modifyVisibility(Math.max(0.1, 1.0 - stealth));
            }
            // Negative stealth values are ignored here.
        }
    }


    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        // 1. COOLDOWN REDUCTION TICKERS
        if (player.getAttribute(ModAttributes.COOLDOWN_REDUCTION) != null) {
            // This rolls every server tick. A positive roll runs an extra cooldown tick, so 0.8
            // gives about 1.8 ticks of cooldown progress per tick. A negative roll winds the
            // counter back one tick through reflection, which undoes one tick of progress.
            double cdr = norm(ModAttributes.COOLDOWN_REDUCTION, player.getAttributeValue(ModAttributes.COOLDOWN_REDUCTION));
            if (cdr != 0) {
                double chance = Math.abs(cdr);
                if (RandomAttributes.RANDOM.nextDouble() < chance) {
                    if (cdr > 0) {
                        // Pushes time forward
                        player.getCooldowns().tick();
                    } else {
                        // Pull time backwards
                        if (tickCountField != null) {
                            try {
                                int currentTick = tickCountField.getInt(player.getCooldowns());
                                tickCountField.setInt(player.getCooldowns(), currentTick - 1);
                            } catch (Exception ignored) {}
                        }
                    }
                }
            }
        }

        // INTERCEPTS ITEM MAGNETS AND METABOLISM (Runs every 20 ticks (1 second))
        if (player.tickCount % 20 == 0) {
            // 2. ITEM MAGNETS
            if (player.getAttribute(ModAttributes.ITEM_MAGNET) != null) {
                double magnet = norm(ModAttributes.ITEM_MAGNET, player.getAttributeValue(ModAttributes.ITEM_MAGNET));
                if (magnet != 0) {
                    // The chance grows with the cube of the value: 0.5 gives 0.0125, 1.0 gives
                    // 0.1, and the rebalance cap of 5.0 gives 12.5, so it always fires. The radius
                    // for 0.5 is 23 blocks, and for 5.0 it is 203.
                    double chancePerTick = Math.pow(Math.abs(magnet), 3) * 0.1;

                    if (RandomAttributes.RANDOM.nextDouble() < chancePerTick) {
                        double radius = 3.0 + (Math.abs(magnet) * 40.0);
                        List<ItemEntity> items = player.level().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(radius));

                        boolean triggered = false;
                        for (ItemEntity item : items) {
                            double dX = player.getX() - item.getX();
                            double dY = player.getY() - item.getY();
                            double dZ = player.getZ() - item.getZ();
                            double distSqr = dX * dX + dY * dY + dZ * dZ;

                            // Items within half a block (squared distance 0.25) are skipped, which
                            // also avoids dividing by a near-zero distance. The radius check trims
                            // the corners of the cube-shaped search box to a sphere.
                            if (distSqr > 0.25 && distSqr <= (radius * radius)) {
                                double dist = Math.sqrt(distSqr);
                                triggered = true;
                                if (magnet > 0) {
                                    // Item Magnet
                                    item.setDeltaMovement((dX / dist) * 1.5, 0.4, (dZ / dist) * 1.5);
                                    item.setPickUpDelay(0);
                                } else {
                                    // Item Repulsion
                                    item.setDeltaMovement((-dX / dist) * 1.5, 0.4, (-dZ / dist) * 1.5);
                                    item.setPickUpDelay(40);
                                }
                            }
                        }

                        // Spell cast sounds
                        if (triggered && !player.level().isClientSide()) {
                            float pitch = magnet > 0 ? 1.5F : 0.5F;
                            player.level().playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 0.3F, pitch);
                        }
                    }
                }
            }

            // 3. METABOLISM
            if (player.getAttribute(ModAttributes.METABOLISM) != null) {
                double metabolism = norm(ModAttributes.METABOLISM, player.getAttributeValue(ModAttributes.METABOLISM));
                if (metabolism != 0 && !player.level().isClientSide()) {
                    // Metabolism uses the same cubic chance and, with no cap of its own, caps at
                    // 1.0 under the rebalance, so at most a 10% chance per second. It restores 1
                    // food point up to the maximum of 20, or adds 2.0 exhaustion when negative.
                    double chancePerTick = Math.pow(Math.abs(metabolism), 3) * 0.1;

                    if (RandomAttributes.RANDOM.nextDouble() < chancePerTick) {
                        if (metabolism > 0 && player.getFoodData().getFoodLevel() < 20) {
                            // Gives 1 hunger point
                            player.getFoodData().setFoodLevel(player.getFoodData().getFoodLevel() + 1);
                            player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_BURP, SoundSource.PLAYERS, 0.5F, 1.0F);
                        } else if (metabolism < 0) {
                            // Adds food exhaustion, draining hunger faster
                            player.causeFoodExhaustion(2.0F);
                        }
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!(event.getTarget() instanceof Villager)) return;
        Player player = event.getEntity();
        if (player.getAttribute(ModAttributes.TRADE_DISCOUNT) != null) {
            double discount = norm(ModAttributes.TRADE_DISCOUNT, player.getAttributeValue(ModAttributes.TRADE_DISCOUNT));
            if (discount != 0 && RandomAttributes.RANDOM.nextDouble() < Math.abs(discount)) {
                if (discount > 0) player.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 1200, 0, false, false));
                else player.removeEffect(MobEffects.HERO_OF_THE_VILLAGE);
            }
        }
    }

    /**
     * This only acts when the config requires the attribute. The nearest player within 16 blocks
     * decides the orb's fate: no player means the orb is cancelled, and a player whose attribute
     * instance has no modifiers also gets it cancelled. A player with no attribute instance at all
     * lets it through.
     */
    @SubscribeEvent
    public static void onOrbSpawn(EntityJoinLevelEvent event) {
        // If an orb spawns...
        if (event.getEntity() instanceof ExperienceOrb orb) {

            // If the config is OFF, safely ignore this check and allow the orb to spawn normally.
            if (!ModConfig.REQUIRE_ATTRIBUTE_FOR_XP.get()) return;

            // If the config is ON, find who is the closest player to the orb.
            Player nearestPlayer = event.getLevel().getNearestPlayer(orb, 16.0);

            if (nearestPlayer != null) {
                var attr = nearestPlayer.getAttribute(ModAttributes.EXPERIENCE_BOOST);
                if (attr != null) {
                    // Does the player have the attribute (even if it is 0.0)?
                    boolean hasSkill = !attr.getModifiers().isEmpty();
                    if (!hasSkill) {
                        event.setCanceled(true); // The player does NOT have the attribute, delete the orb.
                    }
                }
            } else {
                // No player is close enough to the orb, so it is removed.
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingXpDrop(LivingExperienceDropEvent event) {

        // Drops with no attacking player, or whose player has no attribute instance, keep their
        // normal XP.
        Player player = event.getAttackingPlayer();
        if (player == null || player.getAttribute(ModAttributes.EXPERIENCE_BOOST) == null) return;

        var attr = player.getAttribute(ModAttributes.EXPERIENCE_BOOST);

        boolean hasSkill = !attr.getModifiers().isEmpty();

        if (ModConfig.REQUIRE_ATTRIBUTE_FOR_XP.get() && !hasSkill) {
            event.setDroppedExperience(0);
            event.setCanceled(true); // Delete the XP drop completely
            return;
        }

        // Apply the experience boost, never dropping below 10% of the original
        if (hasSkill) {
            double boost = norm(ModAttributes.EXPERIENCE_BOOST, player.getAttributeValue(ModAttributes.EXPERIENCE_BOOST));
            if (boost != 0) {
                // The boost is floored at -0.9, so at least 10% of the XP remains. For example, 10
                // XP with 0.25 gives Math.round(12.5) = 13, and with -2.0 it gives 1.
                int modifiedXp = (int) Math.round(event.getDroppedExperience() * (1.0 + Math.max(-0.9, boost)));
                event.setDroppedExperience(Math.max(0, modifiedXp));
            }
        }
    }

    // When the config requires it, players without the experience boost attribute gain no XP from any source.
    @SubscribeEvent
    public static void onXpGain(PlayerXpEvent.XpChange event) {
        // Only positive changes are blocked, and only for players whose attribute instance exists
        // but holds no modifiers. Losing or spending XP is never stopped here.
        if (!ModConfig.REQUIRE_ATTRIBUTE_FOR_XP.get()) return;

        if (event.getAmount() > 0) {
            Player player = event.getEntity();
            if (player.getAttribute(ModAttributes.EXPERIENCE_BOOST) != null) {
                boolean hasSkill = !player.getAttribute(ModAttributes.EXPERIENCE_BOOST).getModifiers().isEmpty();

                if (!hasSkill) {
                    event.setCanceled(true);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onItemUseTick(LivingEntityUseItemEvent.Tick event) {
        // The tick event's duration counts the remaining use ticks. Lowering it by one moves the
        // draw one tick ahead, and raising it holds the draw back one tick. For example, 0.5 gives
        // about 1.5 ticks of draw per tick.
        if (event.getEntity() instanceof Player player) {
            ItemStack stack = event.getItem();

            // Check Vanilla classes first, then check tags for modded weapons
            boolean isRangedWeapon = stack.getItem() instanceof ProjectileWeaponItem ||
                    stack.is(RandomAttributes.Tags.Items.C_BOWS) ||
                    stack.is(RandomAttributes.Tags.Items.C_BOW) ||
                    stack.is(RandomAttributes.Tags.Items.C_CROSSBOWS) ||
                    stack.is(RandomAttributes.Tags.Items.C_CROSSBOW) ||
                    stack.is(RandomAttributes.Tags.Items.C_RANGED_WEAPONS) ||
                    stack.is(RandomAttributes.Tags.Items.C_TOOLS_BOW) ||
                    stack.is(RandomAttributes.Tags.Items.C_TOOLS_CROSSBOW);

            if (isRangedWeapon) {
                if (player.getAttribute(ModAttributes.DRAW_SPEED) != null) {
                    double drawSpeed = norm(ModAttributes.DRAW_SPEED, player.getAttributeValue(ModAttributes.DRAW_SPEED));
                    if (drawSpeed > 0) {
                        if (RandomAttributes.RANDOM.nextDouble() < drawSpeed) event.setDuration(event.getDuration() - 1);
                    } else if (drawSpeed < 0) {
                        if (RandomAttributes.RANDOM.nextDouble() < Math.abs(drawSpeed)) event.setDuration(event.getDuration() + 1);
                    }
                }
            }
        }
    }
}
