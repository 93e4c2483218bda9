// Stand-in for the Bukkit API's ChatColor: the colours the plug-in uses, and '&' code translation.
package org.bukkit;

public enum ChatColor {
    /**
     * Only nine of Bukkit's colours and formats exist here.
     */
    DARK_RED('4'), GOLD('6'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), WHITE('f'), BOLD('l');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && "0123456789abcdefklmnorx".indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-orx]", "");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
