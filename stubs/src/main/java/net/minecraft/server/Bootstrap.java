// Stand-in for Minecraft 1.21.1's Bootstrap: fills the built-in registries and binds the vanilla tags
// of the stand-in's items and blocks, as the game's data pack would.
package net.minecraft.server;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static void bootStrap() {
        if (done)
            return;
        done = true;
        Attributes.MAX_HEALTH.value();
        MobEffects.REGENERATION.value();
        NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.key();
        var items = BuiltInRegistries.ITEM;
        // Each tag below gets only the listed items, far fewer than Minecraft's data pack tags, so
        // isInTag is false for every other item.
        List<net.minecraft.world.item.Item> swords = List.of(Items.WOODEN_SWORD, Items.IRON_SWORD, Items.DIAMOND_SWORD, Items.NETHERITE_SWORD);
        items.bindTag(ItemTags.SWORDS, swords);
        items.bindTag(ItemTags.SWORD_ENCHANTABLE, swords);
        items.bindTag(ItemTags.AXES, List.of(Items.IRON_AXE));
        items.bindTag(ItemTags.PICKAXES, List.of(Items.IRON_PICKAXE, Items.DIAMOND_PICKAXE));
        items.bindTag(ItemTags.SHOVELS, List.of(Items.IRON_SHOVEL));
        items.bindTag(ItemTags.HOES, List.of(Items.IRON_HOE));
        items.bindTag(ItemTags.HEAD_ARMOR, List.of(Items.IRON_HELMET));
        items.bindTag(ItemTags.CHEST_ARMOR, List.of(Items.LEATHER_CHESTPLATE, Items.IRON_CHESTPLATE, Items.DIAMOND_CHESTPLATE, Items.NETHERITE_CHESTPLATE));
        items.bindTag(ItemTags.LEG_ARMOR, List.of(Items.IRON_LEGGINGS));
        items.bindTag(ItemTags.FOOT_ARMOR, List.of(Items.IRON_BOOTS));
        items.bindTag(ItemTags.ARMOR_ENCHANTABLE, List.of(Items.IRON_HELMET, Items.LEATHER_CHESTPLATE, Items.IRON_CHESTPLATE,
                Items.DIAMOND_CHESTPLATE, Items.NETHERITE_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS));
        items.bindTag(ItemTags.TRIDENT_ENCHANTABLE, List.of(Items.TRIDENT));
        items.bindTag(ItemTags.BOW_ENCHANTABLE, List.of(Items.BOW));
        items.bindTag(ItemTags.CROSSBOW_ENCHANTABLE, List.of(Items.CROSSBOW));
        items.bindTag(ItemTags.MACE_ENCHANTABLE, List.of(Items.MACE));
        BuiltInRegistries.BLOCK.bindTag(BlockTags.LOGS, List.of(Blocks.OAK_LOG));
        BuiltInRegistries.BLOCK.bindTag(Tags.Blocks.ORES, List.of(Blocks.IRON_ORE, Blocks.DIAMOND_ORE));
    }
}
