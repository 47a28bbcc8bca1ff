package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for the Bukkit API: the base of a plug-in's main class. The server creates it from its
 * plugin.yml with load, then calls onEnable. Its data folder is plugins/NAME, with config.yml in it.
 */
public abstract class JavaPlugin {

    private Server server;
    private PluginDescriptionFile description;
    private ClassLoader classLoader;
    private File dataFolder;
    private File configFile;
    private Logger logger;
    private FileConfiguration config;

    /** Creates the main class that the plugin.yml of this class loader names. */
    public static JavaPlugin load(Server server, ClassLoader classLoader, File pluginsFolder) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = classLoader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = classLoader.loadClass(description.getMain()).asSubclass(JavaPlugin.class).newInstance();
        plugin.server = server;
        plugin.description = description;
        plugin.classLoader = classLoader;
        plugin.dataFolder = new File(pluginsFolder, description.getName());
        plugin.configFile = new File(plugin.dataFolder, "config.yml");
        plugin.logger = Logger.getAnonymousLogger();
        plugin.logger.setParent(server.getLogger());
        plugin.logger.setFilter(record -> {
            record.setMessage("[" + description.getName() + "] " + record.getMessage());
            return true;
        });
        return plugin;
    }

    public void onEnable() {
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml from the data folder again. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    /** Copies the jar's config.yml into the data folder, unless one is there. */
    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        try (InputStream in = classLoader.getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }
}
