// Stand-in for the app's web server (<panic.server>/panic-app/...) and for Google's Places
// Autocomplete and Geocoding web APIs (<maps.server>/maps/api/...). Everything is kept in memory;
// the Google paths answer from places.csv shipped beside this class.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.talrolor.panic.button.utility.AESBase64Wrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.Provider;
import java.security.Security;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves plain HTTP on the loopback address only, and its Google paths ignore the key parameter
 * that the real web APIs require.
 */
public class StandInServer {

    private static final String DB_NAME = "panic_crimes";
    // Available responders within this distance of a point are counted by responder_distance.
    private static final double RESPONDER_RANGE_KM = 20;
    private static final String[] PROFILE_KEYS = {"user_fname", "user_lname", "user_email", "user_mobile_no",
            "country_name", "radius", "first_contact", "second_contact", "third_contact", "fourth_contact",
            "fifth_contact", "share_my_location", "receive_ppp_notification", "notify_responder",
            "home_latitude", "home_longitude", "security_company_name"};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Map<String, String>> users = new ArrayList<>();
    private final List<Map<String, String>> crimes = new ArrayList<>();
    private final List<Map<String, String>> responders = new ArrayList<>();
    private final List<Map<String, String>> activations = new ArrayList<>();
    private final List<Map<String, String>> deactivations = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String[]> places = loadPlaces();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        // AESBase64Wrapper names its key "AES/ECB/PKCS5Padding": Android's Conscrypt (also what
        // Robolectric installs) accepts that, the JDK's own AES refuses it.
        try {
            Security.insertProviderAt((Provider) Class.forName("org.conscrypt.OpenSSLProvider")
                    .getDeclaredConstructor().newInstance(), 1);
        } catch (ReflectiveOperationException e) {
            System.err.println("Conscrypt is not on the class path: tokened endpoints will fail");
        }
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + standIn.baseUrl()
                + " (run the app with -Dpanic.server=" + standIn.baseUrl() + " -Dmaps.server=" + standIn.baseUrl() + ")");
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // Read-only copies of the stored state, for tests.
    public synchronized List<Map<String, String>> getUsers() {
        return copy(users);
    }

    public synchronized List<Map<String, String>> getCrimes() {
        return copy(crimes);
    }

    public synchronized List<Map<String, String>> getResponders() {
        return copy(responders);
    }

    public synchronized List<Map<String, String>> getActivations() {
        return copy(activations);
    }

    public synchronized List<Map<String, String>> getDeactivations() {
        return copy(deactivations);
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> item : list) {
            out.add(new LinkedHashMap<>(item));
        }
        return out;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), fields);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, fields, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), fields);
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            synchronized (this) {
                if (path.startsWith("/panic-app/uploads/") && uploads.containsKey(path)) {
                    send(exchange, 200, URLConnection.guessContentTypeFromName(path), uploads.get(path));
                } else if (path.equals("/panic-app/crime.php")) {
                    Map<String, String> crime = find(crimes, "crime_id", fields.get("id"));
                    send(exchange, crime == null ? 404 : 200, "text/html; charset=UTF-8",
                            crimePage(crime).getBytes(StandardCharsets.UTF_8));
                } else {
                    JSONObject reply = route(path, fields, files, base);
                    if (reply == null) {
                        reply = status(404, "Unknown path " + path);
                    }
                    send(exchange, reply.has("Status") && reply.getInt("Status") >= 400 ? reply.getInt("Status") : 200,
                            "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", ("{\"Message\":" + JSONObject.quote(e.toString()) + "}")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers a JSON path; a Status of 400 or more is the HTTP status of a plain error. */
    private JSONObject route(String path, Map<String, String> fields, Map<String, byte[]> files, String base)
            throws JSONException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/maps/api/")) {
            return google(path, fields);
        }
        if (path.startsWith("/panic-app/api/")) {
            JSONObject in;
            try {
                String token = new JSONObject().put("token", fields.get("token")).toString();
                in = new JSONObject(new AESBase64Wrapper().decodeAndDecrypt(token));
            } catch (Exception e) {
                return status(400, "Missing or invalid token");
            }
            JSONObject reply = tokened(name, in, fields, files, base);
            return reply == null ? null
                    : new JSONObject().put("token", new AESBase64Wrapper().encryptAndEncode(reply.toString()));
        }
        if (!path.startsWith("/panic-app/")) {
            return null;
        }
        switch (name) {
            case "user_registration_first.php":
                return registerFirst(fields);
            case "get_reg_status.php":
                return registrationStatus(fields);
            case "user_registration_second.php":
                return registerSecond(fields, files, base);
            case "get_securiry_companies.php":
                return companies();
            default:
                return null;
        }
    }

    private JSONObject tokened(String name, JSONObject in, Map<String, String> fields, Map<String, byte[]> files,
                               String base) throws JSONException {
        switch (name) {
            case "get_user_details.php":
                return data(userDetails(in));
            case "get_crimes.php":
                return crimesNearHome(in);
            case "add_crime.php":
                return data(addCrime(in, fields, files, base));
            case "get_crime_map.php":
                return shareLink(in, base);
            case "get_securiry_companies.php":
                return data(companies());
            case "responder_login.php":
                return data(responderLogin(in));
            case "responder_registration.php":
                return data(responderRegister(in, fields, files, base));
            case "responder_update.php":
                return data(responderUpdate(in));
            case "responder_logout_auto_login.php":
                return data(responderAvailability(in));
            case "responder_distance.php":
                return data(responderDistance(in));
            case "log_activation_details.php":
                return data(record(activations, in, "Panic activation recorded"));
            case "deactivate.php":
                return data(record(deactivations, in, "Panic deactivation recorded"));
            default:
                return null;
        }
    }

    // ----------------------------------- users -----------------------------------

    private JSONObject registerFirst(Map<String, String> f) throws JSONException {
        String mobile = value(f, "user_mobile_no").trim();
        if (mobile.isEmpty()) {
            return new JSONObject().put("success", "Mobile number is required");
        }
        Map<String, String> user = find(users, "user_mobile_no", mobile);
        JSONObject info;
        if (user == null) {
            // A new number waits for review: the reply has no reg_status.
            user = new LinkedHashMap<>();
            user.put("user_id", String.valueOf(users.size() + 1));
            user.put("reg_status", "Pending");
            putFields(f, user, "user_fname", "user_lname", "user_mobile_no", "user_imei", "device_token",
                    "security_company_name");
            users.add(user);
            info = new JSONObject().put("user_id", user.get("user_id"));
        } else {
            // A known number on a new install keeps its data and moves to this device.
            putFields(f, user, "user_imei", "device_token");
            info = new JSONObject(user);
        }
        return new JSONObject().put("success", "1").put("user_info", info);
    }

    private JSONObject registrationStatus(Map<String, String> f) throws JSONException {
        Map<String, String> user = find(users, "user_mobile_no", value(f, "user_mobile_no").trim());
        if (user == null) {
            return new JSONObject().put("success", "0").put("message", "User not found");
        }
        JSONObject info = new JSONObject().put("reg_status", user.get("reg_status"));
        for (String key : new String[]{"security_company_name", "home_latitude", "home_longitude"}) {
            info.put(key, value(user, key));
        }
        return new JSONObject().put("success", "1").put("user_info", info);
    }

    private JSONObject registerSecond(Map<String, String> f, Map<String, byte[]> files, String base)
            throws JSONException {
        Map<String, String> user = find(users, "user_id", f.get("user_id"));
        if (user == null) {
            user = find(users, "user_imei", f.get("user_imei"));
        }
        if (user == null) {
            return new JSONObject().put("success", 0).put("message", "User not found. Please register first.");
        }
        for (String key : new String[]{"user_imei", "home_latitude", "home_longitude", "radius"}) {
            if (value(f, key).trim().isEmpty()) {
                return new JSONObject().put("success", 0).put("message", key + " is required");
            }
        }
        for (Map.Entry<String, String> field : f.entrySet()) {
            if (!field.getKey().equals("user_id") && !field.getKey().endsWith(".filename")) {
                user.put(field.getKey(), field.getValue());
            }
        }
        if (files.containsKey("file")) {
            user.put("user_photo", saveUpload("user" + user.get("user_id"), f, files, base));
        }
        user.put("reg_status", "Activated");
        return new JSONObject().put("success", 1).put("user_id", user.get("user_id")).put("reg_status", "Activated");
    }

    private JSONObject userDetails(JSONObject in) throws JSONException {
        Map<String, String> user = find(users, "user_imei", in.optString("imei"));
        if (user == null) {
            return new JSONObject().put("success", "0").put("message", "User not found");
        }
        JSONObject info = new JSONObject();
        for (String key : PROFILE_KEYS) {
            info.put(key, value(user, key));
        }
        if (user.containsKey("user_photo")) {
            info.put("user_photo", user.get("user_photo"));
        }
        return new JSONObject().put("success", "1").put("user_info", info);
    }

    private JSONObject companies() throws JSONException {
        // The companies are those users and responders registered with.
        Map<String, JSONObject> byName = new LinkedHashMap<>();
        List<Map<String, String>> all = new ArrayList<>(users);
        all.addAll(responders);
        for (Map<String, String> item : all) {
            String name = company(item);
            if (!name.isEmpty() && !byName.containsKey(name.toLowerCase())) {
                byName.put(name.toLowerCase(), new JSONObject().put("company_name", name)
                        .put("security_number", value(item, "emergency_no")).put("company_image", "")
                        .put("country", value(item, "country_name")).put("is_responder_partner", "1"));
            }
        }
        return status(200, byName.size() + " companies").put("response", new JSONArray(byName.values()));
    }

    // ----------------------------------- crimes -----------------------------------

    private JSONObject crimesNearHome(JSONObject in) throws JSONException {
        Map<String, String> user = find(users, "user_imei", in.optString("imei"));
        if (user == null) {
            return new JSONObject().put("data", new JSONObject().put("success", "0")).put("message", "User not found");
        }
        double lat, lng, radius;
        try {
            lat = Double.parseDouble(value(user, "home_latitude"));
            lng = Double.parseDouble(value(user, "home_longitude"));
            radius = Double.parseDouble(value(user, "radius"));
        } catch (NumberFormatException e) {
            return new JSONObject().put("data", new JSONObject().put("success", "0"))
                    .put("message", "Home location and radius are not set");
        }
        JSONArray found = new JSONArray();
        for (Map<String, String> crime : crimes) {
            if (km(lat, lng, Double.parseDouble(crime.get("lat")), Double.parseDouble(crime.get("lng"))) <= radius) {
                JSONObject item = new JSONObject(crime);
                item.remove("imei");
                found.put(item);
            }
        }
        return new JSONObject().put("data", new JSONObject().put("success", "1")
                        .put("data", found.length() > 0 ? found : JSONObject.NULL))
                .put("message", found.length() + " crimes within " + value(user, "radius") + " km");
    }

    private JSONObject addCrime(JSONObject in, Map<String, String> f, Map<String, byte[]> files, String base)
            throws JSONException {
        if (find(users, "user_imei", in.optString("imei")) == null) {
            return new JSONObject().put("success", 0).put("error", "User not found");
        }
        for (String key : new String[]{"lat", "lng", "type", "date", "time"}) {
            if (in.optString(key).trim().isEmpty()) {
                return new JSONObject().put("success", 0).put("error", key + " is required");
            }
        }
        Map<String, String> crime = new LinkedHashMap<>();
        crime.put("crime_id", String.valueOf(crimes.size() + 1));
        crime.put("dbName", DB_NAME);
        putAll(in, crime);
        try {
            Double.parseDouble(crime.get("lat"));
            Double.parseDouble(crime.get("lng"));
            // Stored the way MapActivity reads it: "MM-dd-yyyy" and "HH:mm".
            crime.put("date", reformat(crime.get("date"), "dd-MM-yyyy", "MM-dd-yyyy"));
            crime.put("time", reformat(crime.get("time"), "HH:mm", "HH:mm"));
        } catch (NumberFormatException | ParseException e) {
            return new JSONObject().put("success", 0).put("error", "lat, lng, date (dd-MM-yyyy) or time (HH:mm:ss) is invalid");
        }
        crime.put("photo", files.containsKey("file") ? saveUpload("crime" + crime.get("crime_id"), f, files, base) : "");
        crimes.add(crime);
        return new JSONObject().put("success", 1);
    }

    private JSONObject shareLink(JSONObject in, String base) throws JSONException {
        Map<String, String> crime = find(crimes, "crime_id", in.optString("crime_id"));
        if (crime == null) {
            return new JSONObject().put("data", new JSONObject().put("success", 0))
                    .put("message", new JSONObject().put("error", "Crime not found"));
        }
        return data(new JSONObject().put("success", 1).put("url", base + "/panic-app/crime.php?id=" + crime.get("crime_id")));
    }

    private static String crimePage(Map<String, String> crime) {
        if (crime == null) {
            return "<html><body><h1>Crime not found</h1></body></html>";
        }
        String photo = crime.get("photo").isEmpty() ? "" : "<img src=\"" + crime.get("photo") + "\" width=\"320\">";
        return "<html><head><title>" + html(crime.get("type")) + "</title></head><body><h1>" + html(crime.get("type"))
                + "</h1><p>" + crime.get("date") + " " + crime.get("time") + "</p><p>" + html(value(crime, "description"))
                + "</p><p>Location: " + crime.get("lat") + ", " + crime.get("lng") + "</p>" + photo + "</body></html>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ----------------------------------- responders -----------------------------------

    private JSONObject responderRegister(JSONObject in, Map<String, String> f, Map<String, byte[]> files, String base)
            throws JSONException {
        String contact = in.optString("contact_no").trim();
        if (contact.isEmpty() || in.optString("password").isEmpty()) {
            return status(400, "contact_no and password are required");
        }
        if (find(responders, "contact_no", contact) != null) {
            return status(409, "A responder with this number is already registered");
        }
        Map<String, String> responder = new LinkedHashMap<>();
        responder.put("responder_id", String.valueOf(responders.size() + 1));
        putAll(in, responder);
        responder.put("contact_no", contact);
        if (files.containsKey("file")) {
            responder.put("image", saveUpload("responder" + responder.get("responder_id"), f, files, base));
        }
        responder.put("is_login", "0");
        responder.put("is_available", "0");
        responders.add(responder);
        return status(200, "Registration successful, you can log in now");
    }

    private JSONObject responderLogin(JSONObject in) throws JSONException {
        Map<String, String> responder = find(responders, "contact_no", in.optString("contact_no").trim());
        if (responder == null) {
            return status(404, "No responder is registered with this number");
        }
        if (!responder.get("password").equalsIgnoreCase(in.optString("password"))) {
            return status(401, "Wrong password");
        }
        putAll(in, responder);
        responder.put("is_login", "1");
        JSONObject profile = new JSONObject().put("first_name", value(responder, "first_name"))
                .put("last_name", value(responder, "last_name")).put("image", value(responder, "image"));
        return status(200, "Login successful").put("response", new JSONArray().put(profile));
    }

    private JSONObject responderUpdate(JSONObject in) throws JSONException {
        Map<String, String> responder = find(responders, "imei", in.optString("imei"));
        if (responder == null) {
            return status(404, "Responder not found");
        }
        putAll(in, responder);
        return status(200, "Responder updated");
    }

    private JSONObject responderAvailability(JSONObject in) throws JSONException {
        Map<String, String> responder = find(responders, "imei", in.optString("imei"));
        if (responder == null) {
            return status(404, "Responder not found");
        }
        String available = in.optString("is_available");
        responder.put("is_available", available);
        responder.put("is_login", available);
        return status(200, available.equals("1") ? "Responder is available" : "Responder logged out");
    }

    private JSONObject responderDistance(JSONObject in) throws JSONException {
        String company = in.optString("security_company_name");
        double lat, lng;
        try {
            lat = Double.parseDouble(in.optString("lat"));
            lng = Double.parseDouble(in.optString("lang"));
        } catch (NumberFormatException e) {
            return new JSONObject().put("Status", "400").put("Message", "lat and lang are required");
        }
        int near = 0;
        for (Map<String, String> responder : responders) {
            if (sameCompany(company(responder), company) && "1".equals(responder.get("is_available"))
                    && !"0".equals(responder.get("is_login")) && responder.containsKey("lat") && responder.containsKey("lng")
                    && km(lat, lng, Double.parseDouble(responder.get("lat")), Double.parseDouble(responder.get("lng")))
                    <= RESPONDER_RANGE_KM) {
                near++;
            }
        }
        return new JSONObject().put("Status", "200").put("Message", near + " responders nearby")
                .put("responderNumber", String.valueOf(near));
    }

    private JSONObject record(List<Map<String, String>> list, JSONObject in, String message) throws JSONException {
        if (find(users, "user_imei", in.optString("imei")) == null) {
            return status(404, "User not found");
        }
        Map<String, String> entry = new LinkedHashMap<>();
        putAll(in, entry);
        entry.put("recorded_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        list.add(entry);
        return status(200, message);
    }

    // ----------------------------------- Google web APIs -----------------------------------

    private JSONObject google(String path, Map<String, String> f) throws JSONException {
        JSONArray out = new JSONArray();
        // Every place whose "name, address" text contains the input, ignoring case, becomes a
        // prediction with only a description, in file order; Google ranks its matches, returns at
        // most five and adds place ids and structured text.
        if (path.equals("/maps/api/place/autocomplete/json")) {
            String input = value(f, "input").trim().toLowerCase();
            for (String[] place : places) {
                // An empty or missing input gives ZERO_RESULTS here, where Google answers
                // INVALID_REQUEST.
                if (!input.isEmpty() && describe(place).toLowerCase().contains(input)) {
                    out.put(new JSONObject().put("description", describe(place)));
                }
            }
            return new JSONObject().put("status", out.length() > 0 ? "OK" : "ZERO_RESULTS").put("predictions", out);
        }
        if (!path.equals("/maps/api/geocode/json")) {
            return null;
        }
        // A latlng query gives one result, the place nearest by great-circle distance at any
        // range, where Google can return several results or ZERO_RESULTS for a remote point.
        if (f.containsKey("latlng")) {
            String[] point = f.get("latlng").split(",");
            // A malformed latlng throws here and handle turns that into an HTTP 500, where Google
            // answers INVALID_REQUEST.
            double lat = Double.parseDouble(point[0].trim()), lng = Double.parseDouble(point[1].trim());
            String[] nearest = null;
            for (String[] place : places) {
                if (nearest == null || km(lat, lng, parse(place[2]), parse(place[3]))
                        < km(lat, lng, parse(nearest[2]), parse(nearest[3]))) {
                    nearest = place;
                }
            }
            out.put(geocodeResult(nearest));
        } else {
            // Returns each place whose name occurs in the address or whose "name, address" text
            // contains it, in file order; an empty or missing address gives ZERO_RESULTS, where
            // Google answers INVALID_REQUEST.
            String address = value(f, "address").trim().toLowerCase();
            for (String[] place : places) {
                if (!address.isEmpty() && (address.contains(place[0].toLowerCase())
                        || describe(place).toLowerCase().contains(address))) {
                    out.put(geocodeResult(place));
                }
            }
        }
        return new JSONObject().put("status", out.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", out);
    }

    /**
     * Results carry only formatted_address and geometry.location, without the address_components,
     * place_id and types of Google's results.
     */
    private static JSONObject geocodeResult(String[] place) throws JSONException {
        JSONObject location = new JSONObject().put("lat", parse(place[2])).put("lng", parse(place[3]));
        return new JSONObject().put("formatted_address", describe(place))
                .put("geometry", new JSONObject().put("location", location));
    }

    private static String describe(String[] place) {
        return place[0] + ", " + place[1];
    }

    private static List<String[]> loadPlaces() {
        List<String[]> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/stubserver/places.csv"), StandardCharsets.UTF_8))) {
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    // name,"address, with commas",lat,lng
                    String[] cells = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
                    for (int i = 0; i < cells.length; i++) {
                        cells[i] = cells[i].replace("\"", "").trim();
                    }
                    list.add(cells);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return list;
    }

    // ----------------------------------- helpers -----------------------------------

    private static JSONObject data(JSONObject inner) throws JSONException {
        return new JSONObject().put("data", inner);
    }

    private static JSONObject status(int code, String message) throws JSONException {
        return new JSONObject().put("Status", code).put("Message", message);
    }

    private static Map<String, String> find(List<Map<String, String>> list, String key, String wanted) {
        if (wanted == null || wanted.isEmpty()) {
            return null;
        }
        for (Map<String, String> item : list) {
            if (wanted.equals(item.get(key))) {
                return item;
            }
        }
        return null;
    }

    private static String value(Map<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    private static void putFields(Map<String, String> from, Map<String, String> to, String... keys) {
        for (String key : keys) {
            if (from.get(key) != null) {
                to.put(key, from.get(key).trim());
            }
        }
    }

    /** Copies the members that have a value. */
    private static void putAll(JSONObject in, Map<String, String> to) {
        for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = in.isNull(key) ? "" : in.optString(key);
            if (!value.isEmpty()) {
                to.put(key, value);
            }
        }
    }

    private static String company(Map<String, String> item) {
        return item.containsKey("security_company_name") ? value(item, "security_company_name").trim()
                : value(item, "security_company").trim();
    }

    /** Responder companies are named up to the first hyphen, as the app cuts them. */
    private static boolean sameCompany(String a, String b) {
        return a.split("-")[0].trim().equalsIgnoreCase(b.split("-")[0].trim());
    }

    private String saveUpload(String prefix, Map<String, String> f, Map<String, byte[]> files, String base) {
        String fileName = value(f, "file.filename");
        String path = "/panic-app/uploads/" + prefix + "_" + (uploads.size() + 1)
                + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".png");
        uploads.put(path, files.get("file"));
        return base + path;
    }

    private static String reformat(String text, String from, String to) throws ParseException {
        SimpleDateFormat parser = new SimpleDateFormat(from);
        parser.setLenient(false);
        return new SimpleDateFormat(to).format(parser.parse(text.trim()));
    }

    private static double parse(String number) {
        return Double.parseDouble(number);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static void parseForm(String form, Map<String, String> fields) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Standard multipart/form-data: text parts become fields, parts with a filename go to files. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> fields, Map<String, byte[]> files) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0 || body[start - 2] == '-') {
                break;
            }
            int dataStart = indexOf(body, headerEnd, start) + 4;
            String headers = new String(body, start, dataStart - 4 - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, dataStart, Math.max(dataStart, next - 2));
            String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
            if (fileName != null) {
                files.put(name, data);
                fields.put(name + ".filename", fileName);
            } else if (name != null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
