/*
 * Entry point of the mod and the server-side logic that gives eligible equipment random attribute
 * modifiers and levels them up. The constructor wires registries, networking and config onto the
 * mod bus. The game-bus handlers roll attributes onto unprocessed stacks, either from a
 * once-a-second inventory scan or when an item is crafted. They apply the stored modifiers to the
 * item and draw them in tooltips. recordDeed feeds item XP into addItemXp, whose level-ups redeem
 * negatives, awaken or grow attributes and finally attune the item. All progress lives in
 * per-stack data under the NBT_* keys, and the ProcessedAttributes flag gates every path; one
 * shared RANDOM drives all rolls.
 */
package com.alritor.randomattribute;

import com.alritor.oclelib.attribute.OcleAttributeStorage;
import com.alritor.oclelib.attribute.OcleStoredAttribute;
import com.alritor.oclelib.util.OcleAttributeHelper;
import com.alritor.oclelib.util.OcleItemData;
import com.alritor.randomattribute.client.ClientModEvents;
import com.alritor.randomattribute.client.ModKeybinds;
import com.alritor.randomattribute.compat.PatchouliCompat;
import com.alritor.randomattribute.guide.ResearchLootModifier;
import com.alritor.randomattribute.net.ReforgePayload;
import com.alritor.randomattribute.registry.ModAttributes;
import com.alritor.randomattribute.registry.ModItems;
import com.alritor.randomattribute.reload.DeedCategory;
import com.alritor.randomattribute.reload.EquipmentType;
import com.alritor.randomattribute.util.RandomAttributeUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

@Mod(RandomAttributes.MOD_NS)
@EventBusSubscriber(modid = RandomAttributes.MOD_NS)
public class RandomAttributes {

	/**
	 * Also used by createRolledModifier: attributes whose id sits in this namespace always roll as
	 * flat ADD_VALUE amounts.
	 */
	public static final String MOD_NS = "randomattributes";
	public static final DeferredHolder<Item, Item> REFORGE_TEMPLATE = ModItems.REFORGE_TEMPLATE;
	/**
	 * Shared by inventory grants, crafted rolls, awakenings and reforges; applyRandomAttributes is
	 * the only roll path that accepts a caller-supplied Random.
	 */
	public static final Random RANDOM = new Random();
	/**
	 * Locale.ROOT keeps the decimal separator a '.' whatever the JVM locale is, and "#.##" keeps
	 * at most two fraction digits, so 0.0625 prints as "0.06".
	 */
	public static final DecimalFormat FORMAT = Util.make(
			new DecimalFormat("#.##"),
			d -> d.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT)));

	// ========================================================================
	// NBT KEYS
	// ========================================================================

	public static final String NBT_PROCESSED = "ProcessedAttributes";
	/**
	 * The list key that OcleAttributeStorage.applyAll reads when the item's attribute modifiers
	 * are built.
	 */
	public static final String NBT_MODIFIERS_LIST = "RandomModifiers";
	/**
	 * Written once at grant time; getConfiguredMaxSlots falls back to the computed default when
	 * this reads 0.
	 */
	public static final String NBT_MAX_SLOTS = "MaxAttributeSlots";
	/**
	 * XP held toward the next level only, not a lifetime total; addItemXp subtracts each threshold
	 * as levels are gained.
	 */
	public static final String NBT_ITEM_XP = "ItemXp";
	public static final String NBT_ITEM_LEVEL = "ItemLevel";
	/**
	 * Set by attune; the tooltip also treats any level at or above the configured maximum as
	 * attuned.
	 */
	public static final String NBT_ATTUNED = "Attuned";
	/**
	 * Counts completed reforges; getReforgeCost scales the next price from it.
	 */
	public static final String NBT_REFORGE_COUNT = "ReforgeCount";

	// ========================================================================
	// TUNING
	// ========================================================================

	/** Relative growth each item level gives every positive attribute. */
	private static final double GROWTH_PER_LEVEL = 0.06;

	/** Factor applied to every negative attribute at a level-up. */
	private static final double REDEMPTION_FACTOR = 0.78;

	/** Extra growth granted once when an item finishes attuning. */
	private static final double ATTUNEMENT_BONUS = 0.12;

	/**
	 * Every roll starts as a fraction drawn between these bounds, so 3% to 9% before any
	 * conversion in directValue.
	 */
	private static final double ROLL_MIN = 0.03;
	private static final double ROLL_MAX = 0.09;
	/**
	 * Chance that a roll is negated; awakenings pass forcePositive and skip it.
	 */
	private static final double NEGATIVE_CHANCE = 0.1;

	// ========================================================================
	// ATTRIBUTE WHITELISTS
	// ========================================================================

	private static final List<Holder<Attribute>> BASE_ATTRIBUTES = Arrays.asList(
		Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED, Attributes.ATTACK_DAMAGE, Attributes.ATTACK_SPEED,
		Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS, Attributes.KNOCKBACK_RESISTANCE, Attributes.LUCK,
		Attributes.BLOCK_BREAK_SPEED, Attributes.BLOCK_INTERACTION_RANGE, Attributes.ENTITY_INTERACTION_RANGE,
		Attributes.WATER_MOVEMENT_EFFICIENCY, Attributes.OXYGEN_BONUS,
		ModAttributes.DURABILITY_RETENTION, ModAttributes.EXPERIENCE_BOOST, ModAttributes.CRITICAL_STRIKE_CHANCE,
		ModAttributes.LIFE_STEAL, ModAttributes.ARMOR_PENETRATION, ModAttributes.ADRENALINE,
		ModAttributes.PROJECTILE_DAMAGE, ModAttributes.DRAW_SPEED,
		ModAttributes.AUTO_SMELT_CHANCE, ModAttributes.HEALING_BONUS, ModAttributes.BULWARK);

	/**
	 * Item tag keys: create builds them in this mod's namespace and c builds them in the shared
	 * "c" namespace.
	 */
	public static class Tags {
		public static class Items {
			public static final TagKey<Item> ROLLABLE_ARMOR = create("rollable/armor");
			public static final TagKey<Item> ROLLABLE_WEAPONS = create("rollable/weapons");
			public static final TagKey<Item> ROLLABLE_AXES = create("rollable/axes");
			public static final TagKey<Item> ROLLABLE_TOOLS = create("rollable/tools");
			/**
			 * Checked first in isEligibleItem, so a tagged item never rolls, whatever its
			 * classification.
			 */
			public static final TagKey<Item> BLACKLIST = create("blacklist");

			public static final TagKey<Item> C_BOWS = c("bows");
			public static final TagKey<Item> C_BOW = c("bow");
			public static final TagKey<Item> C_CROSSBOWS = c("crossbows");
			public static final TagKey<Item> C_CROSSBOW = c("crossbow");
			public static final TagKey<Item> C_RANGED_WEAPONS = c("ranged_weapons");
			public static final TagKey<Item> C_TOOLS_BOW = c("tools/bow");
			public static final TagKey<Item> C_TOOLS_CROSSBOW = c("tools/crossbow");

			private static TagKey<Item> create(String name) {
				return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(MOD_NS, name));
			}

			private static TagKey<Item> c(String name) {
				return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", name));
			}
		}
	}

	/**
	 * Content registries, the loot-modifier serializers, the attribute-modification listener and
	 * the payload registration all attach to the mod bus here. The config is a COMMON config at
	 * the given relative path. The dist check keeps the config screen and client events from
	 * registering on a dedicated server.
	 */
	public RandomAttributes(IEventBus modEventBus, ModContainer modContainer) {
		ModAttributes.register(modEventBus);
		ModItems.register(modEventBus);
		ResearchLootModifier.SERIALIZERS.register(modEventBus);
		modEventBus.addListener(ModAttributes::modifyAttributes);
		modEventBus.addListener(ReforgePayload::register);
		modContainer.registerConfig(ModConfig.Type.COMMON, com.alritor.randomattribute.config.ModConfig.SPEC,
			"ExampleDev/RandomAttributesAwakening/main.toml");
		if (FMLEnvironment.dist == Dist.CLIENT) {
			modContainer.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
			ClientModEvents.register(modEventBus);
		}
	}

	/** The guide book that research notes are used on; empty when the book cannot be built. */
	public static ItemStack createGuideBook(HolderLookup.Provider provider) {
		// The provider argument is not consulted; the book comes straight from PatchouliCompat.
		return PatchouliCompat.getBook();
	}

	public static ResourceLocation getLootTableId(LootContext context) {
		return context.getQueriedLootTableId();
	}

	// ========================================================================
	// TOOLTIPS
	// ========================================================================

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onTooltip(ItemTooltipEvent event) {
		// The rest reads client keybinds, so a dedicated server bails out before touching them.
		if (FMLEnvironment.dist == Dist.DEDICATED_SERVER)
			return;

		ItemStack stack = event.getItemStack();
		// Only stacks that have been rolled get the extra lines; unprocessed equipment shows its
		// vanilla tooltip.
		if (!OcleItemData.getBoolean(stack, NBT_PROCESSED))
			return;

		List<RandomAttributeUtil.ResolvedModifier> modifiers = RandomAttributeUtil.resolveStoredModifiers(RandomAttributeUtil.getStoredModifiers(stack));
		List<Component> tooltip = event.getToolTip();

		boolean attuned = OcleItemData.getBoolean(stack, NBT_ATTUNED);
		int level = OcleItemData.getInt(stack, NBT_ITEM_LEVEL);
		int maxLevel = com.alritor.randomattribute.config.ModConfig.MAX_ITEM_LEVEL.get();

		tooltip.add(Component.empty());

		// Either flag is enough for the attuned line. Otherwise the line shows the level and the
		// XP toward the threshold getRequiredXp gives for that level.
		if (attuned || level >= maxLevel) {
			tooltip.add(Component.literal(" ✦ ").withStyle(ChatFormatting.GOLD)
				.append(Component.translatable("tooltip.randomattributes.attuned").withStyle(ChatFormatting.GOLD)));
		} else {
			int xp = OcleItemData.getInt(stack, NBT_ITEM_XP);
			int xpPerLevel = getRequiredXp(stack, level);
			tooltip.add(Component.literal(" ✦ ").withStyle(ChatFormatting.GOLD)
				.append(Component.translatable("tooltip.randomattributes.level", level, xp, xpPerLevel)
					.withStyle(ChatFormatting.YELLOW)));
		}

		// Shows the item's leading deed.
		DeedCategory dominant = dominantDeed(stack);
		// dominantDeed returns null until some deed counter is above zero, so fresh items skip
		// this line.
		if (dominant != null) {
			tooltip.add(Component.literal(" " + dominant.symbol() + " ")
				.withStyle(dominant.color())
				.append(Component.translatable("tooltip.randomattributes.deed." + dominant.key())
					.withStyle(ChatFormatting.GRAY)));
		}

		// Attribute list, expanded only while the expand key is held.
		if (modifiers.isEmpty() && getConfiguredMaxSlots(stack) <= 0)
			return;

		// Collapsed view: only the two key prompts are shown and the attribute list is skipped.
		if (!ModKeybinds.isExpandDown()) {
			tooltip.add(Component.translatable("tooltip.randomattributes.shift_prompt",
				ModKeybinds.EXPAND.getTranslatedKeyMessage()).withStyle(ChatFormatting.DARK_GRAY));
			tooltip.add(Component.translatable("tooltip.randomattributes.details_prompt",
				ModKeybinds.OPEN_DETAILS.getTranslatedKeyMessage()).withStyle(ChatFormatting.DARK_GRAY));
			return;
		}

		tooltip.add(Component.translatable("tooltip.randomattributes.header").withStyle(ChatFormatting.GRAY));

		for (RandomAttributeUtil.ResolvedModifier entry : modifiers) {
			ResourceLocation attributeId = entry.attributeId();
			Attribute attr = entry.attribute();
			double amount = entry.amount();
			// Percentage-style entries hand the raw stored amount to the formatter with the
			// percent flag. Others hand over the value getVanillaTooltipValue derives, so both
			// match how vanilla would show them.
			boolean vanillaLikePercent = RandomAttributeUtil.isPercentageDisplay(attributeId, entry.operation());
			double visibleValue = RandomAttributeUtil.getVanillaTooltipValue(attributeId, amount, entry.operation());
			String valStr = RandomAttributeUtil.formatSignedValue(FORMAT,
				vanillaLikePercent ? amount : visibleValue, vanillaLikePercent);
			// Colour follows the stored sign, and a zero amount counts as positive (blue).
			ChatFormatting valColor = amount >= 0 ? ChatFormatting.BLUE : ChatFormatting.RED;

			tooltip.add(Component.literal(" ◇ ").withStyle(ChatFormatting.DARK_GRAY)
				.append(Component.translatable(attr.getDescriptionId()).withStyle(valColor))
				.append(Component.literal(" " + valStr).withStyle(valColor)));
		}

		// Slots not yet filled by an awakening are listed as dormant. If more modifiers are stored
		// than slots, the count is negative and the loop adds nothing.
		int emptySlots = getConfiguredMaxSlots(stack) - modifiers.size();
		for (int i = 0; i < emptySlots; i++) {
			tooltip.add(Component.literal(" ◇ ").withStyle(ChatFormatting.DARK_GRAY)
				.append(Component.translatable("tooltip.randomattributes.dormant_slot").withStyle(ChatFormatting.DARK_GRAY)));
		}

		tooltip.add(Component.translatable("tooltip.randomattributes.details_prompt",
			ModKeybinds.OPEN_DETAILS.getTranslatedKeyMessage()).withStyle(ChatFormatting.DARK_GRAY));
	}

	// ========================================================================
	// ATTRIBUTE MODIFIERS
	// ========================================================================

	@SubscribeEvent
	public static void onItemAttributeModifiers(ItemAttributeModifierEvent event) {
		ItemStack stack = event.getItemStack();
		// Unprocessed stacks are left untouched, so only items rolled by this mod get the stored
		// modifiers added.
		if (OcleItemData.getBoolean(stack, NBT_PROCESSED)) {
			OcleAttributeStorage.applyAll(event, stack, NBT_MODIFIERS_LIST);
		}
	}

	@SubscribeEvent
	public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
		// The returned success flag is ignored here; the roll itself is all that matters.
		applyCraftingResultAttributes(event.getCrafting());
	}

	// ========================================================================
	// REFORGE — spend XP levels to re-roll a single stored attribute.
	// ========================================================================

	/** Current experience-level cost of the next reforge. */
	public static int getReforgeCost(ItemStack stack) {
		// The price grows linearly with past reforges. The sum is formed in long so a large count
		// cannot overflow before the cap; with base 3, step 2 and cap 30, the fourth reforge
		// (count 3) costs 9.
		int count = OcleItemData.getInt(stack, NBT_REFORGE_COUNT);
		long cost = com.alritor.randomattribute.config.ModConfig.REFORGE_BASE_COST.get()
			+ (long) count * com.alritor.randomattribute.config.ModConfig.REFORGE_COST_STEP.get();
		return (int) Math.min(cost, com.alritor.randomattribute.config.ModConfig.REFORGE_MAX_COST.get());
	}

	/**
	 * Replaces one stored attribute with a different one, picked with the
	 * deed-flavored weighting. Server side only.
	 */
	public static void reforgeAttribute(Player player, int inventorySlot, int attributeIndex) {
		// Only the server mutates the stack, so a call on the logical client is a no-op.
		if (player == null || player.level().isClientSide())
			return;

		ItemStack stack = player.getInventory().getItem(inventorySlot);
		if (stack.isEmpty() || !OcleItemData.getBoolean(stack, NBT_PROCESSED))
			return;

		List<OcleStoredAttribute> modifiers = new ArrayList<>(RandomAttributeUtil.getStoredModifiers(stack));
		// An out-of-range index (for example a stale request after the list changed) aborts before
		// any cost is checked.
		if (attributeIndex < 0 || attributeIndex >= modifiers.size())
			return;

		int cost = getReforgeCost(stack);
		// Creative (instabuild) players skip the level check here and the deduction below.
		if (!player.getAbilities().instabuild && player.experienceLevel < cost) {
			player.displayClientMessage(Component.translatable("message.randomattributes.reforge_no_xp", cost)
				.withStyle(ChatFormatting.RED), true);
			return;
		}

		// The entry is removed before the existing-id set is built, so its own attribute stays in
		// the pool and may come back with a fresh roll.
		OcleStoredAttribute removed = modifiers.remove(attributeIndex);

		// Re-roll with the awakening weighting, minus current attributes.
		Set<ResourceLocation> existing = new HashSet<>();
		for (OcleStoredAttribute m : modifiers)
			existing.add(m.attributeId());

		List<Holder<Attribute>> pool = new ArrayList<>(getFilteredAttributes(stack));
		pool.removeIf(a -> existing.contains(RandomAttributeUtil.getAttributeId(a)));
		// If every allowed attribute is already present, the removed entry goes back at its old
		// index, with no charge and no count increment.
		if (pool.isEmpty()) {
			modifiers.add(attributeIndex, removed); // nothing to offer — refuse cleanly
			return;
		}

		DeedCategory dominant = dominantDeed(stack);
		// Uses the same deed-biased weights as awakenings; the pick asks for one holder, so
		// getFirst is that holder.
		Holder<Attribute> replacement = RandomAttributeUtil.pickWeightedAttributes(pool, 1, a -> awakenWeight(a, dominant), RANDOM).getFirst();
		// Inserted at the original index so list order, and the tooltip line order, stays stable.
		// forcePositive is false, so a reforge can still roll negative.
		modifiers.add(attributeIndex, createRolledModifier(replacement, determineSlotGroup(stack), RANDOM, false));

		RandomAttributeUtil.setStoredModifiers(stack, modifiers);
		// Counted only after a successful replacement, which raises the price of the next reforge.
		OcleItemData.setInt(stack, NBT_REFORGE_COUNT, OcleItemData.getInt(stack, NBT_REFORGE_COUNT) + 1);

		if (!player.getAbilities().instabuild)
			player.giveExperienceLevels(-cost);

		// Falls back to "?" when the removed entry no longer resolves to a registered attribute.
		Component oldName = RandomAttributeUtil.resolveStoredModifier(removed)
			.map(resolved -> Component.translatable(resolved.attribute().getDescriptionId()))
			.orElse(Component.literal("?"));
		announce(player, SoundEvents.GRINDSTONE_USE, 0.8f, 1.1f,
			Component.translatable("message.randomattributes.reforged",
				oldName,
				Component.translatable(replacement.value().getDescriptionId()))
				.withStyle(ChatFormatting.YELLOW));
	}

	// ========================================================================
	// GRANTING — eligible items in a player's inventory roll periodically;
	// crafted results can optionally roll as well.
	// ========================================================================

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		// Runs on the server once every 20 ticks (once a second at normal tick rate). Creative
		// players always scan; others only when GRANT_ON_ACQUIRE is enabled.
		if (player.level().isClientSide() || player.tickCount % 20 != 0)
			return;
		// Outside creative mode, granting on acquire is controlled by the config.
		if (!player.getAbilities().instabuild
			&& !com.alritor.randomattribute.config.ModConfig.GRANT_ON_ACQUIRE.get())
			return;

		// The main inventory, armor and offhand lists are scanned separately, so worn gear and
		// shields also get rolled.
		scanForGrants(player.getInventory().items);
		scanForGrants(player.getInventory().armor);
		scanForGrants(player.getInventory().offhand);
	}

	/** Rolls any eligible, not-yet-processed stack in the container. */
	private static void scanForGrants(List<ItemStack> stacks) {
		for (ItemStack stack : stacks) {
			// The processed flag makes each stack roll at most once, however many scans pass over
			// it.
			if (stack.isEmpty() || OcleItemData.getBoolean(stack, NBT_PROCESSED))
				continue;
			if (!isEligibleItem(stack))
				continue;

			applyRandomAttributes(stack, RANDOM);
		}
	}

	/**
	 * Optional crafted-result rolling behind the crafted-rolls config toggle,
	 * applied with the configured chance.
	 */
	public static boolean applyCraftingResultAttributes(ItemStack stack) {
		// Four gates in order: feature toggle, eligibility, not already processed, then the chance
		// roll.
		if (!com.alritor.randomattribute.config.ModConfig.ENABLE_CRAFTED_ROLLS.get())
			return false;

		if (!isEligibleItem(stack))
			return false;

		if (OcleItemData.getBoolean(stack, NBT_PROCESSED))
			return false;

		// With a chance of 0.25, a draw of 0.3 exceeds it and the item stays unrolled; a chance of
		// 1.0 always passes.
		if (RANDOM.nextDouble() > com.alritor.randomattribute.config.ModConfig.CRAFTED_ROLL_CHANCE.get())
			return false;

		applyRandomAttributes(stack, RANDOM);
		return true;
	}

	/**
	 * Does not check the processed flag itself; both callers do. Calling it on a rolled stack
	 * would replace its modifiers and reset level and XP to 0.
	 */
	public static void applyRandomAttributes(ItemStack stack, Random random) {
		if (!isEligibleItem(stack))
			return;

		int slots = getDefaultSlots(stack);
		List<Holder<Attribute>> pool = getFilteredAttributes(stack);
		if (pool.isEmpty())
			return;

		// Fresh items start with one or two attributes; the rest awaken as the item levels.
		int initial = Math.min(slots, slots >= 3 ? 2 : 1);
		// initial is 1 for one or two slots and 2 for three or more, so a 4-slot item starts with
		// 2 attributes and can awaken 2 more. Weights are all 1, so the starting picks are even,
		// capped at the pool size.
		List<Holder<Attribute>> finalAttributes = RandomAttributeUtil.pickWeightedAttributes(pool, Math.min(initial, pool.size()), a -> 1, random);

		EquipmentSlotGroup slotGroup = determineSlotGroup(stack);
		List<OcleStoredAttribute> modifiers = new ArrayList<>();

		for (Holder<Attribute> attr : finalAttributes) {
			modifiers.add(createRolledModifier(attr, slotGroup, random, false));
		}

		RandomAttributeUtil.setStoredModifiers(stack, modifiers);
		// The slot count is frozen here, so later changes to tier or durability do not change an
		// already rolled item.
		OcleItemData.setInt(stack, NBT_MAX_SLOTS, slots);
		OcleItemData.setInt(stack, NBT_ITEM_LEVEL, 0);
		OcleItemData.setInt(stack, NBT_ITEM_XP, 0);
		// The processed flag is written last, after the list and counters it guards.
		OcleItemData.setBoolean(stack, NBT_PROCESSED, true);
	}

	// ========================================================================
	// XP, LEVELING & DEEDS
	// ========================================================================

	/**
	 * Records an in-world deed, bumping its counter and feeding item XP.
	 */
	public static void recordDeed(ItemStack stack, Player player, DeedCategory deed, int xp) {
		// Unprocessed stacks are ignored entirely: neither the deed counter nor XP changes.
		if (!OcleItemData.getBoolean(stack, NBT_PROCESSED))
			return;

		if (deed != null) {
			// Each deed category keeps its own counter on the stack; dominantDeed later compares
			// them.
			OcleItemData.setInt(stack, deed.nbtKey(), OcleItemData.getInt(stack, deed.nbtKey()) + 1);
		}

		// XP is still added when deed is null, so callers can grant plain XP this way.
		addItemXp(stack, player, xp);
	}

	private static void addItemXp(ItemStack stack, Player player, int amount) {
		int level = OcleItemData.getInt(stack, NBT_ITEM_LEVEL);
		// A max-level item gains nothing further, and its stored XP stays as it is.
		if (level >= com.alritor.randomattribute.config.ModConfig.MAX_ITEM_LEVEL.get())
			return;

		// The multiplier is applied, truncated to int, and floored at 1, so any call gives at
		// least 1 XP: 3 at ×0.5 is 1.5, giving 1, and 0 also gives 1.
		amount = (int) Math.max(1, amount * com.alritor.randomattribute.config.ModConfig.ITEM_XP_MULTIPLIER.get());
		int currentXp = OcleItemData.getInt(stack, NBT_ITEM_XP) + amount;

		// Carry-over: overflow XP rolls into the next level threshold.
		int requiredXp = getRequiredXp(stack, level);
		// Overflow carries across several thresholds in one call. With thresholds 100 then 112
		// (base 100, one slot), 250 XP at level 0 ends at level 2 with 38 XP, because 125 is
		// needed next.
		while (currentXp >= requiredXp && level < com.alritor.randomattribute.config.ModConfig.MAX_ITEM_LEVEL.get()) {
			currentXp -= requiredXp;
			level++;
			// The level is stored on every step, so the stack holds the right level even when the
			// loop stops at the cap.
			OcleItemData.setInt(stack, NBT_ITEM_LEVEL, level);
			onLevelUp(stack, player, level);
			requiredXp = getRequiredXp(stack, level);
		}

		// At the cap any leftover XP is kept as stored progress.
		OcleItemData.setInt(stack, NBT_ITEM_XP, currentXp);
	}

	/**
	 * Order per level: negatives are redeemed first, then one new attribute awakens if a slot is
	 * free. Positives grow only when no awakening happened, and attunement follows at the cap.
	 */
	private static void onLevelUp(ItemStack stack, Player player, int newLevel) {
		redeemNegatives(stack, player);

		boolean awakened = false;
		// An awakening can also fail when no unused attribute is allowed, in which case the level
		// falls back to growth.
		if (RandomAttributeUtil.getStoredModifiers(stack).size() < getConfiguredMaxSlots(stack)) {
			awakened = awakenAttribute(stack, player);
		}

		// On an awakening level the growth and the level-up message are both skipped;
		// awakenAttribute announces instead.
		if (!awakened) {
			growAttributes(stack);
			announce(player, SoundEvents.PLAYER_LEVELUP, 0.4f, 1.5f,
				Component.translatable("message.randomattributes.level_up", stack.getHoverName(), newLevel)
					.withStyle(ChatFormatting.YELLOW));
		}

		// attune returns early if the item is already attuned, so reaching the cap again cannot
		// stack the bonus.
		if (newLevel >= com.alritor.randomattribute.config.ModConfig.MAX_ITEM_LEVEL.get()) {
			attune(stack, player);
		}
	}

	/**
	 * Picks one attribute the item doesn't have yet, biased toward its dominant deed, and always
	 * rolls it positive. Returns false without changes when the pool is exhausted.
	 */
	private static boolean awakenAttribute(ItemStack stack, Player player) {
		List<OcleStoredAttribute> modifiers = new ArrayList<>(RandomAttributeUtil.getStoredModifiers(stack));
		Set<ResourceLocation> existing = new HashSet<>();
		for (OcleStoredAttribute m : modifiers)
			existing.add(m.attributeId());

		List<Holder<Attribute>> pool = new ArrayList<>(getFilteredAttributes(stack));
		pool.removeIf(a -> existing.contains(RandomAttributeUtil.getAttributeId(a)));
		if (pool.isEmpty())
			return false;

		DeedCategory dominant = dominantDeed(stack);
		Holder<Attribute> chosen = RandomAttributeUtil.pickWeightedAttributes(pool, 1, a -> awakenWeight(a, dominant), RANDOM).getFirst();

		OcleStoredAttribute fresh = createRolledModifier(chosen, determineSlotGroup(stack), RANDOM, true);
		modifiers.add(fresh);
		RandomAttributeUtil.setStoredModifiers(stack, modifiers);

		Component attrName = Component.translatable(chosen.value().getDescriptionId());
		announce(player, SoundEvents.AMETHYST_BLOCK_CHIME, 0.7f, 1.2f,
			Component.translatable("message.randomattributes.awaken", stack.getHoverName(), attrName)
				.withStyle(ChatFormatting.AQUA));
		return true;
	}

	/** Deed-flavored weighting for awakenings and reforges (initial rolls stay even). */
	private static int awakenWeight(Holder<Attribute> attribute, DeedCategory dominant) {
		// Weight 8 when the attribute's category matches the dominant deed, 2 for any other
		// category, 3 when unclassified. Example: one matching, two other-category and one
		// unclassified candidate give the match 8 of 15 weight.
		DeedCategory category = DeedCategory.classify(RandomAttributeUtil.getAttributeId(attribute));
		if (dominant != null && category == dominant)
			return 8;
		if (category != null)
			return 2;
		return 3;
	}

	/**
	 * Each call multiplies non-negative amounts by 1.06, compounding per level: 0.05 becomes
	 * 0.053. Negative amounts are left for redeemNegatives.
	 */
	private static void growAttributes(ItemStack stack) {
		List<OcleStoredAttribute> modifiers = RandomAttributeUtil.getStoredModifiers(stack);
		if (modifiers.isEmpty())
			return;

		List<OcleStoredAttribute> next = new ArrayList<>(modifiers.size());
		for (OcleStoredAttribute m : modifiers) {
			next.add(m.amount() >= 0 ? RandomAttributeUtil.scaleModifier(m, 1 + GROWTH_PER_LEVEL) : m);
		}
		RandomAttributeUtil.setStoredModifiers(stack, next);
	}

	/**
	 * Shrinks each negative by a factor of 0.78 per level. When the shrunk value would drop below
	 * 0.01 in magnitude, it flips to half its current magnitude as a positive amount.
	 */
	private static void redeemNegatives(ItemStack stack, Player player) {
		List<OcleStoredAttribute> modifiers = RandomAttributeUtil.getStoredModifiers(stack);
		boolean redeemedAny = false;
		boolean changedAny = false;

		List<OcleStoredAttribute> next = new ArrayList<>(modifiers.size());
		for (OcleStoredAttribute m : modifiers) {
			double value = m.amount();
			if (value >= 0) {
				next.add(m);
				continue;
			}

			// Trace for -0.05: after six level-ups it is about -0.01126; the seventh would give
			// about -0.0088, so it becomes +0.00563 instead.
			double healed = value * REDEMPTION_FACTOR;
			changedAny = true;
			if (Math.abs(healed) < 0.01) {
				// Fully paid off: the attribute is redeemed into a small blessing instead of vanishing.
				next.add(m.withAmount(Math.abs(value) * 0.5));
				redeemedAny = true;
			} else {
				// Still a penalty, only smaller.
				next.add(m.withAmount(healed));
			}
		}

		// The stored list is only rewritten when at least one negative existed.
		if (changedAny) {
			RandomAttributeUtil.setStoredModifiers(stack, next);
		}
		if (redeemedAny) {
			announce(player, SoundEvents.BEACON_ACTIVATE, 0.5f, 1.4f,
				Component.translatable("message.randomattributes.redeemed", stack.getHoverName())
					.withStyle(ChatFormatting.LIGHT_PURPLE));
		}
	}

	/**
	 * Idempotent through the attuned flag: non-negative amounts get a one-time ×1.12, and the
	 * stack gets a permanent enchantment glint.
	 */
	private static void attune(ItemStack stack, Player player) {
		if (OcleItemData.getBoolean(stack, NBT_ATTUNED))
			return;

		OcleItemData.setBoolean(stack, NBT_ATTUNED, true);

		List<OcleStoredAttribute> modifiers = RandomAttributeUtil.getStoredModifiers(stack);
		List<OcleStoredAttribute> next = new ArrayList<>(modifiers.size());
		for (OcleStoredAttribute m : modifiers) {
			next.add(m.amount() >= 0 ? RandomAttributeUtil.scaleModifier(m, 1 + ATTUNEMENT_BONUS) : m);
		}
		RandomAttributeUtil.setStoredModifiers(stack, next);

		stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);

		announce(player, SoundEvents.TOTEM_USE, 0.6f, 1.0f,
			Component.translatable("message.randomattributes.attuned", stack.getHoverName())
				.withStyle(ChatFormatting.GOLD));
	}

	/**
	 * Server only. playSound with a null source player plays to everyone nearby, including this
	 * player, and the message goes to the action bar because of the true overlay flag.
	 */
	private static void announce(Player player, SoundEvent sound, float volume, float pitch, Component message) {
		if (player == null || player.level().isClientSide())
			return;

		player.level().playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch);
		player.displayClientMessage(message, true);
	}

	/** The deed an item has committed to most, or null before any deed is done. */
	public static DeedCategory dominantDeed(ItemStack stack) {
		// Starting from a count of 0 means a null result when every counter is 0. The strict >
		// means ties go to the category that comes first in values() order.
		DeedCategory best = null;
		int bestCount = 0;
		for (DeedCategory category : DeedCategory.values()) {
			int count = OcleItemData.getInt(stack, category.nbtKey());
			if (count > bestCount) {
				bestCount = count;
				best = category;
			}
		}
		return best;
	}

	// ========================================================================
	// ROLLING
	// ========================================================================

	private static OcleStoredAttribute createRolledModifier(Holder<Attribute> attr, EquipmentSlotGroup slotGroup,
			Random random, boolean forcePositive) {
		// The short name is used to route flat-domain attributes to directValue.
		ResourceLocation id = RandomAttributeUtil.getAttributeId(attr);
		String shortName = RandomAttributeUtil.basePath(id);

		double percent = ROLL_MIN + random.nextDouble() * (ROLL_MAX - ROLL_MIN);
		// Rounded to four decimals, so 0.062347 becomes 0.0623.
		percent = Math.round(percent * 10000.0) / 10000.0;
		if (!forcePositive && random.nextDouble() < NEGATIVE_CHANCE)
			percent = -percent;

		// Default is a percent of the total. Flat-domain attributes use directValue instead;
		// attributes with a zero default, or from this mod's namespace, add the raw fraction as a
		// flat value.
		AttributeModifier.Operation operation = AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
		double finalAmount = percent;

		if (isDirectValueAttribute(shortName)) {
			operation = AttributeModifier.Operation.ADD_VALUE;
			finalAmount = directValue(shortName, percent);
		} else if (attr.value().getDefaultValue() == 0.0
				|| (id != null && id.getNamespace().equals(MOD_NS))) {
			operation = AttributeModifier.Operation.ADD_VALUE;
		}

		return OcleAttributeHelper.createStoredModifier(attr.value(), finalAmount, operation, slotGroup);
	}

	/** Flat-domain attributes that roll small absolute values instead of percentages. */
	private static boolean isDirectValueAttribute(String shortName) {
		// Attributes on this list get absolute amounts from directValue rather than the raw
		// fraction.
		return shortName.equals("max_health") || shortName.equals("armor") || shortName.equals("armor_toughness")
			|| shortName.equals("luck") || shortName.equals("block_interaction_range")
			|| shortName.equals("entity_interaction_range");
	}

	/** Small absolute rolls for flat-domain attributes, coarse enough to stay understandable. */
	private static double directValue(String shortName, double percent) {
		// The sign is split off so rounding works on the magnitude and the sign of negative rolls
		// is kept.
		double sign = percent < 0 ? -1 : 1;
		double magnitude = Math.abs(percent);
		return switch (shortName) {
			// Over the 0.03–0.09 range this gives 1 or 2 health (0.0625 × 24 = 1.5, rounded to 2).
			// Armor always lands on 1, since 0.36–1.08 rounds to 0 or 1 and is floored at 1.
			case "max_health" -> sign * Math.max(1, Math.round(magnitude * 24.0));
			case "armor" -> sign * Math.max(1, Math.round(magnitude * 12.0));
			// Toughness comes in half steps of 0.5 or 1. Luck and the two ranges round to 0 or
			// 0.25 and are then floored, so they always give 0.25.
			case "armor_toughness" -> sign * Math.max(0.5, Math.round(magnitude * 20.0) / 2.0);
			case "luck" -> sign * Math.max(0.25, Math.round(magnitude * 12.0) / 4.0);
			case "block_interaction_range", "entity_interaction_range" -> sign * Math.max(0.25, Math.round(magnitude * 8.0) / 4.0);
			default -> percent;
		};
	}

	// ========================================================================
	// ELIGIBILITY (whitelist, config-extensible)
	// ========================================================================

	/**
	 * The attributes this item's type is allowed to roll, taken from the base
	 * list and filtered by the type's whitelist.
	 */
	private static List<Holder<Attribute>> getFilteredAttributes(ItemStack stack) {
		// NONE yields an empty pool, which makes applyRandomAttributes, awakenings and reforges
		// all do nothing.
		EquipmentType type = classify(stack);
		if (type == EquipmentType.NONE)
			return List.of();

		boolean damageable = stack.isDamageableItem();
		List<Holder<Attribute>> filtered = new ArrayList<>();
		for (Holder<Attribute> attr : BASE_ATTRIBUTES) {
			ResourceLocation id = RandomAttributeUtil.getAttributeId(attr);
			String shortName = RandomAttributeUtil.basePath(id);
			// Entries with no registry id, or not on the type's whitelist, are skipped; the check
			// goes by short name, so the namespace plays no part.
			if (id == null || !type.allows(shortName))
				continue;
			// Durability retention is meaningless without durability.
			if (shortName.equals("durability_retention") && !damageable)
				continue;
			filtered.add(attr);
		}
		return filtered;
	}

	/** The equipment classification that keys the whitelists. */
	public static EquipmentType classify(ItemStack stack) {
		// Branch order decides ties. Exclusions come first: blocks, food, and eat or drink
		// animations. Then the config lists and mod tags, in the order armor, axe, tool, weapon.
		// Vanilla tags and shields follow, and class checks on damageable items come last. An item
		// tagged both rollable axe and rollable weapon becomes MULTITOOL.
		if (stack.isEmpty())
			return EquipmentType.NONE;

		Item item = stack.getItem();

		if (item instanceof BlockItem)
			return EquipmentType.NONE;
		if (stack.has(DataComponents.FOOD))
			return EquipmentType.NONE;
		UseAnim useAnimation = item.getUseAnimation(stack);
		if (useAnimation == UseAnim.EAT || useAnimation == UseAnim.DRINK)
			return EquipmentType.NONE;

		ResourceLocation registryName = BuiltInRegistries.ITEM.getKey(item);
		// A missing registry key becomes an empty id, so the config lists are still consulted
		// without a null check.
		String registryId = registryName == null ? "" : registryName.toString();
		boolean forcedTool = com.alritor.randomattribute.config.ModConfig.EXTRA_TOOLS.get().contains(registryId);
		boolean forcedWeapon = com.alritor.randomattribute.config.ModConfig.EXTRA_WEAPONS.get().contains(registryId);
		boolean forcedAxe = com.alritor.randomattribute.config.ModConfig.EXTRA_AXES.get().contains(registryId);
		boolean forcedArmor = com.alritor.randomattribute.config.ModConfig.EXTRA_ARMOR.get().contains(registryId);

		// Utility items are neither tools nor weapons unless the config forces
		// them in as one.
		if ((item instanceof ShearsItem || item instanceof BrushItem
			|| item instanceof FlintAndSteelItem || item instanceof FishingRodItem)
			&& !forcedTool && !forcedWeapon)
			return EquipmentType.NONE;

		if (forcedArmor || stack.is(Tags.Items.ROLLABLE_ARMOR))
			return EquipmentType.ARMOR;
		if (forcedAxe || stack.is(Tags.Items.ROLLABLE_AXES))
			return EquipmentType.MULTITOOL;
		if (forcedTool || stack.is(Tags.Items.ROLLABLE_TOOLS))
			return EquipmentType.TOOL;
		if (forcedWeapon || stack.is(Tags.Items.ROLLABLE_WEAPONS))
			return EquipmentType.WEAPON;

		// Items tagged as armor by vanilla tags but not extending ArmorItem still classify as
		// ARMOR; determineSlotGroup then gives them the generic ARMOR group.
		if (stack.is(ItemTags.ARMOR_ENCHANTABLE) || stack.is(ItemTags.HEAD_ARMOR)
			|| stack.is(ItemTags.CHEST_ARMOR) || stack.is(ItemTags.LEG_ARMOR) || stack.is(ItemTags.FOOT_ARMOR)
			|| item instanceof ArmorItem)
			return EquipmentType.ARMOR;

		if (item instanceof ShieldItem)
			return EquipmentType.SHIELD;

		if (stack.is(ItemTags.TRIDENT_ENCHANTABLE))
			return EquipmentType.WEAPON;

		if (stack.is(ItemTags.BOW_ENCHANTABLE) || stack.is(ItemTags.CROSSBOW_ENCHANTABLE))
			return EquipmentType.RANGED;

		if (stack.is(ItemTags.AXES))
			return EquipmentType.MULTITOOL;

		if (stack.is(ItemTags.SWORDS) || stack.is(ItemTags.SWORD_ENCHANTABLE) || stack.is(ItemTags.MACE_ENCHANTABLE))
			return EquipmentType.WEAPON;

		if (stack.is(ItemTags.PICKAXES) || stack.is(ItemTags.SHOVELS) || stack.is(ItemTags.HOES))
			return EquipmentType.TOOL;

		// Class-based fallbacks only apply to damageable items, so undamageable modded gear
		// missing every tag stays NONE.
		if (stack.isDamageableItem()) {
			if (RandomAttributeUtil.isTridentLike(stack))
				return EquipmentType.WEAPON;
			if (RandomAttributeUtil.isRangedWeapon(stack))
				return EquipmentType.RANGED;
			if (item instanceof AxeItem)
				return EquipmentType.MULTITOOL;
			if (item instanceof SwordItem || item instanceof MaceItem)
				return EquipmentType.WEAPON;
			if (item instanceof DiggerItem)
				return EquipmentType.TOOL;
		}

		return EquipmentType.NONE;
	}

	public static boolean isEligibleItem(ItemStack stack) {
		// The mod tag and the config id list are checked before classification.
		if (stack.isEmpty() || stack.is(Tags.Items.BLACKLIST))
			return false;

		ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
		if (itemId != null && com.alritor.randomattribute.config.ModConfig.ITEM_BLACKLIST.get().contains(itemId.toString()))
			return false;

		return classify(stack) != EquipmentType.NONE;
	}

	private static EquipmentSlotGroup determineSlotGroup(ItemStack stack) {
		Item item = stack.getItem();

		// Real armor pieces bind to their own slot; an unexpected slot falls back to MAINHAND.
		if (item instanceof ArmorItem armor) {
			return switch (armor.getEquipmentSlot()) {
				case HEAD -> EquipmentSlotGroup.HEAD;
				case CHEST -> EquipmentSlotGroup.CHEST;
				case LEGS -> EquipmentSlotGroup.LEGS;
				case FEET -> EquipmentSlotGroup.FEET;
				case BODY -> EquipmentSlotGroup.BODY;
				default -> EquipmentSlotGroup.MAINHAND;
			};
		}

		// Everything else, ranged weapons and tools included, applies from the main hand; shields
		// apply from the offhand.
		return switch (classify(stack)) {
			case ARMOR -> EquipmentSlotGroup.ARMOR;
			case SHIELD -> EquipmentSlotGroup.OFFHAND;
			default -> EquipmentSlotGroup.MAINHAND;
		};
	}

	// ========================================================================
	// SLOTS & XP CURVE
	// ========================================================================

	/** The stack's current slot count (stored, or the default allotment if none is stored). */
	public static int getConfiguredMaxSlots(ItemStack stack) {
		int stored = OcleItemData.getInt(stack, NBT_MAX_SLOTS);
		// Unrolled stacks have no stored value, so the tooltip and the XP curve use the computed
		// default for them.
		return stored > 0 ? stored : getDefaultSlots(stack);
	}

	/** Tier/material driven slot allotment: tools 1–4, armor 1–4, ranged 3. */
	public static int getDefaultSlots(ItemStack stack) {
		Item item = stack.getItem();
		int slots = 2;

		// Tiered items check first, so a tiered item never reaches the later branches. Uses
		// thresholds: below 130 gives 1, below 600 gives 2, below 1900 gives 3, otherwise 4; a
		// 250-use tier gets 2 slots.
		if (item instanceof TieredItem tieredItem) {
			int uses = tieredItem.getTier().getUses();
			if (uses < 130)
				slots = 1;
			else if (uses < 600)
				slots = 2;
			else if (uses < 1900)
				slots = 3;
			else
				slots = 4;
		} else if (item instanceof ArmorItem armorItem) {
			// Armor with toughness 3 or more gets 4 slots, any toughness gets 3. Toughness 0 gets
			// 2 when max damage exceeds 250, else 1.
			float toughness = armorItem.getMaterial().value().toughness();
			if (toughness >= 3.0f)
				slots = 4;
			else if (toughness > 0.0f)
				slots = 3;
			else
				slots = stack.getMaxDamage() > 250 ? 2 : 1;
		} else if (item instanceof ProjectileWeaponItem || item instanceof ShieldItem
			|| item instanceof TridentItem || item instanceof MaceItem) {
			slots = 3;
		}

		// The clamp keeps the result within 1 to 5 whatever branch ran.
		return Math.max(1, Math.min(5, slots));
	}

	/**
	 * XP required to reach the next level. Rarer items (more slots) level more
	 * slowly, and the curve steepens with every level, so low levels come fast
	 * and mastery is a grind.
	 */
	public static int getRequiredXp(ItemStack stack, int currentLevel) {
		int base = com.alritor.randomattribute.config.ModConfig.XP_PER_LEVEL.get();
		int slots = Math.max(1, getConfiguredMaxSlots(stack));
		// base × (1 + 0.18 per slot beyond the first) × 1.12^level, truncated and floored at 1.
		// With base 100, 3 slots and level 2: 100 × 1.36 × 1.2544 ≈ 170.6, giving 170.
		return (int) Math.max(1, base * (1 + (slots - 1) * 0.18) * Math.pow(1.12, currentLevel));
	}
}
