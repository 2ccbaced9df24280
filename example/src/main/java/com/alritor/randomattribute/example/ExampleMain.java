/*
 * Launches the mod for the client side, equips a server player, ticks the server twenty times, and
 * then reads the items back through the client player. For each slot it prints the stored
 * modifiers and the tooltip twice: first with left shift up, then with it held. It ends with each
 * mod attribute's value on the player.
 */
package com.alritor.randomattribute.example;

import com.alritor.randomattribute.registry.ModAttributes;
import com.alritor.randomattribute.util.RandomAttributeUtil;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;

/**
 * The host's part: starts the mod on the physical client through the stand-in loader, puts a player with
 * a few pieces of equipment in a world, lets a second of ticks pass and prints what the mod made of them.
 */
public final class ExampleMain {
    private ExampleMain() {
    }

    public static void main(String[] args) {
        // Runs before anything else, so the mod list printed next and the attributes read at the
        // end come from a launched mod.
        ModLoader.launch(Dist.CLIENT);
        System.out.println("Loaded mods: " + ModList.get().getModIds());

        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(server, server.overworld());
        player.getInventory().items.set(0, new ItemStack(Items.DIAMOND_SWORD));
        player.getInventory().items.set(1, new ItemStack(Items.BOW));
        player.getInventory().items.set(2, new ItemStack(Items.IRON_PICKAXE));
        player.getInventory().armor.set(EquipmentSlot.CHEST.getIndex(), new ItemStack(Items.NETHERITE_CHESTPLATE));
        for (int tick = 0; tick < 20; tick++)
            server.tickServer();

        Minecraft minecraft = Minecraft.getInstance();
        minecraft.joinWorld(player);
        KeyboardHandler keyboard = minecraft.keyboardHandler;
        // Slots 0 to 2 are the hotbar items set above. Slot 38 is the chestplate: armor follows
        // the 36 main slots, and CHEST has index 2, so 36 + 2 = 38.
        for (int slot : new int[] {0, 1, 2, 38}) {
            ItemStack stack = minecraft.player.getInventory().getItem(slot);
            System.out.println();
            System.out.println("== " + stack.getHoverName().getString() + " ==");
            RandomAttributeUtil.getStoredModifiers(stack).forEach(stored -> System.out.println("  stored: "
                    + stored.attributeId() + " " + stored.amount() + " " + stored.operation() + " " + stored.slotGroup()));
            print(stack, minecraft);
            // Left shift is held only for the second print of each stack.
            keyboard.keyPress(minecraft.getWindow().getWindow(), InputConstants.KEY_LSHIFT, 0, KeyboardHandler.PRESS, 0);
            System.out.println("  -- with the expand key held --");
            print(stack, minecraft);
            // Releasing here means the next stack's first print starts again with the key up.
            keyboard.keyPress(minecraft.getWindow().getWindow(), InputConstants.KEY_LSHIFT, 0, KeyboardHandler.RELEASE, 0);
        }
        System.out.println();
        // The values are read from the server-side player that was ticked, not from the client
        // player.
        for (var attribute : ModAttributes.ALL)
            System.out.println("player " + attribute.getId() + " = " + player.getAttributeValue(attribute));
    }

    private static void print(ItemStack stack, Minecraft minecraft) {
        // The tooltip is built with an empty context and the NORMAL flag, so lines are printed as
        // a player sees them without advanced tooltips.
        for (Component line : stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player, TooltipFlag.NORMAL))
            System.out.println("  | " + line.getString());
    }
}
