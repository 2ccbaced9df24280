// Stand-in for Minecraft 1.21.1's ArmorMaterial: the parts the mod reads.
package net.minecraft.world.item;

public record ArmorMaterial(float toughness, float knockbackResistance) {
}
