// Stand-in for Minecraft 1.21.1's Advancement: its criteria by name.
package net.minecraft.advancements;

import java.util.Set;

public record Advancement(Set<String> criteria) {
}
