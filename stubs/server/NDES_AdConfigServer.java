// Stand-in for the remote ad-config server whose URL is R.string.Ads_url: NDES_AppController fetches
// the ad unit ids from it at every start. It runs locally on 127.0.0.1:8087 (port: first argument):
//   java stubs/server/NDES_AdConfigServer.java [port] [json file]
// GET /ads.json -> the JSON file (default stubs/server/ads.json, an array of objects with the keys
// NDES_AppController reads), read anew on each request.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NDES_AdConfigServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8087;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/ads.json");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ads.json", ex -> {
            if (!ex.getRequestMethod().equals("GET")) send(ex, 405, new byte[0]);
            else send(ex, 200, Files.readAllBytes(file));
        });
        server.start();
        System.out.println("NDES_AdConfigServer on http://127.0.0.1:" + port + "/ads.json serving " + file);
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
