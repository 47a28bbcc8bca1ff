package me.m0dex.cleanchat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import me.m0dex.cleanchat.commands.CleanChatCommand;
import me.m0dex.cleanchat.listeners.PlayerChatEventListener;
import me.m0dex.cleanchat.listeners.PlayerListener;
import me.m0dex.cleanchat.utils.ConfigManager;
import me.m0dex.cleanchat.utils.Lang;
import me.m0dex.cleanchat.utils.PlayerCache;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class. Filter settings from config.yml are kept in public fields so other classes
 * read them directly instead of querying the config on every message.
 */
public class CleanChat extends JavaPlugin {

	public String version;

	private ConfigManager langConf = new ConfigManager(this, "", "lang.yml");
	private static CleanChat plugin; 

	// Filter settings
	public boolean antiCaps;
	public boolean antiSpamChars;
	public boolean antiSpamMsg;
	public boolean antiWeb;	
	public boolean forbFilter;
	public boolean globalMute = false;
	public boolean logEvents;

	// Ints
	public int antiCapsTrigger;
	public int antiSpamCharPercentage;
	public int antiSpamSimilarity;
	public int antiSpamTimeLimit;

	// Lists
	public List<String> forbiddenWords = new ArrayList<String>();
	public List<String> antiWebExceptions = new ArrayList<String>();

	// Patterns
	public Pattern webRegEx;
	public Pattern ipRegEx;

	public String prefix = ChatColor.translateAlternateColorCodes('&', "&7[&2CleanChat&7]");
	public HashMap<String, PlayerCache> playerData = new HashMap<String, PlayerCache>();

	@Override
	public void onEnable() {
		// The instance must be set before registerCommands, because CleanChatCommand reads
		// getInstance() once, when it is constructed.
		plugin = this;
		version = this.getDescription().getVersion();

		// Check config version
		if(!getConfig().getString("version", "0").equals(version)) {
			getLogger().info("Plugin version: " + version);
			getLogger().info("Configuration version: " + getConfig().getString("version") + " - Updating it now...");
			// The merge runs before loadConfig so settings are read from a file that already
			// contains any newly bundled keys.
			updateConfig();
			getLogger().info("Configuration file updated.");
		}

		// Load configuration files
		loadConfig("Loading config file...");
		loadLangFile("Loading lang file...");

		// Register bukkit commands and listeners
		registerCommands("Registering commands...");
		registerListeners("Registering listeners...");

	}

	private void loadConfig(String message) {
		if(!message.equals(""))
			getLogger().info(message);

		// Save config
		saveDefaultConfig();

		logEvents = getConfig().getBoolean("logging.enabled", false);

		// Load the config file into memory
		antiCaps = getConfig().getBoolean("filter.anti-caps.enabled", true);
		antiCapsTrigger = getConfig().getInt("filter.anti-caps.trigger", 60);

		antiSpamChars = getConfig().getBoolean("filter.anti-spam.characters.enabled", true);
		antiSpamCharPercentage = getConfig().getInt("filter.anti-spam.characters.oneCharPercentage", 30);

		antiSpamMsg = getConfig().getBoolean("filter.anti-spam.messages.enabled", true);
		antiSpamSimilarity = getConfig().getInt("filter.anti-spam.messages.similarity", 90);
		antiSpamTimeLimit = getConfig().getInt("filter.anti-spam.messages.time-limit", 1000);

		antiWeb = getConfig().getBoolean("filter.anti-ad.enabled", true);
		antiWebExceptions = getConfig().getStringList("filter.anti-ad.whitelist");
		// Neither pattern has a fallback value, so both keys must hold valid regular expressions
		// or enabling stops here.
		ipRegEx = Pattern.compile(getConfig().getString("filter.anti-ad.ipregex"));
		webRegEx = Pattern.compile(getConfig().getString("filter.anti-ad.webregex"));

		forbFilter = getConfig().getBoolean("filter.forbidden.enabled", true);
		// Words are stored lower-cased. The list is emptied first, so a reload drops words removed
		// from the file; the contains check skips duplicates.
		forbiddenWords.clear();
		for(String forbWord : getConfig().getStringList("filter.forbidden.list")) {
			if(!forbiddenWords.contains(forbWord.toLowerCase()))
				forbiddenWords.add(forbWord.toLowerCase());
		}
	}

	private void loadLangFile(String message) {
		if(!message.equals(""))
			getLogger().info(message);

		Lang.setFile(langConf.getConfig());
		for (Lang value : Lang.values()) {
			// Every Lang entry is registered as a default so that copyDefaults writes any missing
			// message into lang.yml.
			langConf.getConfig().addDefault(value.getPath(), value.getDefault());
		}

		langConf.getConfig().options().copyDefaults(true);
		langConf.saveConfig();
	}

	private void registerCommands(String message) {
		if(!message.equals(""))
			getLogger().info(message);

		getCommand("cleanchat").setExecutor(new CleanChatCommand());
	}

	private void registerListeners(String message) {
		if(!message.equals(""))
			getLogger().info(message);

		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(new PlayerChatEventListener(), this);
		pm.registerEvents(new PlayerListener(), this);
	}

	public void reloadPlugin() {
		// config.yml is re-read from disk first, otherwise loadConfig would read the old in-memory
		// values.
		this.reloadConfig();
		loadConfig(""); // Reload the filter settings

		langConf.reloadConfig();
		Lang.setFile(langConf.getConfig());
	}

	public static CleanChat getInstance() {
		return plugin;
	}


	/**
	 * Returns all the users that have <code>cleanchat.admin.notifications</code>.
	 * @return Players that have permission to receive CleanChat's notifications
	 */
	public List<Player> getAdmins() {
		List<Player> admins = new ArrayList<Player>();
		for(Player p : this.getServer().getOnlinePlayers()) {
			if(p.hasPermission("cleanchat.admin.notifications"))
				admins.add(p);
		}
		return admins;
	}

	/**
	 * Starts from the bundled defaults and overwrites each one the user has also set. User values
	 * are kept and new defaults are added. For example, a user trigger of 75 survives, and a key
	 * added in the bundle gets its default.
	 */
	public void updateConfig() {
		TreeMap<String, Object> newConfig = getConfigVals();
		FileConfiguration fileConfig = getConfig();

		Set<String> keys = fileConfig.getKeys(true);

		for (String path : keys) {
			// replace only changes keys already in the map. Paths the bundle lacks are not added
			// here but stay in fileConfig.
			newConfig.replace(path, fileConfig.get(path));
		}


		for(String key : newConfig.keySet()) {
			fileConfig.set(key, newConfig.get(key));
		}

		// Stamping the version makes the next onEnable skip this merge. It comes after the loop,
		// which would otherwise write the user's old version back.
		fileConfig.set("version", version);

		try {
			fileConfig.save(new File(this.getDataFolder(), "config.yml"));
		} catch (IOException e) {
			this.getLogger().severe(e.toString());
		} 
	}

	public TreeMap<String, Object> getConfigVals() {
		// Case-insensitive ordering lets "Filter.Anti-Caps" in the user file match
		// "filter.anti-caps" from the bundle.
		TreeMap<String, Object> vars = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		YamlConfiguration config = new YamlConfiguration();
		try {
			// If the resource is missing or unreadable, the map stays empty and updateConfig only
			// writes the version.
			config.loadFromString(stringFromInputStream(this.getClass().getResourceAsStream("/config.yml")));
		} catch (Exception e) {
			// Bundled config could not be read; continue with an empty map
		}
		for (String key : config.getKeys(true)) {
			vars.put(key, config.get(key));
		}
		return vars;
	}

	public String stringFromInputStream(InputStream in) {
		Scanner scanner = new Scanner(in);
		// "\A" matches only at the start of input, so next() returns the whole stream as one
		// token. An empty stream throws, which getConfigVals catches. Closing the scanner closes
		// the stream too.
		try {
			return scanner.useDelimiter("\\A").next();
		} finally {
			scanner.close();
		}
	}
}
