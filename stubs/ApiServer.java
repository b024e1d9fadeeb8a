/*
 * Stand-in for the shop's API server, which can't be had here. A single-file program on the JDK's
 * own HTTP server: java stubs/ApiServer.java [PORT] (default 8089, as the app's api_base_url).
 * It answers get_section.php?s=N, get_products.php?c=N and get_banner.php from the JSON files in
 * stubs/data (404 for an unknown id) and serves the images in stubs/img. "{base}" in the data
 * stands for this server's own address.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ApiServer {

    static final Path DIR = Paths.get("stubs");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String base = "http://localhost:" + port + "/";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/get_section.php", ex -> json(ex, "section_" + param(ex, "s"), base));
        server.createContext("/get_products.php", ex -> json(ex, "products_" + param(ex, "c"), base));
        server.createContext("/get_banner.php", ex -> json(ex, "banner", base));
        server.createContext("/img/", ex -> {
            Path file = DIR.resolve("img").resolve(Paths.get(ex.getRequestURI().getPath()).getFileName().toString());
            send(ex, "image/png", Files.isRegularFile(file) ? Files.readAllBytes(file) : null);
        });
        server.start();
        System.out.println("API stand-in on " + base);
    }

    /** The query parameter's value when it is a whole number, else null (and so a 404). */
    static String param(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getQuery();
        if (query != null)
            for (String pair : query.split("&"))
                if (pair.startsWith(name + "=") && pair.substring(name.length() + 1).matches("\\d+"))
                    return pair.substring(name.length() + 1);
        return null;
    }

    static void json(HttpExchange ex, String name, String base) throws IOException {
        Path file = DIR.resolve("data").resolve(name + ".json");
        byte[] body = null;
        if (Files.isRegularFile(file))
            body = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        send(ex, "application/json; charset=utf-8", body);
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        if (body == null) {
            body = "not found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, body.length);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
