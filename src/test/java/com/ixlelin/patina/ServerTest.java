package com.ixlelin.patina;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plugin into the stand-in server from the test class path, as the server loads a jar,
 * and drives it through console lines.
 */
abstract class ServerTest {

    @TempDir
    Path dir;
    Server server;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @BeforeEach
    void start() throws Exception {
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
        server = new Server(dir.toFile());
        server.load(getClass().getClassLoader());
    }

    @AfterEach
    void restore() {
        System.setOut(stdout);
    }

    /** Types the lines at the console and returns what the server printed. */
    String run(String... lines) {
        out.reset();
        for (String line : lines) {
            server.console(line);
        }
        return out.toString();
    }

    /** Writes config.yml (keys left out take their defaults) and reloads it. */
    String config(String yaml) throws IOException {
        Files.writeString(dir.resolve("plugins/LivingPatina/config.yml"), yaml);
        return run("patina reload");
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    Material type(int x, int y, int z) {
        return server.getWorld("world").getBlockAt(x, y, z).getType();
    }
}
