package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Bukkit API: values under dot-separated paths in nested sections, saved to a file.
 * A section is read as the map of its values, and a map that is set becomes a section.
 */
public abstract class FileConfiguration {

    protected final Map<String, Object> root = new LinkedHashMap<String, Object>();
    private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
    private final Options options = new Options();

    public abstract void loadFromString(String contents);

    public abstract String saveToString();

    public Options options() {
        return options;
    }

    /** A value that get(path) falls back on, and that save writes when copyDefaults is on. */
    public void addDefault(String path, Object value) {
        // Defaults are kept under their full path only, so a parent path such as "filter" never
        // sees a default nested under it, unlike Bukkit's default section.
        defaults.put(path, value);
    }

    public Object get(String path) {
        return get(path, defaults.get(path));
    }

    public Object get(String path, Object def) {
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return def;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value == null ? def : value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) {
                section.put(keys[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(keys[i]);
        }
        String key = keys[keys.length - 1];
        if (value == null) {
            section.remove(key);
        } else {
            section.put(key, value instanceof Map ? copy((Map<?, ?>) value) : value);
        }
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public int getInt(String path, int def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<String>();
        Object value = get(path);
        // Any non-null item is turned to text with toString; Bukkit keeps only strings and boxed
        // primitives.
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item != null) {
                    list.add(item.toString());
                }
            }
        }
        return list;
    }

    /** The paths of this configuration; with deep, those of every nested section and value too. */
    public Set<String> getKeys(boolean deep) {
        // Defaults never appear among the keys here, while Bukkit adds the default keys when
        // copyDefaults is on.
        Set<String> keys = new LinkedHashSet<String>();
        addKeys(keys, "", root, deep);
        return keys;
    }

    private static void addKeys(Set<String> keys, String prefix, Map<?, ?> section, boolean deep) {
        for (Map.Entry<?, ?> entry : section.entrySet()) {
            String path = prefix + entry.getKey();
            keys.add(path);
            if (deep && entry.getValue() instanceof Map) {
                addKeys(keys, path + ".", (Map<?, ?>) entry.getValue(), true);
            }
        }
    }

    public void save(File file) throws IOException {
        if (options.copyDefaults) {
            for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                if (get(entry.getKey(), null) == null) {
                    set(entry.getKey(), entry.getValue());
                }
            }
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    /** A copy of a map, and of each map inside it, keyed by strings. */
    protected static Map<String, Object> copy(Map<?, ?> map) {
        Map<String, Object> section = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            section.put(String.valueOf(entry.getKey()), value instanceof Map ? copy((Map<?, ?>) value) : value);
        }
        return section;
    }

    public static class Options {

        private boolean copyDefaults;

        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }
}
