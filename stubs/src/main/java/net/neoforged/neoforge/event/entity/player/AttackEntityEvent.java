// Stand-in for NeoForge 21.1's AttackEntityEvent.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public class AttackEntityEvent extends PlayerEvent implements ICancellableEvent {
    /**
     * The target is ignored here, unlike NeoForge's getTarget, which returns it.
     */
    public AttackEntityEvent(Player player, Entity target) {
        super(player);
    }
}
