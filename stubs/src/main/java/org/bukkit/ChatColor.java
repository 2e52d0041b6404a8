// Stand-in for the Paper API: the legacy chat colours with their § codes.
package org.bukkit;

public enum ChatColor {
    /**
     * Only nine colours here, unlike Bukkit's full set with formats.
     */
    DARK_RED('4'), GOLD('6'), GRAY('7'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }

    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)§[0-9A-FK-ORX]", "");
    }
}
