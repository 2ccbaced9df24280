/*
 * A research note item bound to one GuideTopic. GuideProgression reads topic() to decide which
 * fragment count a used note raises, and the tooltip shows the topic's entry name and the number
 * of notes it needs.
 */
package com.alritor.randomattribute.guide;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class ResearchFragmentItem extends Item {

    private final GuideTopic topic;

    public ResearchFragmentItem(GuideTopic topic, Properties properties) {
        super(properties);
        this.topic = topic;
    }

    public GuideTopic topic() {
        return topic;
    }

    @Override
    public void appendHoverText(@Nonnull ItemStack stack, @Nonnull TooltipContext context, @Nonnull List<Component> tooltip,
            @Nonnull TooltipFlag flag) {
        // Adds four lines in fixed order: flavor text, the revealed entry name, the required note
        // count (e.g. 2 for CATALYSTS), and a usage hint.
        tooltip.add(Component.translatable("tooltip.randomattributes.research_note.flavor").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.randomattributes.research_note.reveals",
                Component.translatable(topic.entryNameKey())).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.randomattributes.research_note.fragments",
                topic.requiredFragments()).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.randomattributes.research_note.use_hint").withStyle(ChatFormatting.DARK_GRAY));
    }
}
