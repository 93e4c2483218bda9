// Stand-in for the Bukkit API's YamlConfiguration: YAML read with snakeyaml, values found by dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {

    private Map<?, ?> root = new LinkedHashMap<>();

    /** A missing or broken file gives an empty configuration, as the API does. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (InputStream in = new FileInputStream(file)) {
            if (new Yaml().load(in) instanceof Map<?, ?> map) config.root = map;
        } catch (IOException | RuntimeException e) {
            Bukkit.getLogger().severe("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    public Object get(String path, Object def) {
        Object value = root;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map) || !map.containsKey(part)) return def;
            value = map.get(part);
        }
        return value;
    }

    /** Only the top-level keys (deep is false in every caller). */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        root.keySet().forEach(key -> keys.add(String.valueOf(key)));
        return keys;
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    /**
     * Unlike the API, which keeps only strings and primitive wrappers, every element here is
     * turned into text, nested maps and nulls included.
     */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path, null) instanceof List<?> values) values.forEach(value -> list.add(String.valueOf(value)));
        return list;
    }
}
