/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    public Location location;
    public boolean sneaking, sprinting;

    public Player(String name, Location location, boolean op) {
        super(name, op);
        this.location = location;
    }

    /**
     * Hashed from the name alone; an offline-mode server hashes "OfflinePlayer:" plus the name.
     */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public boolean isSprinting() {
        return sprinting;
    }
}
