// Stand-in for the three programs being scored: listens on localhost 8000, 8001 and 8002, answers
// /ready and /setParameter with 200, and prints each request it gets. It answers nothing else.
// Run it with: java stubs/ScoredPrograms.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class ScoredPrograms {
    public static void main(String[] args) throws IOException {
        for (int port : new int[]{8000, 8001, 8002}) {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            server.createContext("/ready", exchange -> answer(port, exchange));
            server.createContext("/setParameter", exchange -> answer(port, exchange));
            server.start();
        }
        System.out.println("listening on localhost 8000, 8001 and 8002");
    }

    private static void answer(int port, HttpExchange exchange) throws IOException {
        System.out.println("port " + port + ": " + exchange.getRequestURI());
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
