/*
 * Builds the missile resource pack and serves it over HTTP. start() first writes default voxel
 * models through VoxelConverter. If ModelGenerator is available, it then requests a model per
 * configured missile and converts each GLB when its future completes. Finally it writes
 * pack.mcmeta and starts an HttpServer whose /pack.zip handler zips the pack directory on every
 * request. stop() shuts that server down and frees the port.
 */
package me.elravex.rowmissiles.models;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

import me.elravex.rowmissiles.RowMissiles;
import me.elravex.rowmissiles.utility.Config;

/**
 * Builds the missile resource pack in the data folder and serves it as a zip over HTTP. With a model
 * generator key, each missile's model is generated and converted into the pack as it arrives.
 */
public class ResourcePackManager {

    private final RowMissiles plugin;
    /**
     * Null until start() binds, so stop() does nothing when hosting failed or start() never ran.
     */
    private HttpServer server;

    public ResourcePackManager(RowMissiles plugin) {
        this.plugin = plugin;
    }

    public void start() {
        VoxelConverter converter = new VoxelConverter(plugin);
        // Default models are written first, before any generation or hosting.
        converter.generateDefaultModels();

        ModelGenerator generator = new ModelGenerator(plugin);
        if (generator.isAvailable()) {
            for (String key : Config.getMissiles().keySet()) {
                // Each callback runs when its model arrives, possibly after the server is already
                // listening. A null path means no model and is skipped. A conversion failure is
                // logged for that key alone, and the other missiles go on.
                generator.generateModel(key).thenAccept(glbPath -> {
                    if (glbPath == null) return;
                    try {
                        converter.convertGlbToMinecraft(glbPath, key);
                    } catch (Exception e) {
                        plugin.getLogger().severe("Failed to convert model for " + key + ": " + e.getMessage());
                    }
                });
            }
        }

        Path packDir = converter.getOutputDir();
        try {
            // The zip is built on each request, so models that arrive later are served too.
            Files.writeString(packDir.resolve("pack.mcmeta"),
                "{\"pack\": {\"pack_format\": 34, \"description\": \"RowMissiles missile models\"}}");
            // The port comes from resource_pack.port, default 8085. Port 0 lets the OS pick a free
            // one, which is why the log line reads the bound port back from the server. Backlog 0
            // means the system default.
            server = HttpServer.create(new InetSocketAddress(plugin.getConfig().getInt("resource_pack.port", 8085)), 0);
            server.createContext("/pack.zip", exchange -> {
                // The whole pack is zipped in memory on the handler thread for each request.
                byte[] zip = zip(packDir);
                exchange.getResponseHeaders().set("Content-Type", "application/zip");
                // The exact length is known up front because the zip is fully buffered.
                exchange.sendResponseHeaders(200, zip.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(zip);
                }
            });
            server.start();
            plugin.getLogger().info("Resource pack hosted at http://localhost:" + server.getAddress().getPort() + "/pack.zip");
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to host the resource pack: " + e.getMessage());
        }
    }

    private byte[] zip(Path packDir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the zip's central directory, so the bytes are only
        // read after this try block ends.
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(packDir)) {
            List<Path> files = walk.filter(Files::isRegularFile).toList();
            for (Path file : files) {
                // Entry names are relative to the pack root with forward slashes, for example
                // assets/rowmissiles/models/item/nuclear_missile.json, even where the OS separator
                // is a backslash.
                zip.putNextEntry(new ZipEntry(packDir.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public void stop() {
        // A delay of 0 stops at once. After this the pack URL refuses connections, as PluginTest
        // checks.
        if (server != null) server.stop(0);
    }
}
