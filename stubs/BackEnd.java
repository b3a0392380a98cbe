/*
 * Stand-in for the app's back end (the real one can't be had here): a small working server, JDK
 * only, that answers the android_driver/... calls the app makes. Its drivers, products and orders
 * live in a plain tab-separated data file, read at start and written back after each change; every
 * product image is the placeholder stubs/product.png. Run it from the project's root.
 *
 *   java stubs/BackEnd.java [port] [data file]      (defaults: 8080, stubs/backend-data.tsv)
 *
 * Every answer is JSON with "message": "success" or "failed" (unknown driver or order).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackEnd {

    /** The columns of each kind of line in the data file, after the kind itself. */
    static final Map<String, String[]> COLUMNS = Map.of(
            "driver", new String[]{"driver_id", "mobile", "password"},
            "product", new String[]{"product_id", "name_latin", "unit", "subtype", "weight", "price", "image"},
            "order", new String[]{"request_id", "driver_req_id", "driver_id", "state", "name_latin", "name_arabic",
                    "mobile", "area", "subarea", "block", "road", "building", "house", "booked_date", "booked_time",
                    "delivery_date", "comments", "done_date", "done_time", "reason"},
            "item", new String[]{"request_id", "product_id", "quantity"});
    static final String[] KINDS = {"driver", "product", "order", "item"};
    static final int PAGE = 10;

    final Path file;
    final Map<String, List<Map<String, String>>> data = new LinkedHashMap<>();

    BackEnd(Path file) throws IOException {
        this.file = file;
        for (String kind : KINDS) data.put(kind, new ArrayList<>());
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split("\t", -1);
            String[] names = COLUMNS.get(cells[0]);
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++) record.put(names[i], i + 1 < cells.length ? cells[i + 1] : "");
            data.get(cells[0]).add(record);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackEnd backEnd = new BackEnd(Path.of(args.length > 1 ? args[1] : "stubs/backend-data.tsv"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", backEnd::handle);
        server.start();
        System.out.println("back end on http://localhost:" + server.getAddress().getPort() + "/");
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            send(exchange, 200, "image/png", Files.readAllBytes(Path.of("stubs", "product.png")));
            return;
        }
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String name = path.substring(path.lastIndexOf('/') + 1);
        String answer = path.startsWith("/android_driver/") ? answer(name, params) : null;
        if (answer == null) send(exchange, 404, "application/json", "{\"message\":\"failed\"}".getBytes(StandardCharsets.UTF_8));
        else send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** The JSON answer to one call, or null for a call the back end doesn't have. */
    String answer(String call, Map<String, String> p) throws IOException {
        String driver = p.getOrDefault("driver_id", "");
        switch (call) {
            case "getLiveCount": return count(driver, "live");
            case "getTomorrowCount": return count(driver, "tomorrow");
            case "getCompletedCount": return count(driver, "completed");
            case "getCancelledCount": return count(driver, "cancelled");
            case "getLiveOrders": return list(driver, "live", p);
            case "getTomorrowOrders": return list(driver, "tomorrow", p);
            case "getPendingOrders": return list(driver, "pending", p);
            case "getCompletedOrders": return list(driver, "completed", p);
            case "getCancelledOrders": return list(driver, "cancelled", p);
            case "getOrder": return order(p.get("request_id"));
            case "makeComplete": return complete(p);
            case "cancelOrder": return cancel(p);
            case "checkMobile": return checkMobile(p.get("mobile"));
            case "resetPassword": return resetPassword(driver, p.get("password"));
            default: return null;
        }
    }

    String count(String driver, String state) {
        String message = find("driver", "driver_id", driver) == null ? "failed" : "success";
        return "{\"message\":\"" + message + "\",\"count\":\"" + orders(driver, state).size() + "\"}";
    }

    /** One page of 10 from the row "limit" (all rows without it), sorted by "sort" and "order". */
    String list(String driver, String state, Map<String, String> p) {
        if (find("driver", "driver_id", driver) == null) return FAILED;
        List<Map<String, String>> rows = orders(driver, state);
        String sort = p.getOrDefault("sort", "new");
        Comparator<Map<String, String>> by = sort.equals("new")
                ? Comparator.comparing(o -> o.get("booked_date") + " " + o.get("booked_time"))
                : Comparator.comparing(o -> o.get(sort), BackEnd::compareValues);
        if ("desc".equals(p.get("order"))) by = by.reversed();
        rows.sort(by);
        if (p.containsKey("limit")) {
            int from = Math.min(Integer.parseInt(p.get("limit")), rows.size());
            rows = rows.subList(from, Math.min(from + PAGE, rows.size()));
        }
        StringBuilder json = new StringBuilder("{\"message\":\"success\",\"requests\":[");
        for (int i = 0; i < rows.size(); i++) json.append(i > 0 ? "," : "").append(orderJson(rows.get(i)));
        return json.append("]}").toString();
    }

    /** Numbers compare as numbers (block 9 before block 10), other values as text. */
    static int compareValues(String a, String b) {
        if (a.matches("\\d+") && b.matches("\\d+")) return Long.compare(Long.parseLong(a), Long.parseLong(b));
        return a.compareToIgnoreCase(b);
    }

    String order(String requestId) {
        Map<String, String> order = find("order", "request_id", requestId);
        if (order == null) return FAILED;
        StringBuilder products = new StringBuilder();
        for (Map<String, String> item : data.get("item")) {
            if (!item.get("request_id").equals(requestId)) continue;
            Map<String, String> product = find("product", "product_id", item.get("product_id"));
            Map<String, String> row = new LinkedHashMap<>();
            for (String key : new String[]{"product_id", "name_latin", "unit", "subtype", "weight", "image"}) row.put(key, product.get(key));
            row.put("quantity", item.get("quantity"));
            row.put("total", money(total(List.of(item))));
            products.append(products.length() > 0 ? "," : "").append(json(row));
        }
        Map<String, String> address = new LinkedHashMap<>();
        for (String key : new String[]{"area", "block", "road", "building", "house"}) address.put(key, order.get(key));
        return "{\"message\":\"success\",\"request\":[" + orderJson(order) + "],\"products\":[" + products
                + "],\"address\":" + json(address) + "}";
    }

    /** The driver's order, live or for tomorrow, is delivered now. */
    String complete(Map<String, String> p) throws IOException {
        Map<String, String> order = driversOrder(p);
        if (order == null) return FAILED;
        done(order, "completed");
        save();
        return SUCCESS;
    }

    /** Status 1 shifts the order to the next day; 0 cancels it with the reason. */
    String cancel(Map<String, String> p) throws IOException {
        Map<String, String> order = driversOrder(p);
        if (order == null) return FAILED;
        order.put("reason", p.getOrDefault("reason", ""));
        if ("1".equals(p.get("status"))) {
            order.put("state", "tomorrow");
            order.put("delivery_date", LocalDate.now().plusDays(1).toString());
        } else {
            done(order, "cancelled");
        }
        save();
        return SUCCESS;
    }

    /** The order ends in the state, dated now. */
    static void done(Map<String, String> order, String state) {
        order.put("state", state);
        order.put("done_date", LocalDate.now().toString());
        order.put("done_time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
    }

    String checkMobile(String mobile) {
        Map<String, String> driver = find("driver", "mobile", mobile);
        return driver == null ? FAILED : "{\"message\":\"success\",\"driver_id\":\"" + driver.get("driver_id") + "\"}";
    }

    String resetPassword(String driverId, String password) throws IOException {
        Map<String, String> driver = find("driver", "driver_id", driverId);
        if (driver == null || password == null || password.isEmpty()) return FAILED;
        driver.put("password", password);
        save();
        return SUCCESS;
    }

    /** The order named by request_id, if it is the driver's and still to be delivered. */
    Map<String, String> driversOrder(Map<String, String> p) {
        Map<String, String> order = find("order", "request_id", p.get("request_id"));
        if (order == null || !order.get("driver_id").equals(p.get("driver_id"))) return null;
        return order.get("state").equals("live") || order.get("state").equals("tomorrow") ? order : null;
    }

    List<Map<String, String>> orders(String driver, String state) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> o : data.get("order")) {
            if (o.get("driver_id").equals(driver) && o.get("state").equals(state)) rows.add(o);
        }
        return rows;
    }

    String orderJson(Map<String, String> o) {
        Map<String, String> row = new LinkedHashMap<>(o);
        List<Map<String, String>> items = new ArrayList<>();
        for (Map<String, String> item : data.get("item")) if (item.get("request_id").equals(o.get("request_id"))) items.add(item);
        row.put("total", money(total(items)));
        row.put("delivery_status", o.get("state"));
        row.put("completed_date", o.get("done_date"));
        row.put("comp_date", o.get("done_date"));
        row.put("completed_time", o.get("done_time"));
        row.put("cancellation_reason", o.get("reason"));
        return json(row);
    }

    double total(List<Map<String, String>> items) {
        double sum = 0;
        for (Map<String, String> item : items) {
            sum += Double.parseDouble(find("product", "product_id", item.get("product_id")).get("price"))
                    * Integer.parseInt(item.get("quantity"));
        }
        return sum;
    }

    static String money(double amount) {
        return String.format(java.util.Locale.ROOT, "%.3f", amount);
    }

    Map<String, String> find(String kind, String key, String value) {
        for (Map<String, String> record : data.get(kind)) if (record.get(key).equals(value)) return record;
        return null;
    }

    void save() throws IOException {
        StringBuilder out = new StringBuilder();
        for (String kind : KINDS) {
            out.append("# ").append(kind).append('\t').append(String.join("\t", COLUMNS.get(kind))).append('\n');
            for (Map<String, String> record : data.get(kind)) out.append(kind).append('\t').append(String.join("\t", record.values())).append('\n');
        }
        Files.writeString(file, out, StandardCharsets.UTF_8);
    }

    static final String SUCCESS = "{\"message\":\"success\"}", FAILED = "{\"message\":\"failed\"}";

    static String json(Map<String, String> values) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (json.length() > 1) json.append(',');
            json.append('"').append(e.getKey()).append("\":\"");
            for (char c : e.getValue().toCharArray()) {
                if (c == '"' || c == '\\') json.append('\\').append(c);
                else if (c < 0x20) json.append(String.format("\\u%04x", (int) c));
                else json.append(c);
            }
            json.append('"');
        }
        return json.append('}').toString();
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("application") ? "; charset=utf-8" : ""));
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
