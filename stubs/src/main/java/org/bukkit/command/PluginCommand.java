// Stand-in for the Bukkit API's PluginCommand: a plugin.yml command and the executor set on it.
package org.bukkit.command;

public class PluginCommand extends Command {

    private CommandExecutor executor;

    public PluginCommand(String usage) {
        super(usage);
    }

    /**
     * Null until set; Bukkit defaults to the plugin.
     */
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
