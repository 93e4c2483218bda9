// Stand-in Minecraft server: loads the plug-in jars named on its command line, ticks 20 times a second and
// runs each line of standard input as a console line on the server's thread. --no-vault starts it without Vault.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Server;

public class Main {

    public static void main(String[] args) throws Exception {
        Server server = new Server(Path.of(""), !Arrays.asList(args).contains("--no-vault"));
        for (String jar : args) {
            if (!jar.startsWith("--")) server.load(new URLClassLoader(new URL[] {Path.of(jar).toUri().toURL()}, Main.class.getClassLoader()));
        }
        Console console = new Console(server);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                server.print("console: " + e.getMessage());
            }
        });
        reader.setDaemon(true);
        reader.start();
        long start = System.nanoTime();
        for (long tick = 1; ; tick++) {
            server.tick();
            while (server.getScheduler().getCurrentTick() >= console.waitUntil && !lines.isEmpty()) {
                String line = lines.poll();
                console.run(line);
                if (line.strip().equals("stop")) System.exit(0);
            }
            // Ticks are timed from start, so a late server runs every missed tick back to back,
            // whereas vanilla skips them when far behind.
            long sleep = start + tick * 50_000_000L - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000, (int) (sleep % 1_000_000));
        }
    }
}
