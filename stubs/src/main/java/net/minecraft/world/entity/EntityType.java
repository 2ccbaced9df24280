// Stand-in for Minecraft 1.21.1's EntityType.
package net.minecraft.world.entity;

public record EntityType<T extends Entity>(String name) {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = new EntityType<>("player");
    /**
     * Typed as Monster here; the game's ZOMBIE is an EntityType of Zombie.
     */
    public static final EntityType<net.minecraft.world.entity.monster.Monster> ZOMBIE = new EntityType<>("zombie");
    public static final EntityType<net.minecraft.world.entity.projectile.AbstractArrow> ARROW = new EntityType<>("arrow");
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = new EntityType<>("item");
}
