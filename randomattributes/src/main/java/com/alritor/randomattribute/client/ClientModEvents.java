package com.alritor.randomattribute.client;

import com.alritor.oclelib.attribute.OcleStoredAttribute;
import com.alritor.oclelib.util.OcleItemData;
import com.alritor.randomattribute.RandomAttributes;
import com.alritor.randomattribute.compat.RandomAttributesJerIntegration;
import com.alritor.randomattribute.util.RandomAttributeUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.GatherSkippedAttributeTooltipsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-only wiring: registers the keybinds on the mod {@link IEventBus} and
 * the game-bus listeners that hide rolled attribute tooltips and drive the
 * details screen.
 */
public final class ClientModEvents {

    private ClientModEvents() {
    }

    public static void register(IEventBus modEventBus) {
        // Key mappings are registered on the mod bus; the tooltip, tick and screen-key listeners
        // go on the game bus.
        modEventBus.addListener(ModKeybinds::register);
        modEventBus.addListener(ClientModEvents::onClientSetup);
        NeoForge.EVENT_BUS.addListener(ClientModEvents::hideRandomAttributeTooltips);
        NeoForge.EVENT_BUS.addListener(ClientModEvents::onClientTick);
        NeoForge.EVENT_BUS.addListener(ClientModEvents::onScreenKey);
    }

    /**
     * The JER integration is queued only when JER is loaded, so its API classes are never loaded
     * without it.
     */
    private static void onClientSetup(FMLClientSetupEvent event) {
        if (ModList.get().isLoaded("jeresources")) {
            event.enqueueWork(RandomAttributesJerIntegration::register);
        }
    }

    private static void hideRandomAttributeTooltips(GatherSkippedAttributeTooltipsEvent event) {
        // Stacks that were never rolled keep their vanilla attribute tooltip lines.
        if (!OcleItemData.getBoolean(event.getStack(), RandomAttributes.NBT_PROCESSED)) {
            return;
        }

        for (OcleStoredAttribute stored : RandomAttributeUtil.getStoredModifiers(event.getStack())) {
            // Only the stored modifiers' own ids are skipped, so any other modifiers on the stack
            // still show.
            event.skipId(stored.modifierId());
        }
    }

    /**
     * Opens the details screen for the main-hand item when the key is pressed
     * with no screen open; presses inside container screens are handled by
     * {@link #onScreenKey}.
     */
    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null) {
            return;
        }
        // consumeClick drains every queued press of the key.
        while (ModKeybinds.OPEN_DETAILS.consumeClick()) {
            // The selected hotbar index is also the main-hand item's index in the player
            // inventory, so re-sync and reforge target that slot.
            openDetails(mc.player.getMainHandItem(), mc.player.getInventory().selected);
        }
    }

    /**
     * Opens the details screen over the hovered slot of a container screen
     * through the same keybind. The inventory index is the slot's index in the
     * player's inventory, or -1 for slots of other containers. The key press is
     * cancelled only when the screen actually opened.
     */
    private static void onScreenKey(ScreenEvent.KeyPressed.Pre event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> container)) {
            return;
        }
        if (!ModKeybinds.OPEN_DETAILS.matches(event.getKeyCode(), event.getScanCode())) {
            return;
        }
        Slot slot = container.getSlotUnderMouse();
        if (slot == null || !slot.hasItem()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Only slots backed by the player's own inventory get a real index; for any other
        // container the screen cannot re-sync or reforge.
        int inventoryIndex = mc.player != null && slot.container == mc.player.getInventory()
                ? slot.getContainerSlot()
                : -1;
        if (openDetails(slot.getItem(), inventoryIndex)) {
            event.setCanceled(true);
        }
    }

    /**
     * Opens the detail screen for a rolled, non-empty stack; false if it carries
     * no stored roll, so callers never cancel the input for a screen they didn't
     * open.
     */
    private static boolean openDetails(ItemStack stack, int inventoryIndex) {
        if (stack == null || stack.isEmpty()
                || !OcleItemData.getBoolean(stack, RandomAttributes.NBT_PROCESSED)) {
            return false;
        }
        // A stack marked as rolled but with no stored modifiers opens nothing and leaves the key
        // press uncancelled.
        if (RandomAttributeUtil.getStoredModifiers(stack).isEmpty()) {
            return false;
        }
        // A copy, so the screen spots later changes by comparing it against the live slot.
        Minecraft.getInstance().setScreen(new AttributeDetailScreen(stack.copy(), inventoryIndex));
        return true;
    }
}
