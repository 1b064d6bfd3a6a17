/*
 * Stand-in for the app's backend (the services.php API) and for PubNub's publish origin, for local runs and tests.
 *
 * All data lives in one JsonObject, state(), parsed from the class path resource /standin/seed.json at start.
 * Handlers read it afresh on every request (synchronized on it), so tests may read and change it directly.
 *   POST /services.php/<method>   JSON body of ent_* keys -> JSON reply {errFlag, errNum, errMsg, ...}
 *   GET  /publish/{pubKey}/{subKey}/0/{channel}/0/{message}   -> stored as state "lastPublished"
 *   GET  /images/car.png, /images/profile.png                  -> placeholder PNGs
 * Run alone: java standin.Backend [port]   (default 8765)
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String SERVICES = "/services.php/";
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();

    /** One services.php method: the request body and the origin ("http://" + Host) in, the reply out. */
    private interface Method {
        JsonObject call(JsonObject in, String origin);
    }

    private final JsonObject state = loadSeed();
    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "backend-standin");
        thread.setDaemon(true);
        return thread;
    });

    private Backend(int port) throws IOException {
        JsonObject offer = object(state, "offer");
        if (offer != null) offer.addProperty("offeredAt", System.currentTimeMillis());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(SERVICES, this::services);
        server.createContext("/publish/", this::publish);
        server.createContext("/images/", this::image);
        server.setExecutor(threads);
        server.start();
    }

    /** Starts on 127.0.0.1, on a free port, with fresh state from the seed. */
    public static Backend start() {
        return start(0);
    }

    private static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    /** The live state; handlers read it on every request. Synchronize on it when changing it from another thread. */
    public JsonObject state() {
        return state;
    }

    /** Puts the seed's state back into the same state object. */
    public void reset() {
        synchronized (state) {
            for (String key : state.keySet().toArray(new String[0])) state.remove(key);
            loadSeed().entrySet().forEach(entry -> state.add(entry.getKey(), entry.getValue()));
        }
    }

    public static void main(String[] args) throws InterruptedException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(backend.url());
        Thread.currentThread().join();
    }

    // ---- services.php ----

    private void services(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(SERVICES.length());
        JsonObject in = requestBody(exchange);
        JsonObject out;
        try {
            synchronized (state) {
                out = dispatch(name, in, origin(exchange));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = result(1, 500, "Stand-in failure: " + e);
        }
        send(exchange, 200, JSON, GSON.toJson(out));
    }

    private JsonObject dispatch(String name, JsonObject in, String origin) {
        Method method = switch (name) {
            case "masterLogin" -> this::masterLogin;
            case "getApptStatus" -> this::getApptStatus;
            case "updateMasterStatus" -> this::updateMasterStatus;
            case "manualBookingDriver" -> this::manualBookingDriver;
            case "getMasterProfile" -> this::getMasterProfile;
            case "getPendingAppts" -> this::getPendingAppts;
            case "respondToScheduleAppointment" -> this::respondToScheduleAppointment;
            case "getAppointmentDetails" -> this::getAppointmentDetails;
            case "respondToAppointment" -> this::respondToAppointment;
            case "logout" -> this::logout;
            default -> null;
        };
        if (method == null) return result(1, 404, "Unknown method");
        if (!name.equals("masterLogin") && !tokens().contains(new JsonPrimitive(str(in, "ent_sess_token")))) {
            return result(1, 96, "Session expired, please sign in again");
        }
        return method.call(in, origin);
    }

    private JsonObject masterLogin(JsonObject in, String origin) {
        JsonObject driver = state.getAsJsonObject("driver");
        if (!str(in, "ent_email").trim().equalsIgnoreCase(str(driver, "email"))
                || !str(in, "ent_password").equals(str(driver, "password"))) {
            return result(1, 8, "Wrong email or password");
        }
        byte[] random = new byte[16];
        RANDOM.nextBytes(random);
        String token = HexFormat.of().formatHex(random);
        tokens().add(token);
        JsonObject out = result(0, 9, "Signed in");
        out.addProperty("token", token);
        out.addProperty("carImage", origin + "/images/car.png");
        return out;
    }

    private JsonObject getApptStatus(JsonObject in, String origin) {
        JsonObject driver = state.getAsJsonObject("driver");
        JsonObject settings = state.getAsJsonObject("settings");
        JsonObject out = result(0, 0, "");
        out.addProperty("masStatus", str(driver, "masStatus"));
        copyStrings(settings, out, "Radius", "speedLimit", "PubnubInterval");
        out.add("versions", copyStrings(settings, new JsonObject(), "andDriver"));
        out.addProperty("lastTripTime", str(state, "lastTripTime"));
        out.addProperty("carType", str(driver, "carType"));
        JsonObject current = object(state, "current");
        JsonObject none = new JsonObject();
        none.addProperty("status", "0");
        out.add("data", current != null ? current.deepCopy() : none);
        return out;
    }

    private JsonObject updateMasterStatus(JsonObject in, String origin) {
        state.getAsJsonObject("driver").addProperty("masStatus", str(in, "ent_status"));
        return result(0, 69, "Status updated");
    }

    private JsonObject manualBookingDriver(JsonObject in, String origin) {
        String bid = str(state, "nextBid");
        state.addProperty("nextBid", Long.parseLong(bid) + 1);
        JsonObject booking = booking(bid, "qp_" + bid, DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)),
                str(in, "ent_lat"), str(in, "ent_lng"));
        booking.addProperty("riders", in.has("riders") ? str(in, "riders") : "1");
        state.add("current", booking);
        JsonObject out = result(0, 120, "Trip started");
        out.addProperty("bid", bid);
        return out;
    }

    private JsonObject getMasterProfile(JsonObject in, String origin) {
        JsonObject data = copyStrings(state.getAsJsonObject("driver"), new JsonObject(), "fName", "lName", "email",
                "mobile", "vehMake", "licPlateNum", "vehicleInsuranceNum", "vehicleType", "seatCapacity");
        data.addProperty("pPic", origin + "/images/profile.png");
        JsonObject out = result(0, 21, "");
        out.add("data", data);
        return out;
    }

    private JsonObject getPendingAppts(JsonObject in, String origin) {
        JsonObject out = result(0, 31, "");
        out.add("appointments", scheduled().deepCopy());
        return out;
    }

    /** Any answer for a known scheduled booking removes it (the app only sends "3", reject). */
    private JsonObject respondToScheduleAppointment(JsonObject in, String origin) {
        JsonArray scheduled = scheduled();
        String bid = str(in, "ent_booking_id");
        for (int i = 0; i < scheduled.size(); i++) {
            if (bid.equals(str(scheduled.get(i).getAsJsonObject(), "bid"))) {
                scheduled.remove(i);
                return result(0, 40, "Booking rejected");
            }
        }
        return result(1, 3, "Booking not found");
    }

    private JsonObject getAppointmentDetails(JsonObject in, String origin) {
        JsonObject offer = offer(str(in, "ent_booking_id"));
        if (offer == null) return result(1, 3, "Booking not found");
        JsonObject data = offer.deepCopy();
        data.remove("offeredAt");
        long elapsed = (System.currentTimeMillis() - offer.get("offeredAt").getAsLong()) / 1000;
        data.addProperty("expirySecond", Math.max(0, offer.get("expirySecond").getAsLong() - elapsed));
        JsonObject out = result(0, 0, "");
        out.add("data", data);
        return out;
    }

    /** Consumes the offer: "6" accepts (now -> current booking, later -> scheduled list), anything else rejects. */
    private JsonObject respondToAppointment(JsonObject in, String origin) {
        JsonObject offer = offer(str(in, "ent_booking_id"));
        JsonObject out;
        if (offer == null) {
            out = result(1, 3, "Booking not found");
        } else {
            state.add("offer", JsonNull.INSTANCE);
            if (!str(in, "ent_response").equals("6")) {
                out = result(0, 41, "Booking rejected");
            } else if (str(offer, "appt_type").equals("2")) {
                JsonObject later = new JsonObject();
                later.addProperty("bid", str(offer, "bid"));
                later.addProperty("apntTime", str(offer, "dt"));
                later.addProperty("fname", str(offer, "fname"));
                later.addProperty("addrLine1", str(offer, "adr2"));
                later.addProperty("dropLine1", str(offer, "dropLat") + ", " + str(offer, "dropLong"));
                scheduled().add(later);
                out = result(0, 139, "Later booking accepted: see your scheduled bookings");
            } else {
                state.add("current", booking(str(offer, "bid"), str(offer, "chn"), str(offer, "dt"),
                        str(offer, "dropLat"), str(offer, "dropLong")));
                out = result(0, 40, "Booking accepted");
            }
        }
        return copyStrings(state.getAsJsonObject("settings"), out, "Radius", "PubnubInterval");
    }

    private JsonObject logout(JsonObject in, String origin) {
        tokens().remove(new JsonPrimitive(str(in, "ent_sess_token")));
        state.addProperty("loggedOutAt", str(in, "ent_date_time"));
        return result(0, 29, "Logged out");
    }

    // ---- PubNub publish and images ----

    /** GET /publish/{pubKey}/{subKey}/0/{channel}/0/{url-encoded JSON message}[?query] */
    private void publish(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().split("/", 8);
        String timetoken = String.valueOf(System.currentTimeMillis() * 10_000);
        JsonArray reply = new JsonArray();
        int status = 200;
        try {
            if (parts.length < 8) throw new JsonParseException("no message");
            JsonObject published = new JsonObject();
            published.addProperty("channel", decode(parts[5]));
            published.add("message", JsonParser.parseString(decode(parts[7])));
            synchronized (state) {
                // Only the latest message is kept in state, and nothing reaches any subscriber,
                // unlike PubNub, which delivers each published message to the clients subscribed
                // to that channel.
                state.add("lastPublished", published);
            }
            reply.add(1);
            reply.add("Sent");
        } catch (JsonParseException | IllegalArgumentException e) {
            status = 400;
            reply.add(0);
            reply.add("Invalid JSON");
        }
        reply.add(timetoken);
        send(exchange, status, JSON, GSON.toJson(reply));
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        InputStream png = name.equals("car.png") || name.equals("profile.png")
                ? Backend.class.getResourceAsStream("/standin/" + name) : null;
        if (png == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found");
            return;
        }
        try (png) {
            send(exchange, 200, "image/png", png.readAllBytes());
        }
    }

    // ---- helpers ----

    private static JsonObject loadSeed() {
        InputStream seed = Backend.class.getResourceAsStream("/standin/seed.json");
        if (seed == null) throw new IllegalStateException("/standin/seed.json is not on the class path");
        try (InputStreamReader reader = new InputStreamReader(seed, UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The offer with that bid, or null; an offer without "offeredAt" (put in by a test) counts as made now. */
    private JsonObject offer(String bid) {
        JsonObject offer = object(state, "offer");
        if (offer == null || !bid.equals(str(offer, "bid"))) return null;
        if (!offer.has("offeredAt")) offer.addProperty("offeredAt", System.currentTimeMillis());
        return offer;
    }

    private static JsonObject booking(String bid, String chn, String dt, String dropLat, String dropLong) {
        JsonObject booking = new JsonObject();
        booking.addProperty("bid", bid);
        booking.addProperty("status", "6");
        booking.addProperty("chn", chn);
        booking.addProperty("dt", dt);
        booking.addProperty("sid", "");
        booking.addProperty("dropLat", dropLat);
        booking.addProperty("dropLong", dropLong);
        booking.addProperty("currencySymbol", "$");
        booking.addProperty("currencyType", "USD");
        booking.addProperty("distanceParameter", "km");
        booking.addProperty("distanceMatrix", "1000");
        booking.add("invoice", new JsonArray());
        return booking;
    }

    private JsonArray tokens() {
        return array("tokens");
    }

    private JsonArray scheduled() {
        return array("scheduled");
    }

    /** state[key] as an array, created empty when missing. */
    private JsonArray array(String key) {
        JsonElement value = state.get(key);
        if (value != null && value.isJsonArray()) return value.getAsJsonArray();
        JsonArray array = new JsonArray();
        state.add(key, array);
        return array;
    }

    /** parent[key] as an object, or null when it is missing, null or not an object. */
    private static JsonObject object(JsonObject parent, String key) {
        JsonElement value = parent.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    /** A string or number member as a string; "" when missing, null or not a primitive. */
    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    private static JsonObject copyStrings(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) to.addProperty(key, str(from, key));
        return to;
    }

    private static JsonObject result(int errFlag, int errNum, String errMsg) {
        JsonObject out = new JsonObject();
        out.addProperty("errFlag", errFlag);
        out.addProperty("errNum", errNum);
        out.addProperty("errMsg", errMsg);
        return out;
    }

    private static JsonObject requestBody(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        try {
            JsonElement body = JsonParser.parseString(text);
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }

    private String origin(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host != null ? "http://" + host : url();
    }

    /** Percent-decodes a path segment ('+' stays a plus sign). */
    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
