// Stand-in for the media API server behind https://media-api.example, which can't be had here.
// The template-list POST lists the files of <content>/<package>/, and GET serves any file under
// <content> with its length. Run in its own JVM (root, for port 443):
//   java stubs/media-api/MediaApiServer.java <content folder> <keystore, password changeit> [port]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MediaApiServer {
    static final String BASE_URL = "https://media-api.example/";

    public static void main(String[] args) throws Exception {
        File content = new File(args[0]).getCanonicalFile();
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try (exchange) {
                String path = exchange.getRequestURI().getPath();
                if (exchange.getRequestMethod().equals("POST") && path.equals("/getvideostatusfortest.php")) {
                    String folder = form(exchange).get("package");
                    File[] files = folder == null ? null : new File(content, folder).listFiles(File::isFile);
                    if (files == null) {
                        exchange.sendResponseHeaders(404, -1);
                        return;
                    }
                    Arrays.sort(files);
                    StringBuilder posts = new StringBuilder();
                    for (File file : files) {
                        posts.append(posts.length() == 0 ? "" : ",")
                                .append("{\"file_name\":\"").append(BASE_URL).append(folder).append('/').append(file.getName()).append("\"}");
                    }
                    send(exchange, ("{\"data\":{\"posts\":[" + posts + "]}}").getBytes(StandardCharsets.UTF_8));
                } else {
                    File file = new File(content, path).getCanonicalFile();
                    if (exchange.getRequestMethod().equals("GET") && file.isFile() && file.toPath().startsWith(content.toPath())) {
                        send(exchange, Files.readAllBytes(file.toPath()));
                    } else {
                        exchange.sendResponseHeaders(404, -1);
                    }
                }
            }
        });
        server.start();
        System.out.println("media-api stand-in on 127.0.0.1:" + port + ", serving " + content);
    }

    static Map<String, String> form(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    static void send(HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
