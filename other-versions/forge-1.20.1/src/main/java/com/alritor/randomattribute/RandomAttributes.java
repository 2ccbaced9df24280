/*
 * Serves as the Forge mod entry point: the constructor attaches the mod's deferred registers, a
 * creative-tab listener and the common config to the mod event bus, and adds client listeners only
 * on the client dist. The static fields re-expose values held by RandomAttributeUtil and ModItems,
 * and shouldShowExclusiveRainbowGlint forwards to the utility, so callers can reach them through
 * this class.
 */
package com.alritor.randomattribute;

import com.alritor.randomattribute.client.ClientModEvents;
import com.alritor.randomattribute.registry.ModAttributes;
import com.alritor.randomattribute.registry.ModItems;
import com.alritor.randomattribute.util.RandomAttributeUtil;

import java.util.Random;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegistryObject;

@Mod(RandomAttributes.MODID)
public class RandomAttributes {

    public static final String MODID = "randomattributes";
    public static final String MOD_NS = "randomattributes";
    public static final Random RANDOM = RandomAttributeUtil.RANDOM;
    public static final RegistryObject<Item> REFORGE_TEMPLATE = ModItems.REFORGE_TEMPLATE;

    public RandomAttributes() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModAttributes.register(modEventBus);
        RandomAttributeUtil.GLM.register(modEventBus);
        ModItems.register(modEventBus);
        RandomAttributeUtil.RECIPE_SERIALIZERS.register(modEventBus);

        modEventBus.addListener(this::addCreative);

        // The file name includes folders, so the common config is written to
        // Alritor/RandomAttributes/main.toml inside the config directory rather than under a
        // default name.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, com.alritor.randomattribute.config.ModConfig.SPEC, "Alritor/RandomAttributes/main.toml");

        // ClientModEvents is only referenced on the client dist, so a dedicated server never
        // registers its client-setup listener.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientModEvents.register(modEventBus);
        }
    }

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // The template goes into a single tab, and only when its registry object is present, so
        // get() is never called on an absent entry.
        if (event.getTabKey() == CreativeModeTabs.f_256968_ && REFORGE_TEMPLATE.isPresent()) {
            event.m_246326_(REFORGE_TEMPLATE.get());
        }
    }

    public static boolean shouldShowExclusiveRainbowGlint(ItemStack stack) {
        return RandomAttributeUtil.shouldShowExclusiveRainbowGlint(stack);
    }
}
