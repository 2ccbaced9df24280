// Part of the JEI stand-in: at start, finds the loaded mods' @JeiPlugin classes, constructs each and
// collects the recipes they register, by recipe type.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeRegistration;
import net.neoforged.fml.ModList;

public final class JeiStarter {
    private JeiStarter() {
    }

    public static Map<RecipeType<?>, List<Object>> start() {
        Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
        IRecipeRegistration registration = new IRecipeRegistration() {
            public <T> void addRecipes(RecipeType<T> type, List<T> added) {
                recipes.computeIfAbsent(type, t -> new ArrayList<>()).addAll(added);
            }
        };
        for (Class<?> pluginClass : ModList.get().getAnnotatedClasses(JeiPlugin.class)) {
            try {
                ((IModPlugin) pluginClass.getConstructor().newInstance()).registerRecipes(registration);
            } catch (ReflectiveOperationException e) {
                // A plugin that cannot be built stops the whole start here, whereas JEI logs a
                // failing plugin and goes on without it.
                throw new IllegalStateException("Could not start JEI plugin " + pluginClass, e);
            }
        }
        return recipes;
    }
}
