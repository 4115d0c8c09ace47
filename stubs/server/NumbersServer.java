/*
 * Each request merges its query and form-body parameters, with a body value replacing a query
 * value of the same name, and is routed by path: /draws, /register, /affiliates and
 * /getusrnumsstat.php each have an answer, and any other path gets 404. The data files are read
 * again on every request. Shared counts are answered only for a regID that an earlier /register
 * call added.
 */
package numbersserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the numbers service, which cannot be had here. It serves the data files beside it:
 * draws.txt (draws in DrawRepository.saveDrawFromStrings' line format, a blank line between draws),
 * affiliates.txt ("package;name;url" a line) and shared_tickets.txt ("n1,...,n5;bonus" a line), and
 * keeps the tokens registered with it in memory. Start: java stubs/server/NumbersServer.java PORT
 * (from the project's root), then run the app with -DnumbersServer=http://127.0.0.1:PORT.
 */
public class NumbersServer {

    private final Path dataDir;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public NumbersServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = new NumbersServer(Paths.get(args.length > 1 ? args[1] : "stubs/server")).start(Integer.parseInt(args[0]));
        System.out.println("Numbers service stand-in on http://127.0.0.1:" + port);
    }

    /** Starts on 127.0.0.1 (port 0 takes a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath();
        String answer;
        int status = 200;
        if (path.equals("/draws")) {
            answer = draws(Long.parseLong(params.getOrDefault("after", "0")));
        } else if (path.equals("/register") && params.containsKey("token")) {
            tokens.add(params.get("token"));
            answer = "OK";
        } else if (path.equals("/affiliates")) {
            answer = affiliates(params.getOrDefault("app", ""));
        } else if (path.equals("/getusrnumsstat.php")) {
            answer = tokens.contains(params.get("regID")) ? sharedNumbers() : "{\"error\":\"unknown regID\"}";
        } else {
            status = 404;
            answer = "not found";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                params.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private String[] drawBlocks() throws IOException {
        return Files.readString(dataDir.resolve("draws.txt")).trim().split("\\r?\\n\\s*\\r?\\n");
    }

    /** The draws with a higher id than after, oldest first. */
    private String draws(long after) throws IOException {
        StringBuilder answer = new StringBuilder();
        for (String block : drawBlocks()) {
            if (Long.parseLong(block.split("\\r?\\n")[0].trim()) > after) {
                answer.append(block.trim()).append("\n\n");
            }
        }
        return answer.toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private String affiliates(String app) throws IOException {
        StringBuilder answer = new StringBuilder();
        for (String line : Files.readAllLines(dataDir.resolve("affiliates.txt"))) {
            String[] fields = line.split(";", 3);
            if (fields.length == 3 && !fields[0].equals(app)) {
                answer.append(answer.length() == 0 ? "" : ",")
                        .append("{\"name\":").append(quote(fields[1])).append(",\"url\":").append(quote(fields[2])).append("}");
            }
        }
        return "[" + answer + "]";
    }

    /** The newest draw id, and how many shared tickets hold each main and each bonus number. */
    private String sharedNumbers() throws IOException {
        String[] blocks = drawBlocks();
        String newest = blocks[blocks.length - 1].split("\\r?\\n")[0].trim();
        Map<Integer, Integer> main = new HashMap<>();
        Map<Integer, Integer> bonus = new HashMap<>();
        for (String line : Files.readAllLines(dataDir.resolve("shared_tickets.txt"))) {
            String[] ticket = line.split(";");
            if (ticket.length == 2) {
                for (String number : ticket[0].split(",")) {
                    main.merge(Integer.parseInt(number.trim()), 1, Integer::sum);
                }
                bonus.merge(Integer.parseInt(ticket[1].trim()), 1, Integer::sum);
            }
        }
        return "{\"JsonRespDrawID\":[{\"drawID\":" + quote(newest) + "}],\"JsonRespMainNumbers\":" + counts(main)
                + ",\"JsonRespBonusNumbers\":" + counts(bonus) + "}";
    }

    private static String counts(Map<Integer, Integer> counts) {
        StringBuilder answer = new StringBuilder();
        for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
            answer.append(answer.length() == 0 ? "" : ",")
                    .append("{\"number\":").append(entry.getKey()).append(",\"users\":").append(entry.getValue()).append("}");
        }
        return "[" + answer + "]";
    }
}
