// Stand-in for Patchouli's PatchouliAPI: book stacks for the books the loaded mods ship.
package vazkii.patchouli.api;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import vazkii.patchouli.common.item.ItemModBook;

public final class PatchouliAPI {
    private static final IPatchouliAPI INSTANCE = ItemModBook::forBook;

    private PatchouliAPI() {
    }

    public static IPatchouliAPI get() {
        return INSTANCE;
    }

    public interface IPatchouliAPI {
        ItemStack getBookStack(ResourceLocation book);
    }
}
