// Stand-in for the OpenWeatherMap API, which can't be reached here: serves on 127.0.0.1 the two
// answers that the sync asks for, from files in one folder (forecast.json for forecast/daily,
// weather.json for weather). A missing file is answered as OWM answers an unknown city.
package owm;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class OwmServer {

    private final HttpServer server;

    /**
     * Starts serving the files of folder on a free port of 127.0.0.1.
     */
    public OwmServer(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(folder, path.endsWith("/forecast/daily") ? "forecast.json"
                    : path.endsWith("/weather") ? "weather.json" : "none");
            int status = file.isFile() ? 200 : 404;
            byte[] body = status == 200 ? Files.readAllBytes(file.toPath())
                    : "{\"cod\":\"404\",\"message\":\"city not found\"}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * @return the base address to give the sync's owm.url setting
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/";
    }

    public void stop() {
        server.stop(0);
    }
}
