// Stand-in for Minecraft 1.21.1's FormattedCharSequence: here, one line of plain text.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
