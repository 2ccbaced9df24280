/*
 * Gives static helpers for random attribute modifiers stored on item stacks. They read and write
 * the modifier list under an item-data key and resolve stored entries against the attribute
 * registry. They create and scale amounts with four-decimal rounding and draw attributes by weight
 * without repeats. They format values for tooltips and classify items as ranged or trident-like
 * from item class, common tags or registry names.
 */
package com.alritor.randomattribute.util;

import com.alritor.oclelib.attribute.OcleAttributeStorage;
import com.alritor.oclelib.attribute.OcleStoredAttribute;
import com.alritor.oclelib.util.OcleAttributeHelper;
import com.alritor.oclelib.util.OcleItemData;
import com.alritor.randomattribute.RandomAttributes;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.function.ToIntFunction;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.TridentItem;

public final class RandomAttributeUtil {
    private RandomAttributeUtil() {
    }

    /**
     * Uses the mod's default list key; the two-argument overload reads any other key.
     */
    public static List<OcleStoredAttribute> getStoredModifiers(ItemStack stack) {
        return OcleAttributeStorage.get(stack, RandomAttributes.NBT_MODIFIERS_LIST);
    }

    public static List<OcleStoredAttribute> getStoredModifiers(ItemStack stack, String key) {
        return OcleAttributeStorage.get(stack, key);
    }

    public static void setStoredModifiers(ItemStack stack, List<OcleStoredAttribute> modifiers) {
        OcleAttributeStorage.set(stack, RandomAttributes.NBT_MODIFIERS_LIST, modifiers);
    }

    public static void setStoredModifiers(ItemStack stack, String key, List<OcleStoredAttribute> modifiers) {
        OcleAttributeStorage.set(stack, key, modifiers);
    }

    /**
     * A null registry lookup drops the entry, and resolveStoredModifiers relies on this to skip
     * unknown attributes while keeping the order of the rest.
     */
    public static Optional<ResolvedModifier> resolveStoredModifier(OcleStoredAttribute stored) {
        var attribute = BuiltInRegistries.ATTRIBUTE.get(stored.attributeId());
        if (attribute == null) return Optional.empty();
        return Optional.of(new ResolvedModifier(stored, stored.attributeId(), attribute));
    }

    public static List<ResolvedModifier> resolveStoredModifiers(List<OcleStoredAttribute> storedModifiers) {
        List<ResolvedModifier> resolved = new ArrayList<>();
        for (OcleStoredAttribute stored : storedModifiers) {
            resolveStoredModifier(stored).ifPresent(resolved::add);
        }
        return resolved;
    }

    /**
     * The amount is rounded to four decimals before storing, so 0.123456 becomes 0.1235.
     */
    public static OcleStoredAttribute createModifier(
            Holder<Attribute> attribute,
            EquipmentSlotGroup slotGroup,
            double amount,
            AttributeModifier.Operation operation
    ) {
        return OcleAttributeHelper.createStoredModifier(attribute.value(), roundFour(amount), operation, slotGroup);
    }

    /**
     * Positive amounts are multiplied and negative ones divided, so a multiplier above 1 raises
     * positives and pulls negatives toward zero. With 1.5, 0.2 becomes 0.3 and -0.3 becomes -0.2.
     * A zero amount comes back unchanged.
     */
    public static OcleStoredAttribute scaleModifier(OcleStoredAttribute modifier, double multiplier) {
        double amount = modifier.amount();
        if (amount > 0.0) {
            return modifier.withAmount(roundFour(amount * multiplier));
        }
        if (amount < 0.0) {
            return modifier.withAmount(roundFour(amount / multiplier));
        }
        return modifier;
    }

    /**
     * Draws up to count attributes without putting them back. Each weight is raised to at least 1,
     * so zero or negative weights still have a chance. With weights A=3 and B=1 the total is 4;
     * targets 0 to 2 pick A and target 3 picks B. The pick then leaves the pool for the next draw.
     * Returns fewer than count when the pool runs out.
     */
    public static List<Holder<Attribute>> pickWeightedAttributes(
            List<Holder<Attribute>> availablePool,
            int count,
            ToIntFunction<Holder<Attribute>> weightGetter,
            Random random
    ) {
        List<Holder<Attribute>> selected = new ArrayList<>();
        List<Holder<Attribute>> mutablePool = new ArrayList<>(availablePool);

        for (int i = 0; i < count && !mutablePool.isEmpty(); ++i) {
            int totalWeight = 0;
            for (Holder<Attribute> attribute : mutablePool) {
                totalWeight += Math.max(1, weightGetter.applyAsInt(attribute));
            }

            // nextInt needs a positive bound, which Math.max keeps.
            int target = random.nextInt(Math.max(1, totalWeight));
            int cursor = 0;
            // Fallback for when no running total passes the target.
            Holder<Attribute> chosen = mutablePool.getLast();
            for (Holder<Attribute> attribute : mutablePool) {
                cursor += Math.max(1, weightGetter.applyAsInt(attribute));
                if (target < cursor) {
                    chosen = attribute;
                    break;
                }
            }

            selected.add(chosen);
            mutablePool.remove(chosen);
        }

        return selected;
    }

    /**
     * A stored 0 is read as unset and falls back to the item's default slot count, so zero cannot
     * serve as an explicit limit.
     */
    public static int getConfiguredMaxSlots(ItemStack stack) {
        int maxSlots = OcleItemData.getInt(stack, RandomAttributes.NBT_MAX_SLOTS);
        return maxSlots == 0 ? RandomAttributes.getDefaultSlots(stack) : maxSlots;
    }

    /**
     * True for either multiplied operation, and also for additive values on fractional attributes
     * such as a chance or speed.
     */
    public static boolean isPercentageDisplay(ResourceLocation key, AttributeModifier.Operation operation) {
        return operation == AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                || operation == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                || isFractionalAttribute(key);
    }

    /**
     * Multiplied operations are turned into percent by 100 and knockback resistance is shown at
     * ten times its amount. Anything else is returned as is. For example, ADD_MULTIPLIED_BASE with
     * 0.15 gives 15.0.
     */
    public static double getVanillaTooltipValue(
            ResourceLocation key,
            double amount,
            AttributeModifier.Operation operation
    ) {
        if (operation == AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                || operation == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
            return amount * 100.0;
        }
        if (key != null && key.toString().equals("minecraft:knockback_resistance")) {
            return amount * 10.0;
        }
        return amount;
    }

    /**
     * The percentage path multiplies by 100 itself and rounds to a whole percent, so 0.125 gives
     * "+13%". Only positive values get an explicit plus; negatives carry their own minus and zero
     * gets no sign.
     */
    public static String formatSignedValue(DecimalFormat format, double amount, boolean isPercentage) {
        String value = isPercentage ? Math.round(amount * 100.0) + "%" : format.format(amount);
        return amount > 0.0 ? "+" + value : value;
    }

    public static boolean isCustomTooltipAttribute(ResourceLocation key) {
        return key != null && key.getNamespace().equals("randomattributes");
    }

    /**
     * Every id in the randomattributes namespace counts as fractional. Other ids match on
     * substrings of the path, so movement_speed and knockback_resistance both qualify.
     */
    public static boolean isFractionalAttribute(ResourceLocation key) {
        if (key == null) {
            return false;
        }
        if (key.getNamespace().equals("randomattributes")) {
            return true;
        }

        String path = key.getPath();
        return containsAny(path, "chance", "speed", "retention", "boost", "discount", "resistance", "efficiency");
    }

    /**
     * A projectile-weapon item class or any one of the common bow, crossbow or ranged tags is
     * enough.
     */
    public static boolean isRangedWeapon(ItemStack stack) {
        return itemOf(stack) instanceof ProjectileWeaponItem
                || hasTag(stack, RandomAttributes.Tags.Items.C_BOWS)
                || hasTag(stack, RandomAttributes.Tags.Items.C_BOW)
                || hasTag(stack, RandomAttributes.Tags.Items.C_CROSSBOWS)
                || hasTag(stack, RandomAttributes.Tags.Items.C_CROSSBOW)
                || hasTag(stack, RandomAttributes.Tags.Items.C_RANGED_WEAPONS)
                || hasTag(stack, RandomAttributes.Tags.Items.C_TOOLS_BOW)
                || hasTag(stack, RandomAttributes.Tags.Items.C_TOOLS_CROSSBOW);
    }

    /**
     * Names match by substring of the registry path, so any id containing trident, spear, halberd
     * or lance counts. itemOf gives null for an empty or null stack, and requireNonNull then
     * throws, so callers must pass a non-empty stack.
     */
    public static boolean isTridentLike(ItemStack stack) {
        Item item = itemOf(stack);
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(Objects.requireNonNull(item));
        String itemName = key == null ? "" : key.getPath().toLowerCase();
        return item instanceof TridentItem
                || itemName.contains("trident")
                || itemName.contains("spear")
                || itemName.contains("halberd")
                || itemName.contains("lance");
    }

    /**
     * Returns null when the holder carries no registry key.
     */
    public static ResourceLocation getAttributeId(Holder<Attribute> attribute) {
        return attribute.unwrapKey()
                .map(ResourceKey::location)
                .orElse(null);
    }

    /**
     * Keeps only the text after the last dot, so "generic.attack_damage" gives "attack_damage";
     * null gives an empty string.
     */
    public static String basePath(ResourceLocation attributeId) {
        if (attributeId == null) return "";
        String path = attributeId.getPath();
        int dot = path.lastIndexOf('.');
        return dot >= 0 ? path.substring(dot + 1) : path;
    }

    public static boolean containsAny(String value, String... tokens) {
        for (String token : tokens) {
            if (value.contains(token)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasTag(ItemStack stack, TagKey<Item> tag) {
        return !stack.isEmpty() && stack.is(tag);
    }

    private static Item itemOf(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : stack.getItem();
    }

    /**
     * Rounds to four decimals with Math.round, so 1.23456 becomes 1.2346.
     */
    private static double roundFour(double value) {
        return Math.round(value * 10000.0) / 10000.0;
    }

    /**
     * Pairs a stored entry with its looked-up attribute; amount and operation read through to the
     * stored entry.
     */
    public record ResolvedModifier(
            OcleStoredAttribute stored,
            ResourceLocation attributeId,
            Attribute attribute
    ) {
        public double amount() {
            return this.stored.amount();
        }

        public AttributeModifier.Operation operation() {
            return this.stored.operation();
        }
    }
}
