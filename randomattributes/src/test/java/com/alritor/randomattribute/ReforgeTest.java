/*
 * Reforging replaces one stored attribute of the stack in inventory slot 0 with a new roll and
 * charges experience levels. It is triggered either by a click on a detail-screen row or by
 * calling RandomAttributes.reforgeAttribute on the server player. give() sets the stack's reforge
 * count and the player's levels. The tests read back the stored modifiers, the reforge counter,
 * the levels left and the last chat message. The price is 5 levels plus 2 per earlier reforge,
 * capped at 30 by default; a refused or impossible reforge changes nothing, and creative mode is
 * not charged.
 */
package com.alritor.randomattribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alritor.oclelib.attribute.OcleStoredAttribute;
import com.alritor.oclelib.util.OcleItemData;
import com.alritor.randomattribute.client.AttributeDetailScreen;
import com.alritor.randomattribute.config.ModConfig;
import com.alritor.randomattribute.util.RandomAttributeUtil;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class ReforgeTest {
    private final TestGame game = TestGame.start();

    private ItemStack give(ItemStack stack, int reforges, int levels) {
        // The reforge count decides the price, and the levels set afterwards decide whether the
        // player can pay.
        OcleItemData.setInt(stack, RandomAttributes.NBT_REFORGE_COUNT, reforges);
        game.player.getInventory().setItem(0, stack);
        game.player.experienceLevel = levels;
        return stack;
    }

    private static int reforges(ItemStack stack) {
        return OcleItemData.getInt(stack, RandomAttributes.NBT_REFORGE_COUNT);
    }

    private String lastMessage() {
        // Throws NoSuchElementException if no message has been sent yet.
        return game.player.messages.getLast().text().getString();
    }

    @Test
    void aClickOnARowReforgesThatAttributeOnTheServer() {
        Minecraft mc = Minecraft.getInstance();
        // A fixed seed makes the reroll repeatable.
        RandomAttributes.RANDOM.setSeed(5);
        ItemStack stack = give(DetailScreenTest.rolled(Items.IRON_SWORD), 0, 10);
        List<OcleStoredAttribute> before = RandomAttributeUtil.getStoredModifiers(stack);
        mc.syncFromServer();
        mc.setScreen(new AttributeDetailScreen(mc.player.getInventory().getItem(0).copy(), 0));

        // The first render locates the "+5%" cell of the life-steal row. The second render hovers
        // it, because the click acts on the hovered row.
        GuiGraphics.DrawnText lifeSteal = DetailScreenTest.drawn(render(mc, 0, 0), "+5%");
        render(mc, lifeSteal.x(), lifeSteal.y());
        // The checks right after read the server-side stack, so the reforge is expected to be
        // applied by the time mouseClicked returns true.
        assertTrue(mc.screen.mouseClicked(lifeSteal.x(), lifeSteal.y(), 0));

        List<OcleStoredAttribute> after = RandomAttributeUtil.getStoredModifiers(stack);
        assertEquals(2, after.size());
        // Only row 0 is rerolled, which gives it a new modifier id, while row 1 stays equal.
        assertNotEquals(before.get(0).modifierId(), after.get(0).modifierId());
        assertEquals(before.get(1), after.get(1));
        assertEquals(1, reforges(stack));
        // 10 levels minus the first reforge's price of 5.
        assertEquals(5, game.player.experienceLevel);
        assertTrue(lastMessage().startsWith("Reforged Life steal into "), lastMessage());
        // The client slot matches the reforged server stack, and its next price is 5 + 2 × 1 = 7.
        assertTrue(ItemStack.matches(stack, mc.player.getInventory().getItem(0)));
        // The screen now offers the next reforge at the raised price.
        DetailScreenTest.drawn(render(mc, lifeSteal.x(), lifeSteal.y()), "Click to reforge: 7 levels");
    }

    private static GuiGraphics render(Minecraft mc, int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics();
        mc.screen.render(g, mouseX, mouseY, 0);
        return g;
    }

    @Test
    void theCostIsBasePlusCountTimesStepUpToTheCap() {
        // 5 + 2 × 0 = 5, 5 + 2 × 3 = 11 and 5 + 2 × 12 = 29, while 5 + 2 × 13 = 31 and count 40
        // are both capped at 30.
        int[][] countAndCost = {{0, 5}, {3, 11}, {12, 29}, {13, 30}, {40, 30}};
        for (int[] pair : countAndCost) {
            ItemStack stack = give(DetailScreenTest.rolled(Items.IRON_SWORD), pair[0], 100);
            RandomAttributes.reforgeAttribute(game.player, 0, 1);
            // 100 levels always cover the price, so each reforge goes through and the counter
            // rises by one.
            assertEquals(100 - pair[1], game.player.experienceLevel, "after " + pair[0] + " reforges");
            assertEquals(pair[0] + 1, reforges(stack));
        }

        // With the cap at 8, the count-3 price of 11 drops to 8: 100 − 8 = 92. The finally block
        // restores the default cap even if the check fails.
        ModConfig.REFORGE_MAX_COST.set(8);
        try {
            give(DetailScreenTest.rolled(Items.IRON_SWORD), 3, 100);
            RandomAttributes.reforgeAttribute(game.player, 0, 0);
            assertEquals(92, game.player.experienceLevel);
        } finally {
            ModConfig.REFORGE_MAX_COST.set(ModConfig.REFORGE_MAX_COST.getDefault());
        }
    }

    @Test
    void withoutTheLevelsOrWithAnEmptyPoolNothingChangesAndCreativeIsFree() {
        ItemStack stack = give(DetailScreenTest.rolled(Items.IRON_SWORD), 3, 10);
        List<OcleStoredAttribute> before = RandomAttributeUtil.getStoredModifiers(stack);
        RandomAttributes.reforgeAttribute(game.player, 0, 0);
        // Count 3 costs 11 levels and the player holds 10, so only the refusal message is sent.
        assertEquals("Reforging costs 11 levels", lastMessage());
        assertEquals(before, RandomAttributeUtil.getStoredModifiers(stack));
        assertEquals(3, reforges(stack));
        assertEquals(10, game.player.experienceLevel);

        // A stick classifies as nothing, so no attribute can replace its stored one.
        stack = give(DetailScreenTest.rolled(Items.STICK), 0, 100);
        before = RandomAttributeUtil.getStoredModifiers(stack);
        RandomAttributes.reforgeAttribute(game.player, 0, 0);
        assertEquals(before, RandomAttributeUtil.getStoredModifiers(stack));
        assertEquals(0, reforges(stack));
        // The no-op costs no levels and leaves the counter unchanged.
        assertEquals(100, game.player.experienceLevel);

        // In creative the 11-level reforge goes through with only 5 levels held, the counter still
        // rises, and no levels are taken.
        game.player.getAbilities().instabuild = true;
        stack = give(DetailScreenTest.rolled(Items.IRON_SWORD), 3, 5);
        before = RandomAttributeUtil.getStoredModifiers(stack);
        RandomAttributes.reforgeAttribute(game.player, 0, 0);
        assertNotEquals(before.get(0), RandomAttributeUtil.getStoredModifiers(stack).get(0));
        assertEquals(4, reforges(stack));
        assertEquals(5, game.player.experienceLevel);
    }
}
