// Stand-in for a Minecraft server (the Bukkit API's Server): it loads plug-ins through their plugin.yml,
// ticks the scheduler and the world, and holds the players, recipes, commands and services.
package org.bukkit;

import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.Vault;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    /** Where every line the server shows goes; tests swap it to read them. */
    public PrintStream out = System.out;
    private final Path root;
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, ShapedRecipe> recipes = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager(plugins);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Logger logger = logger("");

    public final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { print(message); }
        public boolean hasPermission(String permission) { return true; }
        public String getName() { return "CONSOLE"; }
    };

    /** Data folders go under root/plugins; with vault, a plug-in named Vault serves an in-memory economy. */
    public Server(Path root, boolean vault) {
        this.root = root;
        Bukkit.server = this;
        if (vault) enable(new Vault(), Map.of("name", "Vault"));
    }

    /** Reads plugin.yml through the loader (a plug-in jar's, or the classpath in tests), creates the main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("no plugin.yml");
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((name, permission) -> permissionDefaults.put(name, String.valueOf(permission.get("default"))));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        enable(plugin, description);
        return plugin;
    }

    @SuppressWarnings("unchecked")
    private void enable(JavaPlugin plugin, Map<String, Object> description) {
        String name = (String) description.get("name");
        Map<String, PluginCommand> commands = new HashMap<>();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, info) ->
            commands.put(command, new PluginCommand(String.valueOf(info.getOrDefault("usage", "/" + command)))));
        plugin.init(this, name, root.resolve("plugins").resolve(name).toFile(), logger(name), commands);
        plugins.add(plugin);
        try {
            plugin.setEnabled(true);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + name, e);
            pluginManager.disablePlugin(plugin);
        }
    }

    private Logger logger(String name) {
        Logger log = new Logger(name, null) { };
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + (name.isEmpty() ? "" : "[" + name + "] ") + record.getMessage()
                    + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }
            public void flush() { }
            public void close() { }
        });
        return log;
    }

    public synchronized void print(String line) {
        out.println(ChatColor.stripColor(line));
    }

    public void tick() {
        scheduler.tick();
        world.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** Runs a command line (without its slash) for the sender; the owning plug-in must be enabled. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.isEnabled() ? plugin.getCommand(words[0]) : null;
            if (command == null || command.getExecutor() == null) continue;
            if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
                // The usage goes out unchanged; Bukkit replaces <command> in it with the label
                // used.
                sender.sendMessage(command.getUsage());
            }
            return;
        }
        sender.sendMessage("Unknown command: " + words[0]);
    }

    /** Ops have the permissions whose plugin.yml default is op (or unset); everyone has those whose default is true. */
    public boolean hasPermission(Player player, String permission) {
        String value = permissionDefaults.getOrDefault(permission, "op");
        return value.equals("true") || player.isOp() && value.equals("op");
    }

    public Player join(String name, Location location) {
        Player player = new Player(name, location);
        players.put(name, player);
        world.add(player);
        return player;
    }

    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) pluginManager.disablePlugin(plugins.get(i));
    }

    public boolean addRecipe(ShapedRecipe recipe) {
        recipes.put(recipe.getKey().toString(), recipe);
        return true;
    }

    public Collection<ShapedRecipe> getRecipes() { return recipes.values(); }
    public Player getPlayer(String name) { return players.get(name); }
    public Collection<Player> getOnlinePlayers() { return players.values(); }
    public World getWorld() { return world; }
    public Logger getLogger() { return logger; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return servicesManager; }
}
