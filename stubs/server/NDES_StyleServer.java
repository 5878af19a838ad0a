// Stand-in for the remote art style service (a renderer service) that NDES_ArtActivity reaches
// through the NDES_DeepArtEffects client. It runs locally on 127.0.0.1:8088:
//   java stubs/server/NDES_StyleServer.java
// GET  /styles                     -> [{"id","title","url"}]: the styles and their thumbnail URLs
// POST /upload {styleId, imageBase64Encoded (JPEG)} -> {"submissionId"}
// GET  /result?submissionId=N      -> {"status":"finished","url":<this server's URL of the result>}
// GET  /image?submissionId=N, /thumb?styleId=S -> PNG rendered from the upload / a colour ramp
// The result is the uploaded picture run through the style: posterize, colour shift or sepia.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NDES_StyleServer {
    static final String[][] STYLES = {{"posterize", "Posterize"}, {"shift", "Colour shift"}, {"sepia", "Sepia"}};
    static final Map<String, byte[]> results = new ConcurrentHashMap<>();
    static final AtomicInteger ids = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8088), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", NDES_StyleServer::handle);
        server.start();
        System.out.println("NDES_StyleServer on http://127.0.0.1:8088");
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.equals("/styles")) {
                StringBuilder sb = new StringBuilder("[");
                for (String[] s : STYLES) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append(String.format("{\"id\":\"%s\",\"title\":\"%s\",\"url\":\"%s/thumb?styleId=%s\"}", s[0], s[1], base, s[0]));
                }
                send(ex, 200, "application/json", sb.append(']').toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/upload") && ex.getRequestMethod().equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String style = jsonString(body, "styleId"), image = jsonString(body, "imageBase64Encoded");
                BufferedImage in = image == null ? null : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image)));
                if (in == null || !isStyle(style)) {
                    send(ex, 400, "application/json", "{\"message\":\"styleId and a JPEG are needed\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String id = String.valueOf(ids.incrementAndGet());
                results.put(id, png(render(in, style)));
                send(ex, 200, "application/json", ("{\"submissionId\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/result") && results.containsKey(param(query, "submissionId"))) {
                String id = param(query, "submissionId");
                send(ex, 200, "application/json", ("{\"status\":\"finished\",\"url\":\"" + base + "/image?submissionId=" + id + "\"}").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/image") && results.containsKey(param(query, "submissionId"))) {
                send(ex, 200, "image/png", results.get(param(query, "submissionId")));
            } else if (path.equals("/thumb") && isStyle(param(query, "styleId"))) {
                BufferedImage ramp = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 64; y++)
                    for (int x = 0; x < 64; x++) ramp.setRGB(x, y, (x * 4) << 16 | (y * 4) << 8 | 128);
                send(ex, 200, "image/png", png(render(ramp, param(query, "styleId"))));
            } else {
                send(ex, 404, "application/json", "{\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "application/json", "{\"message\":\"error\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    static boolean isStyle(String id) {
        for (String[] s : STYLES) if (s[0].equals(id)) return true;
        return false;
    }

    /** Applies the style to every pixel: 4 levels per channel, r,g,b -> b,r,g, or sepia tones. */
    static BufferedImage render(BufferedImage in, String style) {
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int p = in.getRGB(x, y), r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
                if (style.equals("posterize")) {
                    r = r / 64 * 85; g = g / 64 * 85; b = b / 64 * 85;
                } else if (style.equals("shift")) {
                    int t = r; r = b; b = g; g = t;
                } else {
                    int grey = (r * 30 + g * 59 + b * 11) / 100;
                    r = Math.min(255, grey + 40); g = Math.min(255, grey + 20); b = grey;
                }
                out.setRGB(x, y, r << 16 | g << 8 | b);
            }
        }
        return out;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String param(String query, String name) {
        if (query != null) for (String kv : query.split("&")) if (kv.startsWith(name + "=")) return kv.substring(name.length() + 1);
        return null;
    }

    /** The string value of a key in a flat JSON object, with its escapes (\n, \u003d, ...) undone. */
    static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"").matcher(json);
        if (!m.find()) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = m.end(); i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') return sb.toString();
            if (c != '\\') { sb.append(c); continue; }
            c = json.charAt(++i);
            if (c == 'u') { sb.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16)); i += 4; }
            else sb.append(c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c);
        }
        return null;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
