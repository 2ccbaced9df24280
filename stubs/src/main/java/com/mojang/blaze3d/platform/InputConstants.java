// Stand-in for Mojang's InputConstants: key codes and the keys the stand-in window holds down.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_V = 86;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_LSHIFT = 340;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public static boolean isKeyDown(long window, int key) {
        return Window.byHandle(window).isKeyDown(key);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type getType, int getValue) {
    }
}
