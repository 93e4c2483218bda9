/*
 * Tests the plugin lifecycle. It checks enabling through plugin.yml with its recipes and the
 * permission and usage answers of /missiles. It also checks hosting the pack zip until shutdown,
 * and disabling itself when Vault is missing.
 */
package me.elravex.rowmissiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

class PluginTest extends ServerTest {

    @Test
    void enablesThroughPluginYmlAndReloads() throws Exception {
        start(true);
        String log = take();
        assertTrue(log.contains("[INFO] [RowMissiles] RowMissiles v2.0 enabled."), log);
        // Nineteen configured missiles register one recipe each.
        assertEquals(19, count(log, "Registered recipe for missile"));
        assertEquals(19, server.getRecipes().size());

        // The console may reload. A new player is refused until opped, and a refused reload
        // registers no recipes again.
        run("/missiles reload");
        assertTrue(take().contains("RowMissiles reloaded."));
        run("player Steve", "cmd Steve /missiles reload");
        String refused = take();
        assertTrue(refused.contains("[chat Steve] Missiles | You don't have permission to do that."), refused);
        assertFalse(refused.contains("Registered recipe"));
        run("op Steve", "cmd Steve /missiles reload");
        assertTrue(take().contains("[chat Steve] Missiles | RowMissiles reloaded."));

        // From the console, /missiles with no arguments reaches the player-only check, and an
        // unknown argument gets the usage line.
        run("/missiles", "/missiles fire");
        String answers = take();
        assertTrue(answers.contains("The missile shop is for players only."), answers);
        assertTrue(answers.contains("Usage: /missiles [reload]"), answers);
    }

    @Test
    void hostsThePackUntilDisabled() throws Exception {
        start(true);
        // The test config sets port 0, so the real address is read from the log line.
        Matcher address = Pattern.compile("Resource pack hosted at (\\S+)").matcher(take());
        assertTrue(address.find());
        Set<String> entries = new HashSet<>();
        try (InputStream in = new URL(address.group(1)).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) entries.add(entry.getName());
        }
        assertTrue(entries.contains("pack.mcmeta"), entries.toString());
        assertTrue(entries.contains("assets/minecraft/models/item/arrow.json"));
        assertTrue(entries.contains("assets/rowmissiles/models/item/nuclear_missile.json"));
        assertTrue(entries.contains("assets/rowmissiles/textures/item/interceptor_missile.png"));
        String arrow = Files.readString(dataFolder().resolve("resource-pack/assets/minecraft/models/item/arrow.json"));
        // The vanilla arrow model gains an override: custom_model_data 19 points at
        // interceptor_missile.
        assertTrue(arrow.contains("{\"custom_model_data\": 19}, \"model\": \"rowmissiles:item/interceptor_missile\"}"), arrow);
        // No model generator key, so nothing is generated.
        assertFalse(Files.exists(dataFolder().resolve("models")));

        run("stop");
        assertTrue(take().contains("RowMissiles disabled."));
        // Once the server stops, opening the pack URL throws.
        assertThrows(IOException.class, () -> new URL(address.group(1)).openStream().close());
    }

    @Test
    void disablesItselfWithoutVault() throws Exception {
        start(false);
        String log = take();
        // Without Vault the plugin logs a severe error and disables itself, and /missiles becomes
        // an unknown command.
        assertTrue(log.contains("[SEVERE] [RowMissiles] Vault not found. Disabling."), log);
        assertTrue(log.contains("RowMissiles disabled."));
        assertFalse(log.contains("enabled."));
        assertFalse(plugin.isEnabled());
        run("/missiles reload");
        assertTrue(take().contains("Unknown command"));
    }
}
