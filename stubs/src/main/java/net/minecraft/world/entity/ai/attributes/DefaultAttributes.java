// Stand-in for Minecraft 1.21.1's DefaultAttributes: every living entity has the vanilla attributes;
// EntityAttributeModificationEvent adds more per entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, Map<Holder<Attribute>, Double>> ADDED = new HashMap<>();

    private DefaultAttributes() {
    }

    public static void add(EntityType<?> type, Holder<Attribute> attribute, double value) {
        ADDED.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(attribute, value);
    }

    /**
     * Each type gets every minecraft attribute at its default: a zombie's attack damage is 2.0
     * here, 3.0 in vanilla.
     */
    public static Map<Holder<Attribute>, Double> getSupplier(EntityType<?> type) {
        Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();
        for (Attribute attribute : BuiltInRegistries.ATTRIBUTE) {
            if (BuiltInRegistries.ATTRIBUTE.getKey(attribute).getNamespace().equals("minecraft"))
                values.put(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute), attribute.getDefaultValue());
        }
        values.putAll(ADDED.getOrDefault(type, Map.of()));
        return values;
    }
}
