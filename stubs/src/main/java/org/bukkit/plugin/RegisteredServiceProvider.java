// Stand-in for the Bukkit API's RegisteredServiceProvider: a registered service and its provider.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {

    private final T provider;

    public RegisteredServiceProvider(T provider) {
        this.provider = provider;
    }

    public T getProvider() { return provider; }
}
