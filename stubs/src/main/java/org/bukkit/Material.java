/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, STONE, GRANITE, DIORITE, ANDESITE, DEEPSLATE, COBBLED_DEEPSLATE, TUFF, BLACKSTONE,
    COBBLESTONE, MOSSY_COBBLESTONE, STONE_BRICKS, MOSSY_STONE_BRICKS, GRASS_BLOCK, DIRT, DIRT_PATH,
    PODZOL, MYCELIUM, WATER, LAVA, OAK_LOG, OAK_WOOD, OAK_LEAVES, MOSS_CARPET, SHORT_GRASS, STICK;

    /**
     * Only upper-cases the name; Bukkit's matchMaterial also drops a minecraft: prefix and turns
     * spaces into underscores.
     */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isBlock() {
        return this != STICK;
    }

    public boolean isSolid() {
        return switch (this) {
            case AIR, WATER, LAVA, MOSS_CARPET, SHORT_GRASS, STICK -> false;
            default -> true;
        };
    }

    public BlockData createBlockData() {
        return new BlockData(this);
    }
}
