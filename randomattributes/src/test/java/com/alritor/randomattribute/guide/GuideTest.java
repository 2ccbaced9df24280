/*
 * Plays through research notes. A note and the guide book held in the two hands are paired by
 * right-click events, and each use counts one note toward its topic until that topic's advancement
 * is done; after that, further notes are kept. The file also checks that notes are added only to
 * listed chest tables, and that the elite flag and the award helpers mark topics known. Results
 * are read from the player's messages, the level's sounds, note stack counts and the modonomicon
 * advancements.
 */
package com.alritor.randomattribute.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alritor.randomattribute.RandomAttributes;
import com.alritor.randomattribute.TestGame;
import com.alritor.randomattribute.registry.ModItems;

import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

class GuideTest {
    private static ItemStack notes(GuideTopic topic, int count) {
        return new ItemStack(ModItems.getResearchNote(topic).get(), count);
    }

    private static String lastMessage(Player player) {
        return player.messages.getLast().text().getString();
    }

    /**
     * A topic counts as known when its advancement under randomattributes:modonomicon/ is done on
     * the player's own server.
     */
    private static boolean known(ServerPlayer player, String advancement) {
        return player.getAdvancements().getOrStartProgress(player.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("randomattributes", "modonomicon/" + advancement))).isDone();
    }

    @Test
    void notesUsedOnTheGuideBookProgressCompleteAndAreKeptOnceKnown() {
        TestGame game = TestGame.start();
        ServerPlayer player = game.player;
        ItemStack book = RandomAttributes.createGuideBook(player.registryAccess());
        ItemStack notes = notes(GuideTopic.CATALYSTS, 3);

        // Note in the used hand, book in the other: one of two notes counted.
        player.setItemInHand(InteractionHand.MAIN_HAND, notes);
        player.setItemInHand(InteractionHand.OFF_HAND, book);
        // Posting returns the event; a canceled use with SUCCESS means the mod handled the pairing
        // in place of the item's own use.
        PlayerInteractEvent.RightClickItem use = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        assertTrue(use.isCanceled());
        assertEquals(InteractionResult.SUCCESS, use.getCancellationResult());
        // One note of three is spent and counted; the message shows that Catalysts needs two.
        assertEquals(2, notes.getCount());
        assertEquals(1, GuideProgression.getCollectedFragments(player, GuideTopic.CATALYSTS));
        assertEquals("Catalysts: 1/2 notes", lastMessage(player));
        assertSame(SoundEvents.BOOK_PAGE_TURN, player.level().sounds.getLast().sound());
        assertFalse(known(player, "find_catalyst"));

        // Book in the used hand, note in the other, aimed at a block: the last note completes the topic.
        player.setItemInHand(InteractionHand.MAIN_HAND, book);
        player.setItemInHand(InteractionHand.OFF_HAND, notes);
        // The pairing also works with the book in the used hand and through a block click: the
        // second note finishes the topic.
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, BlockPos.ZERO)).isCanceled());
        assertEquals(1, notes.getCount());
        assertTrue(known(player, "find_catalyst"));
        assertEquals("Research complete: Catalysts", lastMessage(player));
        assertSame(SoundEvents.PLAYER_LEVELUP, player.level().sounds.getLast().sound());

        // Known: the note is kept, the count stays, no sound.
        int sounds = player.level().sounds.size();
        // This time the note is used from the off hand: the use is still canceled, but nothing is
        // spent and the count stays at 2 of 2.
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.OFF_HAND)).isCanceled());
        assertEquals(1, notes.getCount());
        assertEquals(2, GuideProgression.getCollectedFragments(player, GuideTopic.CATALYSTS));
        assertEquals("You already know Catalysts", lastMessage(player));
        // A known topic adds no sound.
        assertEquals(sounds, player.level().sounds.size());

        // On the client the pairing only cancels the use; nothing is spent or said there.
        ItemStack survival = notes(GuideTopic.SURVIVAL, 1);
        player.setItemInHand(InteractionHand.OFF_HAND, survival);
        // Copies the offhand note to the client before a client-side use is posted.
        Minecraft.getInstance().syncFromServer();
        Player client = Minecraft.getInstance().player;
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(client, InteractionHand.OFF_HAND)).isCanceled());
        assertEquals(1, client.getOffhandItem().getCount());
        assertTrue(client.messages.isEmpty());

        // Without the guide book the use goes on as normal.
        int messages = player.messages.size();
        // An enchanted book is not the guide book, so the event stays uncanceled and the note and
        // message count are untouched.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ENCHANTED_BOOK));
        assertFalse(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.OFF_HAND)).isCanceled());
        assertEquals(1, survival.getCount());
        assertEquals(messages, player.messages.size());
    }

    @Test
    void notesAreAddedToListedVanillaChestsOnly() {
        TestGame.start();
        // Seeds the mod's shared random; each chest also gets a fresh java.util.Random per index,
        // so the whole run repeats.
        RandomAttributes.RANDOM.setSeed(6);
        // A one-pool table that yields one apple, so every stack after the first was added by the
        // mod.
        LootTable apples = LootTable.lootTable().withPool(LootPool.lootPool().add(LootItem.lootTableItem(Items.APPLE))).build();
        Set<GuideTopic> sanctumTopics = EnumSet.of(GuideTopic.MARTIAL, GuideTopic.MAGIC, GuideTopic.CATALYSTS,
                GuideTopic.FATIGUE, GuideTopic.SMITHING_TEMPLATE);
        int added = 0;
        for (int i = 0; i < 200; i++) {
            ObjectArrayList<ItemStack> loot = apples.getRandomItems(new LootContext(ResourceLocation.parse("minecraft:chests/simple_dungeon"), new Random(i)));
            assertSame(Items.APPLE, loot.getFirst().getItem());
            // At most two notes per chest, each of a topic in the sanctum set.
            assertTrue(loot.size() <= 3);
            for (ItemStack note : loot.subList(1, loot.size()))
                assertTrue(sanctumTopics.contains(((ResearchFragmentItem) note.getItem()).topic()));
            // Notes are summed over 200 chests: at 0.76 a chest the mean is 152, and the window of
            // 120 to 180 allows for spread.
            added += loot.size() - 1;
        }
        // 0.60 + 0.16 notes a chest on average.
        assertTrue(added > 120 && added < 180, "notes added: " + added);

        // Tables not listed get none.
        for (String table : List.of("minecraft:chests/spawn_bonus_chest", "minecraft:entities/zombie")) {
            // Fifty rolls each of a bonus chest and an entity table still give only the apple.
            for (int i = 0; i < 50; i++)
                assertEquals(1, apples.getRandomItems(new LootContext(ResourceLocation.parse(table), new Random(i))).size(), table);
        }
    }

    @Test
    void eliteFlagAndTheAwardedTopics() {
        TestGame game = TestGame.start();
        ServerPlayer player = game.player;
        // A fresh zombie starts unmarked; markElite sets the flag that isElite reads back.
        Monster zombie = new Monster(EntityType.ZOMBIE, game.server.overworld());
        assertFalse(GuideProgression.isElite(zombie));
        GuideProgression.markElite(zombie);
        assertTrue(GuideProgression.isElite(zombie));

        // Awarding an item level makes level_item known but leaves kill_elite undone until the
        // elite-kill award.
        GuideProgression.awardItemLevel(player);
        assertTrue(known(player, "level_item"));
        assertFalse(known(player, "kill_elite"));
        GuideProgression.awardEliteKill(player);
        assertTrue(known(player, "kill_elite"));

        // An awarded topic is known: its note is kept and counts nothing.
        ItemStack note = notes(GuideTopic.ELITES, 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, note);
        player.setItemInHand(InteractionHand.OFF_HAND, RandomAttributes.createGuideBook(player.registryAccess()));
        // The event result is not checked here. The note count, the fragment count and the message
        // show that the kill award already made Elites known.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        assertEquals(1, note.getCount());
        assertEquals(0, GuideProgression.getCollectedFragments(player, GuideTopic.ELITES));
        assertEquals("You already know Elites", lastMessage(player));
    }
}
