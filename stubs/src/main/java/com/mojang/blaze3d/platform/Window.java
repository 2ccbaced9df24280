// Stand-in for Mojang's Window: no real window; it knows its size and which keys are down.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Window {
    private static final Map<Long, Window> WINDOWS = new HashMap<>();
    private static long nextHandle = 1;
    private final long handle = nextHandle++;
    private final Set<Integer> keysDown = new HashSet<>();

    public Window() {
        WINDOWS.put(handle, this);
    }

    static Window byHandle(long handle) {
        return WINDOWS.get(handle);
    }

    public long getWindow() {
        return handle;
    }

    /**
     * The GUI size is fixed here at 427 by 240, while Minecraft derives it from the framebuffer
     * and GUI scale.
     */
    public int getGuiScaledWidth() {
        return 427;
    }

    public int getGuiScaledHeight() {
        return 240;
    }

    public boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }

    public void setKeyDown(int key, boolean down) {
        if (down)
            keysDown.add(key);
        else
            keysDown.remove(key);
    }
}
