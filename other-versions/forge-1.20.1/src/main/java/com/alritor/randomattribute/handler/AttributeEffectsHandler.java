/*
 * Applies the mod's custom attributes during play by listening to Forge events for combat, block
 * breaking, healing, visibility, projectiles, experience, villager interaction, item use and
 * player ticks. Most handlers read a player's attribute value, pass it through norm, and treat the
 * result as a chance, a multiplier or both, with a negative value usually turning the effect into
 * a penalty. Kills, block breaks and hits from living sources also feed addDeviceXp, which levels
 * up processed stacks and rescales their stored modifier amounts. Block breaking can cancel the
 * event and produce drops and XP by hand, and it shares durability handling with attacks through
 * applyDurabilityRetention. Two pieces of static state are shared across all players: the
 * reflective cooldown field and the cleave re-entry flag.
 */
package com.alritor.randomattribute.handler;

import com.alritor.oclelib.util.OcleItemData;
import com.alritor.randomattribute.config.ModConfig;
import com.alritor.randomattribute.registry.ModAttributes;
import com.alritor.randomattribute.util.RandomAttributeUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "randomattributes", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AttributeEffectsHandler {

    /**
     * Set true only around the splash-damage loop in onLivingHurt and reset right after it; being
     * static, it is a single flag for every attacker.
     */
    private static boolean isCleaving = false;

    // Private cooldown counter, accessed reflectively to lengthen cooldowns
    private static Field tickCountField;

    static {
        // Runs once when the class loads. If the lookup or setAccessible throws, the exception is
        // swallowed and tickCountField stays null, which onPlayerTick checks first, so negative
        // cooldown reduction then does nothing.
        try {
            tickCountField = ItemCooldowns.class.getDeclaredField("tickCount");
            tickCountField.setAccessible(true);
        } catch (Exception e) {
        }
    }

    // Reads the stored fractions and, with the rebalance option, clamps them per attribute
    private static double norm(Attribute attr, double value) {
        // Zero returns before the config is read; callers treat 0 as no effect and skip the
        // attribute.
        if (value == 0) {
            return 0;
        }

        // Stored values are fractions, so 0.3 stays 0.3 and a total grown to 1.04 stays 1.04.
        double result = value;

        // Without the rebalance option nothing is capped, so large totals pass through as large
        // multipliers.
        if (ModConfig.EXPERIMENTAL_REBALANCE.get()) {
            double cap = 1024.0;
            // Caps below 1 keep chance attributes short of certainty: durability retention of 1.3
            // becomes 0.9, so the repair roll in applyDurabilityRetention still fails one time in
            // ten.
            if (attr == ModAttributes.DURABILITY_RETENTION.get() || attr == ModAttributes.FIRE_SUPPRESSION.get()) {
                cap = 0.9;
            } else if (attr == ModAttributes.EXPERIENCE_BOOST.get() || attr == ModAttributes.HEALING_BONUS.get()
                    || attr == ModAttributes.ITEM_MAGNET.get()) {
                cap = 5.0;
            } else if (attr == ModAttributes.PROJECTILE_DAMAGE.get()
                    || attr == ModAttributes.PROJECTILE_SPEED.get()) {
                cap = 10.0;
            } else if (attr == ModAttributes.MAGIC_RESISTANCE.get()) {
                cap = 0.8;
            } else if (attr == ModAttributes.STEALTH.get()) {
                cap = 0.85;
            } else if (attr == ModAttributes.DODGE_CHANCE.get()) {
                cap = 0.75;
            } else if (attr == ModAttributes.COOLDOWN_REDUCTION.get()) {
                cap = 0.8;
            } else if (attr == ModAttributes.THORNS.get() || attr == ModAttributes.FALL_RESISTANCE.get()
                    || attr == ModAttributes.EXECUTIONER.get() || attr == ModAttributes.FROST_STRIKE.get()
                    || attr == ModAttributes.ENDER_INTERFERENCE.get() || attr == ModAttributes.MIDAS_STRIKE.get()) {
                cap = 1.0;
            } else if (attr == ModAttributes.CLEAVE.get() || attr == ModAttributes.FIRST_STRIKE.get()) {
                cap = 5.0;
            } else {
                cap = 1.0;
            }

            // The clamp keeps the sign, so penalties are bounded like bonuses: -7.0 against a cap
            // of 5.0 becomes -5.0.
            if (Math.abs(result) > cap) {
                result = cap * Math.signum(result);
            }
        }
        return result;
    }

    /**
     * Adds item experience and handles at most one level-up per call. Stacks not flagged processed
     * gain nothing, and stacks already at the configured maximum level are left untouched, stored
     * XP included.
     */
    private static void addDeviceXp(ItemStack stack, Player player, int amount) {
        if (!OcleItemData.getBoolean(stack, RandomAttributeUtil.NBT_PROCESSED)) {
            return;
        }

        int currentLevel = OcleItemData.getInt(stack, RandomAttributeUtil.NBT_ITEM_LEVEL);
        if (currentLevel >= ModConfig.MAX_ITEM_LEVEL.get()) {
            return;
        }

        // The balance-mode multiplier scales the grant but never below 1 point, and the cast
        // truncates: 10 × 0.05 = 0.5 is raised to 1, while 10 × 1.25 = 12.5 becomes 12.
        int scaledAmount = (int) Math.max(1, amount * ModConfig.BALANCE_MODE.get().xpMultiplier);
        int xp = OcleItemData.getInt(stack, RandomAttributeUtil.NBT_ITEM_XP) + scaledAmount;
        // The threshold is looked up for the current level, so it is read before the level is
        // raised.
        int xpPerLevel = RandomAttributeUtil.getRequiredXp(stack, currentLevel);

        // Surplus carries over but only one level is gained per call: 130 XP against a threshold
        // of 100 gives one level and leaves 30, even if 30 would already pass the next threshold.
        if (xp >= xpPerLevel) {
            xp -= xpPerLevel;
            OcleItemData.setInt(stack, RandomAttributeUtil.NBT_ITEM_LEVEL, currentLevel + 1);

            List<CompoundTag> list = OcleItemData.getCompoundList(stack, RandomAttributeUtil.NBT_MODIFIERS_LIST);
            // Each level-up scales every stored modifier amount. Positive amounts grow by 8 % with
            // rebalance or 15 % without, while negative amounts are divided and shrink toward
            // zero, e.g. -0.2 / 1.15 ≈ -0.174.
            double multiplier = ModConfig.EXPERIMENTAL_REBALANCE.get() ? 1.08 : 1.15;
            for (CompoundTag tag : list) {
                double attrAmount = tag.m_128459_("amount");
                if (attrAmount > 0) {
                    attrAmount *= multiplier;
                } else {
                    attrAmount /= multiplier;
                    if (attrAmount > -0.01) {
                        attrAmount = 0.01;
                    }
                }
                tag.m_128347_("amount", attrAmount);
            }

            // Writing the list back through setCompoundList is what stores the scaled amounts on
            // the stack; the sound is played only on a level-up.
            OcleItemData.setCompoundList(stack, RandomAttributeUtil.NBT_MODIFIERS_LIST, list);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_,
                    SoundSource.PLAYERS, 0.4F, 1.5F);
        }

        // XP is saved on every call, with or without a level-up, so partial progress builds up
        // across calls.
        OcleItemData.setInt(stack, RandomAttributeUtil.NBT_ITEM_XP, xp);
    }

    @SubscribeEvent
    public static void onEntityKill(LivingDeathEvent event) {
        // Acts only when the source's m_7639_ is a Player; kills by anything else add no item XP
        // and roll no Midas drop.
        if (event.getSource().m_7639_() instanceof Player player) {
            if (player.m_9236_().m_5776_())
                return;

            ItemStack stack = player.m_21205_();
            // The 50 % roll comes before addDeviceXp, which itself ignores unprocessed and
            // max-level stacks, so a won roll can still add nothing.
            if (!stack.m_41619_() && RandomAttributeUtil.RANDOM.nextFloat() < 0.5F) {
                addDeviceXp(stack, player, 10);
            }

            if (player.m_21051_(ModAttributes.MIDAS_STRIKE.get()) != null) {
                double midas = norm(ModAttributes.MIDAS_STRIKE.get(),
                        player.m_21133_(ModAttributes.MIDAS_STRIKE.get()));
                // The Midas value is used directly as a chance: 0.3 drops on about 3 kills in 10.
                // A value of 1 or more drops on every kill, whether it reached that unclamped or
                // through the rebalance cap of 1.0.
                if (midas > 0 && RandomAttributeUtil.RANDOM.nextDouble() < midas) {
                    // The ItemEntity is built at the dead entity's m_20185_, m_20186_ and m_20189_
                    // and holds one stack of Items.f_42587_.
                    ItemEntity gold = new ItemEntity(player.m_9236_(), event.getEntity().m_20185_(),
                            event.getEntity().m_20186_(), event.getEntity().m_20189_(), new ItemStack(Items.f_42587_));
                    player.m_9236_().m_7967_(gold);
                }
            }
        }
    }

    /**
     * Runs at low priority and returns if an earlier listener already cancelled the break. For
     * ores and logs it can take the break over: it removes the block, spawns drops and XP itself,
     * damages the tool and then cancels the event so the normal break does not also run.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.isCanceled()) {
            return;
        }

        Player player = event.getPlayer();
        // The event can carry a null player. The m_5776_ check also guards the unchecked cast to
        // ServerLevel below.
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }

        ItemStack tool = player.m_21205_();
        // Item XP is rolled at 10 % for every block, before anything decides whether the break is
        // later taken over by this handler.
        if (!tool.m_41619_() && RandomAttributeUtil.RANDOM.nextFloat() < 0.1F) {
            addDeviceXp(tool, player, 10);
        }

        BlockState state = event.getState();
        ServerLevel serverLevel = (ServerLevel) player.m_9236_();
        BlockPos pos = event.getPos();

        double rawLuck = player.m_21051_(Attributes.f_22286_) != null ? player.m_21133_(Attributes.f_22286_) : 0.0;
        // Vanilla luck values of 1 or more are scaled by 0.15.
        // Luck 10 gives 1.5, while luck 0.5 stays 0.5.
        double luck = Math.abs(rawLuck) >= 1.0 ? rawLuck * 0.15 : rawLuck;
        double autoSmelt = player.m_21051_(ModAttributes.AUTO_SMELT_CHANCE.get()) != null
                ? norm(ModAttributes.AUTO_SMELT_CHANCE.get(),
                        player.m_21133_(ModAttributes.AUTO_SMELT_CHANCE.get()))
                : 0.0;
        double expBoost = player.m_21051_(ModAttributes.EXPERIENCE_BOOST.get()) != null
                ? norm(ModAttributes.EXPERIENCE_BOOST.get(),
                        player.m_21133_(ModAttributes.EXPERIENCE_BOOST.get()))
                : 0.0;

        boolean hasLuck = luck != 0;
        boolean hasAutoSmelt = autoSmelt != 0;
        boolean hasExpBoost = expBoost != 0;

        // A player with none of luck, auto-smelt or experience boost still gets the durability
        // roll, but none of the drop logic.
        if (!hasLuck && !hasAutoSmelt && !hasExpBoost) {
            applyDurabilityRetention(player);
            return;
        }

        // Only blocks in the ore or log tags get custom drops; every other block falls through to
        // the XP edit and the durability roll at the end.
        boolean isOre = state.m_204336_(Tags.Blocks.ORES);
        boolean isLog = state.m_204336_(BlockTags.f_13106_);

        // Both rolls are made up front on every qualifying break: auto-smelt 0.4 smelts about 40 %
        // of breaks, and luck -0.3 voids drops on about 30 %.
        boolean smeltThisBlock = autoSmelt > 0 && RandomAttributeUtil.RANDOM.nextDouble() < autoSmelt;
        boolean dropNothing = luck < 0 && RandomAttributeUtil.RANDOM.nextDouble() < Math.abs(luck);

        // Each whole point of luck adds one drop multiple, the remainder is a chance for one more
        int luckMultiplier = 1;
        // Trace: luck 1.5 passes the loop once (multiplier 2, remainder 0.5), then has a 50 %
        // chance of reaching 3. Zero or negative luck leaves the multiplier at 1.
        if (luck > 0) {
            double tempLuck = luck;
            while (tempLuck >= 1.0) {
                luckMultiplier++;
                tempLuck -= 1.0;
            }
            if (tempLuck > 0 && RandomAttributeUtil.RANDOM.nextDouble() < tempLuck) {
                luckMultiplier++;
            }
        }

        if (isOre || isLog) {
            // The void outcome removes the block with no drops and no XP, still costs the tool one
            // point, and cancels the event so the normal break cannot drop anything.
            if (dropNothing) {
                breakBlockCleanly(serverLevel, pos, state, player);
                damageMiningTool(player, tool);
                event.setCanceled(true);
                applyDurabilityRetention(player);
                return;
            }

            // Auto-smelt wins over the plain luck branch: drops are computed, multiplied, smelted
            // and spawned here, and the method returns before the luck-only and XP-edit code runs.
            if (smeltThisBlock) {
                BlockEntity blockEntity = serverLevel.m_7702_(pos);
                List<ItemStack> baseDrops = Block.m_49874_(state, serverLevel, pos, blockEntity, player, tool);

                for (ItemStack drop : baseDrops) {
                    ItemStack result = drop.m_41777_();

                    // A drop whose m_41720_ equals the block's own m_60734_().m_5456_() on an ore
                    // is neither multiplied nor smelted. Logs never take this exemption, so a
                    // log's own drop is both multiplied and smelted.
                    boolean isSilkTouch = drop.m_41720_() == state.m_60734_().m_5456_() && isOre;

                    if (!isSilkTouch && luckMultiplier > 1) {
                        // The count is multiplied before smelting and the smelted stack takes that
                        // count, so 2 drops with multiplier 3 give 6 smelted items whatever the
                        // recipe's own output size.
                        result.m_41764_(result.m_41613_() * luckMultiplier);
                    }

                    if (!isSilkTouch) {
                        // The recipe is matched against the original drop, not the multiplied
                        // copy. When no recipe matches, the multiplied stack is spawned unsmelted.
                        Optional<SmeltingRecipe> recipe = serverLevel.m_7465_().m_44015_(
                                RecipeType.f_44108_,
                                new SimpleContainer(drop),
                                serverLevel);
                        if (recipe.isPresent()) {
                            ItemStack smelted = recipe.get().m_8043_(serverLevel.m_9598_()).m_41777_();
                            smelted.m_41764_(result.m_41613_());
                            result = smelted;
                        }
                    }
                    Block.m_49840_(serverLevel, pos, result);
                }

                // The block is removed only after every drop has been spawned at pos.
                breakBlockCleanly(serverLevel, pos, state, player);

                // Because the cancelled event will not drop its own experience, the amount is run
                // through boostedXp and spawned as an orb here; 0 spawns nothing.
                int xp = boostedXp(event.getExpToDrop(), expBoost, isOre);
                if (xp > 0) {
                    ExperienceOrb.m_147082_(serverLevel, Vec3.m_82512_(pos), xp);
                }

                damageMiningTool(player, tool);
                event.setCanceled(true);
                applyDurabilityRetention(player);
                return;
            }

            // Here the event is not cancelled, so the normal drops still happen and only the extra
            // multiples (multiplier − 1) are spawned: multiplier 3 with a drop of 2 adds 4 more.
            if (luck > 0 && luckMultiplier > 1) {
                BlockEntity blockEntity = serverLevel.m_7702_(pos);
                List<ItemStack> baseDrops = Block.m_49874_(state, serverLevel, pos, blockEntity, player, tool);
                int bonus = luckMultiplier - 1;

                for (ItemStack drop : baseDrops) {
                    boolean isSilkTouch = drop.m_41720_() == state.m_60734_().m_5456_() && isOre;
                    if (isSilkTouch)
                        continue;

                    ItemStack extra = drop.m_41777_();
                    extra.m_41764_(extra.m_41613_() * bonus);
                    Block.m_49840_(serverLevel, pos, extra);
                }
            }
        }

        // For breaks that were not taken over, the boost edits the event's XP instead of spawning
        // orbs. Non-ore blocks get the multiplied amount without the ore bonus.
        if (expBoost > 0 && event.getExpToDrop() > 0) {
            event.setExpToDrop(boostedXp(event.getExpToDrop(), expBoost, isOre));
        }

        // Each return reached after the null and cancel checks runs the durability roll once per
        // break.
        applyDurabilityRetention(player);
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        if (player.m_21051_(ModAttributes.MINING_SPEED.get()) != null) {
            double speedMultiplier = norm(ModAttributes.MINING_SPEED.get(),
                    player.m_21133_(ModAttributes.MINING_SPEED.get()));
            if (speedMultiplier != 0) {
                // Mining speed is scaled from the original speed: 0.5 gives 1.5× and -0.5 gives
                // 0.5×.
                event.setNewSpeed((float) (event.getOriginalSpeed() * (1.0 + speedMultiplier)));
            }
        }
    }

    /**
     * Unlike onLivingHurt, which only rescales the amount, this handler cancels the whole attack
     * on a player when a dodge or fire-suppression roll succeeds.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();

        if (target instanceof Player player) {
            if (player.m_21051_(ModAttributes.DODGE_CHANCE.get()) != null) {
                double dodge = norm(ModAttributes.DODGE_CHANCE.get(),
                        player.m_21133_(ModAttributes.DODGE_CHANCE.get()));
                // Only positive dodge is rolled here; negative dodge is handled in onLivingHurt as
                // extra damage. Particles are spawned only when the level is a ServerLevel.
                if (dodge > 0 && RandomAttributeUtil.RANDOM.nextDouble() < dodge) {
                    event.setCanceled(true);
                    player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12317_,
                            SoundSource.PLAYERS, 0.5F, 1.5F);
                    if (player.m_9236_() instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 1.0,
                                player.m_20189_(), 10, 0.3, 0.3, 0.3, 0.05);
                    }
                }
            }

            // Fire suppression applies only to sources in the DamageTypeTags.f_268745_ tag; on
            // success the attack is cancelled and m_20095_ is called on the player.
            if (event.getSource().m_269533_(DamageTypeTags.f_268745_)
                    && player.m_21051_(ModAttributes.FIRE_SUPPRESSION.get()) != null) {
                double fireSupp = norm(ModAttributes.FIRE_SUPPRESSION.get(),
                        player.m_21133_(ModAttributes.FIRE_SUPPRESSION.get()));
                if (fireSupp > 0 && RandomAttributeUtil.RANDOM.nextDouble() < fireSupp) {
                    event.setCanceled(true);
                    player.m_20095_();
                }
            }
        }
    }

    /**
     * Adjusts the amount in three passes: defensive effects when the target is a player,
     * arrow-borne venom and frost for any target, then offensive effects when the source's m_7639_
     * is a player. Each multiplier applies to the amount as it stands, so order matters: 10 damage
     * with first strike 0.5 and then a crit becomes 10 × 1.5 × 1.5 = 22.5.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();

        if (target instanceof Player player) {
            // Each non-empty armor stack has its own 20 % chance of 1 item XP per hit from a
            // living source.
            if (!player.m_9236_().m_5776_() && event.getSource().m_7639_() instanceof LivingEntity) {
                for (ItemStack armor : player.m_150109_().f_35975_) {
                    if (!armor.m_41619_() && RandomAttributeUtil.RANDOM.nextFloat() < 0.2F) {
                        addDeviceXp(armor, player, 1);
                    }
                }
            }

            if (event.getSource().m_269533_(DamageTypeTags.f_268490_)) {
                if (player.m_21051_(ModAttributes.MAGIC_RESISTANCE.get()) != null) {
                    double magicRes = norm(ModAttributes.MAGIC_RESISTANCE.get(),
                            player.m_21133_(ModAttributes.MAGIC_RESISTANCE.get()));
                    // Positive resistance halves magic damage on a won roll; negative resistance
                    // adds 50 % with the same form of chance, so -0.4 makes about 4 in 10 such
                    // hits 1.5×.
                    if (magicRes > 0 && RandomAttributeUtil.RANDOM.nextDouble() < magicRes) {
                        event.setAmount(event.getAmount() * 0.5F);
                    } else if (magicRes < 0 && RandomAttributeUtil.RANDOM.nextDouble() < Math.abs(magicRes)) {
                        event.setAmount(event.getAmount() * 1.5F);
                    }
                }
            }
            if (player.m_21051_(ModAttributes.DODGE_CHANCE.get()) != null) {
                double dodge = norm(ModAttributes.DODGE_CHANCE.get(),
                        player.m_21133_(ModAttributes.DODGE_CHANCE.get()));
                // Negative dodge becomes a chance of taking 50 % more damage; positive dodge was
                // already rolled in onLivingAttack.
                if (dodge < 0 && RandomAttributeUtil.RANDOM.nextDouble() < Math.abs(dodge)) {
                    event.setAmount(event.getAmount() * 1.5F);
                }
            }
            if (event.getSource().m_269533_(DamageTypeTags.f_268549_)
                    && player.m_21051_(ModAttributes.FALL_RESISTANCE.get()) != null) {
                double fallRes = norm(ModAttributes.FALL_RESISTANCE.get(),
                        player.m_21133_(ModAttributes.FALL_RESISTANCE.get()));
                // Fall resistance is a straight reduction with no roll: 0.3 takes 30 % off, and 1
                // or more removes the damage entirely. Negative values add their magnitude, so
                // -0.5 gives 1.5×.
                if (fallRes > 0) {
                    event.setAmount((float) (event.getAmount() * Math.max(0.0, 1.0 - fallRes)));
                } else if (fallRes < 0) {
                    event.setAmount((float) (event.getAmount() * (1.0 + Math.abs(fallRes))));
                }
            }

            // Thorns and teleport need the attacker to be both the source's m_7639_ and m_7640_,
            // so hits where the two differ skip them.
            if (event.getSource().m_7639_() instanceof LivingEntity attackerEntity
                    && event.getSource().m_7640_() == attackerEntity) {

                if (player.m_21051_(ModAttributes.THORNS.get()) != null) {
                    double thorns = norm(ModAttributes.THORNS.get(),
                            player.m_21133_(ModAttributes.THORNS.get()));
                    if (thorns > 0 && RandomAttributeUtil.RANDOM.nextDouble() < thorns) {
                        // Thorns reflects half of the amount as already adjusted by the passes
                        // above: 8 after fall and magic changes returns 4.
                        attackerEntity.m_6469_(player.m_269291_().m_269374_(player), event.getAmount() * 0.5F);
                    }
                }

                if (player.m_21051_(ModAttributes.ENDER_INTERFERENCE.get()) != null) {
                    double ender = norm(ModAttributes.ENDER_INTERFERENCE.get(),
                            player.m_21133_(ModAttributes.ENDER_INTERFERENCE.get()));
                    if (ender > 0 && RandomAttributeUtil.RANDOM.nextDouble() < ender) {
                        // The attacker is moved by random offsets in [-8, 8) on the first and
                        // third coordinates and by an integer from -8 to 7 on the second, through
                        // m_20984_ with true as its last argument.
                        attackerEntity
                                .m_20984_(
                                        attackerEntity.m_20185_() + (RandomAttributeUtil.RANDOM.nextDouble() - 0.5) * 16.0,
                                        attackerEntity.m_20186_() + (RandomAttributeUtil.RANDOM.nextInt(16) - 8),
                                        attackerEntity.m_20189_() + (RandomAttributeUtil.RANDOM.nextDouble() - 0.5) * 16.0,
                                        true);
                    }
                }
            }
        }

        // These chances were stored on the arrow when it joined the level, so they follow the
        // shooter's values at that moment and apply to any target, not only players.
        if (event.getSource().m_7640_() instanceof AbstractArrow arrow) {
            if (arrow.getPersistentData().m_128441_("RandomAttributes_Venom")) {
                double venom = arrow.getPersistentData().m_128459_("RandomAttributes_Venom");
                if (RandomAttributeUtil.RANDOM.nextDouble() < venom) {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 1));
                }
            }
            if (arrow.getPersistentData().m_128441_("RandomAttributes_Frost")) {
                double frost = arrow.getPersistentData().m_128459_("RandomAttributes_Frost");
                if (RandomAttributeUtil.RANDOM.nextDouble() < frost) {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 2));
                }
            }
        }

        if (event.getSource().m_7639_() instanceof Player attacker) {
            // isMelee is true only when the attacker is also the direct entity; the block it
            // guards is skipped for arrows, which carry their own venom and frost.
            boolean isMelee = event.getSource().m_7640_() == attacker;

            if (attacker.m_21051_(ModAttributes.FIRST_STRIKE.get()) != null) {
                double firstStrike = norm(ModAttributes.FIRST_STRIKE.get(),
                        attacker.m_21133_(ModAttributes.FIRST_STRIKE.get()));
                // The first-strike test is m_21223_ at least m_21233_. Positive values multiply
                // (0.5 → 1.5×), and negative ones reduce with a floor of 0.1×, so -0.95 gives
                // 0.1×.
                if (firstStrike > 0 && target.m_21223_() >= target.m_21233_()) {
                    event.setAmount((float) (event.getAmount() * (1.0 + firstStrike)));
                } else if (firstStrike < 0 && target.m_21223_() >= target.m_21233_()) {
                    event.setAmount((float) (event.getAmount() * Math.max(0.1, 1.0 - Math.abs(firstStrike))));
                }
            }

            if (attacker.m_21051_(ModAttributes.EXECUTIONER.get()) != null) {
                double exec = norm(ModAttributes.EXECUTIONER.get(),
                        attacker.m_21133_(ModAttributes.EXECUTIONER.get()));
                // Executioner applies when m_21223_ is at most a quarter of m_21233_; a won roll
                // sets a flat 10000, replacing every earlier change to the amount.
                if (exec > 0 && target.m_21223_() <= target.m_21233_() * 0.25F) {
                    if (RandomAttributeUtil.RANDOM.nextDouble() < exec) {
                        event.setAmount(10000.0F);
                    }
                }
            }

            if (isMelee) {
                if (attacker.m_21051_(ModAttributes.CRITICAL_STRIKE_CHANCE.get()) != null) {
                    double critChance = norm(ModAttributes.CRITICAL_STRIKE_CHANCE.get(),
                            attacker.m_21133_(ModAttributes.CRITICAL_STRIKE_CHANCE.get()));
                    // The crit stacks on top of first strike: positive values give a chance of
                    // 1.5×, negative values a chance of 0.5×.
                    if (critChance > 0 && RandomAttributeUtil.RANDOM.nextDouble() < critChance) {
                        event.setAmount(event.getAmount() * 1.5F);
                    } else if (critChance < 0 && RandomAttributeUtil.RANDOM.nextDouble() < Math.abs(critChance)) {
                        event.setAmount(event.getAmount() * 0.5F);
                    }
                }

                if (attacker.m_21051_(ModAttributes.ARMOR_PENETRATION.get()) != null) {
                    double pen = norm(ModAttributes.ARMOR_PENETRATION.get(),
                            attacker.m_21133_(ModAttributes.ARMOR_PENETRATION.get()));
                    // Penetration adds half of the target's m_21230_ as flat damage, 10 giving +5,
                    // and is skipped when that value is 0.
                    int targetArmor = target.m_21230_();
                    if (pen > 0 && targetArmor > 0 && RandomAttributeUtil.RANDOM.nextDouble() < pen) {
                        event.setAmount(event.getAmount() + (targetArmor * 0.5F));
                    }
                }

                if (attacker.m_21051_(ModAttributes.VENOMOUS_STRIKE.get()) != null) {
                    double venom = norm(ModAttributes.VENOMOUS_STRIKE.get(),
                            attacker.m_21133_(ModAttributes.VENOMOUS_STRIKE.get()));
                    if (venom > 0 && RandomAttributeUtil.RANDOM.nextDouble() < venom) {
                        // This effect has the same type, duration and amplifier as the one applied
                        // by venom arrows above.
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 1));
                    }
                }

                if (attacker.m_21051_(ModAttributes.LIFE_STEAL.get()) != null) {
                    double lifeSteal = norm(ModAttributes.LIFE_STEAL.get(),
                            attacker.m_21133_(ModAttributes.LIFE_STEAL.get()));
                    if (lifeSteal > 0 && RandomAttributeUtil.RANDOM.nextDouble() < lifeSteal) {
                        // Healing uses half of the amount as it stands at this point, before frost
                        // and cleave; negative life steal instead hurts the attacker for 20 % of
                        // it.
                        attacker.m_5634_(event.getAmount() * 0.5F);
                        if (target.m_9236_() instanceof ServerLevel serverLevel) {
                            serverLevel.m_8767_(ParticleTypes.f_123798_, target.m_20185_(),
                                    target.m_20186_() + target.m_20206_() / 2.0, target.m_20189_(), 7, 0.3, 0.3, 0.3, 0.1);
                        }
                    } else if (lifeSteal < 0 && RandomAttributeUtil.RANDOM.nextDouble() < Math.abs(lifeSteal)) {
                        attacker.m_6469_(attacker.m_269291_().m_269425_(), event.getAmount() * 0.2F);
                    }
                }

                if (attacker.m_21051_(ModAttributes.FROST_STRIKE.get()) != null) {
                    double frost = norm(ModAttributes.FROST_STRIKE.get(),
                            attacker.m_21133_(ModAttributes.FROST_STRIKE.get()));
                    if (frost > 0 && RandomAttributeUtil.RANDOM.nextDouble() < frost) {
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 2));
                    }
                }

                // The flag keeps the splash damage from cleaving again
                if (attacker.m_21051_(ModAttributes.CLEAVE.get()) != null && !isCleaving) {
                    double cleave = norm(ModAttributes.CLEAVE.get(),
                            attacker.m_21133_(ModAttributes.CLEAVE.get()));
                    if (cleave > 0 && RandomAttributeUtil.RANDOM.nextDouble() < cleave) {
                        // The area is the target's box grown by 3 on every side. The target, the
                        // attacker and entities for which m_7307_ returns true are left out, and
                        // every other entity takes half of the current amount.
                        isCleaving = true;
                        List<LivingEntity> nearby = target.m_9236_().m_45976_(LivingEntity.class,
                                target.m_20191_().m_82400_(3.0));
                        for (LivingEntity e : nearby) {
                            if (e != target && e != attacker && !attacker.m_7307_(e)) {
                                e.m_6469_(attacker.m_269291_().m_269075_(attacker), event.getAmount() * 0.5F);
                            }
                        }
                        isCleaving = false;
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onProjectileShoot(EntityJoinLevelEvent event) {
        // Only arrows whose m_19749_ is a Player are changed; other joining entities go on to the
        // orb check below.
        if (event.getEntity() instanceof AbstractArrow arrow && arrow.m_19749_() instanceof Player player) {
            if (player.m_21051_(ModAttributes.PROJECTILE_DAMAGE.get()) != null
                    && !arrow.getPersistentData().m_128471_("RandomAttributes_DamageScaled")) {
                // The flag is set before scaling, so if the same arrow joins a level again its
                // damage is not multiplied twice: base 2.0 with 0.5 becomes 3.0, and with -0.5
                // becomes 1.0, floored at 0.1×.
                arrow.getPersistentData().m_128379_("RandomAttributes_DamageScaled", true);
                double projDmg = norm(ModAttributes.PROJECTILE_DAMAGE.get(),
                        player.m_21133_(ModAttributes.PROJECTILE_DAMAGE.get()));
                if (projDmg > 0) {
                    arrow.m_36781_(arrow.m_36789_() * (1.0 + projDmg));
                } else if (projDmg < 0) {
                    arrow.m_36781_(arrow.m_36789_() * Math.max(0.1, 1.0 - Math.abs(projDmg)));
                }
            }

            if (player.m_21051_(ModAttributes.PROJECTILE_SPEED.get()) != null
                    && !arrow.getPersistentData().m_128471_("RandomAttributes_SpeedScaled")) {
                double projSpeed = norm(ModAttributes.PROJECTILE_SPEED.get(),
                        player.m_21133_(ModAttributes.PROJECTILE_SPEED.get()));
                if (projSpeed != 0) {
                    // Positive values add directly (0.5 → 1.5×). Negative values remove 60 % of
                    // their magnitude with a floor of 0.4×, so -0.5 gives 0.7× and -2 gives 0.4×.
                    double multiplier = projSpeed > 0 ? 1.0 + projSpeed
                            : Math.max(0.4, 1.0 - Math.abs(projSpeed) * 0.6);
                    // Velocity and base damage change by the same factor in opposite ways. With
                    // damage 0.5 and speed 0.5, base 2.0 becomes 3.0 and is then divided back to
                    // 2.0.
                    arrow.m_20256_(arrow.m_20184_().m_82490_(multiplier));
                    arrow.f_19812_ = true;
                    // Arrow damage grows with speed, so compensate for the scaling
                    arrow.m_36781_(arrow.m_36789_() / multiplier);
                }
                // Unlike the damage flag, this one is set after scaling and is also set when the
                // value is zero.
                arrow.getPersistentData().m_128379_("RandomAttributes_SpeedScaled", true);
            }

            if (player.m_21051_(ModAttributes.VENOMOUS_STRIKE.get()) != null) {
                double venom = norm(ModAttributes.VENOMOUS_STRIKE.get(),
                        player.m_21133_(ModAttributes.VENOMOUS_STRIKE.get()));
                if (venom > 0) {
                    // Venom and frost are written on every join, overwriting any earlier value,
                    // and only when positive, so negative values give arrows no effect.
                    arrow.getPersistentData().m_128347_("RandomAttributes_Venom", venom);
                }
            }
            if (player.m_21051_(ModAttributes.FROST_STRIKE.get()) != null) {
                double frost = norm(ModAttributes.FROST_STRIKE.get(),
                        player.m_21133_(ModAttributes.FROST_STRIKE.get()));
                if (frost > 0) {
                    arrow.getPersistentData().m_128347_("RandomAttributes_Frost", frost);
                }
            }
        }

        // Orb gating runs only with the XP requirement option on. The player found by m_45930_
        // within 16 is the one checked, and an orb with no such player is cancelled.
        if (event.getEntity() instanceof ExperienceOrb orb) {
            if (!ModConfig.REQUIRE_ATTRIBUTE_FOR_XP.get())
                return;
            Player nearestPlayer = event.getLevel().m_45930_(orb, 16.0);
            if (nearestPlayer != null) {
                AttributeInstance expBoostAttr = nearestPlayer.m_21051_(ModAttributes.EXPERIENCE_BOOST.get());
                if (expBoostAttr != null) {
                    // hasSkill is true when the m_22122_ collection is non-empty, whatever the
                    // attribute's value; a player whose lookup returns null is not blocked.
                    boolean hasSkill = !expBoostAttr.m_22122_().isEmpty();
                    if (!hasSkill) {
                        event.setCanceled(true);
                    }
                }
            } else {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        if (event.getEntity() instanceof Player player) {
            if (player.m_21051_(ModAttributes.HEALING_BONUS.get()) != null) {
                double healBonus = norm(ModAttributes.HEALING_BONUS.get(),
                        player.m_21133_(ModAttributes.HEALING_BONUS.get()));
                if (healBonus > 0) {
                    // Heals are scaled 0.5 → 1.5× and -0.5 → 0.5×, with a floor of 0.1× so -2
                    // still lets 10 % of a heal through.
                    event.setAmount((float) (event.getAmount() * (1.0 + healBonus)));
                } else if (healBonus < 0) {
                    event.setAmount((float) (event.getAmount() * Math.max(0.1, 1.0 - Math.abs(healBonus))));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        if (event.getEntity() instanceof Player player) {
            if (player.m_21051_(ModAttributes.STEALTH.get()) != null) {
                double stealth = norm(ModAttributes.STEALTH.get(),
                        player.m_21133_(ModAttributes.STEALTH.get()));
                if (stealth > 0) {
                    // Visibility is multiplied by 1 − stealth with a floor of 0.1, so 0.6 gives
                    // 0.4; with rebalance the 0.85 cap makes 0.15 the lowest reachable factor.
                    // Negative stealth has no effect.
                    event.modifyVisibility(Math.max(0.1, 1.0 - stealth));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // Works once per tick in the END phase. Cooldown reduction rolls on every tick, while the
        // magnet and metabolism blocks below roll only on ticks where f_19797_ is a multiple of
        // 20.
        if (player.m_9236_().m_5776_() || event.phase != TickEvent.Phase.END)
            return;

        if (player.m_21051_(ModAttributes.COOLDOWN_REDUCTION.get()) != null) {
            double cdr = norm(ModAttributes.COOLDOWN_REDUCTION.get(),
                    player.m_21133_(ModAttributes.COOLDOWN_REDUCTION.get()));
            if (cdr != 0) {
                double chance = Math.abs(cdr);
                // Positive reduction calls m_41518_ on the player's ItemCooldowns with probability
                // cdr per tick; negative reduction winds the private counter back by one with
                // probability |cdr|.
                if (RandomAttributeUtil.RANDOM.nextDouble() < chance) {
                    if (cdr > 0) {
                        player.m_36335_().m_41518_();
                    } else if (tickCountField != null) {
                        // Winding the cooldown clock back stretches every active cooldown
                        try {
                            int currentTick = tickCountField.getInt(player.m_36335_());
                            tickCountField.setInt(player.m_36335_(), currentTick - 1);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        if (player.f_19797_ % 20 == 0) {
            if (player.m_21051_(ModAttributes.ITEM_MAGNET.get()) != null) {
                double magnet = norm(ModAttributes.ITEM_MAGNET.get(),
                        player.m_21133_(ModAttributes.ITEM_MAGNET.get()));
                if (magnet != 0) {
                    // The chance per check is |magnet|³ × 0.1, so it climbs steeply: 0.5 gives
                    // 1.25 % and 1.0 gives 10 %, and the rebalance cap of 5.0 gives 12.5, which
                    // fires on every check.
                    double chancePerTick = Math.pow(Math.abs(magnet), 3.0) * 0.1;
                    if (RandomAttributeUtil.RANDOM.nextDouble() < chancePerTick) {
                        // The radius is 3 + 40 × |magnet|, so 0.5 reaches 23.
                        double radius = 3.0 + Math.abs(magnet) * 40.0;
                        List<ItemEntity> items = player.m_9236_().m_45976_(ItemEntity.class,
                                player.m_20191_().m_82400_(radius));
                        boolean triggered = false;
                        for (ItemEntity item : items) {
                            double dX = player.m_20185_() - item.m_20185_();
                            double dY = player.m_20186_() - item.m_20186_();
                            double dZ = player.m_20189_() - item.m_20189_();
                            double distSqr = dX * dX + dY * dY + dZ * dZ;

                            // The box query is a cube; the squared-distance test trims it to a
                            // sphere and leaves alone any item within 0.5 of the player.
                            if (distSqr > 0.25 && distSqr <= radius * radius) {
                                double dist = Math.sqrt(distSqr);
                                triggered = true;

                                // dX and dZ point from the item to the player, so positive magnet
                                // pulls items in at horizontal speed 1.5 with 0.4 upward and calls
                                // m_32010_(0); negative pushes them away and calls m_32010_(40).
                                if (magnet > 0) {
                                    item.m_20334_(dX / dist * 1.5, 0.4, dZ / dist * 1.5);
                                    item.m_32010_(0);
                                } else {
                                    item.m_20334_(-dX / dist * 1.5, 0.4, -dZ / dist * 1.5);
                                    item.m_32010_(40);
                                }
                            }
                        }
                        if (triggered) {
                            float pitch = magnet > 0 ? 1.5F : 0.5F;
                            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12049_,
                                    SoundSource.PLAYERS, 0.3F, pitch);
                        }
                    }
                }
            }

            if (player.m_21051_(ModAttributes.METABOLISM.get()) != null) {
                double metabolism = norm(ModAttributes.METABOLISM.get(),
                        player.m_21133_(ModAttributes.METABOLISM.get()));
                if (metabolism != 0) {
                    // Uses the same cubic chance as the magnet. Positive metabolism raises
                    // m_38702_ by one only while it is below 20, so a won roll at 20 does nothing;
                    // negative metabolism calls m_36399_(2.0F).
                    double chancePerTick = Math.pow(Math.abs(metabolism), 3.0) * 0.1;
                    if (RandomAttributeUtil.RANDOM.nextDouble() < chancePerTick) {
                        if (metabolism > 0 && player.m_36324_().m_38702_() < 20) {
                            player.m_36324_().m_38705_(player.m_36324_().m_38702_() + 1);
                            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12321_, SoundSource.PLAYERS,
                                    0.5F, 1.0F);
                        } else if (metabolism < 0) {
                            player.m_36399_(2.0F);
                        }
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getTarget() instanceof Villager) {
            Player player = event.getEntity();
            if (player.m_21051_(ModAttributes.TRADE_DISCOUNT.get()) != null) {
                double discount = norm(ModAttributes.TRADE_DISCOUNT.get(),
                        player.m_21133_(ModAttributes.TRADE_DISCOUNT.get()));
                // On interacting with a Villager, one roll against |discount| either gives the
                // player a 1200-tick, amplifier-0 MobEffects.f_19595_ effect with both boolean
                // flags false, or removes that effect.
                if (discount != 0 && RandomAttributeUtil.RANDOM.nextDouble() < Math.abs(discount)) {
                    if (discount > 0) {
                        player.m_7292_(
                                new MobEffectInstance(MobEffects.f_19595_, 1200, 0, false, false));
                    } else {
                        player.m_21195_(MobEffects.f_19595_);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onItemUseTick(LivingEntityUseItemEvent.Tick event) {
        if (event.getEntity() instanceof Player player) {
            ItemStack stack = event.getItem();
            // A stack counts as ranged if its item is a ProjectileWeaponItem or it carries any
            // listed tag, so bows and crossbows tagged under common or Forge conventions also
            // qualify.
            boolean isRangedWeapon = stack.m_41720_() instanceof ProjectileWeaponItem ||
                    stack.m_204117_(RandomAttributeUtil.Tags.Items.C_BOWS) ||
                    stack.m_204117_(RandomAttributeUtil.Tags.Items.C_BOW) ||
                    stack.m_204117_(RandomAttributeUtil.Tags.Items.C_CROSSBOWS) ||
                    stack.m_204117_(RandomAttributeUtil.Tags.Items.C_CROSSBOW) ||
                    stack.m_204117_(RandomAttributeUtil.Tags.Items.FORGE_BOWS) ||
                    stack.m_204117_(RandomAttributeUtil.Tags.Items.FORGE_CROSSBOWS) ||
                    stack.m_204117_(RandomAttributeUtil.Tags.Items.C_RANGED_WEAPONS) ||
                    stack.m_204117_(RandomAttributeUtil.Tags.Items.C_TOOLS_BOW) ||
                    stack.m_204117_(RandomAttributeUtil.Tags.Items.C_TOOLS_CROSSBOW);

            if (isRangedWeapon && player.m_21051_(ModAttributes.DRAW_SPEED.get()) != null) {
                double drawSpeed = norm(ModAttributes.DRAW_SPEED.get(),
                        player.m_21133_(ModAttributes.DRAW_SPEED.get()));
                // Each use tick rolls once: a win lowers the duration by one, so draw speed 0.5
                // cuts about one tick in two, and negative values add one instead.
                if (drawSpeed > 0 && RandomAttributeUtil.RANDOM.nextDouble() < drawSpeed) {
                    event.setDuration(event.getDuration() - 1);
                } else if (drawSpeed < 0 && RandomAttributeUtil.RANDOM.nextDouble() < Math.abs(drawSpeed)) {
                    event.setDuration(event.getDuration() + 1);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingXpDrop(LivingExperienceDropEvent event) {
        Player player = event.getAttackingPlayer();
        if (player != null) {
            AttributeInstance expBoostAttr = player.m_21051_(ModAttributes.EXPERIENCE_BOOST.get());
            if (expBoostAttr != null) {
                boolean hasSkill = !expBoostAttr.m_22122_().isEmpty();

                // With the requirement option on, a killer with no EXPERIENCE_BOOST modifiers gets
                // the drop cancelled; a killer whose lookup returns null keeps normal XP.
                if (ModConfig.REQUIRE_ATTRIBUTE_FOR_XP.get() && !hasSkill) {
                    event.setCanceled(true);
                    return;
                }

                if (hasSkill) {
                    double boost = norm(ModAttributes.EXPERIENCE_BOOST.get(), expBoostAttr.m_22135_());
                    if (boost != 0) {
                        // The boost is floored at -0.9 and the result rounded: 10 XP with 0.5
                        // gives 15, and with -2 gives 10 × 0.1 = 1.
                        int modifiedXp = (int) Math
                                .round(event.getDroppedExperience() * (1.0 + Math.max(-0.9, boost)));
                        event.setDroppedExperience(Math.max(0, modifiedXp));
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onXpGain(PlayerXpEvent.XpChange event) {
        // Blocks positive XP changes for players with no EXPERIENCE_BOOST modifiers while the
        // option is on; losses and zero changes pass.
        if (!ModConfig.REQUIRE_ATTRIBUTE_FOR_XP.get())
            return;

        if (event.getAmount() > 0) {
            Player player = event.getEntity();
            AttributeInstance expBoostAttr = player.m_21051_(ModAttributes.EXPERIENCE_BOOST.get());
            if (expBoostAttr != null) {
                boolean hasSkill = !expBoostAttr.m_22122_().isEmpty();
                if (!hasSkill) {
                    event.setCanceled(true);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onEntityAttack(AttackEntityEvent event) {
        // Runs the same durability roll as block breaks once for each attack event.
        applyDurabilityRetention(event.getEntity());
    }

    /**
     * Removes the block with m_7471_(pos, false) and fires level event 2001 with the id from
     * Block.m_49956_; callers spawn any drops before calling this.
     */
    private static void breakBlockCleanly(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        level.m_7471_(pos, false);
        level.m_5898_(player, 2001, pos, Block.m_49956_(state));
    }

    /**
     * Returns base unchanged when base or boost is not positive, so negative boosts never lower
     * block XP. Otherwise base 3 with boost 0.5 gives round(4.5) = 5, and an ore adds a bonus
     * drawn uniformly from min to max, or exactly min when max is not above min.
     */
    private static int boostedXp(int base, double expBoost, boolean isOre) {
        if (expBoost <= 0 || base <= 0) {
            return base;
        }

        int xp = (int) Math.round(base * (1.0 + expBoost));
        if (isOre) {
            int min = ModConfig.ORE_BONUS_XP_MIN.get();
            int max = ModConfig.ORE_BONUS_XP_MAX.get();
            xp += min + (max > min ? RandomAttributeUtil.RANDOM.nextInt(max - min + 1) : 0);
        }
        return xp;
    }

    private static void damageMiningTool(Player player, ItemStack tool) {
        // The player's m_150110_().f_35937_ flag skips all tool damage.
        if (player.m_150110_().f_35937_) {
            return;
        }

        // Only non-empty stacks for which m_41763_ is true lose one point, with m_21166_(MAINHAND)
        // passed as the break callback.
        if (!tool.m_41619_() && tool.m_41763_()) {
            tool.m_41622_(1, player, p -> p.m_21166_(EquipmentSlot.MAINHAND));
        }
    }

    private static void applyDurabilityRetention(Player player) {
        if (player.m_21051_(ModAttributes.DURABILITY_RETENTION.get()) != null) {
            double value = norm(ModAttributes.DURABILITY_RETENTION.get(),
                    player.m_21133_(ModAttributes.DURABILITY_RETENTION.get()));
            ItemStack handItem = player.m_21205_();

            if (!handItem.m_41763_()) {
                return;
            }

            // Positive retention lowers m_41773_ by one with chance value, only when it is above
            // 0; negative retention deals one point with chance |value|, only on a ServerLevel.
            // With 0.9 about nine in ten single-point wears from damageMiningTool are undone.
            if (value > 0 && RandomAttributeUtil.RANDOM.nextDouble() < value) {
                if (handItem.m_41773_() > 0) {
                    handItem.m_41721_(handItem.m_41773_() - 1);
                }
            } else if (value < 0 && RandomAttributeUtil.RANDOM.nextDouble() < Math.abs(value)) {
                if (player.m_9236_() instanceof ServerLevel) {
                    handItem.m_41622_(1, player, p -> p.m_21166_(EquipmentSlot.MAINHAND));
                }
            }
        }
    }
}
