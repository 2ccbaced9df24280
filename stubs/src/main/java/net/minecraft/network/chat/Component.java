// Stand-in for Minecraft 1.21.1's Component: literal and translated text with a colour and siblings.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.ChatFormatting;

public interface Component {
    /** This component's own text, translated, without its siblings. */
    String getContents();

    List<Component> getSiblings();

    ChatFormatting getColor();

    default String getString() {
        StringBuilder text = new StringBuilder(getContents());
        getSiblings().forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    static MutableComponent empty() {
        return new MutableComponent(null, "");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(null, text);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, key, args);
    }
}
