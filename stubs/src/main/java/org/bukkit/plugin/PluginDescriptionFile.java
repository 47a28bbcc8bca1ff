/*
 * Reads the name, version, main class and each command's aliases from plugin.yml.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API: what a plug-in's plugin.yml says (name, version, main class, and its
 * commands with their aliases).
 */
public class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final Map<String, List<String>> commands = new LinkedHashMap<String, List<String>>();

    public PluginDescriptionFile(InputStream stream) {
        Map<?, ?> map = new Yaml().load(stream);
        // A missing key gives the string "null" in this stub, whereas Bukkit throws
        // InvalidDescriptionException.
        name = String.valueOf(map.get("name"));
        version = String.valueOf(map.get("version"));
        main = String.valueOf(map.get("main"));
        Object declared = map.get("commands");
        if (declared instanceof Map) {
            for (Map.Entry<?, ?> command : ((Map<?, ?>) declared).entrySet()) {
                Object given = command.getValue() instanceof Map ? ((Map<?, ?>) command.getValue()).get("aliases") : null;
                List<String> aliases = new ArrayList<String>();
                if (given instanceof List) {
                    for (Object alias : (List<?>) given) {
                        aliases.add(String.valueOf(alias));
                    }
                } else if (given != null) {
                    aliases.add(String.valueOf(given));
                }
                commands.put(String.valueOf(command.getKey()), aliases);
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /** Each command's name with its aliases. */
    public Map<String, List<String>> getCommands() {
        return commands;
    }
}
