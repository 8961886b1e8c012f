// Stand-in for the Nominatim reverse geocoder (the public server can't be reached here): an HTTP
// server on loopback that answers /reverse?lat=..&lon=..&format=..&accept-language=.. with the road
// and city_district of the nearest place in nominatim/places.csv, in Nominatim's JSON shape.
// The app finds it through the system property nominatim.url (see utils.Constants).
package nominatim;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves reverse look-ups on a loopback port by picking the listed place nearest on a flat-earth
 * distance, with longitude scaled by cos(latitude), and returning its road and city district as
 * JSON.
 */
public final class NominatimStandIn {
    private static HttpServer server;

    private NominatimStandIn() {
    }

    /** Starts the server once and returns its base URL for reverse look-ups, ending in "reverse?". */
    public static synchronized String start() throws IOException {
        if (server == null) {
            List<String[]> places = load();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/reverse", exchange -> answer(exchange, places));
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/reverse?";
    }

    private static List<String[]> load() throws IOException {
        List<String[]> places = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                NominatimStandIn.class.getResourceAsStream("/nominatim/places.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.isBlank()) {
                    places.add(line.split(","));
                }
            }
        }
        return places;
    }

    private static void answer(HttpExchange exchange, List<String[]> places) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        String body;
        try {
            // Only lat and lon are read, and format and accept-language are ignored, unlike
            // Nominatim, which uses them to choose the reply format and the language of names.
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            String[] nearest = null;
            double best = Double.MAX_VALUE;
            for (String[] place : places) {
                double dLat = Double.parseDouble(place[0]) - lat;
                double dLon = (Double.parseDouble(place[1]) - lon) * Math.cos(Math.toRadians(lat));
                double d = dLat * dLat + dLon * dLon;
                if (d < best) {
                    best = d;
                    nearest = place;
                }
            }
            body = "{\"lat\":\"" + nearest[0] + "\",\"lon\":\"" + nearest[1] + "\",\"display_name\":\""
                    + json(nearest[2] + ", " + nearest[3]) + "\",\"address\":{\"road\":\"" + json(nearest[2])
                    + "\",\"city_district\":\"" + json(nearest[3]) + "\"}}";
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"error\":\"lat and lon are needed\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
