// Stand-in for the text-to-3D model web service, on loopback: POST <base>/task with a Bearer key answers a
// task_id; GET <base>/task/<id> answers it FINISHED with output.model, a URL on this server; that URL answers
// a GLB of a missile-like point mesh. A task request without a key is answered 401. Run: ModelService PORT.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * One handler serves every path. A path ending in .glb needs no key and is answered 200 only for
 * an id that a POST created earlier. Prompts stay in the concurrent map for the life of the
 * server. The model URL is built from the request's Host header and the path in front of /task/,
 * so a client polling under any base path gets a URL it can fetch.
 */
public class ModelService {

    public static void main(String[] args) throws IOException {
        HttpServer http = start(Integer.parseInt(args[0]));
        System.out.println("Model service at http://localhost:" + http.getAddress().getPort() + "/v2/openapi");
    }

    @SuppressWarnings("unchecked")
    public static HttpServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Map<String, String> prompts = new ConcurrentHashMap<>();
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String id = path.substring(path.lastIndexOf('/') + 1).replace(".glb", "");
            String key = exchange.getRequestHeaders().getFirst("Authorization");
            if (path.endsWith(".glb")) {
                send(exchange, prompts.containsKey(id) ? 200 : 404, prompts.containsKey(id) ? glb() : new byte[0]);
                return;
            }
            if (key == null || !key.startsWith("Bearer ") || key.substring(7).isBlank()) {
                send(exchange, 401, "{\"code\":401,\"message\":\"missing key\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject data = new JSONObject();
            if (exchange.getRequestMethod().equals("POST") && path.endsWith("/task")) {
                Object body = JSONValue.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!(body instanceof JSONObject task) || !(task.get("prompt") instanceof String prompt)) {
                    send(exchange, 400, "{\"code\":400,\"message\":\"no prompt\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                id = UUID.randomUUID().toString();
                prompts.put(id, prompt);
                data.put("task_id", id);
            } else if (path.contains("/task/") && prompts.containsKey(id)) {
                JSONObject output = new JSONObject();
                output.put("model", "http://" + exchange.getRequestHeaders().getFirst("Host")
                    + path.substring(0, path.indexOf("/task/")) + "/model/" + id + ".glb");
                data.put("task_id", id);
                data.put("status", "FINISHED");
                data.put("output", output);
            } else {
                send(exchange, 404, new byte[0]);
                return;
            }
            JSONObject response = new JSONObject();
            response.put("code", 0);
            response.put("data", data);
            send(exchange, 200, response.toJSONString().getBytes(StandardCharsets.UTF_8));
        });
        http.start();
        return http;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A GLB whose BIN chunk holds the POSITION floats of a missile: a square body, four fins and a nose. */
    public static byte[] glb() {
        List<float[]> points = new ArrayList<>();
        for (int y = 0; y <= 10; y++) {
            for (int corner = 0; corner < 4; corner++) points.add(new float[] {corner % 2 * 2 - 1, y, corner / 2 * 2 - 1});
        }
        for (int y = 0; y <= 2; y++) {
            for (int side = -1; side <= 1; side += 2) {
                points.add(new float[] {3 * side, y, 0});
                points.add(new float[] {0, y, 3 * side});
            }
        }
        points.add(new float[] {0, 13, 0});
        ByteBuffer bin = ByteBuffer.allocate(points.size() * 12).order(ByteOrder.LITTLE_ENDIAN);
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (float[] point : points) {
            for (int i = 0; i < 3; i++) {
                bin.putFloat(point[i]);
                min[i] = Math.min(min[i], point[i]);
                max[i] = Math.max(max[i], point[i]);
            }
        }
        String json = String.format(Locale.ROOT, "{\"asset\":{\"version\":\"2.0\"},\"buffers\":[{\"byteLength\":%d}],"
            + "\"bufferViews\":[{\"buffer\":0,\"byteOffset\":0,\"byteLength\":%1$d}],\"accessors\":[{\"bufferView\":0,"
            + "\"componentType\":5126,\"count\":%d,\"type\":\"VEC3\",\"min\":[%s,%s,%s],\"max\":[%s,%s,%s]}],"
            + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0},\"mode\":0}]}]}",
            bin.capacity(), points.size(), min[0], min[1], min[2], max[0], max[1], max[2]);
        // GLB chunks must be 4-byte aligned, so the JSON is padded with spaces. The BIN chunk is
        // already aligned, since each point takes 12 bytes: 44 body points plus 12 fin points plus
        // 1 nose gives 57 points and 684 bytes. The 28 counts the 12-byte file header and the two
        // 8-byte chunk headers.
        byte[] chunk = (json + " ".repeat((4 - json.length() % 4) % 4)).getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(28 + chunk.length + bin.capacity()).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(0x46546C67).putInt(2).putInt(28 + chunk.length + bin.capacity())
            .putInt(chunk.length).putInt(0x4E4F534A).put(chunk)
            .putInt(bin.capacity()).putInt(0x004E4942).put(bin.array())
            .array();
    }
}
