/*
 * Each new Server points Bukkit's static calls at itself, and every event, command and message
 * runs at once on the thread that calls handle.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Minecraft server, not a real one: it loads each plug-in jar in its plugins folder
 * as a server does (plugin.yml, the main class, its commands, onEnable), then takes console lines:
 * "join NAME [PERMISSION ...]", "quit NAME", "NAME: TEXT" (chat, or a /command run as NAME), "stop",
 * and anything else as a command typed at the console, which holds every permission. What a player
 * receives is printed as "[NAME] text", what the console receives as "[console] text".
 */
public class Server {

    private static final Pattern CHAT = Pattern.compile("(\\S+): (.*)");

    private final File pluginsFolder;
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            show("console", message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    public static void main(String[] args) throws IOException {
        Server server = new Server(new File("plugins"), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        server.loadPlugins();
        server.logger.info("Done. Type: join NAME [PERMISSION ...], quit NAME, NAME: TEXT, a command, or stop");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = input.readLine()) != null && server.handle(line)) {
            // each line is handled in the loop's condition
        }
    }

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.server = this;
    }

    /** Loads every jar in the plugins folder. */
    public void loadPlugins() {
        File[] jars = pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not load " + jar, e);
            }
        }
    }

    /** Loads the plug-in whose plugin.yml this class loader holds, registers its commands and enables it. */
    public JavaPlugin loadPlugin(ClassLoader classLoader) throws Exception {
        JavaPlugin plugin = JavaPlugin.load(this, classLoader, pluginsFolder);
        for (Map.Entry<String, List<String>> declared : plugin.getDescription().getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(declared.getKey());
            commands.put(declared.getKey().toLowerCase(), command);
            for (String alias : declared.getValue()) {
                commands.put(alias.toLowerCase(), command);
            }
        }
        logger.info("Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
        plugin.onEnable();
        return plugin;
    }

    /** Runs one console line; false when the line is "stop". */
    public boolean handle(String line) {
        String[] words = line.trim().split(" +");
        Matcher chat = CHAT.matcher(line.trim());
        try {
            if (words[0].equals("stop")) {
                return false;
            } else if (words[0].equals("join") && words.length > 1) {
                Player player = new Player(words[1], Arrays.asList(words).subList(2, words.length), text -> show(words[1], text));
                players.put(words[1].toLowerCase(), player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            } else if (words[0].equals("quit") && words.length > 1 && getPlayer(words[1]) != null) {
                pluginManager.callEvent(new PlayerQuitEvent(getPlayer(words[1])));
                players.remove(words[1].toLowerCase());
            } else if (chat.matches() && getPlayer(chat.group(1)) != null) {
                chat(getPlayer(chat.group(1)), chat.group(2));
            } else if (!words[0].isEmpty()) {
                dispatch(console, line.trim());
            }
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Could not handle: " + line, e);
        }
        return true;
    }

    private void chat(Player player, String text) {
        if (text.startsWith("/")) {
            dispatch(player, text.substring(1));
            return;
        }
        // AsyncPlayerChatEvent fires here on the calling thread, whereas a real server fires it
        // for player chat off the main thread.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            for (Player receiver : getOnlinePlayers()) {
                // The line is always built as "<name> message" and sent to every online player; a
                // real server uses the event's format, sends only to its recipients and also logs
                // the chat to the console.
                receiver.sendMessage("<" + player.getDisplayName() + "> " + event.getMessage());
            }
        }
    }

    /** Runs a command line, split on single spaces as a server does, by its name or alias. */
    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private void show(String receiver, String text) {
        out.println("[" + receiver + "] " + text);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<Player>(players.values());
    }

    /**
     * Only an exact name, ignoring case, is found here; Bukkit's getPlayer also falls back to an
     * online name that starts with the given text.
     */
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public int broadcastMessage(String message) {
        // Every online player gets the message here, with no check of the bukkit.broadcast.user
        // permission that a real server makes.
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
        return players.size();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public Logger getLogger() {
        return logger;
    }
}
