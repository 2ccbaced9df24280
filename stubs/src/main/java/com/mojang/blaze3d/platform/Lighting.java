// Stand-in for Mojang's Lighting: nothing is rendered.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void setupFor3DItems() {
    }

    public static void setupForFlatItems() {
    }
}
