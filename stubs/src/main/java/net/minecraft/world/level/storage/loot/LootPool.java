// Stand-in for Minecraft 1.21.1's LootPool: each roll picks one entry by weight.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public record LootPool(NumberProvider rolls, List<LootItem> entries) {
    public static Builder lootPool() {
        return new Builder();
    }

    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        int total = entries.stream().mapToInt(LootItem::weight).sum();
        // Rolls get no bonus rolls from luck, and the pool has no conditions or functions, which
        // Minecraft's pool applies.
        for (int roll = rolls.getInt(context); roll > 0 && total > 0; roll--) {
            int target = context.getRandom().nextInt(total);
            for (LootItem entry : entries) {
                target -= entry.weight();
                if (target < 0) {
                    output.accept(new ItemStack(entry.item()));
                    break;
                }
            }
        }
    }

    public static final class Builder {
        private final List<LootItem> entries = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.exactly(1.0F);

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootItem.Builder entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(rolls, List.copyOf(entries));
        }
    }
}
