/*
 * Rolls one to three random additive attribute modifiers onto tiered tools and weapons, armor,
 * tridents, bows, crossbows and shields, and lets a lapis block in an anvil reroll them. The
 * pickup, crafting and login handlers pass each eligible stack through shouldProcessItem and then
 * applyRandomAttributes. That method rebuilds the stack's attribute component from the item
 * defaults, any kept modifiers and the new rolls. All state lives on the stack's custom data: a
 * processed flag that blocks a second roll, the ids of the last rolled modifiers so a reroll can
 * drop them, and a reforge count that raises the anvil cost.
 */
package com.alritor.randomattribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@Mod("randomattributes")
@EventBusSubscriber(modid = "randomattributes")
public class RandomAttributes {

   /**
    * One unseeded generator is shared by every handler, so the rolls differ between runs.
    */
   private static final Random RANDOM = new Random();
   /**
    * Only the presence of this key counts, not its value; both shouldProcessItem and canReforge
    * test it with contains.
    */
   private static final String NBT_PROCESSED = "ProcessedAttributes";
   /**
    * Holds the string ids of the modifiers added by the most recent roll, so the next roll can
    * leave them out.
    */
   private static final String NBT_RANDOM_IDS = "RandomModifierIds";
   /**
    * When the key is absent, getInt reads it as 0, so an item's first reforge costs 5 levels.
    */
   private static final String NBT_REFORGE_COUNT = "ReforgeCount";
   private static final String MOD_NS = "randomattributes";
   /**
    * The second value is the fallback base, used when the item gives no additive base for that
    * attribute and slot; it sets the ±20% range, so 0.5 allows deltas within ±0.1.
    */
   private static final List<AttributeEntry> VANILLA_ATTRIBUTES = Arrays.asList(
      new AttributeEntry(Attributes.MAX_HEALTH, 0.5),
      new AttributeEntry(Attributes.MOVEMENT_SPEED, 0.01),
      new AttributeEntry(Attributes.ATTACK_DAMAGE, 0.5),
      new AttributeEntry(Attributes.ATTACK_SPEED, 0.1),
      new AttributeEntry(Attributes.ARMOR, 0.5),
      new AttributeEntry(Attributes.ARMOR_TOUGHNESS, 0.5),
      new AttributeEntry(Attributes.KNOCKBACK_RESISTANCE, 0.05),
      new AttributeEntry(Attributes.LUCK, 0.5),
      new AttributeEntry(Attributes.BLOCK_BREAK_SPEED, 0.1),
      new AttributeEntry(Attributes.BLOCK_INTERACTION_RANGE, 0.5),
      new AttributeEntry(Attributes.ENTITY_INTERACTION_RANGE, 0.5));

   @SubscribeEvent
   public static void onItemPickup(ItemEntityPickupEvent.Pre event) {
      // This mutates the stack held by the item entity before pickup finishes, so the item arrives
      // already rolled.
      ItemStack stack = event.getItemEntity().getItem();
      if (shouldProcessItem(stack)) {
         applyRandomAttributes(stack);
      }
   }

   @SubscribeEvent
   public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
      ItemStack stack = event.getCrafting();
      if (shouldProcessItem(stack)) {
         applyRandomAttributes(stack);
      }
   }

   /**
    * Sweeps the main inventory, the armor slots and the offhand; stacks that were already rolled
    * fail shouldProcessItem, so logging in again does not reroll them.
    */
   @SubscribeEvent
   public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
      for (ItemStack stack : event.getEntity().getInventory().items) {
         if (shouldProcessItem(stack)) {
            applyRandomAttributes(stack);
         }
      }

      for (ItemStack stack : event.getEntity().getInventory().armor) {
         if (shouldProcessItem(stack)) {
            applyRandomAttributes(stack);
         }
      }

      for (ItemStack stack : event.getEntity().getInventory().offhand) {
         if (shouldProcessItem(stack)) {
            applyRandomAttributes(stack);
         }
      }
   }

   /**
    * The cost grows by 3 levels per earlier reforge: a count of 0 costs 5 and a count of 2 costs
    * 11, while only one lapis block is used up.
    */
   @SubscribeEvent
   public static void onAnvilUpdate(AnvilUpdateEvent event) {
      ItemStack left = event.getLeft();
      ItemStack right = event.getRight();
      if (!left.isEmpty() && !right.isEmpty()) {
         if (right.getItem() == Items.LAPIS_BLOCK && canReforge(left)) {
            // The output is a copy, so the left input keeps its old rolls until the player takes
            // the result.
            ItemStack output = left.copy();
            int reforgeCount = getReforgeCount(left);
            int cost = 5 + reforgeCount * 3;
            CustomData data = output.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            CompoundTag tag = data.copyTag();
            // The flag must be removed, because applyRandomAttributes returns at once while it is
            // present; the stored random ids stay, so the reroll drops the old modifiers.
            tag.remove(NBT_PROCESSED);
            tag.putInt(NBT_REFORGE_COUNT, reforgeCount + 1);
            output.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            applyRandomAttributes(output);
            event.setOutput(output);
            event.setCost(cost);
            event.setMaterialCost(1);
         }
      }
   }

   /**
    * Only stacks that were already rolled can be reforged; eligible stacks that were never rolled
    * are left to normal anvil handling.
    */
   private static boolean canReforge(ItemStack stack) {
      if (!isEligibleItem(stack)) return false;
      CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
      CompoundTag tag = customData.copyTag();
      return tag.contains(NBT_PROCESSED);
   }

   private static int getReforgeCount(ItemStack stack) {
      CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
      CompoundTag tag = customData.copyTag();
      return tag.getInt(NBT_REFORGE_COUNT);
   }

   private static boolean shouldProcessItem(ItemStack stack) {
      if (stack.isEmpty()) return false;
      if (!isEligibleItem(stack)) return false;
      CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
      CompoundTag tag = customData.copyTag();
      return !tag.contains(NBT_PROCESSED);
   }

   /**
    * Eligibility depends only on the item's class and ignores components, so every stack of a
    * matching item qualifies.
    */
   private static boolean isEligibleItem(ItemStack stack) {
      Item item = stack.getItem();
      return item instanceof TieredItem || item instanceof ArmorItem || item instanceof TridentItem || item instanceof BowItem || item instanceof CrossbowItem || item instanceof ShieldItem;
   }

   /**
    * Modifiers are added to one builder in a fixed order: item defaults first, then the entries
    * already on the stack that survive filtering, then the new random rolls; the result replaces
    * the whole component.
    */
   private static void applyRandomAttributes(ItemStack stack) {
      CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
      CompoundTag tag = customData.copyTag();
      if (tag.contains(NBT_PROCESSED)) return;

      // собираем старые id случайных модификаторов (если были)
      Set<String> oldIds = new HashSet<String>();
      if (tag.contains(NBT_RANDOM_IDS)) {
         // TAG_STRING selects string elements; a list stored with another element type reads back
         // as empty.
         ListTag list = tag.getList(NBT_RANDOM_IDS, Tag.TAG_STRING);
         for (int i = 0; i < list.size(); ++i) {
            oldIds.add(list.getString(i));
         }
      }

      // строим новый набор модификаторов, начиная с дефолтов предмета
      ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
      Set<String> addedIds = new HashSet<String>();

      // добавляем дефолтные атрибуты предмета
      ItemAttributeModifiers vanilla = stack.getItem().getDefaultAttributeModifiers(stack);
      if (vanilla != null) {
         vanilla.modifiers().forEach(entry -> {
            builder.add(entry.attribute(), entry.modifier(), entry.slot());
            // If reading an id throws, only its recording for the duplicate check is skipped; the
            // default modifier has already been added.
            try {
               String id = entry.modifier().id().toString();
               addedIds.add(id);
            } catch (Throwable ignored) {}
         });
      }

      // добавляем все существующие модификаторы на стеке, исключая старые случайные и уже добавленные дефолтные
      ItemAttributeModifiers existing = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
      if (existing != null) {
         existing.modifiers().forEach(entry -> {
           // If the id cannot be read, both filters are skipped and the entry is kept.
           try {
               String id = entry.modifier().id().toString();
               if (oldIds.contains(id)) {
                   return;
               }
               if (addedIds.contains(id)) {
                   return;
               }
           } catch (Throwable ignored) {}
           builder.add(entry.attribute(), entry.modifier(), entry.slot());
         });
      }

      // теперь генерируем новые случайные модификаторы и сохраняем их id
      java.util.List<AttributeEntry> availableAttributes = getAllAvailableAttributes();
      ListTag newIdsList = new ListTag();
      // This picks between 1 and 3 attributes; taking the first entries of the shuffled copy keeps
      // the picks distinct.
      int attributeCount = RANDOM.nextInt(3) + 1;
      List<AttributeEntry> shuffled = new ArrayList<AttributeEntry>(availableAttributes);
      Collections.shuffle(shuffled, RANDOM);

      // Math.min limits the loop when the list is shorter than the rolled count.
      for (int i = 0; i < Math.min(attributeCount, shuffled.size()); ++i) {
         AttributeEntry entry = shuffled.get(i);
         EquipmentSlotGroup slotGroup = determineSlotGroup(stack.getItem());

         // считаем текущую базу по дефолтам + существующим модификаторам исключая oldIds
         double baseValue = getBaseAttributeValue(stack, entry.attribute, slotGroup, oldIds);
         // A zero base, such as armor on a sword, falls back to the entry's own base.
         if (baseValue == 0.0) {
            baseValue = entry.fallbackBase;
         }

         // вычисляем дельту в пределах +-20% от текущей базы
         double maxDelta = Math.abs(baseValue) * 0.2;
         // This second fallback applies only when the base is still zero after the first.
         if (maxDelta == 0.0) {
            maxDelta = Math.abs(entry.fallbackBase) * 0.2;
         }
         // The delta is uniform in [-maxDelta, maxDelta): with a base of 6.0, maxDelta is 1.2, and
         // a draw of 0.75 gives (1.5 - 1) × 1.2 = 0.6.
         double delta = (RANDOM.nextDouble() * 2.0 - 1.0) * maxDelta;
         
         // The id joins the loop index, the stack's hash code and the current nanoTime, so each
         // roll gets new ids; these are recorded below and dropped at the next reroll.
         ResourceLocation id = ResourceLocation.fromNamespaceAndPath("randomattributes", "rand_" + i + "_" + Math.abs(stack.hashCode()) + "_" + System.nanoTime());
         AttributeModifier modifier = new AttributeModifier(id, delta, AttributeModifier.Operation.ADD_VALUE);
         builder.add(entry.attribute, modifier, slotGroup);
         newIdsList.add(StringTag.valueOf(id.toString()));
      }

      stack.set(DataComponents.ATTRIBUTE_MODIFIERS, builder.build());
      // The id list is replaced, not appended to, so it only ever names the modifiers from this
      // roll.
      tag.put(NBT_RANDOM_IDS, newIdsList);
      tag.putBoolean(NBT_PROCESSED, true);
      stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
   }

   private static List<AttributeEntry> getAllAvailableAttributes() {
      // The fixed-size list from Arrays.asList is copied on each call, so extra attributes can be
      // appended without changing the shared constant.
      List<AttributeEntry> attributes = new ArrayList<AttributeEntry>(VANILLA_ATTRIBUTES);
      if (ModList.get().isLoaded("puffish_attributes")) {
         addPufferfishAttributes(attributes);
      }

      return attributes;
   }

   /**
    * The registry is scanned for entries in that namespace; on an exception the error is printed,
    * and any entries added before it stay in the list.
    */
   private static void addPufferfishAttributes(List<AttributeEntry> attributes) {
      try {
         for (Attribute attribute : BuiltInRegistries.ATTRIBUTE) {
            ResourceLocation key = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
            if (key != null && key.getNamespace().equals("puffish_attributes")) {
               Holder<Attribute> holder = BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute);
               double fallbackBase = determinePufferfishFallbackBase(key.getPath());
               attributes.add(new AttributeEntry(holder, fallbackBase));
            }
         }
      } catch (Exception e) {
         System.err.println("RandomAttributes: Ошибка при загрузке атрибутов Pufferfish: " + e.getMessage());
      }
   }

   /**
    * The first matching keyword group wins, so a path containing both "speed" and "attack" returns
    * 0.5; a path that matches none returns 0.1.
    */
   private static double determinePufferfishFallbackBase(String attributePath) {
      if (attributePath.contains("damage") || attributePath.contains("attack")) {
         return 0.5;
      } else if (attributePath.contains("speed") || attributePath.contains("velocity")) {
         return 0.01;
      } else if (attributePath.contains("health") || attributePath.contains("armor")) {
         return 0.5;
      } else if (attributePath.contains("resistance") || attributePath.contains("protection")) {
         return 0.05;
      } else if (attributePath.contains("range") || attributePath.contains("reach")) {
         return 0.5;
      } else {
         return attributePath.contains("luck") || attributePath.contains("fortune") ? 0.5 : 0.1;
      }
   }

   /**
    * This sums only ADD_VALUE amounts for the same attribute and the exact same slot group;
    * multiplying operations and modifiers on other groups add nothing.
    */
   private static double getBaseAttributeValue(ItemStack stack, Holder<Attribute> attribute, EquipmentSlotGroup slotGroup, Set<String> excludeIds) {
      double base = 0.0;

      // сначала суммируем дефолты предмета
      ItemAttributeModifiers vanilla = stack.getItem().getDefaultAttributeModifiers(stack);
      if (vanilla != null) {
         for (ItemAttributeModifiers.Entry e : vanilla.modifiers()) {
            if (e.attribute().value().equals(attribute.value()) && e.slot() == slotGroup && e.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
               base += e.modifier().amount();
            }
         }
      }

      // затем суммируем существующие модификаторы на ItemStack (если они есть),
      // но исключаем те, что помечены как ранее сгенерированные (excludeIds)
      ItemAttributeModifiers existing = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
      if (existing != null) {
         for (ItemAttributeModifiers.Entry e : existing.modifiers()) {
            try {
               String id = e.modifier().id().toString();
               // If the id cannot be read, the entry is not excluded and still counts toward the
               // base.
               if (excludeIds.contains(id)) continue; // исключаем старые случайные
            } catch (Throwable ignored) {}
            if (e.attribute().value().equals(attribute.value()) && e.slot() == slotGroup && e.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
               base += e.modifier().amount();
            }
         }
      }

      return base;
   }

   /**
    * Armor maps its equipment slot to the matching group; every other item, including shields and
    * bows, gets MAINHAND.
    */
   private static EquipmentSlotGroup determineSlotGroup(Item item) {
      if (item instanceof ArmorItem armorItem) {
         EquipmentSlotGroup group;
         switch(armorItem.getEquipmentSlot()) {
            case HEAD -> group = EquipmentSlotGroup.HEAD;
            case CHEST -> group = EquipmentSlotGroup.CHEST;
            case LEGS -> group = EquipmentSlotGroup.LEGS;
            case FEET -> group = EquipmentSlotGroup.FEET;
            case BODY -> group = EquipmentSlotGroup.BODY;
            default -> group = EquipmentSlotGroup.MAINHAND;
         }

         return group;
      } else {
         return EquipmentSlotGroup.MAINHAND;
      }
   }

   /**
    * Pairs an attribute holder with the fallback base that sets the roll range when the item
    * provides no additive base.
    */
   private static class AttributeEntry {
      final Holder<Attribute> attribute;
      final double fallbackBase;

      AttributeEntry(Holder<Attribute> attribute, double fallbackBase) {
         this.attribute = attribute;
         this.fallbackBase = fallbackBase;
      }
   }
}
