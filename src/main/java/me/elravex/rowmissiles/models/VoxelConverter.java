/*
 * Writes item models and textures into a resource pack under resource-pack in the data folder.
 * convertGlbToMinecraft saves an embedded Python script, runs it on a GLB file and logs its
 * output; the script turns the mesh into block elements and writes a matching texture.
 * generateDefaultModels instead writes a flat model and a drawn texture for each of 19 fixed
 * missile names, plus an arrow model whose overrides pick those models by custom_model_data. Both
 * write into the same assets/rowmissiles tree, so a later call overwrites files of the same name.
 */
package me.elravex.rowmissiles.models;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import me.elravex.rowmissiles.RowMissiles;

public class VoxelConverter {

    private final RowMissiles plugin;
    private final Path outputDir;

    public VoxelConverter(RowMissiles plugin) {
        this.plugin = plugin;
        this.outputDir = plugin.getDataFolder().toPath().resolve("resource-pack");
    }

    /**
     * Blocks until the Python process exits. The script writes its files itself; this method only
     * prepares directories, launches the script and logs its output.
     */
    public void convertGlbToMinecraft(String glbPath, String modelName) throws Exception {
        Path modelDir = outputDir.resolve("assets/rowmissiles/models/item");
        Path textureDir = outputDir.resolve("assets/rowmissiles/textures/item");
        Files.createDirectories(modelDir);
        Files.createDirectories(textureDir);

        // Use Python to voxelize the GLB model
        String pythonScript = generatePythonScript(glbPath, modelName);
        Path scriptPath = plugin.getDataFolder().toPath().resolve("scripts/convert.py");
        Files.createDirectories(scriptPath.getParent());
        Files.writeString(scriptPath, pythonScript);

        // The script is written to scripts/convert.py and run with the GLB's path and the model's
        // name. Both paths are absolute, since the script runs from the data folder.
        ProcessBuilder pb = new ProcessBuilder("python", scriptPath.toAbsolutePath().toString(),
            Path.of(glbPath).toAbsolutePath().toString(), modelName);
        // The script writes to the relative path resource-pack/assets/rowmissiles, which with this
        // working directory is the same tree as outputDir.
        pb.directory(plugin.getDataFolder());
        // Merging stderr into stdout lets Python errors reach the log, and draining the one stream
        // keeps the child from stalling on a full pipe.
        pb.redirectErrorStream(true);
        // Needs a python command on the PATH; if the process cannot start, start throws and the
        // exception reaches the caller.
        Process process = pb.start();

        // Read output
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            plugin.getLogger().info("[VoxelConverter] " + line);
        }
        // The exit code is not checked; a failed conversion shows only in the logged lines.
        process.waitFor();
    }

    /**
     * Returns the script text unchanged; the GLB path and model name reach the script only as
     * command-line arguments. read_glb checks the glTF magic, skips version and length, parses the
     * JSON chunk and keeps a following BIN chunk as the binary buffer. main falls back to an empty
     * voxel set when the file is missing or not a GLB, then writes <name>.json and <name>.png.
     */
    private String generatePythonScript(String glbPath, String modelName) {
        // voxelize_mesh reads the POSITION floats of the first primitive of the first mesh and
        // scales each vertex into a 16-cell grid by the accessor's min and max: with x from -1 to
        // 1, x = 0 gives 1 / 2 * 15 = 7.5, truncated to cell 7. A zero-width axis uses a range of
        // 1, and cells are clamped to 0..15. generate_json_model turns each cell into a 2x2x2
        // element at twice its index, or one 4x16x4 column when no cells exist; generate_texture
        // builds a square PNG with every pixel at full RGBA value.
        return """
import sys
import json
import struct
import os
import io
import zlib

def read_glb(path):
    with open(path, 'rb') as f:
        magic = f.read(4)
        if magic != b'glTF':
            return None
        version = struct.unpack('<I', f.read(4))[0]
        length = struct.unpack('<I', f.read(4))[0]
        chunk_len = struct.unpack('<I', f.read(4))[0]
        chunk_type = f.read(4)
        json_data = f.read(chunk_len)
        gltf = json.loads(json_data)
        # A GLB holds its binary buffer in the BIN chunk that follows the JSON chunk.
        bin_header = f.read(8)
        if len(bin_header) == 8 and bin_header[4:7] == b'BIN':
            gltf['_bin'] = f.read(struct.unpack('<I', bin_header[:4])[0])
        return gltf

def voxelize_mesh(gltf, grid_size=16):
    voxels = set()
    primitive = gltf.get('meshes', [{}])[0].get('primitives', [{}])[0]
    accessor_idx = primitive.get('attributes', {}).get('POSITION')
    if accessor_idx is None:
        return voxels

    accessor = gltf['accessors'][accessor_idx]
    buffer_view = gltf['bufferViews'][accessor['bufferView']]
    component_type = accessor['componentType']
    count = accessor['count']
    type_size = {'SCALAR': 1, 'VEC2': 2, 'VEC3': 3, 'VEC4': 4}
    stride = type_size.get(accessor['type'], 3) * 4

    min_bounds = accessor.get('min', [-grid_size/2, -grid_size/2, -grid_size/2])
    max_bounds = accessor.get('max', [grid_size/2, grid_size/2, grid_size/2])
    range_x = max_bounds[0] - min_bounds[0] or 1
    range_y = max_bounds[1] - min_bounds[1] or 1
    range_z = max_bounds[2] - min_bounds[2] or 1

    if 'uri' in gltf['buffers'][0]:
        bin_path = os.path.join(os.path.dirname(gltf.get('_path', '.')), gltf['buffers'][0]['uri'])
        bf = open(bin_path, 'rb')
    else:
        bf = io.BytesIO(gltf['_bin'])
    with bf:
        bf.seek(buffer_view['byteOffset'])
        for i in range(count):
            data = bf.read(stride)
            x, y, z = struct.unpack('<fff', data[:12])
            vx = int((x - min_bounds[0]) / range_x * (grid_size - 1))
            vy = int((y - min_bounds[1]) / range_y * (grid_size - 1))
            vz = int((z - min_bounds[2]) / range_z * (grid_size - 1))
            vx = max(0, min(grid_size - 1, vx))
            vy = max(0, min(grid_size - 1, vy))
            vz = max(0, min(grid_size - 1, vz))
            voxels.add((vx, vy, vz))
    return voxels

def generate_json_model(model_name, voxels):
    elements = []
    for i, (x, y, z) in enumerate(sorted(voxels)):
        elements.append({
            "from": [x * 2, y * 2, z * 2],
            "to": [x * 2 + 2, y * 2 + 2, z * 2 + 2],
            "faces": {
                "north": {"texture": "#0"},
                "south": {"texture": "#0"},
                "east": {"texture": "#0"},
                "west": {"texture": "#0"},
                "up": {"texture": "#0"},
                "down": {"texture": "#0"}
            }
        })

    model = {
        "parent": "minecraft:item/generated",
        "textures": {"0": "rowmissiles:item/" + model_name, "particle": "rowmissiles:item/" + model_name},
        "elements": elements if elements else [{
            "from": [6, 0, 6], "to": [10, 16, 10],
            "faces": {"all": {"texture": "#0"}}
        }]
    }
    return model

def png_chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))

def generate_texture(model_name, size=16):
    rows = b''.join(bytes([0] + [255, 255, 255, 255] * size) for _ in range(size))
    return (bytes([137, 80, 78, 71, 13, 10, 26, 10])
            + png_chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
            + png_chunk(b'IDAT', zlib.compress(rows))
            + png_chunk(b'IEND', b''))

def main():
    glb_path = sys.argv[1] if len(sys.argv) > 1 else None
    model_name = sys.argv[2] if len(sys.argv) > 2 else "default"

    out_dir = "resource-pack/assets/rowmissiles"
    os.makedirs(f"{out_dir}/models/item", exist_ok=True)
    os.makedirs(f"{out_dir}/textures/item", exist_ok=True)

    if glb_path and os.path.exists(glb_path):
        gltf = read_glb(glb_path)
        if gltf:
            voxels = voxelize_mesh(gltf)
            model_json = generate_json_model(model_name, voxels)
        else:
            model_json = generate_json_model(model_name, set())
    else:
        model_json = generate_json_model(model_name, set())

    with open(f"{out_dir}/models/item/{model_name}.json", 'w') as f:
        json.dump(model_json, f, indent=2)

    tex = generate_texture(model_name)
    with open(f"{out_dir}/textures/item/{model_name}.png", 'wb') as f:
        f.write(tex)

    print(f"Converted {model_name}")

if __name__ == "__main__":
    main()
""";
    }

    /**
     * Writes a placeholder model and a 16x16 texture for each missile, plus the vanilla arrow.json
     * that maps custom_model_data to those models.
     */
    public void generateDefaultModels() {
        try {
            Path modelDir = outputDir.resolve("assets/rowmissiles/models/item");
            Path textureDir = outputDir.resolve("assets/rowmissiles/textures/item");
            Files.createDirectories(modelDir);
            Files.createDirectories(textureDir);

            // Generate overrides for all missiles
            StringBuilder overridesJson = new StringBuilder();
            // The array order fixes custom_model_data: index i gets i + 1, so standard_missile is
            // 1 and interceptor_missile is 19.
            String[] missileNames = {
                "standard_missile", "condensed_missile", "highly_condensed_missile",
                "lightning_missile", "incendiary_missile", "miner_missile",
                "teleport_missile", "shrapnel_missile", "fragmentation_missile",
                "carpet_bombing_missile", "chemical_missile", "debilitation_missile",
                "anvil_missile", "endothermic_missile", "exothermic_missile",
                "homing_missile", "nuclear_missile", "antimatter_missile",
                "interceptor_missile"};
            for (int i = 0; i < missileNames.length; i++) {
                String name = missileNames[i];
                int cmd = i + 1;
                String modelJson = """
                {
                  "parent": "minecraft:item/generated",
                  "textures": {
                    "layer0": "rowmissiles:item/%s"
                  }
                }""".formatted(name);
                // Each missile's item model is a flat generated item using its own texture.
                Files.writeString(modelDir.resolve(name + ".json"), modelJson);
                // The comma is left off after the last entry so the overrides array stays valid
                // JSON.
                overridesJson.append("    {\"predicate\": {\"custom_model_data\": %d}, \"model\": \"rowmissiles:item/%s\"}%s\n"
                    .formatted(cmd, name, i < missileNames.length - 1 ? "," : ""));

                // Generate colored texture
                BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
                // Pixels not set stay fully transparent, since a new ARGB image starts at zero.
                // The result is a two-pixel grey column in rows 0 to 11, red in rows 12 to 15, and
                // darker pixels either side in columns 5 to 10 for rows 12 to 14.
                for (int x = 0; x < 16; x++) {
                    for (int y = 0; y < 16; y++) {
                        // Simple missile shape
                        if (x == 7 || x == 8) {
                            if (y < 12) img.setRGB(x, y, 0xFF808080); // body
                            else img.setRGB(x, y, 0xFFFF4444); // fins
                        } else if (x >= 5 && x <= 10 && y >= 12 && y <= 14) {
                            img.setRGB(x, y, 0xFF606060); // tail
                        }
                    }
                }
                // Written with ImageIO into the same texture folder the models point at.
                ImageIO.write(img, "png", textureDir.resolve(name + ".png").toFile());
            }

            // A client applies overrides only from the vanilla item's own model, so arrow.json goes
            // under assets/minecraft.
            String arrowModel = """
            {
              "parent": "minecraft:item/generated",
              "textures": {
                "layer0": "minecraft:item/arrow"
              },
              "overrides": [
            %s  ]
            }""".formatted(overridesJson);
            Path vanillaModelDir = outputDir.resolve("assets/minecraft/models/item");
            Files.createDirectories(vanillaModelDir);
            // Overwrites any arrow.json already in the pack.
            Files.writeString(vanillaModelDir.resolve("arrow.json"), arrowModel);

            plugin.getLogger().info("Default resource pack models generated.");
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to generate default models: " + e.getMessage());
        }
    }

    /**
     * The pack root that both generation routes write under.
     */
    public Path getOutputDir() { return outputDir; }
}
