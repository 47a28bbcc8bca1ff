/*
 * Chat and help texts the plugin sends, each with a built-in default and a config key derived from
 * its constant name. A configuration loaded elsewhere is handed in once through setFile. Lookups
 * then read the key from it and fall back to the default when the key is absent. '&' color codes
 * are translated into Minecraft colors on the way out.
 */
package me.m0dex.cleanchat.utils;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

public enum Lang {
    HELP_DESC("&3Help message"),
    HELP_MAIN("&3/cleanchat or /cc - This help message"),
    HELP_GLOBAL_MUTE("&3/cleanchat or /cc gmute - Toggles global mute on/off"),
    HELP_FORBLIST("&3/cleanchat or /cc forbiddenlist/fl show/add/remove/iremove - Forbidden wordlist manager"),
    HELP_CLEAR("&3/cleanchat or /cc clear [-g,-s,-t <target>] - Clears the chat"),
    HELP_RELOAD("&3/cleanchat or /cc reload - Reloads the plugin"),
    GLOBAL_MUTE("&cYou cannot write into chat when global mute is on!"),
    GLOBAL_MUTE_ON("&aGlobal mute turned on!"),
    GLOBAL_MUTE_OFF("&cGlobal mute turned off!"),
    NO_PERMISSION("&cYou do not have the permission to do this!"),
    NO_SPAM("Please do not spam in the chat."),
    NOT_CONSOLE_COMMAND("&cYou cannot do this in console!"),
    INVALID_ARGUMENTS("&cInvalid arguments!"),
    CHAT_CLEARED("&aChat has been cleared by %player%&a!"),
    PERSONAL_CHAT_CLEARED("&aYour chat has been cleared by %player%&a!"),
    TARGET_CHAT_CLEARED("&aTarget's chat was successfully cleared!"),
    PLUGIN_RELOADED("&aPlugin successfully reloaded!"),
    PLAYER_NOT_ONLINE("&cPlayer is not online!"),
    FORBIDDEN_LIST("&3List of forbidden words: "),
    FORBIDDEN_ADDED("&aForbidden word successfully added to the list!"),
    FORBIDDEN_REMOVED("&aForbidden word successfully removed from the list!"),
    INVALID_FORBIDDEN_WORD("&cInvalid forbidden word"),
    INVALID_INDEX("&cInvalid index!"),
    AD_NOT_ALLOWED("&cAdvertisements are not allowed on this server!"),
    AD_DETECTED("&cPlayer %player% &ctried to advertise!");

    private String path;
    private String def;
    /**
     * Shared by all constants and null until setFile runs, so either getConfigValue called before
     * setFile throws a NullPointerException.
     */
    private static FileConfiguration LANG;

    /**
     * The key is the lowercased name with dashes, e.g. GLOBAL_MUTE_ON becomes "global-mute-on".
     */
    Lang(String def) {
        this.path = this.name().toLowerCase().replace("_", "-");
        this.def = def;
    }

    public static void setFile(FileConfiguration config) {
        LANG = config;
    }

    public String getDefault() {
        return this.def;
    }

    public String getPath() {
        return this.path;
    }

    public String getConfigValue() {
        return ChatColor.translateAlternateColorCodes('&', LANG.getString(this.path, def));
    }

    /**
     * %player% is substituted before the color translation, so any '&' codes inside the display
     * name are translated as well.
     */
    public String getConfigValue(String displayName) {
        String value = LANG.getString(this.path, def);
        value = ChatColor.translateAlternateColorCodes('&', value.replace("%player%", displayName));
        return value;
    }
}
