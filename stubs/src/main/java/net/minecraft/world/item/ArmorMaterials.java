// Stand-in for Minecraft 1.21.1's ArmorMaterials, with the vanilla toughness values.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public final class ArmorMaterials {
    /**
     * These are direct, unregistered holders; Minecraft registers each material and holds registry
     * references.
     */
    public static final Holder<ArmorMaterial> LEATHER = Holder.direct(new ArmorMaterial(0.0F, 0.0F));
    public static final Holder<ArmorMaterial> IRON = Holder.direct(new ArmorMaterial(0.0F, 0.0F));
    public static final Holder<ArmorMaterial> DIAMOND = Holder.direct(new ArmorMaterial(2.0F, 0.0F));
    public static final Holder<ArmorMaterial> NETHERITE = Holder.direct(new ArmorMaterial(3.0F, 0.1F));

    private ArmorMaterials() {
    }
}
