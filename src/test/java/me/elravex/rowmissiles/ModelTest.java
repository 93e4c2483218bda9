/*
 * Tests turning GLB models into resource pack item models. One case calls VoxelConverter directly;
 * the other runs the full path through ModelService, which answers the generator's API on a local
 * port. assertVoxelModel checks the written model JSON, its face texture reference and its 16
 * pixel wide texture.
 */
package me.elravex.rowmissiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import me.elravex.rowmissiles.models.VoxelConverter;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.Test;

import standin.ModelService;

class ModelTest extends ServerTest {

    private void assertVoxelModel(String name) throws Exception {
        // Models and textures are written under resource-pack/assets/rowmissiles in the plugin's
        // data folder.
        Path pack = dataFolder().resolve("resource-pack/assets/rowmissiles");
        JSONObject model = (JSONObject) JSONValue.parse(Files.readString(pack.resolve("models/item/" + name + ".json")));
        assertEquals("rowmissiles:item/" + name, ((JSONObject) model.get("textures")).get("0"));
        JSONArray elements = (JSONArray) model.get("elements");
        // More than 20 elements rules out a near-empty model.
        assertTrue(elements.size() > 20, model.toJSONString());
        JSONObject faces = (JSONObject) ((JSONObject) elements.get(0)).get("faces");
        // Faces use texture key 0, which the model maps to rowmissiles:item/<name>.
        assertEquals("#0", ((JSONObject) faces.get("north")).get("texture"));
        BufferedImage texture = ImageIO.read(pack.resolve("textures/item/" + name + ".png").toFile());
        assertEquals(16, texture.getWidth());
    }

    @Test
    void convertsASmallGlb() throws Exception {
        start(true);
        Path glb = root.resolve("small.glb");
        Files.write(glb, ModelService.glb());
        new VoxelConverter(plugin).convertGlbToMinecraft(glb.toString(), "small_missile");
        assertTrue(take().contains("[VoxelConverter] Converted small_missile"));
        assertVoxelModel("small_missile");
        // Converting one model directly writes no default.json.
        assertFalse(Files.exists(dataFolder().resolve("resource-pack/assets/rowmissiles/models/item/default.json")));
    }

    @Test
    void generatesAModelForEachMissileThroughTheService() throws Exception {
        HttpServer service = ModelService.start(0);
        try {
            Files.createDirectories(dataFolder());
            // A one-missile missiles.yml and an API key in .env make the generator run for
            // scout_missile alone.
            Files.writeString(dataFolder().resolve("missiles.yml"), "scout_missile:\n  name: \"&fScout\"\n  range: 100\n  magnitude: 3\n");
            Files.writeString(dataFolder().resolve(".env"), "TRIPO_API_KEY=test-key\n");
            // The config's API base URL is replaced with the local ModelService address.
            start(true, "https://api.tripo3d.ai", "http://localhost:" + service.getAddress().getPort());
            String log = "";
            // Generation completes asynchronously, so the log is polled every 100 ms, for at most
            // 60 seconds, until the conversion message appears.
            for (int i = 0; i < 600 && !log.contains("Converted scout_missile"); i++) {
                Thread.sleep(100);
                log += take();
            }
            // The downloaded GLB is kept under models/ in the data folder.
            assertTrue(Files.exists(dataFolder().resolve("models/scout_missile.glb")), log);
            assertVoxelModel("scout_missile");
        } finally {
            service.stop(0);
        }
    }
}
