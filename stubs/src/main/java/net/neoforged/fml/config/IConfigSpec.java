// Stand-in for NeoForge 21.1's IConfigSpec.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
