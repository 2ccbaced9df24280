/*
 * Drives the item-detail screen through the client and checks what it draws. Keys are sent either
 * through the keyboard handler or as screen key events posted on the NeoForge bus. Each render
 * draws into a fresh GuiGraphics, whose recorded texts, colours and positions the tests assert on.
 * Stacks are put in the server player's inventory and copied to the client with syncFromServer, so
 * the client inventory that the keys and the screen read holds them. An open screen is expected to
 * re-read its inventory slot on every render and to close when that stack is emptied or loses its
 * processed flag. The static rolled and drawn helpers are also used by ReforgeTest.
 */
package com.alritor.randomattribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alritor.oclelib.util.OcleItemData;
import com.alritor.randomattribute.client.AttributeDetailScreen;
import com.alritor.randomattribute.client.ModKeybinds;
import com.alritor.randomattribute.registry.ModAttributes;
import com.alritor.randomattribute.util.RandomAttributeUtil;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

class DetailScreenTest {
    /**
     * JUnit builds one instance per test method, so a game is started before each test.
     */
    private final TestGame game = TestGame.start();
    private final Minecraft mc = Minecraft.getInstance();

    /** A rolled stack holding life steal +0.05 and attack damage -4% (in that order). */
    static ItemStack rolled(Item item) {
        // The 0.05 ADD_VALUE life steal is drawn as "+5%" and the -0.04 ADD_MULTIPLIED_TOTAL
        // damage as "-4%", in stored order.
        ItemStack stack = new ItemStack(item);
        RandomAttributeUtil.setStoredModifiers(stack, List.of(
                RandomAttributeUtil.createModifier(ModAttributes.LIFE_STEAL, EquipmentSlotGroup.MAINHAND, 0.05, Operation.ADD_VALUE),
                RandomAttributeUtil.createModifier(Attributes.ATTACK_DAMAGE, EquipmentSlotGroup.MAINHAND, -0.04, Operation.ADD_MULTIPLIED_TOTAL)));
        // Without this flag the open-details key ignores the stack, and an open screen on it
        // closes on its next render.
        OcleItemData.setBoolean(stack, RandomAttributes.NBT_PROCESSED, true);
        return stack;
    }

    private void press(int key) {
        // A press is followed by a release on the window handle. Opening a screen still waits for
        // the next mc.tick(), while an open detail screen closes during the press itself.
        mc.keyboardHandler.keyPress(mc.getWindow().getWindow(), key, 0, KeyboardHandler.PRESS, 0);
        mc.keyboardHandler.keyPress(mc.getWindow().getWindow(), key, 0, KeyboardHandler.RELEASE, 0);
    }

    private GuiGraphics render(int mouseX, int mouseY) {
        // mc.screen must be open, or this throws NullPointerException. Rendering is also when the
        // screen checks its slot, which is how the tests make it close.
        GuiGraphics g = new GuiGraphics();
        mc.screen.render(g, mouseX, mouseY, 0);
        return g;
    }

    static GuiGraphics.DrawnText drawn(GuiGraphics g, String text) {
        // Matches the whole text and takes the first hit; a miss fails with every drawn text
        // listed.
        return g.texts.stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text + " not in " + g.texts));
    }

    private String title() {
        // Relies on the item name being the first text the screen draws.
        return render(0, 0).texts.getFirst().text();
    }

    /** Hovers the player-inventory slot of the open container screen and presses the open-details key; true if cancelled. */
    private boolean pressOverSlot(int inventorySlot) {
        // Precondition: an InventoryScreen is the current screen.
        InventoryScreen screen = (InventoryScreen) mc.screen;
        // getContainerSlot is the player-inventory index, not the menu position, so 9 picks the
        // first main-inventory slot and 0 the first hotbar slot.
        Slot slot = screen.getMenu().slots.stream().filter(s -> s.getContainerSlot() == inventorySlot).findFirst().orElseThrow();
        // Rendering with the mouse one pixel inside the slot makes the screen record that slot as
        // hovered before the key event arrives.
        render(screen.getSlotScreenX(slot) + 1, screen.getSlotScreenY(slot) + 1);
        // The event carries V as its key code. Cancelled means the handler took the key and opened
        // the detail screen; false leaves the event to vanilla handling.
        return NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, InputConstants.KEY_V, 0, 0)).isCanceled();
    }

    @Test
    void theKeyOpensTheScreenForTheHeldItemAndForAHoveredSlot() {
        // Selecting hotbar slot 2 makes the sword the held item; the axe in slot 9 is reachable
        // only by hovering.
        game.player.getInventory().selected = 2;
        game.player.getInventory().setItem(2, rolled(Items.IRON_SWORD));
        game.player.getInventory().setItem(9, rolled(Items.IRON_AXE));
        mc.syncFromServer();

        press(InputConstants.KEY_V);
        // The press alone opens nothing: the screen appears only once tick() processes the key
        // mapping.
        assertNull(mc.screen);
        mc.tick();
        assertInstanceOf(AttributeDetailScreen.class, mc.screen);
        assertEquals("Iron Sword", title());
        // The screen follows the slot it was opened for: emptied, it closes.
        mc.player.getInventory().setItem(2, ItemStack.EMPTY);
        // The emptied slot is the client copy, and this render is what closes the screen.
        render(0, 0);
        assertNull(mc.screen);

        mc.setScreen(new InventoryScreen(mc.player));
        assertTrue(pressOverSlot(9));
        assertInstanceOf(AttributeDetailScreen.class, mc.screen);
        assertEquals("Iron Axe", title());
        mc.player.getInventory().setItem(9, ItemStack.EMPTY);
        render(0, 0);
        assertNull(mc.screen);

        // The expand key is read from the window while held.
        mc.keyboardHandler.keyPress(mc.getWindow().getWindow(), InputConstants.KEY_LSHIFT, 0, KeyboardHandler.PRESS, 0);
        assertTrue(ModKeybinds.isExpandDown());
        mc.keyboardHandler.keyPress(mc.getWindow().getWindow(), InputConstants.KEY_LSHIFT, 0, KeyboardHandler.RELEASE, 0);
        assertFalse(ModKeybinds.isExpandDown());
    }

    @Test
    void nothingOpensForAnUnrolledStackOrOneWithoutStoredAttributes() {
        // noneStored carries the processed flag but no stored modifiers, while the sword in slot 0
        // has neither, so each kind of refusal is covered.
        ItemStack noneStored = new ItemStack(Items.IRON_AXE);
        OcleItemData.setBoolean(noneStored, RandomAttributes.NBT_PROCESSED, true);
        game.player.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
        game.player.getInventory().setItem(9, noneStored);
        mc.syncFromServer();
        // Clears any open screen, so the null check after the key press passes only if nothing
        // opened.
        mc.setScreen(null);

        press(InputConstants.KEY_V);
        mc.tick();
        assertNull(mc.screen);

        Screen inventory = new InventoryScreen(mc.player);
        mc.setScreen(inventory);
        // Neither hover cancels the event, and assertSame shows the inventory screen was not
        // replaced.
        assertFalse(pressOverSlot(9));
        assertFalse(pressOverSlot(0));
        assertSame(inventory, mc.screen);
    }

    @Test
    void theScreenShowsRowsSubtitleAndOnHoverTheDescriptionAndCost() {
        ItemStack stack = rolled(Items.IRON_SWORD);
        // Level 3 and two combat deeds make up the subtitle, and one earlier reforge puts the next
        // price at 5 + 2 × 1 = 7 levels.
        OcleItemData.setInt(stack, RandomAttributes.NBT_ITEM_LEVEL, 3);
        OcleItemData.setInt(stack, "Deed_combat", 2);
        OcleItemData.setInt(stack, RandomAttributes.NBT_REFORGE_COUNT, 1);
        game.player.getInventory().setItem(0, stack);
        mc.syncFromServer();
        // The screen gets a copy, and slot 0 ties it to the live stack.
        mc.setScreen(new AttributeDetailScreen(stack.copy(), 0));

        GuiGraphics g = render(0, 0);
        // A row's name and value share one colour, and the life-steal row's colour differs from
        // the attack-damage row's.
        assertEquals(0xFF6EA8FF, drawn(g, "Life steal").color());
        assertEquals(0xFF6EA8FF, drawn(g, "+5%").color());
        assertEquals(0xFFFF6E6E, drawn(g, "Attack Damage").color());
        GuiGraphics.DrawnText damage = drawn(g, "-4%");
        assertEquals(0xFFFF6E6E, damage.color());
        drawn(g, "Level 3  \u2694 Combat deeds");
        drawn(g, "Hover an attribute for details");

        // Hovering the -4% value selects the attack-damage row: the hint goes, and the description
        // and the reforge price appear.
        g = render(damage.x(), damage.y());
        assertFalse(g.texts.stream().anyMatch(t -> t.text().equals("Hover an attribute for details")));
        assertTrue(g.texts.stream().anyMatch(t -> t.text().startsWith("Adds to the damage")), g.texts::toString);
        assertEquals(0xFFFFC94D, drawn(g, "Click to reforge: 7 levels").color());

        // With the attuned flag and slot -1, the subtitle shows Attuned in place of the level, and
        // the hovered row offers no reforge.
        OcleItemData.setBoolean(stack, RandomAttributes.NBT_ATTUNED, true);
        mc.setScreen(new AttributeDetailScreen(stack, -1));
        g = render(damage.x(), damage.y());
        drawn(g, "Attuned  \u2694 Combat deeds");
        assertFalse(g.texts.stream().anyMatch(t -> t.text().startsWith("Click to reforge")));
    }

    @Test
    void theScreenFollowsItsSlotAndClosesWhenTheStackIsGoneOrUnrolledOrOnTheKey() {
        game.player.getInventory().setItem(0, rolled(Items.IRON_SWORD));
        mc.syncFromServer();
        mc.setScreen(new AttributeDetailScreen(mc.player.getInventory().getItem(0).copy(), 0));

        ItemStack live = mc.player.getInventory().getItem(0);
        // The modifiers change on the live client stack, not on the screen's copy, yet the next
        // render shows Luck, so the rows come from the slot's current stack.
        RandomAttributeUtil.setStoredModifiers(live, List.of(
                RandomAttributeUtil.createModifier(Attributes.LUCK, EquipmentSlotGroup.MAINHAND, 0.5, Operation.ADD_VALUE)));
        GuiGraphics g = render(0, 0);
        drawn(g, "Luck");
        assertFalse(g.texts.stream().anyMatch(t -> t.text().equals("Life steal")));

        // Clearing the processed flag on the live stack closes the screen on the next render.
        OcleItemData.setBoolean(live, RandomAttributes.NBT_PROCESSED, false);
        render(0, 0);
        assertNull(mc.screen);

        OcleItemData.setBoolean(live, RandomAttributes.NBT_PROCESSED, true);
        mc.setScreen(new AttributeDetailScreen(live.copy(), 0));
        // Reopened on a copy, then the slot is emptied: the next render closes it.
        mc.player.getInventory().setItem(0, ItemStack.EMPTY);
        render(0, 0);
        assertNull(mc.screen);

        // Slot -1 on a stack held in no slot; pressing V while this screen is open closes it
        // without a tick.
        mc.setScreen(new AttributeDetailScreen(rolled(Items.IRON_SWORD), -1));
        press(InputConstants.KEY_V);
        assertNull(mc.screen);
    }

    @Test
    void storedModifiersAreSkippedFromTheVanillaAttributeLines() {
        ItemStack stack = rolled(Items.IRON_SWORD);
        // Adds a vanilla base attack damage entry of 5 next to the two stored modifiers.
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 5, Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND))));

        // Keeps only lines whose translation key starts with attribute.modifier.
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, mc.player, TooltipFlag.NORMAL).stream()
                .filter(line -> line instanceof MutableComponent m && m.getKey() != null && m.getKey().startsWith("attribute.modifier."))
                .toList();
        assertEquals(1, lines.size());
        // A single line whose first argument is "5.0" means the stored life-steal and damage
        // modifiers add no vanilla attribute lines of their own.
        assertEquals("5.0", ((MutableComponent) lines.getFirst()).getArgs()[0]);
    }

    @Test
    void theConfigScreenFactoryMakesAScreen() {
        var container = ModList.get().getModContainerById(RandomAttributes.MOD_NS).orElseThrow();
        // createScreen is given a null parent; the screen is expected to name the common config
        // file by the same path that LoadingTest finds on disk.
        Screen screen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null);
        mc.setScreen(screen);
        drawn(render(0, 0), "COMMON: ExampleDev/RandomAttributesAwakening/main.toml");
    }
}
