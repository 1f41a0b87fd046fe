/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public record Block(World world, int x, int y, int z) {
    public Material getType() {
        return world.getType(this);
    }

    /**
     * applyPhysics is ignored and no physics updates run, which a real server does when it is
     * true.
     */
    public void setBlockData(BlockData data, boolean applyPhysics) {
        world.setType(this, data.material());
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face.x, face.y, face.z);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return new Block(world, x + dx, y + dy, z + dz);
    }

    /** Sky light only: 15 under open sky, else 0. */
    public int getLightLevel() {
        for (int above = y + 1; above < world.getMaxHeight(); above++) {
            if (!world.getBlockAt(x, above, z).getType().isAir()) {
                return 0;
            }
        }
        return 15;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
