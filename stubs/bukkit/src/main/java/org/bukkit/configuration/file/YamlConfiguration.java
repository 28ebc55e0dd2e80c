// Stand-in for Bukkit's org.bukkit.configuration.file.YamlConfiguration: values read and written by SnakeYAML,
// block comments kept above their keys, a Location stored as a map marked "==: org.bukkit.Location".
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private static final Pattern KEY_LINE = Pattern.compile("^( *)['\"]?([^'\"#:]+)['\"]?:(\\s|$)");

    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() {
        return options;
    }

    // A missing file gives an empty configuration; an unreadable one is logged and gives an empty one too.
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try {
            config.load(file);
        } catch (IOException | RuntimeException e) {
            Bukkit.getServer().getLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    @Override
    public void loadFromString(String contents) {
        // A top level that is not a map, such as a plain scalar or a list, is skipped silently
        // here and leaves no values; Bukkit throws InvalidConfigurationException for it.
        if (new Yaml().load(contents) instanceof Map<?, ?> values) read("", values);
        List<String> pending = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        List<Integer> indents = new ArrayList<>();
        for (String line : contents.split("\n")) {
            if (line.trim().startsWith("#")) {
                pending.add(line.trim().replaceFirst("^#\\s?", ""));
                continue;
            }
            String path = pathOf(line, keys, indents);
            if (path != null && !pending.isEmpty()) {
                comments.put(path, pending);
                pending = new ArrayList<>();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void read(String prefix, Map<?, ?> values) {
        values.forEach((key, value) -> {
            String path = prefix + key;
            if (value instanceof Map<?, ?> child && !child.containsKey("==")) {
                set(path, new MemorySection());
                read(path + ".", child);
            } else {
                set(path, value instanceof Map<?, ?> serialized ? Location.deserialize((Map<String, Object>) serialized) : value);
            }
        });
    }

    @Override
    public String saveToString() {
        if (options.copyDefaults) {
            defaults.getKeys(true).stream().filter(path -> !isSet(path) && !(defaults.get(path) instanceof MemorySection))
                    .forEach(path -> set(path, defaults.get(path)));
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String body = getKeys(false).isEmpty() ? "" : new Yaml(dumper).dump(toMap(this));
        StringBuilder out = new StringBuilder();
        if (options.header != null) {
            for (String line : options.header.split("\n")) out.append("# ").append(line).append('\n');
        }
        List<String> keys = new ArrayList<>();
        List<Integer> indents = new ArrayList<>();
        for (String line : body.split("\n")) {
            String path = pathOf(line, keys, indents);
            for (String comment : getComments(path)) {
                out.append(" ".repeat(indents.isEmpty() ? 0 : indents.get(indents.size() - 1))).append("# ").append(comment).append('\n');
            }
            if (!line.isEmpty()) out.append(line).append('\n');
        }
        return out.toString();
    }

    private static Map<String, Object> toMap(MemorySection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            if (value instanceof MemorySection child) {
                value = toMap(child);
            } else if (value instanceof Location location) {
                Map<String, Object> serialized = new LinkedHashMap<>();
                serialized.put("==", "org.bukkit.Location");
                serialized.putAll(location.serialize());
                value = serialized;
            }
            map.put(key, value);
        }
        return map;
    }

    // The dotted path of a "key:" line, found from the keys and indents of the lines above it; null for any other line.
    private static String pathOf(String line, List<String> keys, List<Integer> indents) {
        Matcher matcher = KEY_LINE.matcher(line);
        if (!matcher.find()) return null;
        int indent = matcher.group(1).length();
        while (!indents.isEmpty() && indents.get(indents.size() - 1) >= indent) {
            indents.remove(indents.size() - 1);
            keys.remove(keys.size() - 1);
        }
        indents.add(indent);
        keys.add(matcher.group(2).trim());
        return String.join(".", keys);
    }
}
