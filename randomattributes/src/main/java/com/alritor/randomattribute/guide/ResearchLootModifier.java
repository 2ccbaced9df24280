/*
 * Adds research items to generated loot through a global loot modifier whose codec reads no fields
 * and always builds it with an empty condition array. The static initializer registers that codec
 * under "research_notes" when the class loads. doApply passes the loot list to GuideProgression
 * and returns the same list.
 */
package com.alritor.randomattribute.guide;

import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Global loot modifier that adds research notes to vanilla chest loot; listed in
 * data/neoforge/loot_modifiers/global_loot_modifiers.json.
 */
public final class ResearchLootModifier extends LootModifier {

    public static final MapCodec<ResearchLootModifier> CODEC =
            MapCodec.unit(() -> new ResearchLootModifier(new LootItemCondition[0]));

    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "randomattributes");

    static {
        // Runs once at class initialization, so the entry exists before SERIALIZERS is reachable
        // from other code.
        SERIALIZERS.register("research_notes", () -> CODEC);
    }

    public ResearchLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The helper edits the list in place, which is why the same list object is returned.
        GuideProgression.addResearchFragmentsToLoot(generatedLoot, context);
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
