// Part of the Patchouli stand-in: the guide book item. A stack names its book in the "patchouli:book"
// component; books are read from data/NAMESPACE/patchouli_books/BOOK/book.json on the class path, and a
// stack of a book that none defines fails to resolve its name and tooltip.
package vazkii.patchouli.common.item;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import com.google.gson.JsonObject;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.loading.ClasspathResources;

public class ItemModBook extends Item {
    public static final DataComponentType<ResourceLocation> BOOK = new DataComponentType<>(ResourceLocation.fromNamespaceAndPath("patchouli", "book"));
    private static final ItemModBook ITEM = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("patchouli", "guide_book"), new ItemModBook());

    private ItemModBook() {
        super(new Properties().stacksTo(1));
    }

    public static ItemStack forBook(ResourceLocation book) {
        ItemStack stack = new ItemStack(ITEM);
        stack.set(BOOK, book);
        return stack;
    }

    private static JsonObject definition(ItemStack stack) {
        ResourceLocation book = stack.get(BOOK);
        URL file = book == null ? null : ItemModBook.class.getClassLoader()
                .getResource("data/" + book.getNamespace() + "/patchouli_books/" + book.getPath() + "/book.json");
        // A stack with no book, or a book that no resource defines, throws here; Patchouli's item
        // instead falls back to the plain item name.
        if (file == null)
            throw new IllegalArgumentException("Book " + book + " does not exist");
        try {
            return ClasspathResources.readJson(file);
        } catch (IOException e) {
            throw new IllegalArgumentException("Book " + book + " cannot be read", e);
        }
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.translatable(definition(stack).get("name").getAsString());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        JsonObject book = definition(stack);
        if (book.has("subtitle"))
            tooltip.add(Component.translatable(book.get("subtitle").getAsString()));
    }
}
