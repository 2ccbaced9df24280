// Stand-in for NeoForge 21.1's ModConfig: a spec registered by a mod, with its type and file name.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;

public record ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }
}
