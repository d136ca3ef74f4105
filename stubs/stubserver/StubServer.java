/*
 * Stand-in for the servers the app talks to and that can't be had here: the update server
 * (http://updates.example/app/data.txt and the packages it names) and the analytics collector
 * (http://collector.example/receiver). It serves the files of one folder by the request's path
 * for GET, also when the request comes to it as a proxy with the full URL, and appends the body of
 * each POST to the file at its path. Runs point the code's URLs at it through the JVM's proxy
 * settings (-Dhttp.proxyHost, -Dhttp.proxyPort).
 *
 * Start: java -cp target/classes stubserver.StubServer PORT FOLDER
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StubServer {
    private final HttpServer server;
    private final File folder;

    public StubServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public File getFolder() {
        return folder;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath());
        boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        byte[] body = new byte[0];
        int status = 404;
        if (inside && "POST".equals(exchange.getRequestMethod())) {
            file.getParentFile().mkdirs();
            try (InputStream in = exchange.getRequestBody(); OutputStream out = new FileOutputStream(file, true)) {
                in.transferTo(out);
            }
            status = 200;
        } else if (inside && "GET".equals(exchange.getRequestMethod()) && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type",
                    file.getName().endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream");
            status = 200;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(Integer.parseInt(args[0]), new File(args[1]).getAbsoluteFile());
        System.out.println("Stub server on 127.0.0.1:" + args[0] + " serving " + stub.getFolder());
    }
}
