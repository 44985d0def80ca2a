package app.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the licence server behind Constants.AUTH_BASE_URL, which can't be had here: a small
 * HTTP server on 127.0.0.1 that answers both endpoints in the JSON the response models read and
 * always refuses. authenticate_pro.php answers {"authentication":false}, every other path (the
 * app's save_pro_data.php) {"success":false}. It keeps each request's path and body.
 *
 * By hand: java -cp target/classes app.network.LicenceServerStandIn [port]
 */
public class LicenceServerStandIn {

    public final HttpServer server;
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public LicenceServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The base URL to put in front of the endpoint names, in place of Constants.AUTH_BASE_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/myhome/apis/";
    }

    public void stop() {
        server.stop(0);
    }

    public void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try (InputStream in = exchange.getRequestBody()) {
            requests.add(path + "?" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String answer = path.endsWith("authenticate_pro.php") ? "{\"authentication\":false}" : "{\"success\":false}";
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        LicenceServerStandIn standIn = new LicenceServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Licence server stand-in at " + standIn.baseUrl());
    }
}
