/*
 * Stand-in for the rider backend, NOT the real server. It plays the delivery company's rider
 * server (Urls.BASE_URL), the UPI payment recorder (Urls.UPI_BASE_URL) and the YouTube search API
 * (Urls.YOUTUBE_URL) for the app under test: a JDK HttpsServer that keeps riders, orders, roster,
 * payout records, notifications and the rest in memory, seeded from seed.json beside this file,
 * and answers each call from that state, over https with the self-signed certificate in
 * stubs/backend/keystore.p12 (stored document uploads and placeholder pictures too).
 * Alone: java -cp <test classes>:<test class path> backend.RiderBackend 8080
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RiderBackend {

    // ---------------------------------------------------------------- state (public for tests)

    public static class Rider {
        public long id;
        public String contact_number, password, name;
        /** incomplete, complete, verified, active, inactive or rejected. */
        public String status;
        /** Onboarding step: Only Registered, Profile Added, Profile and Documents Added, Profile, Documents Added and Terms accepted. */
        public String page_status;
        /** Terms accepted on a finished registration (what the login reply calls "terms"). */
        public boolean terms, online, monitoring;
        public String language, session_token, referral_code, invited_by;
        public String date_of_birth, email, address, city, emergency_contact_number, fcm_id, reject_reason, plan;
        public double lat, lng;
        /** Daily shifts as [in, out] "HH:mm" pairs, the weekday of today+weekly_off_offset off, leave/absent days as offsets from today. */
        public List<List<String>> shifts = new ArrayList<>();
        public int weekly_off_offset = 3;
        public List<Integer> leave_offsets = new ArrayList<>(), absent_offsets = new ArrayList<>();
        public List<Referral> referals = new ArrayList<>();
        public transient Map<String, Document> documents = new LinkedHashMap<>();
    }

    public static class Document {
        public String label, file;
        public int version;
    }

    public static class Referral {
        public String name, contact_number;
        public int referal_amount;
    }

    public static class Order {
        public long id;
        public String rider, status, payment_type;
        public int amount, amount_collected, placed_minutes_ago, days_ago;
        /** Seed only: the clock time ("HH:mm") an order of an earlier day (days_ago) was placed. */
        public String at;
        public String vendor_name, vendor_address, vendor_contact_number;
        public double vendor_lat, vendor_lng;
        public String customer_name, customer_address, customer_contact_number, customer_pic;
        public double to_approx_lat, to_approx_lng;
        public String vendor_order_id, vendor_pin, customer_pin;
        public boolean has_skus;
        public List<SkuLine> sku_list;
        public boolean returned;
        public String returned_reason;
        public transient LocalDateTime order_time, accepted_time, arrived_time, dispatched_time, delivered_time, cancelled_time;

        public int deliveredUnits() {
            int n = 0;
            if (sku_list != null) for (SkuLine l : sku_list) n += l.sku_units_delivered == null ? 0 : l.sku_units_delivered;
            return n;
        }

        public int returnedUnits() {
            int n = 0;
            if (sku_list != null) for (SkuLine l : sku_list) n += l.sku_units_returned == null ? 0 : l.sku_units_returned;
            return n;
        }
    }

    public static class SkuLine {
        public long id, sku_id, order_id;
        public String sku_description;
        public int sku_unit_cost, sku_units;
        public Integer sku_units_delivered, sku_units_returned, sku_amount_collected;
    }

    public static class RosterEntry {
        public long id;
        public String rider, in_time, out_time, status;
        public LocalDate date;
        public LocalDateTime actual_in, actual_out;

        LocalDateTime expectedIn() { return in_time == null ? null : date.atTime(LocalTime.parse(in_time)); }
        LocalDateTime expectedOut() { return out_time == null ? null : date.atTime(LocalTime.parse(out_time)); }
    }

    public static class PayoutRecord {
        public String rider;
        public int days_ago, delivered_orders, fuel_adjustment, fuel_deduction, deduction;
        public double total_km, fuel, incentive, comission, fine, hours_mentioned, adjustment, salary;
        public transient LocalDate date;
    }

    public static class Notification {
        public long id;
        public String rider, title, description, type;
        public boolean seen;
        public int hours_ago;
        public transient LocalDateTime created;
    }

    public static class Asset {
        public long id;
        public String rider, name, image;
    }

    public static class Plan {
        public String plan_name, plan_type;
        public List<Slab> payout_plans = new ArrayList<>(), fuel_plans = new ArrayList<>(), incentive_plans = new ArrayList<>();
        public List<CommissionSlab> comission_plans = new ArrayList<>();
    }

    public static class Slab {
        public long id;
        public int slab_start, slab_end, slab_price, unit_price, is_unit;
    }

    public static class CommissionSlab {
        public long id;
        public int start_slab, end_slab, value;
    }

    public static class Video {
        public String video_id, title, description;
        public int days_ago;
    }

    public static class MonitoringRow {
        public String rider;
        public Map<String, String> fields = new LinkedHashMap<>();
        public LocalDateTime received;
    }

    public static class UpiPayment {
        public String order_id, rider_id, vendor_phone, amount_paise, billing_ref_no, status;
        public int response_code;
    }

    /** Riders by phone number. */
    public final Map<String, Rider> riders = new LinkedHashMap<>();
    /** Orders by id. */
    public final Map<Long, Order> orders = new LinkedHashMap<>();
    public final List<RosterEntry> roster = new ArrayList<>();
    public final List<PayoutRecord> payouts = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final List<Asset> assets = new ArrayList<>();
    public final Map<String, Plan> plans = new LinkedHashMap<>();
    public final List<Video> videos = new ArrayList<>();
    /** Monitoring rows as received from MonitoringService, with the rider they came from. */
    public final List<MonitoringRow> monitoringRows = new ArrayList<>();
    /** The "error" objects ErrorLog posted. */
    public final List<Map<String, String>> errorLogs = new ArrayList<>();
    public final List<UpiPayment> upiPayments = new ArrayList<>();
    /** Stored uploads by file name, served at /uploads/NAME over https. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** Every FCM id the app registered, in order (also kept on the rider). */
    public final List<String> fcmIds = new ArrayList<>();
    /** Ids of the notifications marked seen through GET notifications/{id}. */
    public final List<Long> seenNotifications = new ArrayList<>();
    public String termsText, referralText, channelId, channelTitle;
    public int referralBonus;
    public List<String> cities = new ArrayList<>();

    private final Map<String, String> pendingOtps = new LinkedHashMap<>();
    private final Map<String, String> issuedOtps = new LinkedHashMap<>();
    private final Random random = new Random();
    private long nextId;

    static final String[] DOC_LABELS = {"aadhar_card", "driving_licence", "registration_certificate", "account_details"};
    static final String ONLY_REGISTERED = "Only Registered", PROFILE_ADDED = "Profile Added",
            DOCS_ADDED = "Profile and Documents Added", TERMS_ACCEPTED = "Profile, Documents Added and Terms accepted";
    /** An arrival or delivery farther than this from the place is refused unless forced. */
    static final double NEAR_KM = 0.5;
    static final int UPLOAD_LIMIT = 5 * 1024 * 1024;
    static final int PAGE = 10;

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ISO_LOCAL_DATE;
    static final DateTimeFormatter ROSTER_DAY = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy", Locale.ENGLISH);
    static final DateTimeFormatter SHORT_DAY = DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH);
    static final DateTimeFormatter NOTE_TIME = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.ENGLISH);

    // ---------------------------------------------------------------- server

    private HttpsServer https;
    private ExecutorService executor;
    /** While set (by a test), every connection is closed unanswered, as when the server can't be reached. */
    public volatile boolean down;
    /** While set (by a test), calls to this path are answered 500 with no body, as a failing server does. */
    public volatile String failing;

    /** Starts on 127.0.0.1 over https (port 0 = a free one) with state seeded. */
    public static RiderBackend start(int port) throws IOException {
        RiderBackend backend = new RiderBackend();
        backend.reset();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        backend.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "rider-backend");
            t.setDaemon(true);
            return t;
        });
        backend.https = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
        backend.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        backend.https.createContext("/", backend::handle);
        backend.https.setExecutor(backend.executor);
        backend.https.start();
        return backend;
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + httpsPort() + "/";
    }

    /** The UPI server base, in the shape of Urls.UPI_BASE_URL. */
    public String upiUrl() {
        return baseUrl() + "upi/api/v1/";
    }

    /** The YouTube search base, in the shape of https://www.googleapis.com/. */
    public String youtubeUrl() {
        return baseUrl() + "yt/";
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        RiderBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Rider backend stand-in (not the real server) is running.");
        System.out.println("  -Ddeliveryboy.base_url=" + backend.baseUrl());
        System.out.println("  -Ddeliveryboy.upi_url=" + backend.upiUrl());
        System.out.println("  -Ddeliveryboy.youtube_url=" + backend.youtubeUrl());
        synchronized (backend) {
            for (Rider r : backend.riders.values()) {
                System.out.println("  rider " + r.contact_number + (r.password != null ? " / " + r.password : "")
                        + "  " + r.status + ", " + r.page_status + (r.terms ? ", terms" : ""));
            }
        }
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = Files.newInputStream(locate(System.getProperty("backend.keystore", "stubs/backend/keystore.p12")))) {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Finds a file of the project from the working directory or from where these classes live. */
    static Path locate(String relative) throws IOException {
        List<Path> bases = new ArrayList<>();
        bases.add(Paths.get("").toAbsolutePath());
        try {
            bases.add(Paths.get(RiderBackend.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
        }
        for (Path base : bases) {
            for (Path p = base; p != null; p = p.getParent()) {
                if (Files.exists(p.resolve(relative))) return p.resolve(relative);
            }
        }
        throw new IOException("cannot find " + relative);
    }

    // ---------------------------------------------------------------- seeding

    static class Seed {
        String terms_text, referral_text, channel_id, channel_title;
        int referral_bonus;
        List<String> cities;
        Map<String, Plan> plans;
        List<Video> videos;
        List<JsonObject> riders;
    }

    static class SeedExtras {
        List<String> document_labels = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<PayoutRecord> payouts = new ArrayList<>();
        List<Notification> notifications = new ArrayList<>();
        List<Asset> assets = new ArrayList<>();
    }

    /** Drops all state and seeds it again from seed.json, with every date counted from now. */
    public synchronized void reset() {
        riders.clear(); orders.clear(); roster.clear(); payouts.clear(); notifications.clear(); assets.clear();
        plans.clear(); videos.clear(); monitoringRows.clear(); errorLogs.clear(); upiPayments.clear(); uploads.clear();
        fcmIds.clear(); seenNotifications.clear(); pendingOtps.clear(); issuedOtps.clear();
        failing = null;
        nextId = 100000;
        Seed seed;
        try (InputStream in = seedStream()) {
            seed = GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("seed.json of the backend stand-in", e);
        }
        termsText = seed.terms_text;
        referralText = seed.referral_text;
        referralBonus = seed.referral_bonus;
        cities = seed.cities;
        channelId = seed.channel_id;
        channelTitle = seed.channel_title;
        plans.putAll(seed.plans);
        videos.addAll(seed.videos);
        LocalDateTime now = now();
        LocalDate today = now.toLocalDate();
        for (JsonObject json : seed.riders) {
            Rider r = GSON.fromJson(json, Rider.class);
            SeedExtras x = GSON.fromJson(json, SeedExtras.class);
            riders.put(r.contact_number, r);
            for (String label : x.document_labels) storeDocument(r, label, png(360, 240, colour(r.contact_number + label)));
            for (Order o : x.orders) {
                o.rider = r.contact_number;
                o.order_time = o.at != null ? today.minusDays(o.days_ago).atTime(LocalTime.parse(o.at))
                        : now.minusMinutes(o.placed_minutes_ago).truncatedTo(ChronoUnit.SECONDS);
                stampSeedTimes(o);
                if (o.sku_list != null) for (SkuLine l : o.sku_list) l.order_id = o.id;
                orders.put(o.id, o);
            }
            for (PayoutRecord p : x.payouts) {
                p.rider = r.contact_number;
                p.date = today.minusDays(p.days_ago);
                payouts.add(p);
            }
            for (Notification n : x.notifications) {
                n.rider = r.contact_number;
                n.created = now.minusHours(n.hours_ago).truncatedTo(ChronoUnit.MINUTES);
                notifications.add(n);
            }
            for (Asset a : x.assets) {
                a.rider = r.contact_number;
                assets.add(a);
            }
            seedRoster(r, today);
            if (r.online) markOnline(r, now);
        }
    }

    private InputStream seedStream() throws IOException {
        InputStream in = RiderBackend.class.getResourceAsStream("seed.json");
        return in != null ? in : Files.newInputStream(locate(System.getProperty("backend.seed", "stubs/backend/backend/seed.json")));
    }

    /** A seeded order has reached its status step by step: accepted 2 min after it was placed, arrived 10, dispatched 18, delivered 40, cancelled 8. */
    private static void stampSeedTimes(Order o) {
        List<String> steps = Arrays.asList("assigned", "accepted", "arrived", "dispatched", "delivered");
        int reached = steps.indexOf(o.status);
        if (reached >= 1) o.accepted_time = o.order_time.plusMinutes(2);
        if (reached >= 2) o.arrived_time = o.order_time.plusMinutes(10);
        if (reached >= 3) o.dispatched_time = o.order_time.plusMinutes(18);
        if (reached >= 4) {
            o.delivered_time = o.order_time.plusMinutes(40);
            if (o.sku_list != null) {
                for (SkuLine l : o.sku_list) {
                    l.sku_units_delivered = o.returned ? 0 : l.sku_units;
                    l.sku_units_returned = l.sku_units - l.sku_units_delivered;
                    l.sku_amount_collected = l.sku_units_delivered * l.sku_unit_cost;
                }
            }
            o.amount_collected = o.returned || !"cod".equals(o.payment_type) ? 0 : o.amount;
        }
        if ("cancelled".equals(o.status)) o.cancelled_time = o.order_time.plusMinutes(8);
    }

    /** Roster entries from four weeks back to next week, one per shift a day. */
    private void seedRoster(Rider r, LocalDate today) {
        if (r.shifts == null || r.shifts.isEmpty()) return;
        DayOfWeek off = today.plusDays(r.weekly_off_offset).getDayOfWeek();
        LocalDate from = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(4);
        LocalDate to = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).plusWeeks(1);
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            int offset = (int) ChronoUnit.DAYS.between(today, d);
            for (List<String> shift : r.shifts) {
                RosterEntry e = new RosterEntry();
                e.id = ++nextId;
                e.rider = r.contact_number;
                e.date = d;
                if (d.getDayOfWeek() == off) {
                    e.status = "weekly_off";
                } else if (r.leave_offsets.contains(offset)) {
                    e.status = "leave_with_approval";
                } else {
                    e.in_time = shift.get(0);
                    e.out_time = shift.get(1);
                    if (offset >= 0) {
                        e.status = "scheduled";
                    } else if (r.absent_offsets.contains(offset)) {
                        e.status = "absent";
                    } else {
                        e.status = "present";
                        e.actual_in = e.expectedIn().plusMinutes(4);
                        e.actual_out = e.expectedOut().minusMinutes(6);
                    }
                }
                roster.add(e);
            }
        }
    }

    // ---------------------------------------------------------------- lookups for tests

    public synchronized Rider riderByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Rider r : riders.values()) if (token.equals(r.session_token)) return r;
        return null;
    }

    /** The last OTP made for the phone (also printed on stdout), or null. */
    public synchronized String lastOtp(String phone) {
        return issuedOtps.get(phone);
    }

    // ---------------------------------------------------------------- http plumbing

    static class Reply {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
    }

    static Reply json(Object value) {
        Reply reply = new Reply();
        reply.body = GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** The shape every refusal takes, so each caller finds the status, reason and meta it reads. */
    Reply refuse(Rider r, String reason, boolean hardBound) {
        return json(obj("status", "fail", "reason", reason, "hard_bound", hardBound,
                "meta", obj("status", "failure", "reason", reason, "assigned_count", r == null ? 0 : assignedCount(r))));
    }

    static Reply metaFailure(String reason) {
        return json(obj("status", "fail", "reason", reason, "meta", obj("status", "failure", "reason", reason)));
    }

    private void handle(HttpExchange exchange) {
        if (down) {
            exchange.close();
            return;
        }
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            if (path.equals(failing)) {
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Reply reply;
            try {
                synchronized (this) {
                    reply = route(method, path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path, query, body, type);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = json(obj("status", "fail", "reason", "Server error: " + e));
                reply.code = 500;
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static final Pattern ORDER_ACTION = Pattern.compile("/api/v2/riders/orders/(\\d+)/(accept|arrived|dispatch|deliver)");
    static final Pattern SKU_DELIVER = Pattern.compile("/api/v3/riders/orders/([^/]+)/deliver");
    static final Pattern NOTIFICATION = Pattern.compile("/api/v2/riders/notifications/(\\d+)");

    Reply route(String method, String path, Map<String, String> q, byte[] body, String type) {
        JsonObject jb = null;
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) jb = JsonParser.parseString(text).getAsJsonObject();
        String call = method + " " + path;

        // calls made before there is a session
        switch (call) {
            case "GET /status": return json(obj("status", "ok", "server_time", System.currentTimeMillis()));
            case "POST /login": return passwordLogin(jb == null ? new JsonObject() : jb);
            case "POST /api/v1/errors": return errorLog(jb);
            case "POST /api/v2/riders/otp": return sendOtp(q);
            case "POST /api/v2/riders/login": return verifyOtp(q);
            case "POST /upi/api/v1/upi_payment": return upiPayment(jb == null ? new JsonObject() : jb);
            case "GET /yt/youtube/v3/search": return youtubeSearch(q);
        }
        if (method.equals("GET") && path.startsWith("/uploads/")) return image(uploads.get(path.substring("/uploads/".length())));
        if (method.equals("GET") && path.startsWith("/img/") && path.endsWith(".png")) {
            return image(png(96, 96, colour(path.substring(5, path.length() - 4))));
        }
        if (!path.startsWith("/api/")) {
            Reply reply = metaFailure("No such endpoint: " + call);
            reply.code = 404;
            return reply;
        }

        String token = q.get("session_token");
        if (token == null && jb != null && jb.has("session_token") && !jb.get("session_token").isJsonNull()) token = jb.get("session_token").getAsString();
        Rider r = riderByToken(token);
        if (r == null) return refuse(null, "Your session has expired. Please log in again.", true);

        switch (call) {
            case "GET /api/v2/riders/profile": return profileV2(r);
            case "PUT /api/v2/riders/profile": return updateProfile(r, q);
            case "GET /api/v3/riders/profile": return profileV3(r);
            case "GET /api/v2/riders/documents": return documents(r);
            case "POST /api/v2/riders/upload_document": return uploadDocument(r, body, type);
            case "GET /api/v2/riders/terms": return json(obj("content", termsText, "meta", obj("status", "success")));
            case "POST /api/v2/riders/accept": return acceptTerms(r);
            case "POST /api/v2/riders/complete": return complete(r);
            case "GET /api/v2/riders/orders": return openOrders(r);
            case "GET /api/v2/riders/orders/history": return history(r, intParam(q, "page", 1));
            case "POST /api/v2/riders/online": return goOnline(r, q);
            case "POST /api/v2/riders/offline": return goOffline(r);
            case "GET /api/v2/riders/summary": return summary(r, parseDay(q.get("date"), today()));
            case "GET /api/v2/riders/roster": return rosterWeek(r, parseDay(q.get("roster[start_date]"), today()));
            case "GET /api/v2/riders/payout": return payoutDay(r, parseDay(q.get("date"), today().minusDays(1)));
            case "GET /api/v2/riders/payout_days": return payoutTenDays(r, parseDay(q.get("date"), today()));
            case "GET /api/v2/riders/payout_weekly": return payoutWeek(r, parseDay(q.get("date"), today()));
            case "GET /api/v2/riders/payout_monthly": return payoutMonth(r, parseDay(q.get("date"), today()));
            case "GET /api/v3/riders/payout_plan": return payoutPlan(r);
            case "GET /api/v2/riders/notifications": return notificationPage(r, intParam(q, "page", 1));
            case "GET /api/v2/riders/assets": return assetList(r);
            case "GET /api/v3/riders/bagview": return bagView(r);
            case "GET /api/v2/riders/referals": return referrals(r);
            case "PUT /api/v2/riders/language": return changeLanguage(r, q.get("profile[language]"));
            case "POST /api/v2/riders/rider_monitoring": return monitoring(r, jb);
        }
        Matcher m = ORDER_ACTION.matcher(path);
        if (method.equals("POST") && m.matches()) return orderAction(r, Long.parseLong(m.group(1)), m.group(2), jb == null ? new JsonObject() : jb);
        m = SKU_DELIVER.matcher(path);
        if (method.equals("POST") && m.matches()) return deliverSkus(r, m.group(1), jb == null ? new JsonObject() : jb);
        m = NOTIFICATION.matcher(path);
        if (method.equals("GET") && m.matches()) return notificationSeen(r, Long.parseLong(m.group(1)));
        Reply reply = metaFailure("No such endpoint: " + call);
        reply.code = 404;
        return reply;
    }

    // ---------------------------------------------------------------- sign-in and onboarding

    Reply sendOtp(Map<String, String> q) {
        String phone = q.get("rider[contact_number]");
        if (phone == null || !phone.matches("[6-9]\\d{9}")) return metaFailure("Please enter a valid 10 digit mobile number");
        String code = String.format("%04d", random.nextInt(10000));
        pendingOtps.put(phone, code);
        issuedOtps.put(phone, code);
        System.out.println("OTP for " + phone + ": " + code);
        return json(obj("meta", obj("status", "success", "message", "OTP sent to " + phone)));
    }

    Reply verifyOtp(Map<String, String> q) {
        String phone = q.get("rider[contact_number]");
        String expected = phone == null ? null : pendingOtps.get(phone);
        if (expected == null) return metaFailure("Please ask for an OTP first");
        if (!expected.equals(q.get("rider[otp]"))) return metaFailure("The OTP is not correct. Please try again.");
        pendingOtps.remove(phone);
        Rider r = riders.get(phone);
        if (r == null) {
            // a number seen for the first time registers a new rider
            r = new Rider();
            r.id = ++nextId;
            r.contact_number = phone;
            r.status = "incomplete";
            r.page_status = ONLY_REGISTERED;
            r.monitoring = true;
            r.language = "hindi".equalsIgnoreCase(q.get("language")) ? "hindi" : "english";
            r.referral_code = "RDR" + r.id;
            r.plan = "standard";
            riders.put(phone, r);
        }
        r.session_token = newToken();
        return json(obj("meta", obj("status", "success", "message", stageMessage(r)),
                "rider", obj("id", r.id, "contact_number", r.contact_number, "session_token", r.session_token, "name", r.name,
                        "online_status", r.online ? "online" : "offline", "monitoring", r.monitoring, "status", r.status,
                        "terms", r.terms, "language", r.language)));
    }

    Reply passwordLogin(JsonObject jb) {
        String phone = str(jb, "contact_number");
        Rider r = phone == null ? null : riders.get(phone);
        if (r == null) return json(obj("reason", "No rider is registered with this number"));
        if (r.password == null || !r.password.equals(str(jb, "password"))) return json(obj("reason", "Wrong mobile number or password"));
        if ("inactive".equals(r.status)) return json(obj("reason", "Your account is deactivated. Please contact your hub."));
        if (!"active".equals(r.status)) return json(obj("reason", "Your account is not active yet. Please sign in with OTP to finish your registration."));
        registerFcm(r, str(jb, "fcm_id"));
        r.session_token = newToken();
        return json(obj("user", obj("id", r.id, "name", r.name, "contact_number", r.contact_number, "session_token", r.session_token,
                        "language", r.language, "status", r.status),
                "online_status", r.online ? "online" : "offline", "monitoring", r.monitoring));
    }

    /** meta.message of the onboarding replies: the waiting screen's title and details, and the step reached. */
    Map<String, Object> stageMessage(Rider r) {
        String title, details;
        switch (r.status) {
            case "complete":
                title = "Verification in progress";
                details = "Thank you for registering. We are verifying your documents; this usually takes up to 48 hours.";
                break;
            case "verified":
                title = "Documents verified";
                details = "Your documents are verified. Please visit your hub with the originals to finish training and get activated.";
                break;
            case "rejected":
                title = "Verification failed";
                details = r.reject_reason != null ? r.reject_reason : "Your documents could not be verified.";
                break;
            case "inactive":
                title = "Account deactivated";
                details = "Please contact your hub.";
                break;
            case "incomplete":
                title = "Registration incomplete";
                details = "Please finish the remaining registration steps.";
                break;
            default:
                title = "Welcome back";
                details = "";
        }
        return obj("title", title, "details", details, "page_status", obj("current_status", r.page_status));
    }

    Reply onboardingReply(Rider r) {
        return json(obj("meta", obj("status", "success", "message", stageMessage(r)),
                "rider", obj("id", r.id, "name", r.name, "contact_number", r.contact_number, "status", r.status, "terms", r.terms),
                "online_status", r.online ? "online" : "offline", "monitoring", r.monitoring));
    }

    Map<String, Object> profileFields(Rider r) {
        return obj("id", r.id, "name", r.name, "contact_number", r.contact_number, "status", r.status,
                "date_of_birth", r.date_of_birth, "email", r.email, "address", r.address, "city", r.city,
                "emergency_contact_number", r.emergency_contact_number, "fcm_id", r.fcm_id, "language", r.language,
                "session_token", r.session_token, "monitoring", r.monitoring, "online", r.online, "terms", r.terms,
                "lat", r.lat, "lng", r.lng);
    }

    Reply profileV2(Rider r) {
        List<Object> cityList = new ArrayList<>();
        for (int i = 0; i < cities.size(); i++) {
            cityList.add(obj("id", i + 1, "name", cities.get(i), "status", "active", "created_at", "2019-01-01T00:00:00", "updated_at", "2019-01-01T00:00:00"));
        }
        return json(obj("meta", obj("status", "success", "cities", cityList), "rider", profileFields(r)));
    }

    Reply profileV3(Rider r) {
        return json(obj("name", r.name, "mobile", r.contact_number, "date_of_birth", r.date_of_birth, "address", r.address,
                "city", r.city, "emergency_contact_number", r.emergency_contact_number, "email", r.email, "status", r.status));
    }

    Reply updateProfile(Rider r, Map<String, String> q) {
        Map<String, String> p = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (e.getKey().startsWith("profile[") && e.getKey().endsWith("]")) p.put(e.getKey().substring(8, e.getKey().length() - 1), e.getValue());
        }
        if (p.containsKey("fcm_id")) registerFcm(r, p.remove("fcm_id"));
        if (p.isEmpty()) return json(obj("meta", obj("status", "success", "message", "FCM id updated")));

        String name = p.getOrDefault("name", r.name);
        if (name == null || name.trim().isEmpty()) return metaFailure("Please enter your name");
        if (p.containsKey("email") && !p.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return metaFailure("Please enter a valid email address");
        if (p.containsKey("emergency_contact_number") && !p.get("emergency_contact_number").matches("\\d{10}")) {
            return metaFailure("Please enter a valid 10 digit emergency contact number");
        }
        Rider inviter = null;
        if (p.containsKey("invite_code")) {
            for (Rider other : riders.values()) {
                if (other != r && p.get("invite_code").equalsIgnoreCase(other.referral_code)) inviter = other;
            }
            if (inviter == null) return metaFailure("The invite code " + p.get("invite_code") + " is not valid");
        }
        r.name = name.trim();
        if (p.containsKey("date_of_birth")) r.date_of_birth = p.get("date_of_birth");
        if (p.containsKey("email")) r.email = p.get("email");
        if (p.containsKey("city")) r.city = p.get("city");
        if (p.containsKey("emergency_contact_number")) r.emergency_contact_number = p.get("emergency_contact_number");
        if (p.containsKey("address")) r.address = p.get("address");
        if (inviter != null && r.invited_by == null) {
            r.invited_by = inviter.referral_code;
            Referral f = new Referral();
            f.name = r.name;
            f.contact_number = r.contact_number;
            f.referal_amount = referralBonus;
            inviter.referals.add(f);
        }
        if (ONLY_REGISTERED.equals(r.page_status)) r.page_status = PROFILE_ADDED;
        return json(obj("meta", obj("status", "success", "message", "Profile updated"), "rider", profileFields(r)));
    }

    void registerFcm(Rider r, String fcmId) {
        if (fcmId == null || fcmId.isEmpty() || fcmId.equals("null")) return;
        r.fcm_id = fcmId;
        fcmIds.add(fcmId);
    }

    String avatarUrl(Document d) {
        // a test sets version 0 for an address with no query part
        return "//127.0.0.1:" + httpsPort() + "/uploads/" + d.file + (d.version > 0 ? "?v=" + d.version : "");
    }

    Reply documents(Rider r) {
        List<Object> list = new ArrayList<>();
        for (String label : DOC_LABELS) {
            Document d = r.documents.get(label);
            if (d != null) list.add(obj("label", d.label, "avatar_url", avatarUrl(d)));
        }
        return json(obj("profile", list, "meta", obj("status", "success")));
    }

    Document storeDocument(Rider r, String label, byte[] bytes) {
        Document d = r.documents.computeIfAbsent(label, k -> new Document());
        d.label = label;
        d.version++;
        d.file = r.id + "-" + label + "-" + d.version + (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 ? ".jpg" : ".png");
        uploads.put(d.file, bytes);
        return d;
    }

    Reply uploadDocument(Rider r, byte[] body, String type) {
        if (body.length > UPLOAD_LIMIT) {
            // too large: an empty body, which the app reads as the size limit
            Reply reply = new Reply();
            reply.code = 413;
            reply.body = new byte[0];
            return reply;
        }
        Map<String, byte[]> parts = multipart(body, type);
        String label = parts.containsKey("profile[label]") ? new String(parts.get("profile[label]"), StandardCharsets.UTF_8).trim() : null;
        byte[] file = parts.get("profile[avatar]");
        if (label == null || !Arrays.asList(DOC_LABELS).contains(label)) return metaFailure("Unknown document type " + label);
        if (file == null || file.length == 0) return metaFailure("Please choose a photo of the document");
        Document d = storeDocument(r, label, file);
        if (PROFILE_ADDED.equals(r.page_status) && r.documents.keySet().containsAll(Arrays.asList(DOC_LABELS))) r.page_status = DOCS_ADDED;
        return json(obj("meta", obj("status", "success", "message", "Document uploaded"),
                "rider_document", obj("id", d.version, "label", d.label, "avatar_url", avatarUrl(d))));
    }

    /** Minimal multipart/form-data reading: part name to its bytes. */
    static Map<String, byte[]> multipart(byte[] body, String type) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = all.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf("\r\n" + delimiter, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, split));
                if (m.find()) parts.put(m.group(1), part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1));
            }
            pos = next + 2;
        }
        return parts;
    }

    Reply acceptTerms(Rider r) {
        if ("incomplete".equals(r.status)) {
            if (ONLY_REGISTERED.equals(r.page_status) || PROFILE_ADDED.equals(r.page_status)) {
                return metaFailure("Please complete your profile and upload your documents first");
            }
            r.page_status = TERMS_ACCEPTED;
        } else {
            r.terms = true;
        }
        return onboardingReply(r);
    }

    Reply complete(Rider r) {
        if (!"incomplete".equals(r.status)) return onboardingReply(r);
        if (!r.documents.keySet().containsAll(Arrays.asList(DOC_LABELS))) return metaFailure("Please upload all four documents");
        if (!TERMS_ACCEPTED.equals(r.page_status)) return metaFailure("Please accept the terms and conditions first");
        r.status = "complete";
        r.terms = true;
        return onboardingReply(r);
    }

    // ---------------------------------------------------------------- orders

    static final List<String> OPEN = Arrays.asList("assigned", "accepted", "arrived", "dispatched");

    int assignedCount(Rider r) {
        int n = 0;
        for (Order o : orders.values()) if (o.rider.equals(r.contact_number) && "assigned".equals(o.status)) n++;
        return n;
    }

    static String ts(LocalDateTime t) {
        return t == null ? null : t.format(TS);
    }

    String imageUrl(String name) {
        return "https://127.0.0.1:" + httpsPort() + "/img/" + name + ".png";
    }

    Map<String, Object> orderJson(Order o) {
        Map<String, Object> m = obj("id", o.id, "status", o.status, "to_approx_lat", o.to_approx_lat, "to_approx_lng", o.to_approx_lng,
                "order_time", ts(o.order_time), "accepted_time", ts(o.accepted_time), "arrived_time", ts(o.arrived_time),
                "dispatched_time", ts(o.dispatched_time), "delivered_time", ts(o.delivered_time), "cancelled_time", ts(o.cancelled_time),
                "amount", o.amount, "amount_collected", o.amount_collected, "payment_type", o.payment_type,
                "vendor_name", o.vendor_name, "vendor_address", o.vendor_address, "vendor_contact_number", o.vendor_contact_number,
                "customer_name", o.customer_name, "customer_address", o.customer_address, "customer_contact_number", o.customer_contact_number,
                "customer_pic_url", imageUrl(o.customer_pic == null ? "customer" : o.customer_pic),
                "vendor_order_id", o.vendor_order_id, "vendor_pin", o.vendor_pin, "customer_pin", o.customer_pin,
                "has_skus", o.has_skus, "returned", o.returned, "returned_reason", o.returned_reason);
        if (o.has_skus && o.sku_list != null) {
            List<Object> lines = new ArrayList<>();
            for (SkuLine l : o.sku_list) {
                Map<String, Object> line = obj("id", l.id, "sku_id", l.sku_id, "sku_description", l.sku_description,
                        "sku_unit_cost", l.sku_unit_cost, "sku_units", l.sku_units, "order_id", l.order_id);
                if (l.sku_units_delivered != null) line.put("sku_units_delivered", l.sku_units_delivered);
                if (l.sku_units_returned != null) line.put("sku_units_returned", l.sku_units_returned);
                if (l.sku_amount_collected != null) line.put("sku_amount_collected", l.sku_amount_collected);
                lines.add(line);
            }
            m.put("sku_list", lines);
        }
        return m;
    }

    Reply openOrders(Rider r) {
        List<Object> list = new ArrayList<>();
        for (Order o : orders.values()) if (o.rider.equals(r.contact_number) && OPEN.contains(o.status)) list.add(orderJson(o));
        List<Object> shifts = new ArrayList<>();
        for (RosterEntry e : rosterOf(r, today(), today())) {
            if (e.in_time != null) shifts.add(obj("id", e.id, "expected_in_time", millis(e.expectedIn()), "expected_out_time", millis(e.expectedOut())));
        }
        return json(obj("orders", list, "meta", obj("assigned_count", assignedCount(r), "count", list.size(), "online", r.online,
                "rosters", shifts, "server_time", System.currentTimeMillis())));
    }

    Reply orderAction(Rider r, long id, String action, JsonObject jb) {
        Order o = orders.get(id);
        if (o == null || !o.rider.equals(r.contact_number)) return refuse(r, "Order #" + id + " is not assigned to you", true);
        String needed = action.equals("accept") ? "assigned" : action.equals("arrived") ? "accepted" : action.equals("dispatch") ? "arrived" : "dispatched";
        if (!o.status.equals(needed)) return refuse(r, "Order #" + id + " is " + o.status + " and cannot be marked " + action + " now", true);
        boolean force = bool(jb, "force");
        double[] at = location(jb);
        LocalDateTime now = now();
        String message;
        switch (action) {
            case "accept":
                if (!r.online) return refuse(r, "You are offline. Go online to accept orders.", true);
                o.status = "accepted";
                o.accepted_time = now;
                message = "Order #" + id + " accepted";
                break;
            case "arrived": {
                double km = km(at[0], at[1], o.vendor_lat, o.vendor_lng);
                if (km > NEAR_KM && !force) return refuse(r, farAway(at, km, o.vendor_name) + " Mark arrived anyway?", false);
                o.status = "arrived";
                o.arrived_time = now;
                message = "Marked arrived at " + o.vendor_name;
                break;
            }
            case "dispatch":
                o.status = "dispatched";
                o.dispatched_time = now;
                message = "Order #" + id + " picked up";
                break;
            default: {
                boolean returned = bool(jb, "returned");
                double km = km(at[0], at[1], o.to_approx_lat, o.to_approx_lng);
                if (km > NEAR_KM && !force) return refuse(r, farAway(at, km, "the customer's location"), false);
                o.status = "delivered";
                o.delivered_time = now;
                if (o.sku_list != null) {
                    for (SkuLine l : o.sku_list) {
                        l.sku_units_delivered = returned ? 0 : l.sku_units;
                        l.sku_units_returned = l.sku_units - l.sku_units_delivered;
                        l.sku_amount_collected = l.sku_units_delivered * l.sku_unit_cost;
                    }
                }
                if (returned) {
                    o.returned = true;
                    o.returned_reason = str(jb, "returned_reason");
                    o.amount_collected = 0;
                    message = "Order #" + id + " marked returned";
                } else {
                    o.amount_collected = "cod".equals(o.payment_type) ? o.amount : 0;
                    creditDelivery(r);
                    message = "Order #" + id + " delivered";
                }
            }
        }
        Map<String, Object> reply = obj("status", "success", "state", o.status, "message", message);
        reply.put(o.status + "_time", ts(now));
        reply.put("meta", obj("assigned_count", assignedCount(r)));
        reply.put("order", orderJson(o));
        return json(reply);
    }

    static String farAway(double[] at, double km, String place) {
        if (at[0] == 0 && at[1] == 0) return "Your location is not known, so it cannot be checked against " + place + ".";
        return String.format(Locale.ENGLISH, "You are %.1f km away from %s.", km, place);
    }

    Reply deliverSkus(Rider r, String idText, JsonObject jb) {
        Order o = idText.matches("\\d+") ? orders.get(Long.parseLong(idText)) : null;
        if (o == null || !o.rider.equals(r.contact_number)) return refuse(r, "Order #" + idText + " is not assigned to you", true);
        if (!o.has_skus || o.sku_list == null) return refuse(r, "Order #" + o.id + " has no items to deliver", true);
        if (!"dispatched".equals(o.status)) return refuse(r, "Order #" + o.id + " is " + o.status + "; only a dispatched order can be delivered", true);
        double[] at = location(jb);
        double km = km(at[0], at[1], o.to_approx_lat, o.to_approx_lng);
        if (km > NEAR_KM && !bool(jb, "force")) return refuse(r, farAway(at, km, "the customer's location"), false);
        JsonArray details = jb.has("sku_details") && jb.get("sku_details").isJsonArray() ? jb.getAsJsonArray("sku_details") : null;
        if (details == null || details.size() == 0) return refuse(r, "No items were sent for order #" + o.id, true);
        Map<SkuLine, int[]> marks = new LinkedHashMap<>();
        for (JsonElement element : details) {
            JsonObject d = element.getAsJsonObject();
            SkuLine line = null;
            for (SkuLine l : o.sku_list) {
                if ((d.has("id") && !d.get("id").isJsonNull() && d.get("id").getAsLong() == l.id)
                        || (!d.has("id") && d.has("sku_id") && d.get("sku_id").getAsLong() == l.sku_id)) line = l;
            }
            if (line == null) return refuse(r, "Item " + str(d, "sku_description") + " is not part of order #" + o.id, true);
            int delivered = d.has("sku_units_delivered") ? d.get("sku_units_delivered").getAsInt() : 0;
            int collected = d.has("sku_amount_collected") ? d.get("sku_amount_collected").getAsInt() : delivered * line.sku_unit_cost;
            if (delivered < 0 || delivered > line.sku_units) {
                return refuse(r, "Delivered units of " + line.sku_description + " must be between 0 and " + line.sku_units, true);
            }
            if (collected != delivered * line.sku_unit_cost) {
                return refuse(r, "The amount for " + line.sku_description + " should be Rs. " + delivered * line.sku_unit_cost, true);
            }
            marks.put(line, new int[]{delivered, collected});
        }
        int units = 0, amount = 0;
        for (Map.Entry<SkuLine, int[]> e : marks.entrySet()) {
            SkuLine l = e.getKey();
            l.sku_units_delivered = e.getValue()[0];
            l.sku_units_returned = l.sku_units - l.sku_units_delivered;
            l.sku_amount_collected = e.getValue()[1];
        }
        for (SkuLine l : o.sku_list) {
            units += l.sku_units_delivered == null ? 0 : l.sku_units_delivered;
            amount += l.sku_amount_collected == null ? 0 : l.sku_amount_collected;
        }
        o.status = "delivered";
        o.delivered_time = now();
        o.amount_collected = amount;
        if (units == 0) {
            o.returned = true;
            o.returned_reason = "All items returned";
        } else {
            creditDelivery(r);
        }
        return json(obj("status", "success", "state", o.status, "delivered_time", ts(o.delivered_time),
                "message", "Order #" + o.id + " delivered: " + units + " of " + (units + o.returnedUnits()) + " items, Rs. " + amount + " collected",
                "meta", obj("assigned_count", assignedCount(r)), "order", orderJson(o)));
    }

    /** A delivery adds to today's payout record: one order more, paid by the plan's per-order slab. */
    void creditDelivery(Rider r) {
        PayoutRecord p = null;
        for (PayoutRecord x : payouts) if (x.rider.equals(r.contact_number) && x.date.equals(today())) p = x;
        if (p == null) {
            p = new PayoutRecord();
            p.rider = r.contact_number;
            p.date = today();
            payouts.add(p);
        }
        p.delivered_orders++;
        Plan plan = plans.get(r.plan);
        if (plan != null) {
            for (Slab s : plan.payout_plans) {
                if (s.is_unit == 0 && p.delivered_orders >= s.slab_start && p.delivered_orders <= s.slab_end) p.salary += s.unit_price;
            }
        }
    }

    Reply history(Rider r, int page) {
        List<Order> done = new ArrayList<>();
        for (Order o : orders.values()) if (o.rider.equals(r.contact_number) && !OPEN.contains(o.status)) done.add(o);
        done.sort(Comparator.comparing((Order o) -> o.delivered_time != null ? o.delivered_time : o.cancelled_time != null ? o.cancelled_time : o.order_time).reversed());
        List<Object> list = new ArrayList<>();
        for (int i = (Math.max(page, 1) - 1) * PAGE; i < done.size() && list.size() < PAGE; i++) list.add(orderJson(done.get(i)));
        return json(obj("orders", list, "meta", obj("count", list.size(), "page", page, "total", done.size())));
    }

    // ---------------------------------------------------------------- online, roster and summary

    Reply goOnline(Rider r, Map<String, String> q) {
        if (!"active".equals(r.status)) return refuse(r, "Your account is not active", true);
        for (RosterEntry e : rosterOf(r, today(), today())) {
            if ("leave_with_approval".equals(e.status)) return refuse(r, "You are on leave today", true);
            if ("weekly_off".equals(e.status)) return refuse(r, "Today is your weekly off", true);
        }
        r.lat = doubleParam(q, "rider[lat]", r.lat);
        r.lng = doubleParam(q, "rider[lng]", r.lng);
        markOnline(r, now());
        return json(obj("status", "success", "message", "You are online now", "online_status", "online"));
    }

    /** Online: the rider takes the current (or next) shift of today; its actual in-time is the first time online, going offline stamps the out-time. */
    void markOnline(Rider r, LocalDateTime now) {
        r.online = true;
        RosterEntry pick = null;
        for (RosterEntry e : rosterOf(r, now.toLocalDate(), now.toLocalDate())) {
            if (e.in_time == null || now.isAfter(e.expectedOut())) continue;
            if (pick == null || e.expectedIn().isBefore(pick.expectedIn())) pick = e;
        }
        if (pick != null) {
            if (pick.actual_in == null) pick.actual_in = now.truncatedTo(ChronoUnit.SECONDS);
            pick.actual_out = null;
            pick.status = "present";
        }
    }

    Reply goOffline(Rider r) {
        int carrying = 0;
        for (Order o : orders.values()) if (o.rider.equals(r.contact_number) && "dispatched".equals(o.status)) carrying++;
        if (carrying > 0) return refuse(r, "You have " + carrying + " dispatched order(s). Deliver them before going offline.", true);
        r.online = false;
        for (RosterEntry e : rosterOf(r, today(), today())) {
            if (e.actual_in != null && e.actual_out == null) e.actual_out = now().truncatedTo(ChronoUnit.SECONDS);
        }
        return json(obj("status", "success", "message", "You are offline now", "online_status", "offline"));
    }

    List<RosterEntry> rosterOf(Rider r, LocalDate from, LocalDate to) {
        List<RosterEntry> list = new ArrayList<>();
        for (RosterEntry e : roster) {
            if (e.rider.equals(r.contact_number) && !e.date.isBefore(from) && !e.date.isAfter(to)) list.add(e);
        }
        return list;
    }

    Reply rosterWeek(Rider r, LocalDate day) {
        LocalDate monday = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        LocalDate sunday = monday.plusDays(6);
        List<Object> list = new ArrayList<>();
        for (RosterEntry e : rosterOf(r, monday, sunday)) {
            Map<String, Object> row = obj("id", e.id, "attendance_date", e.date.format(ROSTER_DAY), "exp_in_time", e.in_time, "exp_out_time", e.out_time, "status", e.status);
            if (e.status == null) row.remove("status"); // an entry a test has left without one
            list.add(row);
        }
        Map<String, Object> meta = obj("week", monday.format(SHORT_DAY) + " - " + sunday.format(SHORT_DAY) + " " + sunday.getYear(),
                "today", today().format(ROSTER_DAY), "start_date", monday.format(DAY));
        if (list.isEmpty()) return json(obj("status", "fail", "reason", "No roster published for this week", "roster", list, "meta", meta));
        return json(obj("status", "success", "roster", list, "meta", meta));
    }

    Reply summary(Rider r, LocalDate day) {
        PayoutRecord p = sum(r, day, day);
        List<Object> shifts = new ArrayList<>();
        double rosterHours = 0, actualHours = 0;
        for (RosterEntry e : rosterOf(r, day, day)) {
            Map<String, Object> m = obj("id", e.id, "status", e.status);
            if (e.in_time != null) {
                m.put("expected_in_time", millis(e.expectedIn()));
                m.put("expected_out_time", millis(e.expectedOut()));
                rosterHours += hours(e.expectedIn(), e.expectedOut());
            }
            if (e.actual_in != null) {
                m.put("actual_in_time", millis(e.actual_in));
                if (e.actual_out != null) m.put("actual_out_time", millis(e.actual_out));
                actualHours += hours(e.actual_in, e.actual_out != null ? e.actual_out : (day.equals(today()) ? now() : e.expectedOut()));
            }
            shifts.add(m);
        }
        return json(obj("summary", obj("date", day.format(DAY), "orders", p.delivered_orders, "distance", p.total_km,
                "roster_hours", round(rosterHours), "actual_hours", round(actualHours), "online_hours", round(actualHours),
                "rosters", shifts)));
    }

    // ---------------------------------------------------------------- payouts

    /** The payout records of the rider from..to added up (zero when there are none). */
    PayoutRecord sum(Rider r, LocalDate from, LocalDate to) {
        PayoutRecord s = new PayoutRecord();
        s.rider = r.contact_number;
        for (PayoutRecord p : payouts) {
            if (!p.rider.equals(r.contact_number) || p.date.isBefore(from) || p.date.isAfter(to)) continue;
            s.days_ago++;
            s.delivered_orders += p.delivered_orders;
            s.fuel_adjustment += p.fuel_adjustment;
            s.fuel_deduction += p.fuel_deduction;
            s.deduction += p.deduction;
            s.total_km += p.total_km;
            s.fuel += p.fuel;
            s.incentive += p.incentive;
            s.comission += p.comission;
            s.fine += p.fine;
            s.hours_mentioned += p.hours_mentioned;
            s.adjustment += p.adjustment;
            s.salary += p.salary;
        }
        return s;
    }

    /** days_ago of a sum counts the records found. */
    static Map<String, Object> payoutJson(PayoutRecord s) {
        return obj("delivered_orders", s.delivered_orders, "total_km", round(s.total_km), "fuel", round(s.fuel),
                "incentive", round(s.incentive), "comission", round(s.comission), "fuel_adjustment", s.fuel_adjustment,
                "fuel_deduction", s.fuel_deduction, "fine", round(s.fine), "hours_mentioned", round(s.hours_mentioned),
                "adjustment", round(s.adjustment), "salary", round(s.salary), "deduction", s.deduction);
    }

    Reply payoutPeriod(Rider r, LocalDate from, LocalDate to, LocalDate nextPayout, boolean alwaysPayout) {
        PayoutRecord s = sum(r, from, to);
        Map<String, Object> meta = obj("status", "success", "from", from.format(DAY), "to", to.format(DAY));
        if (nextPayout != null) meta.put("message", "Next payout on " + nextPayout.format(DAY));
        Map<String, Object> reply = obj("meta", meta);
        if (alwaysPayout || s.days_ago > 0) reply.put("payout", payoutJson(s));
        return json(reply);
    }

    /** A day without payout records is answered 404, the status YesterdayFragment shows as no_data. */
    Reply payoutDay(Rider r, LocalDate day) {
        if (sum(r, day, day).days_ago == 0) { Reply reply = metaFailure("No payout for this day"); reply.code = 404; return reply; }
        return payoutPeriod(r, day, day, null, true);
    }

    /** Windows 1-10, 11-20 and 21-end of each month, paid five days after they close. */
    Reply payoutTenDays(Rider r, LocalDate day) {
        int d = day.getDayOfMonth();
        LocalDate from = day.withDayOfMonth(d <= 10 ? 1 : d <= 20 ? 11 : 21);
        LocalDate to = d <= 20 ? from.plusDays(9) : day.with(TemporalAdjusters.lastDayOfMonth());
        return payoutPeriod(r, from, to, to.plusDays(5), false);
    }

    /** Monday to Sunday, paid the Wednesday after. */
    Reply payoutWeek(Rider r, LocalDate day) {
        LocalDate from = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        return payoutPeriod(r, from, from.plusDays(6), from.plusDays(9), false);
    }

    /** The calendar month, paid on the 5th of the next. */
    Reply payoutMonth(Rider r, LocalDate day) {
        LocalDate from = day.withDayOfMonth(1);
        LocalDate to = day.with(TemporalAdjusters.lastDayOfMonth());
        return payoutPeriod(r, from, to, to.plusDays(5), false);
    }

    Reply payoutPlan(Rider r) {
        Plan plan = plans.get(r.plan);
        if (plan == null) return metaFailure("No payout plan is assigned to you yet");
        return json(obj("plan_name", plan.plan_name, "plan_type", plan.plan_type, "payout_plans", plan.payout_plans,
                "fuel_plans", plan.fuel_plans, "incentive_plans", plan.incentive_plans, "comission_plans", plan.comission_plans));
    }

    // ---------------------------------------------------------------- drawer data

    Map<String, Object> notificationJson(Notification n) {
        return obj("id", n.id, "title", n.title, "description", n.description, "date", n.created.format(NOTE_TIME),
                "type", n.type, "seen", n.seen, "created_at", ts(n.created));
    }

    Reply notificationPage(Rider r, int page) {
        List<Notification> mine = new ArrayList<>();
        int unseen = 0;
        for (Notification n : notifications) {
            if (!n.rider.equals(r.contact_number)) continue;
            mine.add(n);
            if (!n.seen) unseen++;
        }
        mine.sort(Comparator.comparing((Notification n) -> n.created).reversed());
        List<Object> list = new ArrayList<>();
        for (int i = (Math.max(page, 1) - 1) * PAGE; i < mine.size() && list.size() < PAGE; i++) list.add(notificationJson(mine.get(i)));
        return json(obj("notifications", list, "meta", obj("count", list.size(), "page", page, "unseen", unseen)));
    }

    Reply notificationSeen(Rider r, long id) {
        for (Notification n : notifications) {
            if (n.id == id && n.rider.equals(r.contact_number)) {
                n.seen = true;
                seenNotifications.add(id);
                return json(obj("meta", obj("status", "success", "message", "Marked as seen"), "notification", notificationJson(n)));
            }
        }
        return metaFailure("Notification " + id + " not found");
    }

    Reply assetList(Rider r) {
        List<Object> list = new ArrayList<>();
        for (Asset a : assets) if (a.rider.equals(r.contact_number)) list.add(obj("id", a.id, "name", a.name, "url", imageUrl(a.image)));
        return json(obj("assets", list, "meta", obj("count", list.size())));
    }

    /** One row per SKU order picked up (dispatched or delivered): units taken, delivered, returned and the money. */
    Reply bagView(Rider r) {
        List<Object> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (!o.rider.equals(r.contact_number) || !o.has_skus || o.sku_list == null) continue;
            if (!"dispatched".equals(o.status) && !"delivered".equals(o.status)) continue;
            int dispatched = 0, returnedAmount = 0;
            for (SkuLine l : o.sku_list) {
                dispatched += l.sku_units;
                returnedAmount += (l.sku_units_returned == null ? 0 : l.sku_units_returned) * l.sku_unit_cost;
            }
            list.add(obj("order_id", o.id, "sku_dispatched", dispatched, "sku_collected", o.deliveredUnits(), "sku_returned", o.returnedUnits(),
                    "amount_collected", o.amount_collected, "amount_returned", returnedAmount, "status", o.status));
        }
        return json(obj("bag", list, "meta", obj("count", list.size())));
    }

    Reply referrals(Rider r) {
        List<Object> list = new ArrayList<>();
        for (Referral f : r.referals) list.add(obj("name", f.name, "contact_number", f.contact_number, "referal_amount", f.referal_amount));
        return json(obj("code", r.referral_code, "text", String.format(referralText, r.referral_code), "referals", list));
    }

    Reply changeLanguage(Rider r, String language) {
        if (!"english".equals(language) && !"hindi".equals(language)) return metaFailure("The language " + language + " is not supported");
        r.language = language;
        return json(obj("meta", obj("status", "success", "message", "Language changed to " + (language.equals("hindi") ? "Hindi" : "English"))));
    }

    Reply monitoring(Rider r, JsonObject jb) {
        int stored = 0;
        if (jb != null && jb.has("monitoring") && jb.get("monitoring").isJsonArray()) {
            for (JsonElement element : jb.getAsJsonArray("monitoring")) {
                MonitoringRow row = new MonitoringRow();
                row.rider = r.contact_number;
                row.received = now();
                for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                    row.fields.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
                }
                monitoringRows.add(row);
                stored++;
            }
        }
        return json(obj("meta", obj("status", "success", "count", stored, "server_time", System.currentTimeMillis())));
    }

    Reply errorLog(JsonObject jb) {
        if (jb == null || !jb.has("error") || !jb.get("error").isJsonObject()) return metaFailure("No error was sent");
        Map<String, String> entry = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : jb.getAsJsonObject("error").entrySet()) {
            entry.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        }
        errorLogs.add(entry);
        return json(obj("status", "success", "message", "Error logged", "id", errorLogs.size()));
    }

    // ---------------------------------------------------------------- UPI and YouTube

    Reply upiPayment(JsonObject jb) {
        JsonObject detail = jb.has("Detail") && jb.get("Detail").isJsonObject() ? jb.getAsJsonObject("Detail") : new JsonObject();
        JsonObject response = jb.has("Response") && jb.get("Response").isJsonObject() ? jb.getAsJsonObject("Response") : new JsonObject();
        UpiPayment pay = new UpiPayment();
        pay.order_id = str(detail, "OrderId");
        pay.rider_id = str(detail, "RiderId");
        pay.vendor_phone = str(detail, "VendorPhone");
        pay.amount_paise = str(detail, "AmountProcessed");
        pay.billing_ref_no = str(detail, "BillingRefNo");
        pay.response_code = response.has("ResponseCode") && !response.get("ResponseCode").isJsonNull() ? response.get("ResponseCode").getAsInt() : -1;
        pay.status = pay.response_code == 0 ? "APPROVED" : "DECLINED";
        upiPayments.add(pay);
        return json(obj("OrderId", pay.order_id, "RiderId", pay.rider_id, "Amount", pay.amount_paise, "BillingRefNo", pay.billing_ref_no,
                "Status", pay.status));
    }

    /**
     * Only channelId, order and maxResults are read here: q, part and key are ignored, and any
     * other channel gives empty items. The YouTube Data API search needs an API key or OAuth
     * token, filters by q, and returns kind, etag, pageInfo and page tokens beside items, none of
     * which this reply has.
     */
    Reply youtubeSearch(Map<String, String> q) {
        List<Object> items = new ArrayList<>();
        if (channelId.equals(q.get("channelId"))) {
            List<Video> list = new ArrayList<>(videos);
            // order=date sorts by days_ago, newest first. Any other order, including the API's
            // default relevance, keeps the seed order here.
            if ("date".equals(q.get("order"))) list.sort(Comparator.comparingInt(v -> v.days_ago));
            int max = intParam(q, "maxResults", 5);
            // the channel itself comes first, as in a real search
            items.add(obj("id", obj("channelId", channelId),
                    "snippet", snippet(channelTitle, "Training videos for delivery partners", channelTitle, "channel", 400)));
            for (Video v : list) {
                if (items.size() >= max) break;
                items.add(obj("id", obj("videoId", v.video_id),
                        "snippet", snippet(v.title, v.description, channelTitle, "thumb-" + v.video_id, v.days_ago)));
            }
        }
        return json(obj("items", items));
    }

    /**
     * Thumbnails here have only the default size, where the API's search results also carry medium
     * and high.
     */
    Map<String, Object> snippet(String title, String description, String channel, String image, int daysAgo) {
        return obj("publishedAt", java.time.Instant.now().minus(daysAgo, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString(),
                "channelId", channelId, "title", title, "description", description,
                "thumbnails", obj("default", obj("url", imageUrl(image), "width", 120, "height", 90)),
                "channelTitle", channel, "liveBroadcastContent", "none");
    }

    // ---------------------------------------------------------------- images

    static Reply image(byte[] bytes) {
        Reply reply = new Reply();
        if (bytes == null) {
            reply.code = 404;
            reply.type = "text/plain";
            reply.body = "not found".getBytes(StandardCharsets.UTF_8);
            return reply;
        }
        reply.type = bytes.length > 1 && (bytes[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
        reply.body = bytes;
        return reply;
    }

    /** A distinct solid colour for a name. */
    static int colour(String name) {
        int h = name.hashCode();
        return ((64 + (h & 0x7f)) << 16) | ((64 + ((h >> 8) & 0x7f)) << 8) | (64 + ((h >> 16) & 0x7f));
    }

    /** A solid-colour PNG. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + width * 3];
                for (int x = 0; x < width; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < height; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            header.write(new byte[]{(byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
                    (byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // ---------------------------------------------------------------- small helpers

    static LocalDateTime now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    }

    static LocalDate today() {
        return LocalDate.now();
    }

    static long millis(LocalDateTime t) {
        return t.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static double hours(LocalDateTime from, LocalDateTime to) {
        return Math.max(0, Duration.between(from, to).toMinutes()) / 60.0;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    /** The location a status change carries ({"location":{"lat","lng"}}); 0,0 when there is none. */
    static double[] location(JsonObject o) {
        if (o == null || !o.has("location") || !o.get("location").isJsonObject()) return new double[]{0, 0};
        JsonObject l = o.getAsJsonObject("location");
        return new double[]{l.has("lat") ? l.get("lat").getAsDouble() : 0, l.has("lng") ? l.get("lng").getAsDouble() : 0};
    }

    static int intParam(Map<String, String> q, String key, int fallback) {
        try {
            return Integer.parseInt(q.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static double doubleParam(Map<String, String> q, String key, double fallback) {
        try {
            return Double.parseDouble(q.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static final Pattern YMD = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    static final Pattern DMY = Pattern.compile("(\\d{1,2})-(\\d{1,2})-(\\d{4})");

    /** A date the app sent, as yyyy-MM-dd or d-M-yyyy; blank or unreadable gives the fallback. */
    static LocalDate parseDay(String text, LocalDate fallback) {
        if (text == null || text.trim().isEmpty()) return fallback;
        String s = text.trim();
        try {
            Matcher m = YMD.matcher(s);
            if (m.matches()) return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            m = DMY.matcher(s);
            if (m.matches()) return LocalDate.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
        } catch (RuntimeException ignored) {
        }
        return fallback;
    }
}
