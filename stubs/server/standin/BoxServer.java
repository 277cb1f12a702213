/*
 * Answers the app's /v1 calls and its medicine searches from in-memory maps, all filled and read
 * under the server's lock. Tests seed boxes, records and phone reminds through the public methods
 * and read back what the app sent from the public lists. Ids for users, plans, stock rows, added
 * medicines and records all come from the single counter nextId. No route checks the Token a
 * request carries. The version comes from the constructor argument, and the download bytes come
 * from the standin.apk property.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the medicine box's server (Constant.getIP(), path /v1/...) and for the medicine
 * search service (path /medicine/search), which can't be had here. An HTTP server on 127.0.0.1
 * that keeps everything in memory; the app reaches it through the JVM's http.proxyHost and
 * http.proxyPort. The box itself is a device: addBox, addRecord and raisePhoneRemind play what a
 * box would report.
 */
public class BoxServer {
    private final HttpServer server;
    public String version;
    private int nextId = 1;
    public final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    public final Map<String, JSONObject> boxes = new LinkedHashMap<>();
    public final List<JSONObject> bindings = new ArrayList<>();
    public final Map<Integer, JSONObject> plans = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> inventory = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> medicines = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> records = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> phoneReminds = new LinkedHashMap<>();
    public final List<JSONObject> boxReminds = new ArrayList<>();
    public final List<JSONObject> feedback = new ArrayList<>();
    public final List<JSONObject> operations = new ArrayList<>();
    public final Map<Integer, String> pushTokens = new LinkedHashMap<>();
    public final List<String> searches = new ArrayList<>();

    /** Starts on 127.0.0.1:port (0 picks a free port); version is the latest app version. */
    public BoxServer(int port, String version) throws IOException {
        this.version = version;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sends every http request of this JVM to the stand-in. */
    public void proxyHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addBox(String id, String name, int battery, int version, String state) {
        boxes.put(id, obj("Id", id, "Name", name, "Battery", battery, "Version", version, "State", state));
    }

    /** An eat record the box reports; time is yyyy-MM-dd HH:mm:ss. */
    public synchronized int addRecord(String boxId, String time, String state, String medicine) {
        int id = nextId++;
        records.put(id, obj("Id", id, "BoxId", boxId, "Time", time, "State", state,
                "RemindTime", time, "MedicineName", medicine));
        return id;
    }

    /** The box asks the user's phone to ring. */
    public synchronized void raisePhoneRemind(int userId, String time, int boxRemindPhoneRecordId) {
        phoneReminds.put(userId, obj("UserId", userId, "IsRemind", "yes", "Time", time,
                "BoxRemindPhoneRecordId", boxRemindPhoneRecordId));
    }

    /** A user as the register path makes one; returns the new UserId. */
    public synchronized int registerUser(String name, String password, String phone) throws JSONException {
        return register(obj("UserName", name, "Password", password, "UserContact", phone)).getInt("UserId");
    }

    public synchronized void bindBox(int userId, String boxId) throws JSONException {
        bind(obj("BoxId", boxId, "UserId", userId));
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private static final JSONObject OK = obj("response", "OK");

    /** An HTTP error status for the app's error listeners. */
    private static class Status extends RuntimeException {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] reply;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            Object body;
            synchronized (this) {
                body = path.startsWith("/v1/")
                        ? route(exchange.getRequestMethod(), path.substring(4).split("/"), read(exchange.getRequestBody()))
                        : search(exchange.getRequestURI().getRawQuery());
            }
            if (body instanceof byte[]) {
                reply = (byte[]) body;
                type = "application/vnd.android.package-archive";
            } else {
                reply = body.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Status e) {
            code = e.code;
            reply = obj("response", e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 400;
            reply = obj("response", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static JSONObject read(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String text = bytes.toString("UTF-8").trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private Object route(String method, String[] p, JSONObject in) throws Exception {
        String route = method + " " + p[0];
        switch (route) {
            case "POST appoperation":
                operations.add(in);
                return OK;
            case "POST register":
                return register(in);
            case "POST login":
                return login(in);
            case "GET version":
                return obj("version", version);
            case "GET download":
                // The download is whatever local file standin.apk names, target/resources.ap_ by
                // default, and handle sends it with the package-archive content type.
                return Files.readAllBytes(Paths.get(System.getProperty("standin.apk", "target/resources.ap_")));
            case "PUT pushtoken":
                pushTokens.put(in.getInt("UserId"), in.optString("PushToken"));
                return OK;
            case "GET reminds":
                return where(plans, "BoxId", p[1]);
            case "POST reminds":
                return addPlan(p[1], in);
            case "PUT reminds":
                return updatePlan(in);
            case "DELETE remind":
                found(plans.remove(Integer.parseInt(p[1])));
                return OK;
            case "PUT remind":
                found(plans.get(Integer.parseInt(p[1]))).put("State", in.getString("State"));
                return OK;
            case "GET inventory":
                return where(inventory, "BoxId", p[1]);
            case "PUT inventory":
                found(inventory.get(Integer.parseInt(p[1]))).put("Number", in.getInt("Number"));
                return OK;
            case "DELETE inventory":
                found(inventory.remove(Integer.parseInt(p[1])));
                return OK;
            case "POST medicines":
                return addMedicine(p[1], in);
            case "GET medicines":
                return where(medicines, "BoxId", p[1]);
            case "PUT medicine":
                return changeMedicine(Integer.parseInt(p[1]), in.getInt("Number"));
            case "DELETE medicine":
                changeMedicine(Integer.parseInt(p[1]), 0);
                medicines.remove(Integer.parseInt(p[1]));
                return OK;
            case "GET records":
                return records(p);
            case "PUT record":
                found(records.get(Integer.parseInt(p[1]))).put("State", in.getString("State"));
                return OK;
            case "DELETE record":
                found(records.remove(Integer.parseInt(p[1])));
                return OK;
            case "GET boxes":
                return found(boxes.get(p[1]));
            case "PUT box":
                found(boxes.get(p[1])).put("Name", in.getString("Name"));
                return OK;
            case "GET battery":
                return obj("Battery", found(boxes.get(p[1])).getInt("Battery"));
            case "GET restday":
                return obj("response", String.valueOf(restDays(p[1])));
            case "GET evaluation":
                return evaluation(p[1]);
            case "POST bindings":
                return bind(in);
            case "GET bindings":
                return boxesOf(Integer.parseInt(p[2]));
            case "POST feedback":
                feedback.add(in);
                return OK;
            case "GET phoneremind":
                JSONObject remind = phoneReminds.get(Integer.parseInt(p[1]));
                return remind != null ? remind
                        : obj("UserId", Integer.parseInt(p[1]), "IsRemind", "no", "Time", "", "BoxRemindPhoneRecordId", 0);
            case "PUT phoneremind":
                found(phoneReminds.get(in.getInt("UserId"))).put("IsRemind", in.getString("IsRemind"));
                return OK;
            case "PUT boxremind":
                boxReminds.add(in);
                return OK;
            default:
                throw new Status(404, "no such path");
        }
    }

    private static <T> T found(T value) {
        if (value == null) {
            throw new Status(404, "not found");
        }
        return value;
    }

    private static JSONArray where(Map<Integer, JSONObject> table, String key, String value) {
        JSONArray array = new JSONArray();
        for (JSONObject row : table.values()) {
            if (value.equals(row.optString(key))) {
                array.put(row);
            }
        }
        return array;
    }

    private JSONObject userNamed(String key, String value) {
        for (JSONObject user : users.values()) {
            if (value.equals(user.optString(key))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject register(JSONObject in) throws JSONException {
        if (userNamed("UserName", in.getString("UserName")) != null) {
            return obj("response", "have_user");
        }
        int id = nextId++;
        String token = UUID.randomUUID().toString();
        users.put(id, obj("UserId", id, "UserName", in.getString("UserName"), "Password", in.getString("Password"),
                "UserContact", in.getString("UserContact"), "Token", token));
        return obj("response", "OK", "UserId", id, "Token", token);
    }

    private JSONObject login(JSONObject in) throws JSONException {
        String key = in.has("UserContact") ? "UserContact" : "UserName";
        JSONObject user = userNamed(key, in.getString(key));
        if (user == null || !user.getString("Password").equals(in.getString("Password"))) {
            throw new Status(401, "wrong user name or password");
        }
        return obj("response", String.valueOf(user.getInt("UserId")));
    }

    private JSONObject addPlan(String boxId, JSONObject in) throws JSONException {
        int id = nextId++;
        JSONObject plan = new JSONObject(in.toString());
        // The Token sent with a new plan is dropped here and never compared with the one register
        // handed out.
        plan.remove("Token");
        plan.put("Id", id).put("BoxId", boxId);
        JSONObject user = users.get(in.getInt("UserId"));
        plan.put("UserName", user == null ? "" : user.getString("UserName"));
        plans.put(id, plan);
        return OK;
    }

    private JSONObject updatePlan(JSONObject in) throws JSONException {
        JSONObject plan = found(plans.get(in.getInt("Id")));
        for (String key : new String[]{"RemindTime", "MedicineName", "Dose", "Repeat", "State", "Type"}) {
            if (in.has(key)) {
                plan.put(key, in.get(key));
            }
        }
        return plan;
    }

    /** The box's inventory row of a medicine; a missing one is made with 0 when create is set. */
    private JSONObject stock(String boxId, String name, boolean create) throws JSONException {
        for (JSONObject row : inventory.values()) {
            if (row.getString("BoxId").equals(boxId) && row.getString("MedicineName").equals(name)) {
                return row;
            }
        }
        if (!create) {
            return null;
        }
        int id = nextId++;
        JSONObject row = obj("Id", id, "BoxId", boxId, "MedicineName", name, "Number", 0);
        inventory.put(id, row);
        return row;
    }

    private JSONObject addMedicine(String boxId, JSONObject in) throws JSONException {
        found(boxes.get(boxId));
        int id = nextId++;
        String name = in.getString("MedicineName");
        int number = in.getInt("Number");
        medicines.put(id, obj("Id", id, "BoxId", boxId, "MedicineName", name, "State", in.getString("State"),
                "UserId", in.getInt("UserId"), "Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                "Number", number));
        JSONObject row = stock(boxId, name, true);
        row.put("Number", row.getInt("Number") + number);
        return OK;
    }

    /** A changed quantity of an added medicine changes the box's stock by the difference. */
    private JSONObject changeMedicine(int id, int number) throws JSONException {
        JSONObject added = found(medicines.get(id));
        JSONObject row = stock(added.getString("BoxId"), added.getString("MedicineName"), true);
        row.put("Number", Math.max(0, row.getInt("Number") + number - added.getInt("Number")));
        added.put("Number", number);
        return OK;
    }

    private Object records(String[] p) throws Exception {
        JSONArray box = where(records, "BoxId", p[1]);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < box.length(); i++) {
            rows.add(box.getJSONObject(i));
        }
        rows.sort((a, b) -> b.optString("Time").compareTo(a.optString("Time")));
        JSONArray out = new JSONArray();
        if (p.length == 2) {
            return new JSONArray(rows);
        }
        if (p[2].equals("last")) {
            for (JSONObject row : rows.subList(0, Math.min(3, rows.size()))) {
                out.put(obj("Id", row.get("Id"), "BoxId", row.get("BoxId"), "Time", row.get("Time"), "State", row.get("State")));
            }
            return out;
        }
        String day = p[2];
        for (JSONObject row : rows) {
            if (row.getString("Time").startsWith(day)) {
                out.put(obj("Id", row.get("Id"), "Date", row.get("Time"), "State", row.get("State"),
                        "RemindTime", row.get("RemindTime"), "MedicineName", row.get("MedicineName")));
            }
        }
        if (out.length() == 0 && day.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) > 0) {
            for (JSONObject plan : plans.values()) {
                if (plan.getString("BoxId").equals(p[1]) && plan.getString("State").equals("open")) {
                    out.put(obj("Id", plan.get("Id"), "Date", "", "State", "计划",
                            "RemindTime", day + " " + plan.getString("RemindTime"), "MedicineName", plan.get("MedicineName")));
                }
            }
        }
        if (out.length() == 0) {
            throw new Status(404, "no records");
        }
        return out;
    }

    /** Days until the first medicine of the open plans runs out at their daily doses. */
    private int restDays(String boxId) throws JSONException {
        Map<String, Integer> daily = new LinkedHashMap<>();
        for (JSONObject plan : plans.values()) {
            if (plan.getString("BoxId").equals(boxId) && plan.getString("State").equals("open")) {
                daily.merge(plan.getString("MedicineName"), plan.getInt("Dose"), Integer::sum);
            }
        }
        int days = Integer.MAX_VALUE;
        for (Map.Entry<String, Integer> entry : daily.entrySet()) {
            if (entry.getValue() > 0) {
                JSONObject row = stock(boxId, entry.getKey(), false);
                days = Math.min(days, (row == null ? 0 : row.getInt("Number")) / entry.getValue());
            }
        }
        if (days == Integer.MAX_VALUE) {
            throw new Status(404, "no open plan");
        }
        return days;
    }

    private JSONObject evaluation(String boxId) throws JSONException {
        int onTime = 0, delay = 0, notEat = 0;
        JSONArray box = where(records, "BoxId", boxId);
        for (int i = 0; i < box.length(); i++) {
            String state = box.getJSONObject(i).getString("State");
            onTime += state.equals("准时") ? 1 : 0;
            delay += state.equals("延迟") ? 1 : 0;
            notEat += state.equals("未吃") ? 1 : 0;
        }
        return obj("onTime", onTime, "delay", delay, "notEat", notEat);
    }

    private JSONObject bind(JSONObject in) throws JSONException {
        String boxId = in.getString("BoxId");
        found(boxes.get(boxId));
        int userId = in.getInt("UserId");
        for (JSONObject binding : bindings) {
            if (binding.getString("BoxId").equals(boxId) && binding.getInt("UserId") == userId) {
                return obj("response", "have_binding");
            }
        }
        bindings.add(obj("BoxId", boxId, "UserId", userId));
        return OK;
    }

    private JSONArray boxesOf(int userId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject binding : bindings) {
            if (binding.getInt("UserId") == userId) {
                JSONObject box = boxes.get(binding.getString("BoxId"));
                out.put(obj("Name", box.getString("Name"), "Id", box.getString("Id")));
            }
        }
        return out;
    }

    /** The medicine search service: the shipped medicines whose name holds the keyword. */
    private JSONObject search(String query) throws Exception {
        String name = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("name=")) {
                name = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        searches.add(name);
        JSONArray list = new JSONArray();
        // Results come only from the local CSV that standin.medicines names, one "name,factory"
        // pair per line. An empty keyword gives an empty list, and every keyword is kept in
        // searches.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.medicines", "stubs/medicines.csv")), StandardCharsets.UTF_8)) {
            String[] fields = line.split(",");
            if (fields.length == 2 && !name.isEmpty() && fields[0].contains(name)) {
                list.put(obj("name", fields[0], "factory", fields[1]));
            }
        }
        return obj("result", obj("list", list));
    }
}
