/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A YAML file read with dotted paths; a missing path, or one of another kind, gives the default. */
public class FileConfiguration {
    private final Object root;

    public FileConfiguration(File file) {
        if (!file.exists()) {
            root = null;
            return;
        }
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            root = new Yaml().load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(key) : null;
        }
        return value;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Integer value ? value : def;
    }

    public long getLong(String path, long def) {
        Object value = get(path);
        return value instanceof Integer || value instanceof Long ? ((Number) value).longValue() : def;
    }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }
}
