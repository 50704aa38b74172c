// Stand-in for Minecraft's formatted text run; here just its characters.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
