// Stand-in for the front proxy program: serves the files of one folder over HTTP POST.
// {"type":"list","path":p,"name":n[,"fileType":s]} -> {"files":[...]}: names in rootDir/p containing n (ending in .s).
// {"type":"content","path":p,"name":n} -> {"data":"<Base64 of rootDir/p/n>"}.
package kd.ebg.frontproxy;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.stream.Stream;

public class FrontProxyServer {

    /**
     * Usage: FrontProxyServer <port> <rootDir>
     */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    /**
     * Serves on 127.0.0.1; port 0 takes a free one, which the returned server's address holds.
     */
    public static HttpServer start(int port, String rootDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, Paths.get(rootDir)));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path root) throws IOException {
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = JSONObject.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Path dir = root.resolve(request.getString("path") == null ? "" : request.getString("path"));
            String name = request.getString("name") == null ? "" : request.getString("name");
            if ("list".equals(request.getString("type"))) {
                String fileType = request.getString("fileType");
                try (Stream<Path> files = Files.list(dir)) {
                    reply.put("files", files.map(f -> f.getFileName().toString())
                            .filter(f -> f.contains(name) && (fileType == null || f.endsWith("." + fileType))).sorted().toList());
                }
            } else if ("content".equals(request.getString("type"))) {
                reply.put("data", Base64.getEncoder().encodeToString(Files.readAllBytes(dir.resolve(name))));
            } else {
                status = 400;
                reply.put("error", "unknown type");
            }
        } catch (Exception e) {
            status = 500;
            reply.put("error", e.toString());
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
