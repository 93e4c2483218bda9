// Stand-in for the Bukkit API's ServicesManager: one provider for each service class.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {

    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin) {
        // Replaces any earlier provider, unlike Bukkit.
        services.put(service, new RegisteredServiceProvider<>(provider));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }
}
