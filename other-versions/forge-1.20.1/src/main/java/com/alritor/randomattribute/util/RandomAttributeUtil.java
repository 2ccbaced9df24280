/*
 * Rolls random attribute modifiers onto eligible equipment, stores them as a list of compound tags
 * in the stack's NBT, and applies them through Forge's item-attribute-modifier event. Amounts are
 * reduced at read time by enchantment conflicts and durability fatigue, but the stored values are
 * never changed by that reduction. Stacks reach the roller through crafting, a per-tick inventory
 * scan, loot tables, elite mob spawns, admin commands and smithing reforges. The NBT_PROCESSED
 * flag is the shared switch: applyRandomAttributes does nothing while it is set, so each reforge
 * path clears it before rerolling. The static RANDOM drives unrepeatable rolls, while reforges use
 * a Random seeded from the stack so a preview matches the final result.
 */
package com.alritor.randomattribute.util;

import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.alritor.oclelib.util.OcleAttributeHelper;
import com.alritor.oclelib.util.OcleItemData;
import com.alritor.randomattribute.client.RandomAttributesKeyMappings;
import com.alritor.randomattribute.config.ModConfig;
import com.alritor.randomattribute.recipe.ReforgeSmithingRecipe;
import com.alritor.randomattribute.registry.ModAttributes;
import com.alritor.randomattribute.registry.ModItems;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectListIterator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "randomattributes", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RandomAttributeUtil {
    /**
     * Item tag keys used to classify stacks. The mod's own rollable and blacklist tags sit beside
     * "c" and "forge" bow and crossbow tags, and any one of those counts as a ranged item in the
     * eligibility checks.
     */
    public static class Tags {
        public static class Items {
            public static final TagKey<Item> ROLLABLE_ARMOR  = ItemTags.create(location(MOD_NS, "rollable/armor"));
            public static final TagKey<Item> ROLLABLE_WEAPONS = ItemTags.create(location(MOD_NS, "rollable/weapons"));
            public static final TagKey<Item> ROLLABLE_AXES   = ItemTags.create(location(MOD_NS, "rollable/axes"));
            public static final TagKey<Item> ROLLABLE_TOOLS  = ItemTags.create(location(MOD_NS, "rollable/tools"));
            public static final TagKey<Item> BLACKLIST       = ItemTags.create(location(MOD_NS, "blacklist"));
            public static final TagKey<Item> C_BOWS          = ItemTags.create(location("c", "bows"));
            public static final TagKey<Item> C_BOW           = ItemTags.create(location("c", "bow"));
            public static final TagKey<Item> C_CROSSBOWS     = ItemTags.create(location("c", "crossbows"));
            public static final TagKey<Item> C_CROSSBOW      = ItemTags.create(location("c", "crossbow"));
            public static final TagKey<Item> C_RANGED_WEAPONS = ItemTags.create(location("c", "ranged_weapons"));
            public static final TagKey<Item> C_TOOLS_BOW     = ItemTags.create(location("c", "tools/bow"));
            public static final TagKey<Item> C_TOOLS_CROSSBOW = ItemTags.create(location("c", "tools/crossbow"));
            public static final TagKey<Item> FORGE_BOWS      = ItemTags.create(location("forge", "bows"));
            public static final TagKey<Item> FORGE_CROSSBOWS = ItemTags.create(location("forge", "crossbows"));
        }
    }

    /**
     * Sends two one-time chat messages on login. The flags that remember them are kept in the
     * sub-compound under Player.PERSISTED_NBT_TAG, so they are set once per player rather than
     * once per session.
     */
    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        CompoundTag data = player.getPersistentData();
        CompoundTag persistentNBT;
        // A missing sub-compound is created and attached to the player's data before any flag is
        // written; a detached tag would lose the flags at the next login.
        if (data.m_128441_(Player.PERSISTED_NBT_TAG)) {
            persistentNBT = data.m_128469_(Player.PERSISTED_NBT_TAG);
        } else {
            persistentNBT = new CompoundTag();
            data.m_128365_(Player.PERSISTED_NBT_TAG, persistentNBT);
        }

        // The flag is set before the message is sent, so the welcome appears only on the first
        // login in which the flag is absent.
        if (!persistentNBT.m_128471_("RandomAttributesWelcomed")) {
            persistentNBT.m_128379_("RandomAttributesWelcomed", true);
            Component discordLink = Component.m_237115_("message.randomattributes.discord_link")
                    .m_130948_(Style.f_131099_.m_131140_(ChatFormatting.BLUE).m_131162_(true).m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://discord.example/invite")));
            player.m_213846_(Component.m_237110_("message.randomattributes.welcome", discordLink).m_130940_(ChatFormatting.YELLOW));
        }

        // This flag is separate from the welcome flag, so turning EXPERIMENTAL_REBALANCE on later
        // still warns players who were welcomed earlier, and does so once.
        if (ModConfig.EXPERIMENTAL_REBALANCE.get() && !persistentNBT.m_128471_("RandomAttributesExperimentalWarned")) {
            persistentNBT.m_128379_("RandomAttributesExperimentalWarned", true);
            Component discordLink = Component.m_237115_("message.randomattributes.discord_link")
                    .m_130948_(Style.f_131099_.m_131140_(ChatFormatting.BLUE).m_131162_(true).m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://discord.example/invite")));
            player.m_213846_(Component.m_237110_("message.randomattributes.experimental_warning", discordLink).m_130940_(ChatFormatting.RED));
        }
    }

    /**
     * Registers /randomattributes with the subcommands add, level and durability. Each is gated by
     * a permission check at level 2 and acts on the executing player's main-hand stack. Each
     * returns 1 on success, or 0 after sending an error message.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.m_82127_("randomattributes")
                .then(Commands.m_82127_("add")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("attribute", ResourceLocationArgument.m_106984_())
                                .suggests((context, builder) -> {
                                    // Offers every registered attribute id as a suggestion for the
                                    // attribute argument.
                                    for (ResourceLocation loc : ForgeRegistries.ATTRIBUTES.getKeys()) {
                                        builder.suggest(loc.toString());
                                    }
                                    return builder.buildFuture();
                                })
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg())
                                        .executes(context -> {
                                            ServerPlayer player = context.getSource().m_81375_();
                                            ResourceLocation attrId = ResourceLocationArgument.m_107011_(context, "attribute");
                                            double amount = DoubleArgumentType.getDouble(context, "amount");

                                            // Unknown ids are rejected here, so the registry
                                            // lookup below only runs on a registered key.
                                            if (!ForgeRegistries.ATTRIBUTES.containsKey(attrId)) {
                                                context.getSource().m_81352_(Component.m_237113_("Invalid attribute: " + attrId));
                                                return 0;
                                            }

                                            Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(attrId);
                                            ItemStack stack = player.m_21205_();

                                            if (stack.m_41619_()) {
                                                context.getSource().m_81352_(Component.m_237113_("You must hold an item."));
                                                return 0;
                                            }
                                            // The new modifier replaces any existing entry with
                                            // the same attribute id; otherwise it is appended.
                                            // This command therefore never adds a second entry for
                                            // the same attribute.
                                            List<CompoundTag> list = OcleItemData.getCompoundList(stack, NBT_MODIFIERS_LIST);
                                            if (list == null) list = new ArrayList<>();

                                            EquipmentSlot slotGroup = determineSlot(stack.m_41720_());
                                            // The operation follows the same rule as the random
                                            // generators: attr.m_22082_() of zero gives ADDITION,
                                            // anything else gives MULTIPLY_TOTAL.
                                            AttributeModifier.Operation op = attr.m_22082_() == 0 ? AttributeModifier.Operation.ADDITION : AttributeModifier.Operation.MULTIPLY_TOTAL;

                                            CompoundTag modifier = OcleAttributeHelper.createModifierNbt(attr, amount, op, slotGroup);

                                            boolean found = false;
                                            for (int i = 0; i < list.size(); i++) {
                                                if (list.get(i).m_128461_("attribute").equals(attrId.toString())) {
                                                    list.set(i, modifier);
                                                    found = true;
                                                    break;
                                                }
                                            }
                                            if (!found) list.add(modifier);

                                            OcleItemData.setCompoundList(stack, NBT_MODIFIERS_LIST, list);
                                            // Marking the stack processed makes
                                            // onAttributeModifiers and onTooltip read the list,
                                            // and stops the crafting and tick hooks from rolling
                                            // random attributes over it later.
                                            OcleItemData.setBoolean(stack, NBT_PROCESSED, true);

                                            context.getSource().m_288197_(() -> Component.m_237113_("Added " + amount + " of " + attrId + " to the held item."), true);
                                            return 1;
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("level")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(-1000, 1000))
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().m_81375_();
                                    int targetLevel = IntegerArgumentType.getInteger(context, "level");
                                    ItemStack stack = player.m_21205_();

                                    if (stack.m_41619_() || !OcleItemData.getBoolean(stack, NBT_PROCESSED)) {
                                        context.getSource().m_81352_(Component.m_237113_("You must hold a valid processed item."));
                                        return 0;
                                    }

                                    setItemLevel(stack, targetLevel);
                                    context.getSource().m_288197_(() -> Component.m_237113_("Set item level to " + targetLevel), true);
                                    return 1;
                                })
                        )
                )
                .then(Commands.m_82127_("durability")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().m_81375_();
                                    int amount = IntegerArgumentType.getInteger(context, "amount");
                                    ItemStack stack = player.m_21205_();

                                    if (stack.m_41619_() || !stack.m_41763_()) {
                                        context.getSource().m_81352_(Component.m_237113_("You must hold a damageable item."));
                                        return 0;
                                    }

                                    int maxDamage = stack.m_41776_();
                                    int newDamage = maxDamage - amount;
                                    int finalNewDamage = Math.max(0, Math.min(maxDamage, newDamage));
                                    stack.m_41721_(finalNewDamage);

                                    context.getSource().m_288197_(() -> Component.m_237113_("Set item durability to " + (maxDamage - finalNewDamage) + "/" + maxDamage), true);
                                    return 1;
                                })
                        )
                )
        );
    }

    /**
     * Rescales every stored amount once per level crossed, by 1.08 under EXPERIMENTAL_REBALANCE
     * and by 1.15 otherwise, then records the new level and resets ItemXp to 0. Going up, positive
     * amounts are multiplied and the others are divided; going down, the reverse applies. Example
     * at 1.15: amount 2.0 from level 0 to 2 becomes 2.3, then 2.645. Stacks that are unprocessed,
     * already at the target level, or without a modifier list are left untouched.
     */
    public static void setItemLevel(ItemStack stack, int targetLevel) {
        if (!OcleItemData.getBoolean(stack, NBT_PROCESSED)) return;

        int currentLevel = OcleItemData.getInt(stack, NBT_ITEM_LEVEL);
        if (currentLevel == targetLevel) return;

        List<CompoundTag> list = OcleItemData.getCompoundList(stack, NBT_MODIFIERS_LIST);
        if (list == null) return;

        double multiplier = ModConfig.EXPERIMENTAL_REBALANCE.get() ? 1.08 : 1.15;

        if (targetLevel > currentLevel) {

            // The whole list is scaled once per level step, so the effect compounds: n levels
            // scale a positive amount by multiplier^n.
            for (int i = 0; i < (targetLevel - currentLevel); i++) {
                for (CompoundTag tag : list) {
                    double amount = tag.m_128459_("amount");
                    if (amount > 0) {
                        amount *= multiplier;
                    } else {
                        amount = amount / multiplier;
                        if (amount > -0.01) amount = 0.01;
                    }
                    tag.m_128347_("amount", amount);
                }
            }
        } else {

            for (int i = 0; i < (currentLevel - targetLevel); i++) {
                for (CompoundTag tag : list) {
                    double amount = tag.m_128459_("amount");
                    if (amount > 0 && amount != 0.01) {
                        amount = amount / multiplier;
                    } else {
                        if (amount == 0.01) amount = -0.01;
                        amount = amount * multiplier;
                    }
                    tag.m_128347_("amount", amount);
                }
            }
        }

        // The list is written back after the in-place edits, so the scaled amounts persist whether
        // or not the returned list shares the stack's tags.
        OcleItemData.setCompoundList(stack, NBT_MODIFIERS_LIST, list);
        OcleItemData.setInt(stack, NBT_ITEM_LEVEL, targetLevel);
        // Any level change made here clears the progress toward the next level.
        OcleItemData.setInt(stack, NBT_ITEM_XP, 0);
    }

    /**
     * Namespace for this mod's registrations and tags. It also marks attributes as the mod's own,
     * which makes them fractional and lets the tooltip strip their lines.
     */
    public static final String MOD_NS = "randomattributes";
    /**
     * Deferred register for global loot modifier codecs; RANDOMIZE_LOOT puts
     * RandomizeLootModifier.CODEC under the name "randomize_loot".
     */
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> GLM =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, MOD_NS);

    public static final RegistryObject<Codec<RandomizeLootModifier>> RANDOMIZE_LOOT =
            GLM.register("randomize_loot", () -> RandomizeLootModifier.CODEC);

    /**
     * Returns the amount to apply at use time; the stored amount is left as it is. It runs two
     * optional stages: an enchantment-conflict penalty, active only under EXPERIMENTAL_REBALANCE,
     * and material fatigue, active for damaged items when ENABLE_MATERIAL_FATIGUE is on. Both
     * stages shrink positive amounts and enlarge negative ones.
     */
    public static double getDiminishedAmount(ItemStack stack, ResourceLocation attrId, double originalAmount) {
        double amount = originalAmount;

        if (ModConfig.EXPERIMENTAL_REBALANCE.get()) {
            Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(stack);
            if (!enchantments.isEmpty()) {
                int conflictLevel = 0;
                String path = attrId.m_135815_();

                for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
                    ResourceLocation enchRl = ForgeRegistries.ENCHANTMENTS.getKey(entry.getKey());
                    String enchPath = enchRl != null ? enchRl.m_135815_() : "";
                    int lvl = entry.getValue();

                    // Each MAGIC_CONFLICTS rule has the form "attributePart=enchPart1,enchPart2".
                    // When the left side appears in the attribute path, each right-side token
                    // found in an enchantment's path adds that enchantment's level. An enchantment
                    // matching two tokens or two rules is therefore counted twice.
                    for (String rule : ModConfig.MAGIC_CONFLICTS.get()) {
                        String[] parts = rule.split("=");
                        if (parts.length == 2 && path.contains(parts[0].trim())) {
                            for (String e : parts[1].split(",")) {
                                if (enchPath.contains(e.trim())) conflictLevel += lvl;
                            }
                        }
                    }
                }

                // Example with penalty 0.1 and one conflicting enchantment at level V:
                // conflictLevel 5 gives a factor of 1.5, so +0.3 becomes 0.2 and -0.3 becomes
                // -0.45.
                if (conflictLevel > 0) {
                    if (amount > 0) {
                        amount /= (1.0 + conflictLevel * ModConfig.MAGIC_CONFLICT_PENALTY.get());
                    } else {
                        amount *= (1.0 + conflictLevel * ModConfig.MAGIC_CONFLICT_PENALTY.get());
                    }
                }
            }
        }

        // Fatigue applies only when damage is above zero. Positive amounts scale by 0.3 + 0.7 ×
        // remaining fraction; negative amounts scale by 2 − fraction. Example: max 200 and damage
        // 100 give a fraction of 0.5, so positives are multiplied by 0.65 and negatives by 1.5.
        if (ModConfig.ENABLE_MATERIAL_FATIGUE.get() && stack.m_41763_() && stack.m_41776_() > 0 && stack.m_41773_() > 0) {
            double durabilityPercent = (double) (stack.m_41776_() - stack.m_41773_()) / stack.m_41776_();

            double fatigueMultiplier = 0.3 + (0.7 * durabilityPercent);

            if (amount > 0) {
                amount *= fatigueMultiplier;
            } else {
                amount *= (1.0 + (1.0 - durabilityPercent));
            }
        }

        return amount;
    }

    /**
     * Rolls attributes onto freshly crafted stacks that are eligible and not yet processed, using
     * the neutral catalyst Items.f_41854_, which gives every attribute equal weight. It then
     * settles the bookkeeping tags that processSmithingReforge left on the result.
     */
    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        ItemStack stack = event.getCrafting();
        if (shouldProcessItem(stack)) {
            applyRandomAttributes(stack, Items.f_41854_, RANDOM);
        }

        if (stack.m_41782_()) {
            CompoundTag tag = stack.m_41783_();

            // The XP cost tag is removed whether or not XP is taken, so it is charged at most
            // once. The deduction, m_6749_ with the negated cost, happens only when
            // player.m_7500_() is false and player.f_36078_ is at least the cost.
            if (tag.m_128441_("RandomAttributes_XP_Cost")) {
                int cost = tag.m_128451_("RandomAttributes_XP_Cost");
                tag.m_128473_("RandomAttributes_XP_Cost");

                Player player = event.getEntity();
                if (!player.m_7500_()) {
                    if (player.f_36078_ >= cost) {
                        player.m_6749_(-cost);
                    }
                }
            }

            // Set by the echo-catalyst reforge branch. With probability mode.echoShatterChance,
            // the stack is marked ShatteredItem and a sound plays; the tick handler then empties
            // any stack carrying that mark.
            if (tag.m_128471_("EchoShatterRisk")) {
                tag.m_128473_("EchoShatterRisk");
                ModConfig.BalanceMode mode = ModConfig.BALANCE_MODE.get();
                if (ModConfig.ENABLE_ECHO_SHARD_SHATTER.get() && RANDOM.nextDouble() < mode.echoShatterChance) {
                    tag.m_128379_("ShatteredItem", true);
                    event.getEntity().m_5496_(SoundEvents.f_12018_, 1.0F, 1.0F);
                }
            }
        }
    }

    /**
     * Scans the cursor stack and every inventory slot once per tick, in the END phase. It strips
     * leftover smithing preview data, empties shattered stacks, scrubs mod tags from stackable
     * items, and rolls attributes on eligible unprocessed stacks. It also applies the oxygen and
     * swim attributes, and resends the inventory to the client when any stack changed.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;

        ItemStack carried = player.f_36096_.m_142621_();
        boolean changed = false;
        if (!carried.m_41619_() && clearSmithingResultMetadata(carried)) {
            changed = true;
        }
        // Shattering takes precedence, and the stackable-tag scrub runs only on stacks that did
        // not shatter.
        if (!carried.m_41619_() && isShattered(carried)) {
            carried.m_41764_(0);
            changed = true;
        } else if (removeAccidentalStackableAttributes(carried)) {
            changed = true;
        }

        // The OXYGEN_BONUS value works as a per-tick probability of regaining one air point while
        // below maximum. Example: 0.25 refills one extra point about every fourth tick.
        double oxygen = player.m_21133_(ModAttributes.OXYGEN_BONUS.get());
        if (oxygen > 0 && player.m_20146_() < player.m_6062_()) {
            if (RANDOM.nextDouble() < oxygen) {
                player.m_20301_(Math.min(player.m_6062_(), player.m_20146_() + 1));
            }
        }

        // Mirrors the mod's SWIM_SPEED onto Forge's swim speed as a MULTIPLY_TOTAL modifier under
        // one fixed UUID. The modifier is replaced only when its amount differs and removed when
        // the custom value is 0. Because the UUID is fixed, the same modifier is found again each
        // tick instead of being stacked.
        AttributeInstance forgeSwim = player.m_21051_(ForgeMod.SWIM_SPEED.get());
        if (forgeSwim != null) {
            UUID SWIM_UUID = UUID.fromString("73921384-5a21-4f12-8e31-638921df3482");
            AttributeModifier mod = forgeSwim.m_22111_(SWIM_UUID);
            double customSwim = player.m_21133_(ModAttributes.SWIM_SPEED.get());

            if (customSwim != 0.0) {
                if (mod == null || mod.m_22218_() != customSwim) {
                    forgeSwim.m_22120_(SWIM_UUID);
                    forgeSwim.m_22118_(new AttributeModifier(SWIM_UUID, "RandomAttributes Swim Speed", customSwim, AttributeModifier.Operation.MULTIPLY_TOTAL));
                }
            } else if (mod != null) {
                forgeSwim.m_22120_(SWIM_UUID);
            }
        }

        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41619_()) continue;
            if (clearSmithingResultMetadata(stack)) {
                changed = true;
            }
            if (isShattered(stack)) {
                stack.m_41764_(0);
                changed = true;
            } else if (removeAccidentalStackableAttributes(stack)) {
                changed = true;
            } else if (shouldProcessItem(stack)) {
                // RandomAttrDelay counts the ticks a stack has been seen as eligible: 0 → 1 → 2,
                // and the roll happens on the next tick. The counter tag is removed before
                // rolling, so it does not remain on the processed item.
                int delay = OcleItemData.getInt(stack, "RandomAttrDelay");
                if (delay < 2) {
                    OcleItemData.setInt(stack, "RandomAttrDelay", delay + 1);
                } else {
                    OcleItemData.removeTag(stack, "RandomAttrDelay");
                    applyRandomAttributes(stack, Items.f_41854_, RANDOM);
                    changed = true;
                }
            }
        }

        // Both player menus have m_38946_ called on them. The packets then use container id -2
        // with an inventory index to set a raw inventory slot, and -1 with slot -1 to set the
        // cursor stack, each with a copy of the server-side stack.
        if (changed && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_38946_();
            serverPlayer.f_36096_.m_38946_();

            // Resync every inventory slot and the carried stack with the client
            for (int i = 0; i < serverPlayer.m_150109_().m_6643_(); i++) {
                serverPlayer.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(
                        -2, 0, i, serverPlayer.m_150109_().m_8020_(i).m_41777_()));
            }
            serverPlayer.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(
                    -1, 0, -1, serverPlayer.f_36096_.m_142621_().m_41777_()));
        }
    }

    private static boolean isShattered(ItemStack stack) {
        return OcleItemData.getBoolean(stack, "ShatteredItem");
    }

    /**
     * Reforge branches other than slot expansion need a stack that has already been rolled once.
     */
    public static boolean canReforge(ItemStack stack) {
        return isEligibleItem(stack) && OcleItemData.getBoolean(stack, NBT_PROCESSED);
    }

    /**
     * Gate for the automatic first roll: a non-empty, eligible stack without the processed flag.
     */
    private static boolean shouldProcessItem(ItemStack stack) {
        return !stack.m_41619_()
                && isEligibleItem(stack)
                && !OcleItemData.getBoolean(stack, NBT_PROCESSED);
    }

    /**
     * Every key the mod writes onto stacks; removeAccidentalStackableAttributes deletes all of
     * them at once from stackable items.
     */
    private static final Set<String> RANDOM_ATTRIBUTE_ITEM_TAGS = Set.of(
            "ProcessedAttributes",
            "RandomModifiers",
            "ReforgeCount",
            "ReforgeCost",
            "NextReforgeSeed",
            "MaxAttributeSlots",
            "CursedItem",
            "ItemXp",
            "ItemLevel",
            "SmithingPreviewResult",
            "PreviewChangedAttributes",
            "PreviewOldModifiers",
            "ExclusiveRainbowGlint",
            "RandomAttrDelay",
            "RandomAttributes_XP_Cost",
            "EchoShatterRisk",
            "ShatteredItem",
            "NetherStarReroll"
    );

    /**
     * Acts only on stackable stacks (max size above 1) that are not eligible, and only when one of
     * the three marker keys is present. It then removes every listed key and drops the tag
     * entirely if nothing is left in it. Returns whether anything was removed.
     */
    private static boolean removeAccidentalStackableAttributes(ItemStack stack) {
        if (stack.m_41619_() || stack.m_41741_() <= 1 || isEligibleItem(stack)) return false;

        CompoundTag tag = stack.m_41783_();
        if (tag == null || (!tag.m_128441_(NBT_PROCESSED)
                && !tag.m_128441_(NBT_MODIFIERS_LIST)
                && !tag.m_128441_("RandomAttrDelay"))) {
            return false;
        }

        boolean changed = false;
        for (String key : RANDOM_ATTRIBUTE_ITEM_TAGS) {
            if (tag.m_128441_(key)) {
                tag.m_128473_(key);
                changed = true;
            }
        }
        if (changed && tag.m_128456_()) {
            stack.m_41751_(null);
        }
        return changed;
    }

    /**
     * Both helpers throw NullPointerException at use, which here is class initialisation for the
     * tag keys, when parsing yields null.
     */
    private static ResourceLocation location(String id) {
        return Objects.requireNonNull(ResourceLocation.m_135820_(id));
    }

    private static ResourceLocation location(String namespace, String path) {
        return Objects.requireNonNull(ResourceLocation.m_214293_(namespace, path));
    }

    /**
     * Returns whether the stack ended up processed. The result is false if the stack was not
     * eligible, or if applyRandomAttributes returned early because no attribute fits the item.
     */
    public static boolean applyCraftingResultAttributes(ItemStack stack) {
        if (!shouldProcessItem(stack)) return false;
        applyRandomAttributes(stack, Items.f_41854_, RANDOM);
        return OcleItemData.getBoolean(stack, NBT_PROCESSED);
    }

    public static boolean clearSmithingResultMetadata(ItemStack stack) {
        return clearSmithingMetadata(stack, true);
    }

    /**
     * Clears preview data and XP cost from the cursor stack and every inventory slot.
     */
    public static void clearSmithingResultMetadata(Player player) {
        clearSmithingResultMetadata(player.f_36096_.m_142621_());
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            clearSmithingResultMetadata(player.m_150109_().m_8020_(i));
        }
    }

    /**
     * Removes the smithing preview flag, the changed-attribute ids, the old modifier copies and,
     * when asked, the XP cost tag. An emptied tag is dropped from the stack. Returns true if any
     * key was removed, which the tick handler uses to trigger a resync.
     */
    private static boolean clearSmithingMetadata(ItemStack stack, boolean includeExperienceCost) {
        if (!stack.m_41782_()) return false;
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return false;

        boolean changed = false;
        if (tag.m_128441_(NBT_SMITHING_PREVIEW)) {
            tag.m_128473_(NBT_SMITHING_PREVIEW);
            changed = true;
        }
        if (tag.m_128441_(NBT_PREVIEW_CHANGED_ATTRIBUTES)) {
            tag.m_128473_(NBT_PREVIEW_CHANGED_ATTRIBUTES);
            changed = true;
        }
        if (tag.m_128441_(NBT_PREVIEW_OLD_MODIFIERS)) {
            tag.m_128473_(NBT_PREVIEW_OLD_MODIFIERS);
            changed = true;
        }
        if (includeExperienceCost && tag.m_128441_("RandomAttributes_XP_Cost")) {
            tag.m_128473_("RandomAttributes_XP_Cost");
            changed = true;
        }

        if (changed && tag.m_128456_()) {
            stack.m_41751_(null);
        }
        return changed;
    }

    /**
     * Marks a smithing result as a preview and records which attributes it changes. Attributes
     * present in both the base and the output whose amount or operation differs are stored on the
     * output, as ids plus copies of the old tags, so onTooltip can show old → new. Attributes
     * present on only one side are not recorded. A null player skips all of this.
     */
    private static void applySmithingPreview(ItemStack output, ItemStack base, Player player) {
        if (player == null || output.m_41619_()) return;

        List<CompoundTag> previous = OcleItemData.getCompoundList(base, NBT_MODIFIERS_LIST);
        List<CompoundTag> updated = OcleItemData.getCompoundList(output, NBT_MODIFIERS_LIST);
        Map<String, CompoundTag> previousById = new HashMap<>();
        for (CompoundTag tag : previous) {
            previousById.put(tag.m_128461_("attribute"), tag);
        }

        List<String> changed = new ArrayList<>();
        List<CompoundTag> previousChanged = new ArrayList<>();
        for (CompoundTag tag : updated) {
            String id = tag.m_128461_("attribute");
            CompoundTag old = previousById.get(id);
            if (old == null) continue;

            AttributeModifier.Operation oldOp = parseOperation(old);
            AttributeModifier.Operation newOp = parseOperation(tag);
            // Exact comparison: an attribute whose amount and operation are both unchanged is left
            // out of the preview.
            if (Double.compare(old.m_128459_("amount"), tag.m_128459_("amount")) == 0 && oldOp == newOp) {
                continue;
            }
            changed.add(id);
            previousChanged.add(old.m_6426_());
        }

        OcleItemData.setBoolean(output, NBT_SMITHING_PREVIEW, true);
        // When nothing changed, the lists are removed, because the output is a copy of the base
        // and could otherwise carry preview lists left by an earlier preview.
        if (changed.isEmpty()) {
            OcleItemData.removeTag(output, NBT_PREVIEW_CHANGED_ATTRIBUTES);
            OcleItemData.removeTag(output, NBT_PREVIEW_OLD_MODIFIERS);
        } else {
            OcleItemData.setStringList(output, NBT_PREVIEW_CHANGED_ATTRIBUTES, changed);
            OcleItemData.setCompoundList(output, NBT_PREVIEW_OLD_MODIFIERS, previousChanged);
        }
    }

    /**
     * Elite mobs: when ELITE_MOB_CHANCE succeeds, each eligible unprocessed equipped item is
     * rolled and raised to a random level of 1–3. Each such slot gets m_21409_ with 0.75f. If any
     * item was upgraded, three effects with duration -1 and no particles or icon are applied, at
     * amplifiers 0, 0 and 1. Health is then set from m_21233_().
     */
    @SubscribeEvent
    public static void onMobSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!ModConfig.ENABLE_ELITE_MOBS.get()) return;
        if (event.getEntity() instanceof Monster monster) {
            if (monster.m_9236_().m_5776_()) return;
            if (RANDOM.nextDouble() < ModConfig.ELITE_MOB_CHANCE.get()) {
                boolean gaveAttributes = false;
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    ItemStack stack = monster.m_6844_(slot);
                    if (isEligibleItem(stack) && !OcleItemData.getBoolean(stack, NBT_PROCESSED)) {
                        applyRandomAttributes(stack, Items.f_41854_, RANDOM);
                        // Rolling leaves the level at 0, so nextInt(3)+1 raises every such item by
                        // 1 to 3 levels of scaling.
                        setItemLevel(stack, RANDOM.nextInt(3) + 1);
                        monster.m_21409_(slot, 0.75f);
                        gaveAttributes = true;
                    }
                }
                if (gaveAttributes) {
                    monster.m_7292_(new MobEffectInstance(MobEffects.f_19619_, -1, 0, false, false));
                    monster.m_7292_(new MobEffectInstance(MobEffects.f_19600_, -1, 0, false, false));
                    monster.m_7292_(new MobEffectInstance(MobEffects.f_19616_, -1, 1, false, false));
                    monster.m_21153_(monster.m_21233_());
                }
            }
        }
    }

    /**
     * Feeds each stored modifier of a processed stack into the event. When getDiminishedAmount
     * changes the value, a copy with the reduced amount is applied instead, so the NBT keeps the
     * base amount. Entries whose id does not parse are applied as stored.
     */
    @SubscribeEvent
    public static void onAttributeModifiers(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        if (!OcleItemData.getBoolean(stack, NBT_PROCESSED)) return;
        for (CompoundTag modTag : OcleItemData.getCompoundList(stack, NBT_MODIFIERS_LIST)) {
            ResourceLocation rl = ResourceLocation.m_135820_(modTag.m_128461_("attribute"));
            if (rl != null) {
                double original = modTag.m_128459_("amount");
                double diminished = getDiminishedAmount(stack, rl, original);
                if (diminished != original) {
                    CompoundTag clone = modTag.m_6426_();
                    clone.m_128347_("amount", diminished);
                    OcleAttributeHelper.applyModifierFromNbt(event, clone);
                    continue;
                }
            }
            OcleAttributeHelper.applyModifierFromNbt(event, modTag);
        }
    }

    /**
     * Reads a modifier's operation from several layouts. A string "operation" may hold ADD_VALUE,
     * ADD_MULTIPLIED_BASE or ADD_MULTIPLIED_TOTAL, which are mapped to the Forge constants, or an
     * enum constant name. An empty string falls back to the numeric "Operation". Numeric keys go
     * through Operation.m_22236_. Any exception, or no matching key, yields ADDITION.
     */
    private static AttributeModifier.Operation parseOperation(CompoundTag tag) {
        try {
            if (tag.m_128425_("operation", Tag.TAG_STRING)) {
                String s = tag.m_128461_("operation");
                if (s.isEmpty()) return AttributeModifier.Operation.m_22236_(tag.m_128451_("Operation"));
                if (s.equals("ADD_VALUE")) return AttributeModifier.Operation.ADDITION;
                if (s.equals("ADD_MULTIPLIED_BASE")) return AttributeModifier.Operation.MULTIPLY_BASE;
                if (s.equals("ADD_MULTIPLIED_TOTAL")) return AttributeModifier.Operation.MULTIPLY_TOTAL;
                return AttributeModifier.Operation.valueOf(s);
            }
            if (tag.m_128425_("Operation", Tag.TAG_ANY_NUMERIC)) return AttributeModifier.Operation.m_22236_(tag.m_128451_("Operation"));
            if (tag.m_128425_("operation", Tag.TAG_ANY_NUMERIC)) return AttributeModifier.Operation.m_22236_(tag.m_128451_("operation"));
        } catch (Exception ignored) {}
        return AttributeModifier.Operation.ADDITION;
    }
    /**
     * Runs at LOWEST priority, so lines added by other handlers already exist and this handler's
     * own attributes' lines can be removed from them. It then appends a blank line, the cursed
     * mark, level and XP, the enchantment-burden and fatigue notes, and on the client either the
     * detailed list or the reveal prompt.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();

        if (!OcleItemData.getBoolean(stack, NBT_PROCESSED)) return;

        List<CompoundTag> list = OcleItemData.getCompoundList(stack, NBT_MODIFIERS_LIST);
        if (list.isEmpty()) return;

        List<Component> tooltip = event.getToolTip();

        boolean previewStack = OcleItemData.getBoolean(stack, NBT_SMITHING_PREVIEW);
        Set<String> previewChanged = previewStack ? new HashSet<>(OcleItemData.getStringList(stack, NBT_PREVIEW_CHANGED_ATTRIBUTES)) : Collections.emptySet();
        Map<String, CompoundTag> previewPrevious = new HashMap<>();
        if (previewStack) {
            for (CompoundTag previous : OcleItemData.getCompoundList(stack, NBT_PREVIEW_OLD_MODIFIERS)) {
                previewPrevious.put(previous.m_128461_("attribute"), previous);
            }
        }

        for (CompoundTag modTag : list) {
            ResourceLocation rl = ResourceLocation.m_135820_(modTag.m_128461_("attribute"));
            if (rl == null) continue;

            Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(rl);
            if (attr == null) continue;

            double amount = modTag.m_128459_("amount");
            amount = getDiminishedAmount(stack, rl, amount);

            AttributeModifier.Operation op = parseOperation(modTag);
            // Converts the amount into the number a standard attribute line shows, so matching
            // lines can be found: percent for multiply operations (0.12 → "12") and ×10 for
            // knockback resistance.
            double vanillaValue = amount;

            if (op == AttributeModifier.Operation.MULTIPLY_BASE || op == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                vanillaValue *= 100;
            } else if (rl.toString().equals("minecraft:knockback_resistance")) {
                vanillaValue *= 10;
            }

            String attrName = Component.m_237115_(attr.m_22087_()).getString();
            String numStr = FORMAT.format(Math.abs(vanillaValue));
            // For the mod's own and puffish_attributes attributes, every line containing the name
            // is removed. For other attributes, only the first line containing the name, the
            // formatted number and a sign is removed, and the scan then stops.
            boolean isCustomAttr = rl.m_135827_().equals(MOD_NS) || rl.m_135827_().equals("puffish_attributes");

            Iterator<Component> iterator = tooltip.iterator();
            while (iterator.hasNext()) {
                String text = iterator.next().getString();
                if (text.contains(attrName)) {
                    if (isCustomAttr) {
                        iterator.remove();
                    } else if (text.contains(numStr) && (text.contains("+") || text.contains("-"))) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        tooltip.add(Component.m_237119_());
        if (OcleItemData.getBoolean(stack, NBT_CURSED)) {
            tooltip.add(Component.m_237113_("\u2620 ").m_130940_(ChatFormatting.DARK_RED).m_7220_(Component.m_237115_("tooltip.randomattributes.cursed").m_130940_(ChatFormatting.RED)));
        }

        int level = OcleItemData.getInt(stack, NBT_ITEM_LEVEL);
        int xp = OcleItemData.getInt(stack, NBT_ITEM_XP);
        int xpPerLevel = getRequiredXp(stack, level);

        tooltip.add(Component.m_237113_("\u2b50 ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237110_("tooltip.randomattributes.level", level, xp, xpPerLevel).m_130940_(ChatFormatting.YELLOW)));

        if (ModConfig.EXPERIMENTAL_REBALANCE.get() && !EnchantmentHelper.m_44831_(stack).isEmpty()) {
            tooltip.add(Component.m_237113_(" \u2696 ").m_130940_(ChatFormatting.DARK_PURPLE).m_7220_(Component.m_237115_("tooltip.randomattributes.enchant_burden").m_130940_(ChatFormatting.LIGHT_PURPLE)));
        }

        if (ModConfig.ENABLE_MATERIAL_FATIGUE.get() && stack.m_41763_() && stack.m_41773_() > 0) {
            // Shows the same factor that fatigue applies to positive amounts, as a whole percent.
            // Example: half durability left gives 0.65 → 65.
            double durabilityPercent = (double) (stack.m_41776_() - stack.m_41773_()) / stack.m_41776_();
            int eff = (int) Math.round((0.3 + (0.7 * durabilityPercent)) * 100);
            tooltip.add(Component.m_237113_(" \u303d ").m_130940_(ChatFormatting.DARK_AQUA).m_7220_(Component.m_237110_("tooltip.randomattributes.material_fatigue", eff).m_130940_(ChatFormatting.AQUA)));
        }

        // The detailed list is built only on the client distribution, because the reveal key
        // mapping exists only there.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            if (RandomAttributesKeyMappings.isRevealKeyDown()) {
                tooltip.add(Component.m_237115_("tooltip.randomattributes.header").m_130940_(ChatFormatting.GRAY));

                for (CompoundTag modTag : list) {
                    ResourceLocation rl = ResourceLocation.m_135820_(modTag.m_128461_("attribute"));
                    if (rl == null) continue;

                    Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(rl);
                    if (attr == null) continue;

                    double amount = modTag.m_128459_("amount");
                    amount = getDiminishedAmount(stack, rl, amount);

                    AttributeModifier.Operation op = parseOperation(modTag);

                    // Same fractional rule as isFractionalAttribute. Fractional attributes and
                    // multiply operations are shown as percentages, e.g. 0.05 → "+5%".
                    boolean isFractional = false;
                    if (rl.m_135827_().equals(MOD_NS)) {
                        isFractional = true;
                    } else {
                        String name = rl.m_135815_().toLowerCase();
                        if (name.contains("chance") || name.contains("luck") || name.contains("steal") || name.contains("resistance")
                                || name.contains("suppression") || name.contains("discount") || name.contains("stealth") || name.contains("experience")) {
                            isFractional = true;
                        }
                    }

                    boolean isPercentage = op == AttributeModifier.Operation.MULTIPLY_BASE || op == AttributeModifier.Operation.MULTIPLY_TOTAL || isFractional;
                    boolean changedPreviewValue = previewChanged.contains(rl.toString());
                    CompoundTag previousModifier = previewPrevious.get(rl.toString());
                    boolean exclusiveAttribute = isNetherStarExclusiveAttribute(rl);

                    String valStr = formatSignedValue(amount, isPercentage);

                    MutableComponent line = Component.m_237113_(exclusiveAttribute ? " \u2726 " : " \u25c7 ")
                            .m_130940_(exclusiveAttribute ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY)
                            .m_7220_(exclusiveAttribute
                                    ? rainbowText(Component.m_237115_(attr.m_22087_()).getString())
                                    : Component.m_237115_(attr.m_22087_()).m_130940_(changedPreviewValue ? ChatFormatting.AQUA : vanillaAttributeColor(amount)));

                    // For attributes changed in a smithing preview, shows "old -> new (delta)".
                    // Both amounts pass through getDiminishedAmount for the current stack, and the
                    // delta is green, red or gray by sign.
                    if (changedPreviewValue && previousModifier != null) {
                        double previousAmount = getDiminishedAmount(stack, rl, previousModifier.m_128459_("amount"));
                        String previousValStr = formatSignedValue(previousAmount, isPercentage);
                        double deltaAmount = amount - previousAmount;
                        String deltaStr = formatSignedValue(deltaAmount, isPercentage);
                        ChatFormatting deltaColor = deltaAmount > 0 ? ChatFormatting.GREEN : deltaAmount < 0 ? ChatFormatting.RED : ChatFormatting.GRAY;

                        line.m_7220_(Component.m_237113_(" " + previousValStr).m_130940_(ChatFormatting.GRAY))
                                .m_7220_(Component.m_237113_(" -> ").m_130940_(ChatFormatting.DARK_AQUA))
                                .m_7220_(Component.m_237113_(valStr).m_130940_(ChatFormatting.AQUA))
                                .m_7220_(Component.m_237113_(" (").m_130940_(ChatFormatting.DARK_AQUA))
                                .m_7220_(Component.m_237113_(deltaStr).m_130940_(deltaColor))
                                .m_7220_(Component.m_237113_(")").m_130940_(ChatFormatting.DARK_AQUA));
                    } else {
                        ChatFormatting color = exclusiveAttribute ? ChatFormatting.GOLD : vanillaAttributeColor(amount);
                        line.m_7220_(Component.m_237113_(" " + valStr).m_130940_(color));
                    }

                    tooltip.add(line);
                }

                // Nether-star exclusive attributes do not occupy slots. Example: 3 slots holding
                // one regular and one exclusive modifier show 2 empty-slot lines. A negative
                // difference prints none.
                int maxSlots = OcleItemData.getInt(stack, NBT_MAX_SLOTS);
                if (maxSlots == 0) maxSlots = getDefaultSlots(stack);
                int emptySlots = maxSlots - countRegularModifiers(list);

                for (int i = 0; i < emptySlots; i++) {
                    tooltip.add(Component.m_237113_(" \u25c7 ").m_130940_(ChatFormatting.DARK_GRAY).m_7220_(Component.m_237115_("tooltip.randomattributes.empty_slot").m_130940_(ChatFormatting.GRAY)));
                }
            } else {
                tooltip.add(Component.m_237110_("tooltip.randomattributes.reveal_prompt", RandomAttributesKeyMappings.revealKeyName()).m_130940_(ChatFormatting.DARK_GRAY));
            }
        }
    }

    /**
     * Zero counts as positive and is shown in blue.
     */
    private static ChatFormatting vanillaAttributeColor(double amount) {
        return amount >= 0 ? ChatFormatting.BLUE : ChatFormatting.RED;
    }

    /**
     * A plus sign is added only for positive values; negatives keep the formatter's minus, and
     * zero has no sign. Example: 0.0512 as a percentage becomes 5.12, shown as "+5.12%".
     */
    private static String formatSignedValue(double amount, boolean percentage) {
        double displayed = percentage ? amount * 100 : amount;
        return (displayed > 0 ? "+" : "") + FORMAT.format(displayed) + (percentage ? "%" : "");
    }

    /**
     * Colours each non-whitespace character from the six-colour cycle. The starting offset moves
     * one step every 120 ms, so the colours shift each time the tooltip is rebuilt.
     */
    private static MutableComponent rainbowText(String text) {
        MutableComponent component = Component.m_237119_();
        int offset = (int) ((System.currentTimeMillis() / 120L) % RAINBOW_COLORS.length);
        for (int i = 0; i < text.length(); i++) {
            String character = text.substring(i, i + 1);
            if (Character.isWhitespace(text.charAt(i))) {
                component.m_7220_(Component.m_237113_(character));
            } else {
                component.m_7220_(Component.m_237113_(character).m_130940_(RAINBOW_COLORS[(i + offset) % RAINBOW_COLORS.length]));
            }
        }
        return component;
    }

    /**
     * True only for the mod's namespace and these eight paths. The same eight attributes are
     * listed by reference in NETHER_STAR_EXCLUSIVE_ATTRIBUTES and excluded in
     * getFilteredAttributes, so all three places have to agree.
     */
    private static boolean isNetherStarExclusiveAttribute(ResourceLocation attributeId) {
        if (attributeId == null || !attributeId.m_135827_().equals(MOD_NS)) return false;
        return switch (attributeId.m_135815_()) {
            case "thorns", "fall_resistance", "executioner", "frost_strike", "first_strike", "cleave", "midas_strike", "ender_interference" -> true;
            default -> false;
        };
    }

    /**
     * The glint needs both the config switch and at least one exclusive modifier on the stack.
     */
    public static boolean shouldShowExclusiveRainbowGlint(ItemStack stack) {
        return ModConfig.ENABLE_EXCLUSIVE_RAINBOW_GLINT.get() && hasNetherStarExclusiveAttribute(stack);
    }

    private static boolean hasNetherStarExclusiveAttribute(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (CompoundTag modifier : OcleItemData.getCompoundList(stack, NBT_MODIFIERS_LIST)) {
            if (isNetherStarExclusiveAttribute(ResourceLocation.m_135820_(modifier.m_128461_("attribute")))) return true;
        }
        return false;
    }

    /**
     * Counts the modifiers that take up slots, that is, all except nether-star exclusive ones.
     */
    private static int countRegularModifiers(List<CompoundTag> modifiers) {
        int count = 0;
        for (CompoundTag modifier : modifiers) {
            if (!isNetherStarExclusiveAttribute(ResourceLocation.m_135820_(modifier.m_128461_("attribute")))) count++;
        }
        return count;
    }

    /**
     * The CATALYSTS list plus the three items that pick the curse, cleanse and slot-adding
     * branches of processSmithingReforge.
     */
    public static boolean isCatalyst(ItemStack stack) {
        Item item = stack.m_41720_();
        return CATALYSTS.contains(item) || item == Items.f_42735_ || item == Items.f_41913_ || item == Items.f_42592_;
    }

    /**
     * With no player, applySmithingPreview returns at once, so the result carries no preview data.
     */
    public static ItemStack processSmithingReforge(ItemStack left, ItemStack right) {
        return processSmithingReforge(left, right, null);
    }

    /**
     * Computes a smithing result from a copy of the left stack; neither input is modified. The
     * right item picks the branch: curse, cleanse, slot expansion up to 5, or a catalyst reforge.
     * Cursed inputs give no result. The XP cost is stored on the result for onItemCrafted to
     * charge. Results are then tagged as previews.
     */
    public static ItemStack processSmithingReforge(ItemStack left, ItemStack right, Player player) {
        if (left.m_41619_() || right.m_41619_()) return ItemStack.f_41583_;
        if (OcleItemData.getBoolean(left, NBT_CURSED)) return ItemStack.f_41583_;

        ModConfig.BalanceMode mode = ModConfig.BALANCE_MODE.get();
        ItemStack result = ItemStack.f_41583_;
        int cost = 0;

        // Replaces all modifiers with one positive and one negative modifier and marks the item
        // cursed. The Random is seeded from the stored next seed, or from the stack's hash when
        // none is stored, so repeated previews of the same input give the same outcome.
        if (right.m_41720_() == Items.f_42592_ && canReforge(left)) {
            result = left.m_41777_();
            OcleItemData.setBoolean(result, NBT_CURSED, true);
            OcleItemData.removeTag(result, NBT_MODIFIERS_LIST);
            OcleItemData.removeTag(result, NBT_ITEM_LEVEL);
            OcleItemData.removeTag(result, NBT_ITEM_XP);
            long seed = OcleItemData.getInt(left, NBT_NEXT_REFORGE_SEED);
            if (seed == 0) seed = left.hashCode();
            generateCursedAttributes(result, new Random(seed));
            cost = mode.cursedCost;
        }
        else if (right.m_41720_() == Items.f_41913_ && canReforge(left)) {
            result = left.m_41777_();
            OcleItemData.removeTag(result, NBT_MODIFIERS_LIST);
            OcleItemData.removeTag(result, NBT_REFORGE_COUNT);
            OcleItemData.removeTag(result, NBT_REFORGE_COST);
            OcleItemData.removeTag(result, NBT_NEXT_REFORGE_SEED);
            OcleItemData.removeTag(result, NBT_ITEM_LEVEL);
            OcleItemData.removeTag(result, NBT_ITEM_XP);
            OcleItemData.setBoolean(result, NBT_PROCESSED, true);

            if (ModConfig.EXPERIMENTAL_REBALANCE.get()) {
                int currentMax = OcleItemData.getInt(result, NBT_MAX_SLOTS);
                if (currentMax == 0) currentMax = getDefaultSlots(result);
                if (currentMax > 1) OcleItemData.setInt(result, NBT_MAX_SLOTS, currentMax - 1);
            }

            cost = mode.cleanseCost;
        }
        else if (right.m_41720_() == Items.f_42735_ && isEligibleItem(left)) {
            result = left.m_41777_();
            int currentMax = OcleItemData.getInt(result, NBT_MAX_SLOTS);
            if (currentMax == 0) currentMax = getDefaultSlots(result);
            if (currentMax >= 5) return ItemStack.f_41583_;

            OcleItemData.setInt(result, NBT_MAX_SLOTS, currentMax + 1);
            cost = mode.awakenCost;
        }
        else if (CATALYSTS.contains(right.m_41720_()) && canReforge(left)) {
            if (right.m_41720_() == Items.f_220224_) {
                List<CompoundTag> list = OcleItemData.getCompoundList(left, NBT_MODIFIERS_LIST);
                int max = OcleItemData.getInt(left, NBT_MAX_SLOTS);
                if (max == 0) max = getDefaultSlots(left);
                if (list != null && list.size() >= max) {
                    return ItemStack.f_41583_;
                }
            }

            result = left.m_41777_();
            int reforgeCount = OcleItemData.getInt(left, NBT_REFORGE_COUNT);

            int maxCost = ModConfig.EXPERIMENTAL_REBALANCE.get() ? mode.maxReforgeCost * 3 : mode.maxReforgeCost;

            int currentCost = OcleItemData.getInt(left, NBT_REFORGE_COST) != 0 ? OcleItemData.getInt(left, NBT_REFORGE_COST) :
                    Math.min(maxCost, mode.baseReforgeCost + reforgeCount * mode.reforgeCostIncrement);
            long seed = OcleItemData.getInt(left, NBT_NEXT_REFORGE_SEED);
            if (seed == 0) seed = left.hashCode() * 31L + reforgeCount;
            Random seededRandom = new Random(seed);

            int nextCostAddition;
            // Rerolls the amounts of the item's existing regular attributes and drops exclusive
            // ones. It may then add one exclusive through tryAddNetherStarExclusiveAttribute. The
            // cost is NETHER_STAR_EXCLUSIVE_COST if an exclusive was gained and maxCost otherwise,
            // and the next cost does not grow.
            if (right.m_41720_() == Items.f_42686_) {
                List<CompoundTag> existing = OcleItemData.getCompoundList(left, NBT_MODIFIERS_LIST);
                if (existing.isEmpty()) return ItemStack.f_41583_;
                List<CompoundTag> rerolled = new ArrayList<>();
                EquipmentSlot slotGroup = determineSlot(result.m_41720_());
                for (CompoundTag tag : existing) {
                    ResourceLocation attrId = ResourceLocation.m_135820_(tag.m_128461_("attribute"));
                    if (isNetherStarExclusiveAttribute(attrId)) continue;
                    Attribute attr = attrId == null ? null : ForgeRegistries.ATTRIBUTES.getValue(attrId);
                    if (attr != null) rerolled.add(createRandomModifier(attr, slotGroup, seededRandom, mode));
                }
                if (rerolled.isEmpty()) return ItemStack.f_41583_;
                boolean gainedExclusive = tryAddNetherStarExclusiveAttribute(result, rerolled, slotGroup, seededRandom);
                OcleItemData.setCompoundList(result, NBT_MODIFIERS_LIST, rerolled);
                OcleItemData.setBoolean(result, NBT_PROCESSED, true);
                // The rerolled amounts are base strength, so they grow again to the kept
                // ItemLevel; setItemLevel clears ItemXp, which is kept here.
                int itemLevel = OcleItemData.getInt(result, NBT_ITEM_LEVEL);
                if (itemLevel > 0) {
                    int itemXp = OcleItemData.getInt(result, NBT_ITEM_XP);
                    OcleItemData.setInt(result, NBT_ITEM_LEVEL, 0);
                    setItemLevel(result, itemLevel);
                    OcleItemData.setInt(result, NBT_ITEM_XP, itemXp);
                }
                currentCost = gainedExclusive ? NETHER_STAR_EXCLUSIVE_COST : maxCost;
                nextCostAddition = 0;
                OcleItemData.setBoolean(result, "NetherStarReroll", true);
            } else {
                OcleItemData.removeTag(result, NBT_PROCESSED);
                if (right.m_41720_() != Items.f_220224_) {
                    OcleItemData.removeTag(result, NBT_ITEM_LEVEL);
                    OcleItemData.removeTag(result, NBT_ITEM_XP);
                }

                if (right.m_41720_() == Items.f_220224_) {
                    nextCostAddition = mode.echoCostAddition;
                } else {
                    // Example with increment 3: the addition is 2, 3 or 4. Under
                    // EXPERIMENTAL_REBALANCE, ×1.5 floored turns these into 3, 4 or 6.
                    nextCostAddition = Math.max(1, mode.reforgeCostIncrement - 1 + seededRandom.nextInt(3));
                }

                if (ModConfig.EXPERIMENTAL_REBALANCE.get()) {
                    nextCostAddition = Math.max(1, (int)(nextCostAddition * 1.5));
                }

                if (right.m_41720_() == Items.f_220224_) {
                    OcleItemData.setBoolean(result, "EchoShatterRisk", true);
                }

                applyRandomAttributes(result, right.m_41720_(), seededRandom);
            }

            // The current cost is charged now and the next one is stored capped. Example: current
            // 10, addition 3, cap 30 stores 13. The next seed is drawn from the same seeded
            // Random, so successive reforges follow one sequence.
            OcleItemData.setInt(result, NBT_REFORGE_COUNT, reforgeCount + 1);
            OcleItemData.setInt(result, NBT_REFORGE_COST, Math.min(maxCost, currentCost + nextCostAddition));
            OcleItemData.setInt(result, NBT_NEXT_REFORGE_SEED, (int) seededRandom.nextLong());
            cost = currentCost;
        }

        // The cost goes onto the result's tag; onItemCrafted removes it and takes the XP when the
        // result is taken.
        if (!result.m_41619_() && cost > 0) {
            CompoundTag tag = result.m_41784_();
            tag.m_128405_("RandomAttributes_XP_Cost", cost);
        }
        if (!result.m_41619_()) {
            applySmithingPreview(result, left, player);
        }
        return result;
    }

    public static final RegistryObject<Item> REFORGE_TEMPLATE = ModItems.REFORGE_TEMPLATE;

    /**
     * The reforge serializer builds a ReforgeSmithingRecipe from its id alone. The JSON and
     * network payload are ignored, and writing to the network sends nothing, which matches reading
     * nothing.
     */
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, MOD_NS);
    public static final RegistryObject<RecipeSerializer<ReforgeSmithingRecipe>> REFORGE_SERIALIZER =
            RECIPE_SERIALIZERS.register("reforge", () -> new RecipeSerializer<>() {
                @Override
                public ReforgeSmithingRecipe m_6729_(ResourceLocation pRecipeId, JsonObject pSerializedRecipe) {
                    return new ReforgeSmithingRecipe(pRecipeId);
                }
                @Override
                public ReforgeSmithingRecipe m_8005_(ResourceLocation pRecipeId, FriendlyByteBuf pBuffer) {
                    return new ReforgeSmithingRecipe(pRecipeId);
                }
                @Override
                public void m_6178_(FriendlyByteBuf pBuffer, ReforgeSmithingRecipe pRecipe) {

                }
            });

    /**
     * Shared unseeded source for crafting, ticking, loot, mob and shatter rolls. Reforges use
     * their own seeded Random instead.
     */
    public static final Random RANDOM = new Random();
    /**
     * These values also appear as literals in RANDOM_ATTRIBUTE_ITEM_TAGS; a rename must change both.
     */
    public static final String NBT_PROCESSED   = "ProcessedAttributes";
    public static final String NBT_MODIFIERS_LIST = "RandomModifiers";
    public static final String NBT_REFORGE_COUNT  = "ReforgeCount";
    public static final String NBT_REFORGE_COST   = "ReforgeCost";
    public static final String NBT_NEXT_REFORGE_SEED = "NextReforgeSeed";
    public static final String NBT_MAX_SLOTS = "MaxAttributeSlots";
    public static final String NBT_CURSED = "CursedItem";
    public static final String NBT_ITEM_XP = "ItemXp";
    public static final String NBT_ITEM_LEVEL = "ItemLevel";
    public static final String NBT_SMITHING_PREVIEW = "SmithingPreviewResult";
    public static final String NBT_PREVIEW_CHANGED_ATTRIBUTES = "PreviewChangedAttributes";
    public static final String NBT_PREVIEW_OLD_MODIFIERS = "PreviewOldModifiers";
    public static final String NBT_EXCLUSIVE_RAINBOW_GLINT = "ExclusiveRainbowGlint";

    /**
     * At most two decimals, with root-locale symbols, so the decimal separator does not depend on
     * the player's locale.
     */
    private static final DecimalFormat FORMAT = Util.m_137469_(new DecimalFormat("#.##"),
            fmt -> fmt.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT))
    );

    private static final int NETHER_STAR_EXCLUSIVE_COST = 45;
    private static final ChatFormatting[] RAINBOW_COLORS = {
            ChatFormatting.RED,
            ChatFormatting.GOLD,
            ChatFormatting.YELLOW,
            ChatFormatting.GREEN,
            ChatFormatting.AQUA,
            ChatFormatting.LIGHT_PURPLE
    };

    /**
     * Items.f_41854_ is the neutral catalyst used by every automatic roll, with weight 1 for all
     * attributes. The others bias selection through getWeight, and f_220224_ and f_42686_ also
     * pick special reforge branches.
     */
    private static final List<Item> CATALYSTS = Arrays.asList(
            Items.f_41854_, Items.f_42542_, Items.f_42586_, Items.f_42714_,
            Items.f_42616_, Items.f_151049_, Items.f_42153_,
            Items.f_42695_, Items.f_220224_, Items.f_42686_
    );
    private static final List<Supplier<Attribute>> NETHER_STAR_EXCLUSIVE_ATTRIBUTES = Arrays.asList(
            ModAttributes.THORNS,
            ModAttributes.FALL_RESISTANCE,
            ModAttributes.EXECUTIONER,
            ModAttributes.FROST_STRIKE,
            ModAttributes.FIRST_STRIKE,
            ModAttributes.CLEAVE,
            ModAttributes.MIDAS_STRIKE,
            ModAttributes.ENDER_INTERFERENCE
    );

    /**
     * Keeps only the exclusive attributes that suit the stack's item category.
     */
    private static List<Attribute> getFilteredNetherStarExclusiveAttributes(ItemStack stack) {
        List<Attribute> filtered = new ArrayList<>();
        for (Supplier<Attribute> supplier : NETHER_STAR_EXCLUSIVE_ATTRIBUTES) {
            Attribute attribute = supplier.get();
            if (isNetherStarExclusiveAttributeValidForItem(attribute, stack)) {
                filtered.add(attribute);
            }
        }
        return filtered;
    }

    /**
     * The category checks apply in order: armor, then ranged, then weapon or axe, then tool. An
     * item the config lists as both armor and weapon is treated as armor. An item in none of these
     * categories accepts all eight exclusives.
     */
    private static boolean isNetherStarExclusiveAttributeValidForItem(Attribute attr, ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ATTRIBUTES.getKey(attr);
        if (key == null) return false;
        String name = key.m_135815_().toLowerCase();

        Item item = stack.m_41720_();
        boolean isArmor = stack.m_204117_(Tags.Items.ROLLABLE_ARMOR) || item instanceof ArmorItem || item instanceof ShieldItem;
        boolean isAxe = stack.m_204117_(Tags.Items.ROLLABLE_AXES) || item instanceof AxeItem;
        boolean isWeapon = stack.m_204117_(Tags.Items.ROLLABLE_WEAPONS) || item instanceof SwordItem || item instanceof TridentItem;
        boolean isTool = stack.m_204117_(Tags.Items.ROLLABLE_TOOLS) || item instanceof DiggerItem;
        boolean isRanged = item instanceof ProjectileWeaponItem
                || stack.m_204117_(Tags.Items.C_BOWS)
                || stack.m_204117_(Tags.Items.C_BOW)
                || stack.m_204117_(Tags.Items.C_CROSSBOWS)
                || stack.m_204117_(Tags.Items.C_CROSSBOW)
                || stack.m_204117_(Tags.Items.FORGE_BOWS)
                || stack.m_204117_(Tags.Items.FORGE_CROSSBOWS)
                || stack.m_204117_(Tags.Items.C_RANGED_WEAPONS)
                || stack.m_204117_(Tags.Items.C_TOOLS_BOW)
                || stack.m_204117_(Tags.Items.C_TOOLS_CROSSBOW);

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(item);
        if (itemId != null) {
            String itemName = itemId.toString();
            if (ModConfig.EXTRA_ARMOR.get().contains(itemName)) isArmor = true;
            if (ModConfig.EXTRA_AXES.get().contains(itemName)) isAxe = true;
            if (ModConfig.EXTRA_WEAPONS.get().contains(itemName)) isWeapon = true;
            if (ModConfig.EXTRA_TOOLS.get().contains(itemName)) isTool = true;
        }

        if (isArmor) return containsAny(name, "thorns", "fall_resistance", "ender_interference");
        if (isRanged) return containsAny(name, "executioner", "frost_strike", "first_strike", "midas_strike");
        if (isWeapon || isAxe) return containsAny(name, "executioner", "frost_strike", "first_strike", "cleave", "midas_strike");
        if (isTool) return containsAny(name, "executioner", "frost_strike", "first_strike", "midas_strike");
        return true;
    }

    private static boolean containsAny(String value, String... tokens) {
        for (String token : tokens) {
            if (value.contains(token)) return true;
        }
        return false;
    }

    /**
     * Rolls the configured chance; a chance of 0 or less returns before any random number is
     * drawn. It picks one suitable exclusive uniformly and appends it to the given list. The
     * multiplier of 1.0 makes the amount positive, because createSpecificModifier takes its sign
     * from the multiplier.
     */
    private static boolean tryAddNetherStarExclusiveAttribute(ItemStack stack, List<CompoundTag> modifiers, EquipmentSlot slotGroup, Random randomToUse) {
        double chance = ModConfig.NETHER_STAR_EXCLUSIVE_CHANCE.get();
        if (chance <= 0.0 || randomToUse.nextDouble() >= chance) return false;

        List<Attribute> pool = getFilteredNetherStarExclusiveAttributes(stack);
        if (pool.isEmpty()) return false;

        Attribute selected = pool.get(randomToUse.nextInt(pool.size()));
        modifiers.add(createSpecificModifier(selected, slotGroup, randomToUse, 1.0));
        return true;
    }

    /**
     * Global loot modifier that can add a reforge template by chance per loot table and rolls
     * attributes on the eligible generated loot. Both codec fields are optional, defaulting to an
     * empty map and 0.0.
     */
    public static class RandomizeLootModifier extends LootModifier {
        public static final Codec<RandomizeLootModifier> CODEC = RecordCodecBuilder.create(inst -> codecStart(inst)
                .and(Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).optionalFieldOf("template_chances", java.util.Map.of())
                        .forGetter(m -> m.templateChances))
                .and(Codec.DOUBLE.optionalFieldOf("default_chest_chance", 0.0D)
                        .forGetter(m -> m.defaultChestChance))
                .apply(inst, (conditions, chances, defaultChance) -> new RandomizeLootModifier(conditions, chances, defaultChance)));

        private final Map<String, Double> templateChances;
        private final double defaultChestChance;

        public RandomizeLootModifier(LootItemCondition[] conditionsIn, Map<String, Double> templateChances, double defaultChestChance) {
            super(conditionsIn);
            this.templateChances = templateChances;
            this.defaultChestChance = defaultChestChance;
        }

        @Override
        protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
            // Only for contexts that carry the origin parameter f_81460_ and lack f_81457_. The
            // full table id is looked up first, then the bare path. Without a mapping, paths
            // starting with "chests/" use default_chest_chance and all others use 0.
            if (context.m_78936_(LootContextParams.f_81460_) && !context.m_78936_(LootContextParams.f_81457_)) {
                ResourceLocation queriedLootTableId = context.getQueriedLootTableId();
                if (queriedLootTableId != null) {
                    String path = queriedLootTableId.m_135815_().toLowerCase();
                    Double mapped = templateChances.get(queriedLootTableId.toString());
                    if (mapped == null) mapped = templateChances.get(path);

                    double chance = mapped != null ? mapped : (path.startsWith("chests/") ? defaultChestChance : 0.0D);
                    if (chance > 0.0D && RANDOM.nextDouble() < chance) {
                        generatedLoot.add(new ItemStack(REFORGE_TEMPLATE.get()));
                    }
                }
            }

            if (!ModConfig.ENABLE_LOOT_GENERATION.get()) return generatedLoot;

            double chance = ModConfig.LOOT_CHANCE.get();

            // The level is the floored horizontal distance from 0,0 divided by 2500. Example:
            // origin x 3000, z 4000 is 5000 away, giving level 2, capped at MAX_ITEM_LEVEL.
            int distanceLevel = 0;
            if (ModConfig.ENABLE_DISTANCE_SCALING.get()) {
                Vec3 origin = context.m_78953_(LootContextParams.f_81460_);
                if (origin != null) {
                    distanceLevel = (int)(Math.sqrt(origin.f_82479_ * origin.f_82479_ + origin.f_82481_ * origin.f_82481_) / 2500.0D);
                }
            }

            ObjectListIterator<ItemStack> iterator = generatedLoot.iterator();
            while (iterator.hasNext()) {
                ItemStack stack = iterator.next();

                // Each eligible, unprocessed stack rolls LOOT_CHANCE independently and is changed
                // in place inside the generated list.
                if (isEligibleItem(stack) && !OcleItemData.getBoolean(stack, NBT_PROCESSED) && RANDOM.nextDouble() < chance) {
                    applyRandomAttributes(stack, Items.f_41854_, RANDOM);

                    if (distanceLevel > 0) {
                        setItemLevel(stack, Math.min(distanceLevel, ModConfig.MAX_ITEM_LEVEL.get()));
                    }
                }
            }
            return generatedLoot;
        }

        @Override
        public Codec<? extends IGlobalLootModifier> codec() {
            return CODEC;
        }
    }

    /**
     * Rejects empty stacks, blacklisted items (by tag or config), stacks for which m_41614_ holds,
     * and potions. Explicitly rollable items then pass regardless of stack size. Anything else
     * must have a max stack size of 1 and be armor, tiered, shield, projectile weapon or trident.
     */
    public static boolean isEligibleItem(ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (stack.m_204117_(Tags.Items.BLACKLIST)) return false;
        ResourceLocation regName = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (regName != null && ModConfig.ITEM_BLACKLIST.get().contains(regName.toString())) return false;
        if (stack.m_41614_()) return false;
        if (stack.m_41720_() instanceof PotionItem) return false;
        if (isExplicitlyRollable(stack)) return true;
        if (stack.m_41741_() > 1) return false;
        Item item = stack.m_41720_();
        return item instanceof ArmorItem || item instanceof TieredItem || item instanceof ShieldItem
                || item instanceof ProjectileWeaponItem || item instanceof TridentItem;
    }

    /**
     * Rollable if the item is in any of the four rollable tags, or its registry id is in one of
     * the four EXTRA_* config lists.
     */
    private static boolean isExplicitlyRollable(ItemStack stack) {
        if (stack.m_204117_(Tags.Items.ROLLABLE_ARMOR) || stack.m_204117_(Tags.Items.ROLLABLE_WEAPONS)
                || stack.m_204117_(Tags.Items.ROLLABLE_AXES) || stack.m_204117_(Tags.Items.ROLLABLE_TOOLS)) {
            return true;
        }
        ResourceLocation regName = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (regName == null) return false;
        String name = regName.toString();
        return ModConfig.EXTRA_ARMOR.get().contains(name)
                || ModConfig.EXTRA_WEAPONS.get().contains(name)
                || ModConfig.EXTRA_AXES.get().contains(name)
                || ModConfig.EXTRA_TOOLS.get().contains(name);
    }

    /**
     * Needs at least two fitting attributes. The shuffled pool's first attribute gets a positive
     * amount scaled by posMult and the second a negative one scaled by negMult;
     * EXPERIMENTAL_REBALANCE raises these by 1.2 and 1.5.
     */
    public static void generateCursedAttributes(ItemStack stack, Random randomToUse) {
        ModConfig.BalanceMode mode = ModConfig.BALANCE_MODE.get();
        EquipmentSlot slot = determineSlot(stack.m_41720_());
        List<Attribute> pool = getFilteredAttributes(stack);
        if (pool.size() < 2) return;

        Collections.shuffle(pool, randomToUse);
        List<CompoundTag> newModifiers = new ArrayList<>();

        double posMult = mode.cursePositiveMult;
        double negMult = mode.curseNegativeMult;

        if (ModConfig.EXPERIMENTAL_REBALANCE.get()) {
            posMult *= 1.2;
            negMult *= 1.5;
        }

        newModifiers.add(createSpecificModifier(pool.get(0), slot, randomToUse, posMult));
        newModifiers.add(createSpecificModifier(pool.get(1), slot, randomToUse, -negMult));

        OcleItemData.setCompoundList(stack, NBT_MODIFIERS_LIST, newModifiers);
        OcleItemData.setBoolean(stack, NBT_PROCESSED, true);
    }

    /**
     * Builds one modifier whose sign comes from multiplier. The base magnitude is uniform in
     * [0.01, maxAmt), where maxAmt is CUSTOM_MAX_ATTRIBUTE if positive and 0.23 otherwise; the
     * random sign is discarded by Math.abs. experience_boost instead gets a fixed 0.15 with the
     * multiplier's sign.
     */
    private static CompoundTag createSpecificModifier(Attribute attr, EquipmentSlot slot, Random randomToUse, double multiplier) {
        ResourceLocation key = ForgeRegistries.ATTRIBUTES.getKey(attr);
        boolean isFractional = false;
        if (key != null) {
            if (key.m_135827_().equals(MOD_NS)) {
                isFractional = true;
            } else {
                String name = key.m_135815_().toLowerCase();
                if (name.contains("chance") || name.contains("luck") || name.contains("steal") || name.contains("resistance")
                        || name.contains("suppression") || name.contains("discount") || name.contains("stealth") || name.contains("experience")) {
                    isFractional = true;
                }
            }
        }

        final double value;
        if (key != null && key.m_135815_().equals("experience_boost")) {
            value = 0.15 * Math.signum(multiplier);
        } else {
            double minAmt = 0.01;
            double customMax = ModConfig.CUSTOM_MAX_ATTRIBUTE.get();
            double maxAmt = customMax > 0.0 ? customMax : 0.23;
            double raw = minAmt + randomToUse.nextDouble() * (maxAmt - minAmt);
            if (randomToUse.nextBoolean()) raw = -raw;
            double rounded = Math.round(raw * 10000.0) / 10000.0;
            value = Math.abs(rounded) * multiplier;
        }

        AttributeModifier.Operation op;
        double finalValue;

        // Fractional ADDITION and MULTIPLY_TOTAL amounts stay fractions rounded to 4 decimals.
        // Non-fractional ADDITION is scaled ×100 and rounded to 2 decimals, so 0.1234 becomes
        // 12.34 points.
        if (attr.m_22082_() == 0) {
            op = AttributeModifier.Operation.ADDITION;
            if (isFractional) {
                finalValue = Math.round(value * 10000.0) / 10000.0;
            } else {
                finalValue = Math.round(value * 10000.0) / 100.0;
            }
        } else {
            op = AttributeModifier.Operation.MULTIPLY_TOTAL;
            finalValue = Math.round(value * 10000.0) / 10000.0;
        }

        return OcleAttributeHelper.createModifierNbt(attr, finalValue, op, slot);
    }

    /**
     * Draws one modifier without level growth; the reroll branch reapplies the kept level
     * afterwards with setItemLevel. The scaling rules match applyRandomAttributes.
     */
    private static CompoundTag createRandomModifier(Attribute attr, EquipmentSlot slot, Random randomToUse, ModConfig.BalanceMode mode) {
        ResourceLocation key = ForgeRegistries.ATTRIBUTES.getKey(attr);
        boolean isFractional = isFractionalAttribute(key);

        final double baseValue;
        if (key != null && key.m_135815_().equals("experience_boost")) {
            double minBoost = 0.01;
            double maxBoost = 0.1;
            double raw = minBoost + randomToUse.nextDouble() * (maxBoost - minBoost);
            // experience_boost gets a small magnitude in [0.01, 0.1), negated with probability
            // mode.negativeChance.
            if (randomToUse.nextDouble() < mode.negativeChance) raw = -raw;
            baseValue = Math.round(raw * 10000.0) / 10000.0;
        } else {
            baseValue = randomAmountClamped(randomToUse, mode);
        }

        AttributeModifier.Operation op;
        double finalValue;

        if (attr.m_22082_() == 0) {
            op = AttributeModifier.Operation.ADDITION;
            finalValue = isFractional ? (Math.round(baseValue * 10000.0) / 10000.0) : (Math.round(baseValue * 10000.0) / 100.0);
        } else {
            op = AttributeModifier.Operation.MULTIPLY_TOTAL;
            finalValue = Math.round(baseValue * 10000.0) / 10000.0;
        }

        return OcleAttributeHelper.createModifierNbt(attr, finalValue, op, slot);
    }

    /**
     * Fractional means the amount is kept as a fraction rather than scaled ×100. This is true for
     * the mod's own namespace and for paths containing any of the listed words; the same rule is
     * repeated inline in several methods.
     */
    private static boolean isFractionalAttribute(ResourceLocation key) {
        if (key == null) return false;
        if (key.m_135827_().equals(MOD_NS)) return true;

        String name = key.m_135815_().toLowerCase();
        return name.contains("chance") || name.contains("luck") || name.contains("steal") || name.contains("resistance")
                || name.contains("suppression") || name.contains("discount") || name.contains("stealth") || name.contains("experience");
    }
    /**
     * Does nothing on processed stacks or when no attribute fits the item. The count equals the
     * slot count for the echo catalyst and is uniform in 1..slots otherwise. Echo keeps the
     * existing modifiers and removes their attributes from the pool. New attributes are drawn by
     * weight without repeats, grown by 1.15 per current level, scaled, stored and marked
     * processed.
     */
    public static void applyRandomAttributes(ItemStack stack, Item catalyst, Random randomToUse) {
        ModConfig.BalanceMode mode = ModConfig.BALANCE_MODE.get();
        if (OcleItemData.getBoolean(stack, NBT_PROCESSED)) return;

        List<Attribute> availableAttributes = getFilteredAttributes(stack);
        if (availableAttributes.isEmpty()) return;

        int maxSlots = OcleItemData.getInt(stack, NBT_MAX_SLOTS);
        if (maxSlots == 0) maxSlots = getDefaultSlots(stack);

        final int attributeCount = catalyst == Items.f_220224_ ? maxSlots : (randomToUse.nextInt(maxSlots) + 1);

        List<CompoundTag> newModifiers = new ArrayList<>();
        List<Attribute> availablePool = new ArrayList<>(availableAttributes);

        if (catalyst == Items.f_220224_) {
            List<CompoundTag> existing = OcleItemData.getCompoundList(stack, NBT_MODIFIERS_LIST);
            if (existing != null) {
                newModifiers.addAll(existing);
                for (CompoundTag tag : existing) {
                    String attrId = tag.m_128461_("attribute");
                    availablePool.removeIf(a -> {
                        ResourceLocation aKey = ForgeRegistries.ATTRIBUTES.getKey(a);
                        return aKey != null && aKey.toString().equals(attrId);
                    });
                }
            }
        }

        // When the kept modifiers already reach the count, the method returns before writing
        // anything.
        int remainingSlots = attributeCount - newModifiers.size();
        if (remainingSlots <= 0) return;

        List<Attribute> selected = new ArrayList<>();

        for (int i = 0; i < remainingSlots; i++) {
            if (availablePool.isEmpty()) break;
            // Example: pool weights 30, 1 and 1 sum to 32; r is in 0..31, and any r below 30 picks
            // the first attribute. The total is always positive, because the pool is non-empty and
            // each weight is at least 1.
            int totalWeight = 0;
            for (Attribute a : availablePool) totalWeight += getWeight(a, catalyst);
            int r = randomToUse.nextInt(totalWeight);
            int currentWeight = 0;
            Attribute chosen = null;
            for (Attribute a : availablePool) {
                currentWeight += getWeight(a, catalyst);
                if (r < currentWeight) {
                    chosen = a;
                    break;
                }
            }
            if (chosen != null) {
                selected.add(chosen);
                availablePool.remove(chosen);
            }
        }

        EquipmentSlot slotGroup = determineSlot(stack.m_41720_());
        int currentLevel = OcleItemData.getInt(stack, NBT_ITEM_LEVEL);
        for (Attribute attr : selected) {
            ResourceLocation key = ForgeRegistries.ATTRIBUTES.getKey(attr);
            boolean isFractional = false;
            if (key != null) {
                if (key.m_135827_().equals(MOD_NS)) {
                    isFractional = true;
                } else {
                    String name = key.m_135815_().toLowerCase();
                    if (name.contains("chance") || name.contains("luck") || name.contains("steal") || name.contains("resistance")
                            || name.contains("suppression") || name.contains("discount") || name.contains("stealth") || name.contains("experience")) {
                        isFractional = true;
                    }
                }
            }

            double baseValue;
            if (key != null && key.m_135815_().equals("experience_boost")) {
                double minBoost = 0.01;
                double maxBoost = 0.1;
                double raw = minBoost + randomToUse.nextDouble() * (maxBoost - minBoost);
                if (randomToUse.nextDouble() < mode.negativeChance) raw = -raw;
                baseValue = Math.round(raw * 10000.0) / 10000.0;
            } else {
                baseValue = randomAmountClamped(randomToUse, mode);
            }

            // Example: a base of 0.1 on a level-2 item becomes 0.1 × 1.15² = 0.13225. Negative
            // values shrink toward zero instead.
            if (currentLevel > 0) {
                for (int lvl = 0; lvl < currentLevel; lvl++) {
                    if (baseValue > 0) baseValue *= 1.15;
                    else baseValue /= 1.15;
                }
            }

            AttributeModifier.Operation op;
            double finalValue;

            if (attr.m_22082_() == 0) {
                op = AttributeModifier.Operation.ADDITION;
                finalValue = isFractional ? (Math.round(baseValue * 10000.0) / 10000.0) : (Math.round(baseValue * 10000.0) / 100.0);
            } else {
                op = AttributeModifier.Operation.MULTIPLY_TOTAL;
                finalValue = Math.round(baseValue * 10000.0) / 10000.0;
            }

            newModifiers.add(OcleAttributeHelper.createModifierNbt(attr, finalValue, op, slotGroup));
        }

        OcleItemData.setCompoundList(stack, NBT_MODIFIERS_LIST, newModifiers);
        OcleItemData.setBoolean(stack, NBT_PROCESSED, true);
        // Defaults are written only when the value is 0, so a reforge's stored cost and seed
        // survive a reroll.
        if (OcleItemData.getInt(stack, NBT_REFORGE_COST) == 0) OcleItemData.setInt(stack, NBT_REFORGE_COST, 5);
        if (OcleItemData.getInt(stack, NBT_NEXT_REFORGE_SEED) == 0) OcleItemData.setInt(stack, NBT_NEXT_REFORGE_SEED, (int) randomToUse.nextLong());
    }

    /**
     * Filled on the first getFilteredAttributes call from the attribute registry and never
     * rebuilt.
     */
    private static List<Attribute> CACHED_PUFFISH_ATTRIBUTES = null;

    /**
     * The candidates are eight vanilla attributes, every attribute in ModAttributes.ATTRIBUTES and
     * every puffish_attributes attribute. The eight nether-star exclusives are removed, so normal
     * rolls never produce them, and the rest is filtered by item category.
     */
    private static List<Attribute> getFilteredAttributes(ItemStack stack) {
        List<Attribute> allAttributes = new ArrayList<>(Arrays.asList(
                Attributes.f_22276_,
                Attributes.f_22279_,
                Attributes.f_22281_,
                Attributes.f_22283_,
                Attributes.f_22284_,
                Attributes.f_22285_,
                Attributes.f_22278_,
                Attributes.f_22286_
        ));

        for (RegistryObject<Attribute> attr : ModAttributes.ATTRIBUTES.getEntries()) {
            allAttributes.add(attr.get());
        }

        if (CACHED_PUFFISH_ATTRIBUTES == null) {
            CACHED_PUFFISH_ATTRIBUTES = new ArrayList<>();
            for (Attribute attr : ForgeRegistries.ATTRIBUTES.getValues()) {
                ResourceLocation key = ForgeRegistries.ATTRIBUTES.getKey(attr);
                if (key != null && key.m_135827_().equals("puffish_attributes")) {
                    CACHED_PUFFISH_ATTRIBUTES.add(attr);
                }
            }
        }
        allAttributes.addAll(CACHED_PUFFISH_ATTRIBUTES);

        List<Attribute> filtered = new ArrayList<>();
        for (Attribute attr : allAttributes) {
            if (attr == ModAttributes.THORNS.get()
                    || attr == ModAttributes.FALL_RESISTANCE.get()
                    || attr == ModAttributes.EXECUTIONER.get()
                    || attr == ModAttributes.FROST_STRIKE.get()
                    || attr == ModAttributes.FIRST_STRIKE.get()
                    || attr == ModAttributes.CLEAVE.get()
                    || attr == ModAttributes.MIDAS_STRIKE.get()
                    || attr == ModAttributes.ENDER_INTERFERENCE.get()) {
                continue;
            }
            if (isAttributeValidForItem(attr, stack)) {
                filtered.add(attr);
            }
        }
        return filtered;
    }

    /**
     * Decides by substrings of the attribute path. Durability attributes need a damageable item,
     * and puffish_attributes are allowed on anything. Otherwise the first matching category wins,
     * in this order: trident-like, ranged, armor, axe, weapon, tool. An item in no category
     * accepts nothing.
     */
    private static boolean isAttributeValidForItem(Attribute attr, ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ATTRIBUTES.getKey(attr);
        if (key == null) return false;
        String ns = key.m_135827_();
        String name = key.m_135815_().toLowerCase();

        if (name.contains("durability") && !stack.m_41763_()) {
            return false;
        }

        if (ns.equals("puffish_attributes")) {
            return true;
        }

        String itemRegName = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_().toLowerCase();
        // Counts as trident-like either by class or by an item id containing trident, spear,
        // halberd or lance, and this category is checked before any other.
        boolean isTrident = stack.m_41720_() instanceof TridentItem || itemRegName.contains("trident")
                || itemRegName.contains("spear") || itemRegName.contains("halberd") || itemRegName.contains("lance");
        boolean isRangedWeapon = stack.m_41720_() instanceof ProjectileWeaponItem
                || stack.m_204117_(Tags.Items.C_BOWS)
                || stack.m_204117_(Tags.Items.C_BOW)
                || stack.m_204117_(Tags.Items.C_CROSSBOWS)
                || stack.m_204117_(Tags.Items.C_CROSSBOW)
                || stack.m_204117_(Tags.Items.FORGE_BOWS)
                || stack.m_204117_(Tags.Items.FORGE_CROSSBOWS)
                || stack.m_204117_(Tags.Items.C_RANGED_WEAPONS)
                || stack.m_204117_(Tags.Items.C_TOOLS_BOW)
                || stack.m_204117_(Tags.Items.C_TOOLS_CROSSBOW);

        if (isTrident) {

            return name.contains("attack_damage") || name.contains("attack_speed")
                    || name.contains("projectile_damage") || name.contains("projectile_speed")
                    || name.contains("durability") || name.contains("entity_interaction_range")
                    || name.contains("experience")
                    || name.contains("critical_strike_chance")
                    || name.contains("life_steal")
                    || name.contains("armor_penetration")
                    || name.contains("venomous_strike")
                    || name.contains("luck")
                    || name.contains("item_magnet");
        }

        if (isRangedWeapon) {

            return name.contains("projectile_damage")
                    || name.contains("projectile_speed")
                    || name.contains("draw_speed")
                    || name.contains("durability")
                    || name.contains("experience")
                    || name.contains("venomous_strike")
                    || name.contains("luck")
                    || name.contains("item_magnet");
        }

        boolean isArmor = stack.m_204117_(Tags.Items.ROLLABLE_ARMOR) || stack.m_41720_() instanceof ArmorItem || stack.m_41720_() instanceof ShieldItem;
        boolean isAxe = stack.m_204117_(Tags.Items.ROLLABLE_AXES) || stack.m_41720_() instanceof AxeItem;
        boolean isWeapon = stack.m_204117_(Tags.Items.ROLLABLE_WEAPONS) || stack.m_41720_() instanceof SwordItem || stack.m_41720_() instanceof TridentItem;
        boolean isTool = stack.m_204117_(Tags.Items.ROLLABLE_TOOLS) || stack.m_41720_() instanceof DiggerItem;

        if (ForgeRegistries.ITEMS.getKey(stack.m_41720_()) != null) {
            String nameStr = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
            if (ModConfig.EXTRA_ARMOR.get().contains(nameStr)) isArmor = true;
            if (ModConfig.EXTRA_AXES.get().contains(nameStr)) isAxe = true;
            if (ModConfig.EXTRA_WEAPONS.get().contains(nameStr)) isWeapon = true;
            if (ModConfig.EXTRA_TOOLS.get().contains(nameStr)) isTool = true;
        }

        if (isArmor) {
            boolean isShield = stack.m_41720_() instanceof ShieldItem;
            // Matching is by substring, so any path containing "armor", such as armor_toughness,
            // qualifies. A cooldown attribute qualifies only on shields.
            return name.contains("armor")
                    || name.contains("health")
                    || name.contains("movement_speed")
                    || name.contains("knockback")
                    || name.contains("luck")
                    || name.contains("experience")
                    || name.contains("water") || name.contains("oxygen") || name.contains("swim")
                    || name.contains("magic_resistance") || name.contains("healing_bonus") || name.contains("fire_suppression")
                    || name.contains("trade_discount") || name.contains("stealth")
                    || name.contains("metabolism") || name.contains("item_magnet") || name.contains("dodge")
                    || (isShield && name.contains("cooldown"));
        }

        if (isAxe) {

            return name.contains("attack_damage")
                    || name.contains("attack_speed")
                    || name.contains("mining_speed")
                    || name.contains("durability")
                    || name.contains("luck")
                    || name.contains("experience")
                    || name.contains("critical_strike_chance")
                    || name.contains("life_steal")
                    || name.contains("armor_penetration")
                    || name.contains("venomous_strike")
                    || name.contains("auto_smelt_chance");
        }

        if (isWeapon) {

            return name.contains("attack_damage")
                    || name.contains("attack_speed")
                    || name.contains("durability")
                    || name.contains("experience")
                    || name.contains("critical_strike_chance")
                    || name.contains("life_steal")
                    || name.contains("armor_penetration")
                    || name.contains("venomous_strike")
                    || name.contains("luck")
                    || name.contains("item_magnet");
        }

        if (isTool) {

            return name.contains("mining_speed")
                    || name.contains("durability")
                    || name.contains("luck")
                    || name.contains("experience")
                    || name.contains("auto_smelt_chance")
                    || name.contains("item_magnet");
        }

        return false;
    }

    /**
     * The neutral catalyst gives every attribute weight 1. Each other catalyst gives weight 30 to
     * attributes whose path contains one of its words and 1 to the rest; only the clause for the
     * given catalyst can match. Example: with Items.f_42542_, an attack_damage attribute is 30
     * times as likely as any single unmatched one.
     */
    private static int getWeight(Attribute attr, Item catalyst) {
        if (catalyst == Items.f_41854_) return 1;

        ResourceLocation key = ForgeRegistries.ATTRIBUTES.getKey(attr);
        if (key == null) return 1;
        String name = key.m_135815_().toLowerCase();

        if (catalyst == Items.f_42542_ && (
                name.contains("attack_damage") ||
                        name.contains("attack_speed") ||
                        name.contains("armor_penetration") ||
                        name.contains("fire_suppression"))) return 30;

        if (catalyst == Items.f_42586_ && (
                name.contains("health") ||
                        name.contains("armor") ||
                        name.contains("knockback") ||
                        name.contains("healing_bonus") ||
                        name.contains("critical"))) return 30;
        if (catalyst == Items.f_42714_ && (
                name.contains("movement_speed") ||
                        name.contains("stealth") ||
                        name.contains("metabolism") ||
                        name.contains("dodge") ||
                        name.contains("cooldown"))) return 30;
        if (catalyst == Items.f_42616_ && (
                name.contains("luck") ||
                        name.contains("trade_discount") ||
                        name.contains("item_magnet") ||
                        name.contains("experience") ||
                        name.contains("durability"))) return 30;

        if (catalyst == Items.f_151049_ && (
                name.contains("projectile") ||
                        name.contains("magic_resistance") ||
                        name.contains("life_steal") ||
                        name.contains("venomous") ||
                        name.contains("draw_speed") ||
                        name.contains("cooldown"))) return 30;

        if (catalyst == Items.f_42153_ && (
                name.contains("mining_speed") ||
                        name.contains("auto_smelt"))) return 30;

        if (catalyst == Items.f_42695_ && (
                name.contains("water") ||
                        name.contains("oxygen") ||
                        name.contains("swim"))) return 30;

        return 1;
    }

    /**
     * Armor uses its own slot and shields the offhand; everything else is treated as main-hand.
     */
    private static EquipmentSlot determineSlot(Item item) {
        if (item instanceof ArmorItem) {
            return ((ArmorItem) item).m_40402_();
        } else if (item instanceof ShieldItem) {
            return EquipmentSlot.OFFHAND;
        }
        return EquipmentSlot.MAINHAND;
    }

    /**
     * Uniform in [min, max(min, max)), where max is CUSTOM_MAX_ATTRIBUTE if positive and the
     * mode's maximum otherwise, and rounded to 4 decimals. EXPERIMENTAL_REBALANCE raises the
     * negative chance by 1.2×, capped at 0.5; e.g. 0.25 becomes 0.3.
     */
    private static double randomAmountClamped(Random randomToUse, ModConfig.BalanceMode mode) {
        double customMax = ModConfig.CUSTOM_MAX_ATTRIBUTE.get();
        double max = customMax > 0.0 ? customMax : mode.maxAttribute;
        double raw = mode.minAttribute + randomToUse.nextDouble() * (Math.max(mode.minAttribute, max) - mode.minAttribute);
        double negChance = ModConfig.EXPERIMENTAL_REBALANCE.get() ? Math.min(0.5, mode.negativeChance * 1.2) : mode.negativeChance;
        if (randomToUse.nextDouble() < negChance) raw = -raw;
        return Math.round(raw * 10000.0) / 10000.0;
    }

    /**
     * A stored slot count wins. Tiered items map tier level 0 → 1, 1 → 2, 2–3 → 3 and 4+ → 4
     * slots. Armor uses the toughness value (≥3 → 4, >0 → 3), otherwise max durability (<120 → 1,
     * <300 → 2, otherwise 3). Tridents get 4, ranged weapons 3 or 4, and shields 2 or 3 (by
     * durability above 300). Other items go by rarity, defaulting to 3.
     */
    public static int getDefaultSlots(ItemStack stack) {
        int max = OcleItemData.getInt(stack, NBT_MAX_SLOTS);
        if (max > 0) return max;

        Item item = stack.m_41720_();
        if (item instanceof TieredItem tiered) {
            int level = estimateTierLevel(tiered.m_43314_());
            if (level <= 0) return 1;
            if (level == 1) return 2;
            if (level <= 3) return 3;
            return 4;
        }

        if (item instanceof ArmorItem armor) {
            float toughness = armor.m_40401_().m_6651_();
            if (toughness >= 3.0F) return 4;
            if (toughness > 0.0F) return 3;

            int maxDam = stack.m_41776_();
            if (maxDam > 0) {
                if (maxDam < 120) return 1;
                if (maxDam < 300) return 2;
                return 3;
            }
            return 2;
        }

        if (item instanceof TridentItem) return 4;
        if (item instanceof ProjectileWeaponItem) return stack.m_41776_() > 300 ? 4 : 3;
        if (item instanceof ShieldItem) return stack.m_41776_() > 300 ? 3 : 2;

        Rarity rarity = stack.m_41791_();
        if (rarity == Rarity.EPIC) return 4;
        if (rarity == Rarity.RARE) return 3;

        return 3;
    }

    /**
     * Vanilla tiers map directly. Tiers known to TierSortingRegistry use the number of tiers below
     * them. Any other tier is placed by comparing its uses value with the vanilla tiers' values.
     */
    private static int estimateTierLevel(Tier tier) {
        if (tier == Tiers.WOOD || tier == Tiers.GOLD) return 0;
        if (tier == Tiers.STONE) return 1;
        if (tier == Tiers.IRON) return 2;
        if (tier == Tiers.DIAMOND) return 3;
        if (tier == Tiers.NETHERITE) return 4;

        if (TierSortingRegistry.isTierSorted(tier)) {
            return TierSortingRegistry.getTiersLowerThan(tier).size();
        }

        int uses = tier.m_6609_();
        if (uses <= Tiers.WOOD.m_6609_()) return 0;
        if (uses <= Tiers.STONE.m_6609_()) return 1;
        if (uses <= Tiers.IRON.m_6609_()) return 2;
        if (uses <= Tiers.DIAMOND.m_6609_()) return 3;
        return 4;
    }

    /**
     * Without EXPERIMENTAL_REBALANCE, the flat config value. Otherwise it is base × (1 + 0.15 per
     * slot beyond one) × (1 + 0.05 per enchantment level, + 0.2 with mending) × 1.15^level,
     * truncated. Example: base 100, 3 slots, Sharpness V plus Mending I, level 2: 100 × 1.3 × 1.5
     * × 1.3225 = 257.89, so 257.
     */
    public static int getRequiredXp(ItemStack stack, int currentLevel) {
        int base = ModConfig.XP_PER_LEVEL.get();

        if (!ModConfig.EXPERIMENTAL_REBALANCE.get()) return base;

        int maxSlots = OcleItemData.getInt(stack, NBT_MAX_SLOTS);
        if (maxSlots == 0) maxSlots = getDefaultSlots(stack);
        double slotPenalty = 1.0 + (Math.max(0, maxSlots - 1) * 0.15);

        double enchantPenalty = 1.0;
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(stack);
        if (!enchantments.isEmpty()) {
            int totalEnchantLevels = 0;
            boolean hasMending = false;
            for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
                totalEnchantLevels += entry.getValue();
                ResourceLocation enchRl = ForgeRegistries.ENCHANTMENTS.getKey(entry.getKey());
                if (enchRl != null && enchRl.m_135815_().equals("mending")) {
                    hasMending = true;
                }
            }
            enchantPenalty += (totalEnchantLevels * 0.05);
            if (hasMending) enchantPenalty += 0.20;
        }

        return (int)(base * slotPenalty * enchantPenalty * Math.pow(1.15, currentLevel));
    }
}
