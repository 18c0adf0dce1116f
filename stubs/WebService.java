/*
 * Stand-in for the app's backend web service (Constants.WS_REQUEST_*), which can't be had here.
 * It serves the six actions that the app calls over its own store: events and their venues from a
 * JSON data file that it is given ({"venues": [...], "events": [... "venueId", "category" ...]},
 * descriptions HTML-escaped, as the app unescapes them),
 * and galleries that it keeps in memory. Every answer is {"success":true,"data":...} or
 * {"success":false,"error_message":"..."}.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velletra.twoxxmobile.JolieAgency.Constants;

public class WebService {

    private final Map<Integer, JSONObject> venues = new HashMap<>();
    private final Map<Integer, JSONObject> events = new HashMap<>();
    private final List<JSONObject> eventOrder = new ArrayList<>();
    private final List<JSONObject> galleries = new ArrayList<>();
    private final Map<Integer, List<String>> galleryImages = new HashMap<>();
    private HttpServer server;

    public WebService(File dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        JSONArray venueList = data.getJSONArray("venues");
        for (int ii = 0; ii < venueList.length(); ii++) {
            venues.put(venueList.getJSONObject(ii).getInt("id"), venueList.getJSONObject(ii));
        }
        JSONArray eventList = data.getJSONArray("events");
        for (int ii = 0; ii < eventList.length(); ii++) {
            events.put(eventList.getJSONObject(ii).getInt("id"), eventList.getJSONObject(ii));
            eventOrder.add(eventList.getJSONObject(ii));
        }
    }

    /** Listens on 127.0.0.1 at the port given, under the path of the app's request URLs. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(URI.create(Constants.WS_REQUEST_GET_EVENTS).getPath(), this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            Object data = answer(query(exchange.getRequestURI().getRawQuery()));
            answer.put("success", true).put("data", data);
        } catch (IllegalArgumentException | JSONException e) {
            try {
                answer.put("success", false).put("error_message", e.getMessage());
            } catch (JSONException never) {
                throw new IOException(never);
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) throw new IllegalArgumentException("Missing parameter: " + name);
        return value;
    }

    private static int requiredId(Map<String, String> params, String name) {
        try {
            return Integer.parseInt(required(params, name));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid " + name + ": " + params.get(name));
        }
    }

    private synchronized Object answer(Map<String, String> params) throws JSONException {
        String action = required(params, "action");
        switch (action) {
            case "getEventList": {
                JSONArray list = new JSONArray();
                for (JSONObject event : eventOrder) {
                    JSONObject venue = venues.get(event.getInt("venueId"));
                    list.put(new JSONObject().put("id", event.getInt("id")).put("title", event.getString("title"))
                            .put("date", event.getString("date")).put("time", event.getString("time"))
                            .put("venue", venue.getString("name")).put("city", venue.getString("city"))
                            .put("category", event.getString("category")));
                }
                return list;
            }
            case "getEventInfo": {
                int id = requiredId(params, "eventId");
                JSONObject event = events.get(id);
                if (event == null) throw new IllegalArgumentException("No event with id " + id);
                return new JSONObject().put("id", id).put("title", event.getString("title"))
                        .put("date", event.getString("date")).put("time", event.getString("time"))
                        .put("description", event.getString("description"))
                        .put("categoryInfo", new JSONObject().put("name", event.getString("category")))
                        .put("venueInfo", venues.get(event.getInt("venueId")));
            }
            case "getGalleries":
                return new JSONArray(galleries);
            case "createGallery": {
                JSONObject gallery = new JSONObject().put("id", galleries.size() + 1).put("name", required(params, "name"))
                        .put("dateCreated", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).put("imageCount", 0);
                galleries.add(gallery);
                galleryImages.put(gallery.getInt("id"), new ArrayList<>());
                return gallery;
            }
            case "addImageToGallery": {
                int galleryId = requiredId(params, "galleryId");
                List<String> images = images(galleryId);
                images.add(required(params, "imageName"));
                galleries.get(galleryId - 1).put("imageCount", images.size());
                return new JSONObject().put("name", params.get("imageName"));
            }
            case "getGalleryImages": {
                JSONArray list = new JSONArray();
                for (String name : images(requiredId(params, "galleryId"))) {
                    list.put(new JSONObject().put("name", name));
                }
                return list;
            }
            default:
                throw new IllegalArgumentException("Unknown action: " + action);
        }
    }

    private List<String> images(int galleryId) {
        List<String> images = galleryImages.get(galleryId);
        if (images == null) throw new IllegalArgumentException("No gallery with id " + galleryId);
        return images;
    }
}
