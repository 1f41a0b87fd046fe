/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit.plugin;

import java.util.Map;

/** A plugin's plugin.yml. */
public record PluginDescriptionFile(Map<String, Object> yaml) {
    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    public Map<?, ?> getCommands() {
        return yaml.get("commands") instanceof Map<?, ?> commands ? commands : Map.of();
    }
}
