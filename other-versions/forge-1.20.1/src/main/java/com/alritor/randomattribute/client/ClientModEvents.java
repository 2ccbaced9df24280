/*
 * Hooks client setup to queue each optional integration, JER and GuideME, through enqueueWork, but
 * only when ModList reports that mod as loaded; the method references sit inside those checks, so
 * the integration classes are not touched otherwise.
 */
package com.alritor.randomattribute.client;

import com.alritor.randomattribute.compat.RandomAttributesGuideIntegration;
import com.alritor.randomattribute.compat.RandomAttributesJerIntegration;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class ClientModEvents {

    private ClientModEvents() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(ClientModEvents::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        if (ModList.get().isLoaded("jeresources")) {
            event.enqueueWork(RandomAttributesJerIntegration::register);
        }
        if (ModList.get().isLoaded("guideme")) {
            event.enqueueWork(RandomAttributesGuideIntegration::register);
        }
    }
}
