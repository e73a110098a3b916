/*
 * Stand-in for the app's backend: a small working server of the API in ../shared/API.md, holding its
 * plan catalogue, sample ads and payments in memory. Start it with `java stubs/ApiServer.java [port]`
 * (8080 by default); the app's string resource api_url points at it.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    /** A plan of the catalogue: its HTML description and price in toman. */
    record Plan(String content, int price) {}

    /** A recorded payment of some plans of one ad. */
    record Payment(String adsId, List<String> types, int amount) {}

    static final Map<String, Plan> CATALOGUE = new LinkedHashMap<>();
    /** Each ad's plan states: "0" buyable, "1" active, "3" disabled. */
    static final Map<String, Map<String, String>> ADS = new LinkedHashMap<>();
    static final List<Payment> PAYMENTS = new ArrayList<>();

    static {
        CATALOGUE.put("premium", new Plan("<p>آگهی ویژه: نمایش در بالای همه آگهی ها به مدت یک هفته.</p>", 5000));
        CATALOGUE.put("top", new Plan("<p>نردبان: آگهی شما دوباره به بالای فهرست می رود.</p>", 2000));
        CATALOGUE.put("highlight", new Plan("<p>برجسته: آگهی با رنگ متمایز در فهرست نمایش داده می شود.</p>", 1500));
        CATALOGUE.put("renew", new Plan("<p>تمدید: آگهی برای یک ماه دیگر منتشر می ماند.</p>", 1000));
        addAd("1", "0", "0", "0", "0");
        addAd("2", "0", "1", "0", "0");
        addAd("3", "0", "0", "3", "0");
    }

    static void addAd(String adsId, String... states) {
        Map<String, String> plans = new LinkedHashMap<>();
        int i = 0;
        for (String type : CATALOGUE.keySet()) {
            plans.put(type, states[i++]);
        }
        ADS.put(adsId, plans);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/plans", ApiServer::plans);
        server.createContext("/upgrade", ApiServer::upgrade);
        server.createContext("/pay", ApiServer::pay);
        server.start();
        System.out.println("API stand-in listening on http://127.0.0.1:" + port + "/");
    }

    static void plans(HttpExchange exchange) throws IOException {
        Map<String, String> plans = ADS.getOrDefault(query(exchange).get("adsId"), Map.of());
        List<String> items = new ArrayList<>();
        plans.forEach((type, state) -> items.add("{\"type\":" + quote(type)
                + ",\"content\":" + quote(CATALOGUE.get(type).content())
                + ",\"price\":\"" + CATALOGUE.get(type).price() + "\",\"active\":\"" + state + "\"}"));
        send(exchange, 200, "application/json", "[" + String.join(",", items) + "]");
    }

    static void upgrade(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String adsId = form.get("adsId");
        Map<String, String> plans = ADS.get(adsId);
        if (plans == null) {
            send(exchange, 200, "application/json", "{\"status\":404}");
            return;
        }
        List<String> chosen = new ArrayList<>();
        int amount = 0;
        for (String type : CATALOGUE.keySet()) {
            if ("ok".equals(form.get(type)) && "0".equals(plans.get(type))) {
                chosen.add(type);
                amount += CATALOGUE.get(type).price();
            }
        }
        if (chosen.isEmpty()) {
            send(exchange, 200, "application/json", "{\"status\":400}");
            return;
        }
        PAYMENTS.add(new Payment(adsId, chosen, amount));
        String action = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pay?id=" + PAYMENTS.size();
        send(exchange, 200, "application/json", "{\"status\":200,\"data\":{\"action\":" + quote(action) + "}}");
    }

    static void pay(HttpExchange exchange) throws IOException {
        int id;
        try {
            id = Integer.parseInt(query(exchange).getOrDefault("id", ""));
        } catch (NumberFormatException e) {
            id = 0;
        }
        if (id < 1 || id > PAYMENTS.size()) {
            send(exchange, 404, "text/html; charset=utf-8", "<p>پرداخت یافت نشد</p>");
            return;
        }
        Payment payment = PAYMENTS.get(id - 1);
        for (String type : payment.types()) {
            ADS.get(payment.adsId()).put(type, "1");
        }
        send(exchange, 200, "text/html; charset=utf-8", "<div dir=\"rtl\"><h1>پرداخت انجام شد</h1><p>آگهی "
                + payment.adsId() + "</p><p>پلن ها: " + String.join("، ", payment.types()) + "</p><p>مبلغ: "
                + payment.amount() + " تومان</p></div>");
    }

    static Map<String, String> query(HttpExchange exchange) {
        return parse(exchange.getRequestURI().getRawQuery());
    }

    /** Decodes "a=1&b=2" as a URL query or form body. */
    static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
