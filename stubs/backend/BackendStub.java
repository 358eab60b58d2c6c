/*
 * Stand-in for the masters' backend, which can't be had here: a small HTTP server on a loopback
 * port that answers the app's POST endpoints (APIInterface) with JSON shaped as the app parses
 * it. Its state lives in memory, seeded from stubs/backend/seed.json; sending an SMS code is
 * replaced by printing it on this server's output.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub {

    static final int PAGE_SIZE = 5;
    static final File DIR = new File("stubs/backend");

    public final JSONObject data;
    /** The last code sent to each phone. */
    public final Map<String, String> otps = new HashMap<>();
    /** Checkout requests, one user id each. */
    public final List<String> checkouts = new ArrayList<>();
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    public BackendStub(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address the app is pointed at, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("img/")) {
                File f = new File(DIR, path);
                send(ex, f.isFile() ? 200 : 404, "image/png", f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
                return;
            }
            if (path.startsWith("page/")) {
                String title = path.equals("page/law") ? "شرایط و قوانین" : "حریم خصوصی";
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object answer;
            synchronized (this) {
                answer = path.equals("setting") || !f.getOrDefault("mikhay", "").isEmpty() ? answer(path, f) : status("no_key");
            }
            if (answer == null) {
                send(ex, 404, "application/json", status("not_found").toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, Map<String, String> f) throws JSONException {
        String userId = f.get("user_id");
        JSONObject master = userId == null ? null : find("masters", o -> o.optString("user_id").equals(userId));
        JSONObject order = f.get("service_id") == null ? null : find("orders", o -> o.optString("id").equals(f.get("service_id")));
        switch (path) {
            case "setting":
                return new JSONObject().put("support_tel", data.getString("support_tel"));
            case "phone_otp":
                return otp(f);
            case "master_main_page":
                if (master == null) return status("no_user");
                JSONObject user = pick(master, "wallet", "code", "full_name", "category", "status");
                return new JSONObject().put("user", user).put("version", data.getString("version"));
            case "get_master_info":
                if (master == null) return status("no_user");
                JSONObject info = pick(master, "full_name", "phone", "description", "address", "card_number", "shaba");
                info.put("service_categorys", master.getString("category"));
                info.put("services_title", categoryTitles(master.getString("category")));
                String[][] photos = {{"p_photo", "profile"}, {"n_photo", "national_card"}, {"license1", "license1"},
                        {"license2", "license2"}, {"license3", "license3"}};
                for (String[] photo : photos) info.put(photo[0], url() + "img/" + photo[1] + ".png");
                return info;
            case "update_master":
                if (master == null) return status("no_user");
                if (f.containsKey("service_categorys")) master.put("category", f.get("service_categorys"));
                for (String key : new String[]{"description", "address", "card_number", "shaba"}) {
                    if (f.containsKey(key)) master.put(key, f.get(key));
                }
                return status("ok");
            case "get_service_category":
                return data.getJSONArray("categories");
            case "get_master_cancell_reason":
                return data.getJSONArray("cancel_reasons");
            case "get_master_all_service": {
                if (master == null) return status("no_user");
                List<String> mine = Arrays.asList(master.getString("category").split(","));
                return page(filter("orders", o -> o.getString("status").equals("0") && o.getString("master").isEmpty()
                        && mine.contains(o.getString("category"))), f, "page", "id", "price", "status", "address", "date_item",
                        "time_item", "category_title", "full_name", "pay_status", "pay_type", "phone");
            }
            case "get_master_accepted_service":
                return page(filter("orders", o -> o.getString("master").equals(userId)), f, "page", "id", "price", "status",
                        "address", "date_item", "time_item", "category_title", "full_name", "pay_status", "pay_type", "score",
                        "phone", "latitude", "longitude", "radio_item", "checkbox_item");
            case "get_service_details":
                if (order == null) return status("not_found");
                return pick(order, "radio_item", "checkbox_item");
            case "accept_service":
                if (order == null || master == null) return status("not_found");
                if (!order.getString("status").equals("0") || !order.getString("master").isEmpty()) return status("service_accepted");
                order.put("master", userId).put("status", "1");
                return status("ok");
            case "master_end_service":
                if (!held(order, userId)) return status("not_allowed");
                order.put("price", f.get("price")).put("status", "4");
                return status("ok");
            case "master_cancell_service":
                if (!held(order, userId)) return status("not_allowed");
                order.put("cancel_title", f.get("title")).put("cancel_description", f.get("description")).put("status", "3");
                return status("ok");
            case "master_send_ticket":
                if (master == null) return status("no_user");
                JSONArray tickets = data.getJSONArray("tickets");
                tickets.put(new JSONObject().put("user_id", userId).put("sender", "master").put("description", f.get("description")));
                return status("ok");
            case "master_get_tickets": {
                // Newest first.
                List<JSONObject> mine = filter("tickets", o -> o.getString("user_id").equals(userId));
                Collections.reverse(mine);
                return page(mine, f, "page", "sender", "description");
            }
            case "get_wallet_page":
                return page(filter("transactions", o -> o.getString("user_id").equals(userId)), f, "pages",
                        "date", "time", "description", "value", "type", "day");
            case "master_checkout":
                if (master == null) return status("no_user");
                checkouts.add(userId);
                return status("ok");
            default:
                return null;
        }
    }

    private JSONObject otp(Map<String, String> f) throws JSONException {
        String phone = f.getOrDefault("phone", "");
        if ("send_otp".equals(f.get("action"))) {
            String code = String.format("%05d", random.nextInt(100000));
            otps.put(phone, code);
            System.out.println("BackendStub: code for " + phone + " is " + code);
            return status("ok");
        }
        if (!"verify_otp".equals(f.get("action")) || !otps.containsKey(phone) || !otps.get(phone).equals(f.get("otp"))) {
            return status("wrong_code");
        }
        otps.remove(phone);
        JSONObject master = find("masters", o -> o.getString("phone").equals(phone));
        return status("ok").put("user", new JSONObject().put("user_id", master == null ? "0" : master.getString("user_id")));
    }

    private boolean held(JSONObject order, String userId) throws JSONException {
        return order != null && order.getString("master").equals(userId) && order.getString("status").equals("1");
    }

    private String categoryTitles(String ids) throws JSONException {
        List<String> titles = new ArrayList<>();
        for (String id : ids.split(",")) {
            JSONObject category = find("categories", o -> o.getString("id").equals(id));
            if (category != null) titles.add(category.getString("title"));
        }
        return String.join("، ", titles);
    }

    /** One page of rows, with the page count under countKey; pages are numbered from 0. */
    private JSONObject page(List<JSONObject> rows, Map<String, String> f, String countKey, String... keys) throws JSONException {
        int page = Integer.parseInt(f.getOrDefault("page", "0"));
        JSONArray list = new JSONArray();
        for (int i = page * PAGE_SIZE; i < Math.min(rows.size(), (page + 1) * PAGE_SIZE); i++) {
            JSONObject row = rows.get(i);
            if (row.has("category")) row.put("category_title", categoryTitles(row.getString("category")));
            list.put(pick(row, keys));
        }
        return new JSONObject().put(countKey, String.valueOf((rows.size() + PAGE_SIZE - 1) / PAGE_SIZE)).put("list", list);
    }

    private interface Test {
        boolean test(JSONObject o) throws JSONException;
    }

    private List<JSONObject> filter(String table, Test test) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (test.test(rows.getJSONObject(i))) out.add(rows.getJSONObject(i));
        }
        return out;
    }

    private JSONObject find(String table, Test test) throws JSONException {
        List<JSONObject> rows = filter(table, test);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) out.put(key, from.get(key));
        return out;
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> out = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
