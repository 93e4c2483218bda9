/*
 * Fetches a 3D model for a missile name from a remote text-to-3D HTTP service and saves it as
 * models/<name>.glb in the plugin's data folder. generateModel runs submitTask, pollTask and
 * downloadModel in that order on a background thread, each returning null to stop the chain, so
 * the returned future completes with the saved path or with null. The bearer key comes from a .env
 * file or the environment, and isAvailable reports whether one was found. Successful paths are
 * cached in memory so a name already generated is not requested again.
 */
package me.elravex.rowmissiles.models;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import me.elravex.rowmissiles.RowMissiles;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ModelGenerator {

    private final RowMissiles plugin;
    /**
     * Bearer key; null when neither the .env file nor the environment provides one.
     */
    private final String apiKey;
    /**
     * Base address of the text-to-3D service, from model_generator.api_url.
     */
    private final String apiUrl;
    /**
     * Results are cached in memory per missile name, and only successful paths are stored. The map
     * is written from async threads, so it is a concurrent one.
     */
    private final Map<String, String> modelCache = new ConcurrentHashMap<>();

    public ModelGenerator(RowMissiles plugin) {
        this.plugin = plugin;
        this.apiKey = loadApiKey();
        this.apiUrl = plugin.getConfig().getString("model_generator.api_url", "https://api.tripo3d.ai/v2/openapi");
    }

    /**
     * Takes the first line of the data folder's .env that starts with TRIPO_API_KEY=; trimming
     * also drops a trailing carriage return, so "TRIPO_API_KEY= abc" followed by one yields "abc".
     * A missing or unreadable file, or no matching line, falls back to the environment variable of
     * the same name.
     */
    private String loadApiKey() {
        try {
            Path envPath = plugin.getDataFolder().toPath().resolve(".env");
            if (Files.exists(envPath)) {
                String content = Files.readString(envPath);
                for (String line : content.split("\n")) {
                    line = line.trim();
                    if (line.startsWith("TRIPO_API_KEY=")) {
                        return line.substring("TRIPO_API_KEY=".length()).trim();
                    }
                }
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to load .env file");
        }
        return System.getenv("TRIPO_API_KEY");
    }

    public CompletableFuture<String> generateModel(String missileName) {
        if (modelCache.containsKey(missileName)) {
            return CompletableFuture.completedFuture(modelCache.get(missileName));
        }

        // supplyAsync without an executor runs on the common fork-join pool, and polling can hold
        // that thread for minutes.
        return CompletableFuture.supplyAsync(() -> {
            try {
                String taskId = submitTask(missileName);
                // A null from any step completes the future with null rather than exceptionally.
                if (taskId == null) return null;

                String modelUrl = pollTask(taskId);
                if (modelUrl == null) return null;

                byte[] modelData = downloadModel(modelUrl);
                if (modelData == null) return null;

                String outputPath = plugin.getDataFolder() + "/models/" + missileName + ".glb";
                Files.createDirectories(Path.of(plugin.getDataFolder() + "/models"));
                Files.write(Path.of(outputPath), modelData);
                // Only reached after the file is written, so failures are never cached.
                modelCache.put(missileName, outputPath);
                return outputPath;
            } catch (Exception e) {
                plugin.getLogger().severe("Failed to generate model for " + missileName + ": " + e.getMessage());
                return null;
            }
        });
    }

    /**
     * POSTs a text_to_model request whose prompt embeds the missile name and returns data.task_id
     * from the reply; any status other than 200 is logged and gives null.
     */
    private String submitTask(String missileName) throws Exception {
        URL url = new URL(apiUrl + "/task");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Authorization", "Bearer " + apiKey);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setDoOutput(true);

        JSONObject body = new JSONObject();
        body.put("type", "text_to_model");
        body.put("prompt", "low poly minecraft style " + missileName + " missile, blocky voxel art, game asset");
        body.put("texture", true);
        body.put("pbr", true);

        try (OutputStream os = conn.getOutputStream()) {
            // JSON is sent as UTF-8, whatever the platform's default charset.
            os.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }

        // Reading the response code sends the request and waits for the reply.
        int code = conn.getResponseCode();
        if (code != 200) {
            plugin.getLogger().severe("Tripo API error: " + code);
            return null;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        JSONParser parser = new JSONParser();
        JSONObject response = (JSONObject) parser.parse(reader);
        reader.close();

        JSONObject data = (JSONObject) response.get("data");
        return (String) data.get("task_id");
    }

    /**
     * Sleeps 5 seconds before each of up to 60 checks, about 5 minutes in all. Non-200 replies and
     * any status other than FINISHED or FAILED just lead to the next check; FINISHED returns the
     * download address from data.output.model.
     */
    private String pollTask(String taskId) throws Exception {
        int maxAttempts = 60;
        for (int i = 0; i < maxAttempts; i++) {
            Thread.sleep(5000);
            URL url = new URL(apiUrl + "/task/" + taskId);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Authorization", "Bearer " + apiKey);

            int code = conn.getResponseCode();
            if (code == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                JSONParser parser = new JSONParser();
                JSONObject response = (JSONObject) parser.parse(reader);
                reader.close();

                JSONObject data = (JSONObject) response.get("data");
                String status = (String) data.get("status");

                if ("FINISHED".equals(status)) {
                    JSONObject output = (JSONObject) data.get("output");
                    return (String) output.get("model");
                } else if ("FAILED".equals(status)) {
                    plugin.getLogger().severe("Tripo task failed: " + taskId);
                    return null;
                }
            }
        }
        plugin.getLogger().severe("Tripo task timed out: " + taskId);
        return null;
    }

    /**
     * Downloads without the bearer header and buffers the whole file in memory in 8 KB reads; a
     * non-200 reply gives null.
     */
    private byte[] downloadModel(String modelUrl) throws Exception {
        URL url = new URL(modelUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        int code = conn.getResponseCode();
        if (code != 200) return null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream is = conn.getInputStream()) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
        }
        return bos.toByteArray();
    }

    public boolean isAvailable() {
        // An empty key counts as missing, as does null.
        return apiKey != null && !apiKey.isEmpty();
    }
}
