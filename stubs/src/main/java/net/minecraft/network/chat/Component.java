// Stand-in for Minecraft's chat component: literal text or a translation key with arguments.
package net.minecraft.network.chat;

import java.util.Arrays;
import net.minecraft.locale.Language;

public final class Component {
    private final String text;
    private final String key;
    private final Object[] args;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component empty() {
        return literal("");
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public String getKey() {
        return key;
    }

    /** The text a player reads: the literal, or the lang file's text with its %s and %n$s filled in. */
    public String getString() {
        if (key == null) {
            return text;
        }
        String format = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) {
                out.append(c);
                continue;
            }
            int j = i + 1;
            while (j < format.length() && Character.isDigit(format.charAt(j))) j++;
            if (format.charAt(j) == '%') {
                out.append('%');
                i = j;
            } else if (j > i + 1 && format.charAt(j) == '$' && j + 1 < format.length()) {
                out.append(arg(Integer.parseInt(format.substring(i + 1, j)) - 1));
                i = j + 1;
            } else if (j == i + 1) {
                out.append(arg(next++));
                i = j;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private String arg(int index) {
        if (index < 0 || index >= args.length) return "";
        Object arg = args[index];
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    /**
     * Carries only the rendered characters, without Minecraft's style information.
     */
    public net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        return new net.minecraft.util.FormattedCharSequence(getString());
    }

    @Override
    public boolean equals(Object o) {
        // Equal when both render to the same text, so a literal can equal a translation that
        // resolves to that text; Minecraft instead compares contents, style and siblings.
        return o instanceof Component c && getString().equals(c.getString());
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }

    @Override
    public String toString() {
        return key == null ? text : key + Arrays.toString(args);
    }
}
