// Stand-in for Minecraft 1.21.1's ItemStack (with NeoForge's attribute-modifier and tooltip hooks).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.client.event.GatherSkippedAttributeTooltipsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new HashMap<>() : new HashMap<>(this.item.components());
    }

    public boolean isEmpty() {
        // A stack of Items.AIR with a positive count is not empty here, whereas Minecraft treats
        // any air stack as empty.
        return item == null || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void shrink(int amount) {
        this.count -= amount;
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty())
            return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && BuiltInRegistries.ITEM.isInTag(tag, item);
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public <T> void set(DataComponentType<? super T> type, @Nullable T value) {
        if (value == null)
            components.remove(type);
        else
            components.put(type, value);
    }

    public Component getHoverName() {
        // This skips the ITEM_NAME component that Minecraft checks between the custom name and the
        // item's own name.
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isDamageableItem() {
        // The UNBREAKABLE component is ignored here; in Minecraft it makes a stack not damageable.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage()));
    }

    /**
     * Damage is clamped only at 0; Minecraft also caps it at the max damage.
     */
    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, damage));
    }

    public void hurtAndBreak(int amount, ServerLevel level, @Nullable ServerPlayer player, Consumer<Item> onBroken) {
        if (!isDamageableItem() || (player != null && player.getAbilities().instabuild))
            return;
        // The whole amount is added, whereas Minecraft first lets enchantments such as Unbreaking
        // reduce it.
        setDamageValue(getDamageValue() + amount);
        if (getDamageValue() >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            onBroken.accept(broken);
        }
    }

    /** The stack's modifiers as NeoForge computes them: the component, then ItemAttributeModifierEvent. */
    public ItemAttributeModifiers getAttributeModifiers() {
        ItemAttributeModifiers base = getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        if (isEmpty())
            return base;
        return NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(this, base)).build();
    }

    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        GatherSkippedAttributeTooltipsEvent skipped = NeoForge.EVENT_BUS.post(new GatherSkippedAttributeTooltipsEvent(this, player, flag, context));
        for (ItemAttributeModifiers.Entry entry : getAttributeModifiers().modifiers()) {
            AttributeModifier modifier = entry.modifier();
            if (skipped.isSkipped(modifier.id()))
                continue;
            // Values print through String.valueOf, so a multiplied 0.5 shows as 50.0 where
            // Minecraft's #.## format shows 50, and there are no per-slot "When in" headings.
            double shown = modifier.operation() == AttributeModifier.Operation.ADD_VALUE ? modifier.amount() : modifier.amount() * 100.0;
            String sign = modifier.amount() >= 0 ? "plus" : "take";
            lines.add(Component.translatable("attribute.modifier." + sign + "." + modifier.operation().id(),
                    String.valueOf(Math.abs(shown)), Component.translatable(entry.attribute().value().getDescriptionId()))
                    .withStyle(modifier.amount() >= 0 ? ChatFormatting.BLUE : ChatFormatting.RED));
        }
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    /** The stack as saved: id, count and components; custom data is kept as its tag. */
    public Tag saveOptional(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        if (isEmpty())
            return tag;
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
        tag.putInt("count", count);
        CompoundTag saved = new CompoundTag();
        // Every component is written, defaults included, with other values as toString text;
        // Minecraft saves only changes from the item's defaults, each through its codec.
        components.forEach((type, value) -> saved.put(type.id().toString(),
                value instanceof CustomData data ? data.copyTag() : StringTag.valueOf(String.valueOf(value))));
        tag.put("components", saved);
        return tag;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.isEmpty() && b.isEmpty() || isSameItem(a, b) && Objects.equals(a.components, b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
