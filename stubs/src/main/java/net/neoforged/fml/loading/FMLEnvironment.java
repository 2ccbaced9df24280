// Stand-in for NeoForge 21.1's FMLEnvironment; the stand-in loader sets the physical side at launch.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
