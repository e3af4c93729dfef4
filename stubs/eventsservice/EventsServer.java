package eventsservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the events service that Optimizer sends to (http://mievents.lansavia.com/), which
 * can't be had here. It listens on this machine; the JVM's http.proxyHost and http.proxyPort point
 * Optimizer's requests at it. /Launch gives a user key for each app key and device id pair; /Event
 * records the events of a user key that it gave. It prints each request that it takes.
 * Run on its own: java -cp target/classes eventsservice.EventsServer PORT
 */
public class EventsServer {
    /** What it took, a line a request, as it printed them. */
    public final List<String> taken = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> userKeys = new ConcurrentHashMap<String, String>();
    private final HttpServer server;

    public EventsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Launch", this::launch);
        server.createContext("/Event", this::event);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void launch(HttpExchange exchange) throws IOException {
        String pair = header(exchange, "X-MI-AppKey") + "/" + header(exchange, "X-MI-Uid");
        String userKey = userKeys.computeIfAbsent(pair, p -> UUID.randomUUID().toString().replace("-", ""));
        answer(exchange, 200, "Launch " + pair + " -> X-MI-UserKey=" + userKey, "X-MI-UserKey=" + userKey + "\n");
    }

    private void event(HttpExchange exchange) throws IOException {
        String userKey = header(exchange, "X-MI-UserKey");
        int status = userKeys.containsValue(userKey) ? 200 : 403;
        answer(exchange, status, "Event " + header(exchange, "X-MI-Type") + " "
                + header(exchange, "X-MI-Parameters") + " for " + userKey + " -> " + status, "");
    }

    private static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private void answer(HttpExchange exchange, int status, String line, String body) throws IOException {
        System.out.println("events service: " + line);
        taken.add(line);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("events service on port " + new EventsServer(Integer.parseInt(args[0])).getPort());
    }
}
