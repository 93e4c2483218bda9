package me.elravex.rowmissiles;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import me.elravex.rowmissiles.objects.Ballistic;
import me.elravex.rowmissiles.utility.Config;

import org.bukkit.Server;
import org.bukkit.block.Dispenser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Starts the stand-in server with RowMissiles loaded through its plugin.yml from the classpath, and
 * reads what the server prints.
 */
abstract class ServerTest {

    @TempDir
    Path root;
    Server server;
    Console console;
    RowMissiles plugin;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    /** The default config.yml with the pack on a free port, each pair of strings then replaced. */
    void start(boolean vault, String... replacements) throws Exception {
        // Cooldowns are static and would otherwise carry over between tests in the same JVM.
        Ballistic.launchCooldowns.clear();
        String config;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            // Port 0, so the test servers never compete for 8085.
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("port: 8085", "port: 0");
        }
        // Replacements must come in pairs. An odd count reads past the array's end.
        for (int i = 0; i < replacements.length; i += 2) config = config.replace(replacements[i], replacements[i + 1]);
        Files.createDirectories(dataFolder());
        // Written before the server loads the plugin, so this file is used rather than the default
        // one.
        Files.writeString(dataFolder().resolve("config.yml"), config);
        server = new Server(root, vault);
        server.out = new PrintStream(output, true, StandardCharsets.UTF_8);
        plugin = (RowMissiles) server.load(getClass().getClassLoader());
        console = new Console(server);
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
    }

    Path dataFolder() {
        return root.resolve("plugins/RowMissiles");
    }

    void run(String... lines) {
        for (String line : lines) console.run(line);
    }

    /** Everything printed since the last call. */
    String take() {
        String text = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return text;
    }

    /** A dispenser facing up at x 65 z over a cauldron, a sign beside it aiming at tx tz, loaded with the missiles. */
    Dispenser launcher(int x, int z, String sign, String... missiles) {
        run("setblock " + x + " 64 " + z + " water_cauldron", "setblock " + x + " 65 " + z + " dispenser up",
            "sign " + (x + 1) + " 65 " + z + " " + sign);
        Dispenser dispenser = (Dispenser) server.getWorld().getBlockAt(x, 65, z).getState();
        for (String key : missiles) dispenser.getInventory().addItem(Config.getMissile(key).getItem());
        return dispenser;
    }

    static int count(String text, String part) {
        // A limit of -1 keeps trailing empty strings, so a match at the very end is counted.
        // Quoting makes the part literal. For example, count("a,b,", ",") is 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
