/*
 * Unlocks guide-book entries through research notes. The right-click handlers look for a note in
 * one hand and the guide book in the other. When both are present they cancel the event, and on
 * the server they raise a per-topic fragment count kept in the player's persistent data. Once the
 * count reaches the topic's requirement, every remaining criterion of the topic's advancement is
 * granted. A loot hook adds notes to vanilla loot tables that map to a ResearchLootSource, and an
 * elite flag plus two award helpers cover the leveling and elite-kill topics. Unlock state is read
 * from advancements, so a granted topic no longer consumes notes.
 */
package com.alritor.randomattribute.guide;

import com.alritor.randomattribute.RandomAttributes;
import com.alritor.randomattribute.registry.ModItems;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "randomattributes")
public final class GuideProgression {

    /**
     * Advancement ids take the form randomattributes:modonomicon/<advancement path>, e.g.
     * randomattributes:modonomicon/level_item for LEVELING.
     */
    private static final String ADVANCEMENT_PREFIX = "modonomicon/";
    /**
     * A compound inside PlayerPersisted that holds each topic's fragment count, keyed by the
     * topic's item path.
     */
    private static final String RESEARCH_PROGRESS_TAG = "RandomAttributesGuideFragments";
    /**
     * A boolean flag in an entity's persistent data. A missing key reads as false.
     */
    private static final String ELITE_TAG = "RandomAttributesElite";

    private GuideProgression() {
    }

    /**
     * tryConsumeResearch returns true on both client and server, so both sides cancel with SUCCESS
     * and neither runs the normal use of the held item. The handler runs at highest priority.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!tryConsumeResearch(event.getEntity(), event.getHand())) {
            return;
        }
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * The same pairing check runs when the click hits a block, so a click on a block with a note
     * and the book in hand does not become a block interaction.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!tryConsumeResearch(event.getEntity(), event.getHand())) {
            return;
        }
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    public static void markElite(Monster monster) {
        monster.getPersistentData().putBoolean(ELITE_TAG, true);
    }

    /**
     * getBoolean yields false for an absent key, so only entities passed to markElite report true.
     */
    public static boolean isElite(LivingEntity entity) {
        return entity.getPersistentData().getBoolean(ELITE_TAG);
    }

    public static void awardItemLevel(ServerPlayer player) {
        award(player, GuideTopic.LEVELING.advancementPath());
    }

    public static void awardEliteKill(ServerPlayer player) {
        award(player, GuideTopic.ELITES.advancementPath());
    }

    /**
     * Returns 0 for a topic with no stored count. The call also creates the empty progress
     * compounds if they are missing.
     */
    public static int getCollectedFragments(Player player, GuideTopic topic) {
        return getProgressTag(player).getInt(topic.itemPath());
    }

    /**
     * Checks in order: same item and components as a freshly built guide book, ignoring count;
     * then false if the item type differs from that book; otherwise, or when no book could be
     * built, the serialized modonomicon:book_id component; finally the hover name against the
     * translated guide title.
     */
    public static boolean isGuideBook(ItemStack stack, HolderLookup.Provider provider) {
        if (stack.isEmpty()) {
            return false;
        }

        ItemStack guideBook = RandomAttributes.createGuideBook(provider);
        if (!guideBook.isEmpty()) {
            // Both counts are forced to 1, so a stack of several guide books still matches on item
            // and components alone.
            ItemStack normalized = stack.copyWithCount(1);
            ItemStack expected = guideBook.copyWithCount(1);
            if (ItemStack.isSameItemSameComponents(normalized, expected)) {
                return true;
            }
            if (!ItemStack.isSameItem(stack, guideBook)) {
                return false;
            }
        }

        // The book id is read by its serialized key from the components map of the stack's saved
        // form.
        Tag serializedTag = stack.saveOptional(provider);
        if (serializedTag instanceof CompoundTag serialized) {
            CompoundTag components = serialized.getCompound("components");
            if ("randomattributes:guide".equals(components.getString("modonomicon:book_id"))) {
                return true;
            }

            // Last resort: any stack whose hover name equals the current-language translation of
            // the guide title counts as the book.
            return stack.getHoverName().getString().equals(Component.translatable("book.randomattributes.guide.name").getString());
        }

        return stack.getHoverName().getString().equals(Component.translatable("book.randomattributes.guide.name").getString());
    }

    /**
     * Only tables in the minecraft namespace are considered. A matching source gets two
     * independent rolls, so one generation adds zero, one or two notes; with chances 0.3 and 0.1,
     * both notes appear with probability 0.03.
     */
    public static void addResearchFragmentsToLoot(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        ResourceLocation lootTableId = RandomAttributes.getLootTableId(context);
        if (lootTableId == null || !"minecraft".equals(lootTableId.getNamespace())) {
            return;
        }

        ResearchLootSource source = ResearchLootSource.fromLootTable(lootTableId);
        if (source == null) {
            return;
        }

        maybeAddResearchNote(generatedLoot, source, source.primaryChance());
        maybeAddResearchNote(generatedLoot, source, source.bonusChance());
    }

    private static void maybeAddResearchNote(ObjectArrayList<ItemStack> generatedLoot, ResearchLootSource source, double chance) {
        // nextDouble lies in [0,1), so a chance of 0 never adds a note and a chance of 1 always
        // does. Each added note picks its own topic.
        if (RandomAttributes.RANDOM.nextDouble() >= chance) {
            return;
        }

        GuideTopic topic = source.pickTopic(RandomAttributes.RANDOM);
        generatedLoot.add(new ItemStack(ModItems.getResearchNote(topic).get()));
    }

    /**
     * Returns true whenever a note is paired with the book, on either side and even when the topic
     * is known, which makes the callers cancel. Only the server changes progress, shrinks the note
     * or sends messages.
     */
    private static boolean tryConsumeResearch(Player player, InteractionHand usedHand) {
        PendingResearchUse pending = findPendingResearchUse(player, usedHand);
        if (pending == null) {
            return false;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            ResearchUseResult result = consumeFragment(serverPlayer, pending.topic());
            switch (result) {
                // The count shown is re-read after consumeFragment has stored it, e.g. 1 of 2
                // after the first note for a two-fragment topic.
                case PROGRESSED:
                    pending.noteStack().shrink(1);
                    playProgressSound(serverPlayer, false);
                    serverPlayer.sendSystemMessage(Component.translatable(
                            "message.randomattributes.research_progress",
                            Component.translatable(pending.topic().entryNameKey()),
                            getCollectedFragments(serverPlayer, pending.topic()),
                            pending.topic().requiredFragments()));
                    break;
                case COMPLETED:
                    pending.noteStack().shrink(1);
                    playProgressSound(serverPlayer, true);
                    serverPlayer.sendSystemMessage(Component.translatable(
                            "message.randomattributes.research_complete",
                            Component.translatable(pending.topic().entryNameKey())));
                    break;
                // The note is not shrunk when its topic is already unlocked.
                case ALREADY_KNOWN:
                    serverPlayer.sendSystemMessage(Component.translatable(
                            "message.randomattributes.research_known",
                            Component.translatable(pending.topic().entryNameKey())));
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Checks the used hand first: a note there needs the book in the other hand, and otherwise the
     * note must be in the other hand with the book in the used hand. Returns null for any other
     * combination.
     */
    private static PendingResearchUse findPendingResearchUse(Player player, InteractionHand usedHand) {
        InteractionHand otherHand = usedHand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND
                : InteractionHand.MAIN_HAND;
        ItemStack usedStack = player.getItemInHand(usedHand);
        ItemStack otherStack = player.getItemInHand(otherHand);

        if (usedStack.getItem() instanceof ResearchFragmentItem note
                && isGuideBook(otherStack, player.registryAccess())) {
            // The held stack itself is kept, so shrink(1) later removes the note from the player's
            // hand.
            return new PendingResearchUse(note.topic(), usedStack);
        }

        if (otherStack.getItem() instanceof ResearchFragmentItem otherNote
                && isGuideBook(usedStack, player.registryAccess())) {
            return new PendingResearchUse(otherNote.topic(), otherStack);
        }

        return null;
    }

    private static ResearchUseResult consumeFragment(ServerPlayer player, GuideTopic topic) {
        if (isTopicUnlocked(player, topic)) {
            return ResearchUseResult.ALREADY_KNOWN;
        }

        CompoundTag progress = getProgressTag(player);
        // Clamped to the requirement, e.g. for SURVIVAL (3) a stored 2 becomes 3 and completes,
        // and the count never rises past 3.
        int collected = Math.min(topic.requiredFragments(), progress.getInt(topic.itemPath()) + 1);
        progress.putInt(topic.itemPath(), collected);

        // Completion grants the advancement that isTopicUnlocked checks, so later notes for the
        // topic report ALREADY_KNOWN. If the advancement is missing, award does nothing, and every
        // further note reports COMPLETED and is consumed.
        if (collected >= topic.requiredFragments()) {
            award(player, topic.advancementPath());
            return ResearchUseResult.COMPLETED;
        }

        return ResearchUseResult.PROGRESSED;
    }

    private static boolean isTopicUnlocked(ServerPlayer player, GuideTopic topic) {
        AdvancementHolder advancement = getAdvancement(player, topic.advancementPath());
        // A missing advancement means the topic always counts as locked.
        if (advancement == null) {
            return false;
        }

        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
        return progress.isDone();
    }

    private static void award(ServerPlayer player, String advancementPath) {
        AdvancementHolder advancement = getAdvancement(player, advancementPath);
        if (advancement == null) {
            return;
        }

        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
        // Awards each criterion still open, which completes the advancement whatever criteria it
        // defines.
        for (String criterion : progress.getRemainingCriteria()) {
            player.getAdvancements().award(advancement, criterion);
        }
    }

    private static AdvancementHolder getAdvancement(ServerPlayer player, String advancementPath) {
        return player.server.getAdvancements().get(
                ResourceLocation.fromNamespaceAndPath("randomattributes", ADVANCEMENT_PREFIX + advancementPath));
    }

    /**
     * getCompound gives a fresh empty compound for a missing key, so each level is put back into
     * its parent; otherwise writes to the returned tag would not be stored on the player.
     */
    private static CompoundTag getProgressTag(Player player) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persistent = data.getCompound("PlayerPersisted");
        data.put("PlayerPersisted", persistent);
        CompoundTag progress = persistent.getCompound(RESEARCH_PROGRESS_TAG);
        persistent.put(RESEARCH_PROGRESS_TAG, progress);
        return progress;
    }

    /**
     * A completion plays the level-up sound louder and at a higher pitch, while a plain step plays
     * a page turn. Passing a null player makes the acting player hear it as well.
     */
    private static void playProgressSound(ServerPlayer player, boolean completed) {
        player.level().playSound(
                null,
                player.blockPosition(),
                completed ? SoundEvents.PLAYER_LEVELUP : SoundEvents.BOOK_PAGE_TURN,
                SoundSource.PLAYERS,
                completed ? 0.65F : 0.55F,
                completed ? 1.35F : 0.95F);
    }

    /**
     * PROGRESSED and COMPLETED consume one note; ALREADY_KNOWN leaves it in the hand.
     */
    private enum ResearchUseResult {
        PROGRESSED,
        COMPLETED,
        ALREADY_KNOWN
    }

    private record PendingResearchUse(GuideTopic topic, ItemStack noteStack) {
    }
}
