package purchase;

/*
 * Stand-in for the purchase server that ServerLoad asks once a day (R.string.server_url). A small
 * HTTP server on this machine's loopback that always answers "not bought" and keeps the queries it
 * was sent. Tests start and stop it; by hand: java -cp target/test-classes purchase.PurchaseServerStandIn
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PurchaseServerStandIn {

    public static final int PORT = 18089;
    public static final String NOT_BOUGHT = "not_bought";

    /** The query strings of the requests, in order. */
    public final List<String> queries = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PurchaseServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/buy", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = NOT_BOUGHT.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new PurchaseServerStandIn();
        System.out.println("Purchase server stand-in on http://localhost:" + PORT + "/buy");
    }
}
