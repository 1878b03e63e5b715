/*
 * Stand-in for the public weather service, which can't be reached here: a small HTTP server on this
 * machine that answers the app's GET /weather?q=CITY&units=UNITS&appid=KEY from a data file of
 * observations given at start, one line a city: name, temperature in °C and icon code, separated
 * by tabs ('#' starts a comment). The temperature is converted to the units asked for ("metric",
 * "imperial", else Kelvin); a city that the file lacks gets 404.
 *
 * Start: java -cp target/classes weatherserver.WeatherServer stubs/weather-observations.tsv 8089
 * and point the app at it with -Dopenweathermap.url=http://localhost:8089/
 */
package weatherserver;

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
import java.util.Locale;
import java.util.Map;

public class WeatherServer {
   private final Map<String, String[]> observations = new HashMap<>();
   private final HttpServer server;

   /** Serves the observations of the data file on the loopback address; port 0 takes a free one. */
   public WeatherServer(Path data, int port) throws IOException {
      for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
         String[] fields = line.split("\t");
         if (!line.startsWith("#") && fields.length == 3) {
            observations.put(fields[0].trim().toLowerCase(Locale.ROOT), fields);
         }
      }
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      server.createContext("/weather", this::answer);
      server.start();
   }

   public String getUrl() {
      return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
   }

   public void stop() {
      server.stop(0);
   }

   private void answer(HttpExchange exchange) throws IOException {
      Map<String, String> query = new HashMap<>();
      String raw = exchange.getRequestURI().getRawQuery();
      for (String pair : raw == null ? new String[0] : raw.split("&")) {
         String[] parts = pair.split("=", 2);
         query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
      }
      String[] observation = observations.get(query.getOrDefault("q", "").toLowerCase(Locale.ROOT));
      String body;
      int status = 200;
      if (observation == null) {
         status = 404;
         body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
      } else {
         double celsius = Double.parseDouble(observation[1].trim());
         String units = query.getOrDefault("units", "standard");
         double temp = units.equals("metric") ? celsius : units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15;
         body = String.format(Locale.ROOT, "{\"name\":\"%s\",\"main\":{\"temp\":%.2f},\"weather\":[{\"icon\":\"%s\"}],\"cod\":200}",
               observation[0].trim(), temp, observation[2].trim());
      }
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(status, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(bytes);
      }
   }

   public static void main(String[] args) throws IOException {
      WeatherServer server = new WeatherServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
      System.out.println("Weather server at " + server.getUrl() + " (-Dopenweathermap.url=" + server.getUrl() + ")");
   }
}
