/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit.block.data;

import org.bukkit.Material;

public record BlockData(Material material) {
}
