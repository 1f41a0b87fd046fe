/** Stand-in for the Minecraft server and its Bukkit API, written for this project. */
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The host: loads plugins from their plugin.yml, ticks 20 times a second, and runs console lines
 * on its main thread between ticks: its own commands (USAGE) and the plugins' commands.
 */
public class Server {
    private static final Map<String, String> USAGE = Map.of("join", "join NAME X Y Z", "move", "move NAME X Y Z",
            "sprint", "sprint NAME on|off", "sneak", "sneak NAME on|off", "op", "op NAME",
            "as", "as NAME COMMAND [ARGS]", "quit", "quit NAME", "setblock", "setblock X Y Z MATERIAL",
            "fill", "fill X1 Y1 Z1 X2 Y2 Z2 MATERIAL", "block", "block X Y Z");

    /** A console line with a missing or wrong argument. */
    private static final class Usage extends RuntimeException {
    }

    private final File dir;
    private final World world = new World(this);
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender("CONSOLE", true);

    public Server(File dir) {
        this.dir = dir;
    }

    /** Starts in the working directory with every jar of its plugins/ folder. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            Scanner in = new Scanner(System.in);
            while (in.hasNextLine()) {
                lines.add(in.nextLine());
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("Done. Type a command, or stop.");
        while (true) {
            long start = System.currentTimeMillis();
            server.tick();
            for (String line; (line = lines.poll()) != null; ) {
                try {
                    if (!server.console(line)) {
                        System.exit(0);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
        }
    }

    /** Reads plugin.yml through the loader, creates the main class and enables it. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> yaml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yaml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(dir, "plugins/" + description.getName()), loader);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /**
     * A tick only advances the scheduler; unlike a real server tick, no world, block or entity
     * updates run.
     */
    public void tick() {
        scheduler.tick();
    }

    /** Runs one console line; false after stop. */
    public boolean console(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].equals("stop")) {
            System.out.println("Stopping the server");
            // Only onDisable is called; a real server's disable also cancels the plugin's
            // scheduled tasks and unregisters its listeners.
            plugins.forEach(JavaPlugin::onDisable);
            return false;
        }
        String usage = USAGE.get(w[0]);
        if (usage == null) {
            if (!w[0].isEmpty()) {
                dispatch(console, w);
            }
            return true;
        }
        try {
            if (w[0].equals("as") ? w.length < 3 : w.length != usage.split(" ").length) {
                throw new Usage();
            }
            host(w);
        } catch (Usage e) {
            System.out.println("Usage: " + usage);
        }
        return true;
    }

    private void host(String[] w) {
        switch (w[0]) {
            // Joining fires no PlayerJoinEvent, unlike a real login, and the player starts as op
            // only if op was given earlier.
            case "join" -> {
                Location at = location(w);
                if (online.containsKey(w[1])) {
                    throw new Usage();
                }
                online.put(w[1], new Player(w[1], at, ops.contains(w[1])));
                System.out.println(w[1] + " joined the game");
            }
            case "move" -> {
                Player player = player(w[1]);
                Location to = location(w);
                if (!pluginManager.callEvent(new PlayerMoveEvent(player, player.getLocation(), to)).isCancelled()) {
                    player.location = to;
                }
            }
            case "sprint" -> player(w[1]).sprinting = on(w[2]);
            case "sneak" -> player(w[1]).sneaking = on(w[2]);
            case "op" -> {
                ops.add(w[1]);
                if (online.containsKey(w[1])) {
                    online.get(w[1]).op = true;
                }
                System.out.println("Made " + w[1] + " a server operator");
            }
            case "as" -> dispatch(player(w[1]), Arrays.copyOfRange(w, 2, w.length));
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player(w[1])));
                online.remove(w[1]);
                System.out.println(w[1] + " left the game");
            }
            case "setblock" -> world.setType(block(w, 1), material(w[4]));
            case "fill" -> {
                Block a = block(w, 1);
                Block b = block(w, 4);
                Material type = material(w[7]);
                for (int x = Math.min(a.x(), b.x()); x <= Math.max(a.x(), b.x()); x++) {
                    for (int y = Math.min(a.y(), b.y()); y <= Math.max(a.y(), b.y()); y++) {
                        for (int z = Math.min(a.z(), b.z()); z <= Math.max(a.z(), b.z()); z++) {
                            world.setType(world.getBlockAt(x, y, z), type);
                        }
                    }
                }
            }
            case "block" -> System.out.println(block(w, 1).getType());
        }
    }

    /**
     * The value onCommand returns is ignored, and aliases and command permissions are not checked;
     * a real server sends the command's usage when onCommand returns false.
     */
    private void dispatch(CommandSender sender, String[] w) {
        String name = w[0].toLowerCase(Locale.ROOT);
        for (JavaPlugin plugin : plugins) {
            if (plugin.getDescription().getCommands().containsKey(name)) {
                plugin.onCommand(sender, new Command(name), w[0], Arrays.copyOfRange(w, 1, w.length));
                return;
            }
        }
        sender.sendMessage("Unknown command: " + w[0]);
    }

    private Player player(String name) {
        Player player = online.get(name);
        if (player == null) {
            throw new Usage();
        }
        return player;
    }

    private static boolean on(String word) {
        if (!word.equals("on") && !word.equals("off")) {
            throw new Usage();
        }
        return word.equals("on");
    }

    private static double number(String word) {
        try {
            return Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new Usage();
        }
    }

    private Location location(String[] w) {
        return new Location(world, number(w[2]), number(w[3]), number(w[4]));
    }

    /** The block at the three numbers from w[i], inside the build range. */
    private Block block(String[] w, int i) {
        Block block = new Location(world, number(w[i]), number(w[i + 1]), number(w[i + 2])).getBlock();
        if (block.y() < world.getMinHeight() || block.y() >= world.getMaxHeight()) {
            throw new Usage();
        }
        return block;
    }

    private static Material material(String name) {
        Material type = Material.matchMaterial(name);
        if (type == null || !type.isBlock()) {
            throw new Usage();
        }
        return type;
    }

    public Collection<Player> getOnlinePlayers() {
        return online.values();
    }

    public World getWorld(String name) {
        return name.equals("world") ? world : null;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
