/*
 * On the client only, registers a tooltip callback that passes each item stack and its tooltip
 * line list to RandomAttributeUtil.appendTooltip.
 */
package com.alritor.randomattribute.client;

import com.alritor.randomattribute.util.RandomAttributeUtil;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;

@Environment(EnvType.CLIENT)
public final class RandomAttributesClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // The tooltip context is not passed on; only the stack and lines are.
        ItemTooltipCallback.EVENT.register((stack, context, lines) -> RandomAttributeUtil.appendTooltip(stack, lines));
    }
}
