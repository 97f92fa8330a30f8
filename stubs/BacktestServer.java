// Stand-in for the backtest server (the real one cannot be had); see the class comment below.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the backtest server that `marketRunner.jar -url URL` submits strategies to (the real
 * server cannot be had). Run: java stubs/BacktestServer.java <port> <user> <password>
 * (port 0 picks a free port; the first line printed names it).
 * POST /users/uploadMarketRunnerBackTest.do takes the multipart part "strategy" (a zip) under HTTP
 * Basic credentials and answers a new submission id; GET /users/backtestHistory.html lists the
 * submissions. Everything is kept in memory.
 */
public class BacktestServer {

    private static final List<String> history = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        String credentials = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/users/uploadMarketRunnerBackTest.do", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (!credentials.equals(authorization)) {
                // commons-httpclient 3 sends credentials only after this challenge.
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"backtest\"");
                reply(exchange, 401, "not authorized");
                return;
            }
            byte[] zip = strategyPart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
            if (zip == null) {
                reply(exchange, 400, "no strategy part");
                return;
            }
            synchronized (history) {
                String id = String.valueOf(history.size() + 1);
                history.add("<tr><td>" + id + "</td><td>" + args[1] + "</td><td>" + entries(zip) + "</td></tr>");
                System.out.println("Received submission " + id);
                reply(exchange, 200, id);
            }
        });
        server.createContext("/users/backtestHistory.html", exchange -> {
            synchronized (history) {
                reply(exchange, 200, "<html><body><table>\n<tr><th>id</th><th>user</th><th>zip entries</th></tr>\n"
                        + String.join("\n", history) + "\n</table></body></html>\n");
            }
        });
        server.start();
        System.out.println("Backtest server stand-in listening on port " + server.getAddress().getPort());
    }

    /** The bytes of the multipart part named "strategy", or null. Bytes are read as ISO-8859-1 to keep them whole. */
    private static byte[] strategyPart(byte[] body, String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"strategy\"")) {
                return part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** The zip's entry names; the .meta-inf entry is shown with the main file it names. */
    private static String entries(byte[] zip) throws IOException {
        List<String> names = new ArrayList<>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
            String content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            names.add(entry.getName().equals(".meta-inf") ? ".meta-inf=" + content : entry.getName());
        }
        return String.join(" ", names);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
