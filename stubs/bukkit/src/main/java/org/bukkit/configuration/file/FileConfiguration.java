// Stand-in for Bukkit's org.bukkit.configuration.file.FileConfiguration: a configuration kept in a file, with defaults and block comments.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {

    final MemorySection defaults = new MemorySection();
    final Map<String, List<String>> comments = new HashMap<>();

    public void addDefault(String path, Object value) {
        defaults.set(path, value);
    }

    // Falls back to the defaults; isSet still tells only what this configuration holds itself.
    @Override
    public Object get(String path) {
        Object value = super.get(path);
        return value != null ? value : defaults.get(path);
    }

    @Override
    public boolean isSet(String path) {
        return super.get(path) != null;
    }

    public List<String> getComments(String path) {
        return comments.getOrDefault(path, List.of());
    }

    // The lines written above the key at path.
    public void setComments(String path, List<String> comments) {
        this.comments.put(path, comments);
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString());
    }

    public void load(File file) throws IOException {
        loadFromString(Files.readString(file.toPath()));
    }

    public abstract String saveToString();

    public abstract void loadFromString(String contents);
}
