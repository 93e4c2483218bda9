// Stand-in for the Bukkit API's PluginManager: event handlers found by their parameter type and run in
// priority order, plug-in look-up, and disabling (onDisable, then its tasks and listeners stop).
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private record Registration(Plugin plugin, Listener listener, Method method, EventHandler handler) { }

    private final List<? extends Plugin> plugins;
    private final List<Registration> registrations = new ArrayList<>();

    public PluginManager(List<? extends Plugin> plugins) {
        this.plugins = plugins;
    }

    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) return plugin;
        }
        return null;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, so a private or protected handler that the API would
        // register is missed here.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) registrations.add(new Registration(plugin, listener, method, handler));
        }
        registrations.sort(Comparator.comparing(r -> r.handler().priority()));
    }

    public void callEvent(Event event) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (!r.method().getParameterTypes()[0].isInstance(event)) continue;
            if (r.handler().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                r.method().invoke(r.listener(), event);
            } catch (ReflectiveOperationException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + r.plugin().getName(), e.getCause());
            }
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        ((JavaPlugin) plugin).setEnabled(false);
        registrations.removeIf(r -> r.plugin() == plugin);
        // Registered services stay in place, unlike the API, which unregisters them on disable.
        Bukkit.getScheduler().cancelTasks(plugin);
    }
}
