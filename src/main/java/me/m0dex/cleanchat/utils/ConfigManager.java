package me.m0dex.cleanchat.utils;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps one YAML file in a folder under the plugin's data folder ("" is the data folder itself). The
 * file is read on first use, so the manager can be built before the plugin is enabled.
 */
public class ConfigManager {

    private JavaPlugin plugin;
    private String folder;
    private String fileName;
    private FileConfiguration config;

    public ConfigManager(JavaPlugin plugin, String folder, String fileName) {
        this.plugin = plugin;
        this.folder = folder;
        this.fileName = fileName;
    }

    private File getFile() {
        return new File(new File(plugin.getDataFolder(), folder), fileName);
    }

    /**
     * An absent file gives an empty configuration.
     */
    public FileConfiguration getConfig() {
        if (config == null)
            reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(getFile());
    }

    public void saveConfig() {
        try {
            getConfig().save(getFile());
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save " + fileName + ": " + e);
        }
    }
}
