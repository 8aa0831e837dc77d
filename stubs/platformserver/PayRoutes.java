// Stands in for the platform's payment server: its product list, orders (created, paid through the
// web pay page, completed, consumed) kept in memory. Prices and ids come from the product list;
// tests may change the list.
package platformserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayRoutes {
    private static final String WEB = "https://gateway.example/platform/pay/web";
    /** product id -> {id, title, price} */
    public final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** order id -> the order, with its state: created, paid, completed, consumed */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();

    PayRoutes(PlatformServer server) {
        product("com.example.game.gem100", "100 Gems", "0.99");
        product("com.example.game.gem500", "500 Gems", "4.99");
        server.route("/platform/pay/products", this::list);
        server.route("/platform/pay/order/create", this::create);
        server.route("/platform/pay/order/consume", (p, b) -> close(p.get("orderId"), "created", "consumed"));
        server.route("/platform/pay/order/complete", (p, b) -> close(p.get("order"), "paid", "completed"));
        server.route("/platform/pay/web/create", this::webCreate);
        server.route("/platform/pay/web", this::page);
        server.route("/platform/pay/web/pay", this::webPay);
    }

    public void product(String id, String title, String price) {
        try {
            products.put(id, new JSONObject().put("id", id).put("title", title).put("price", price));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String answer(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    private Object list(Map<String, String> p, String body) throws Exception {
        if (p.get("appid") == null || p.get("appid").isEmpty()) {
            return answer(400, "appid missing");
        }
        if (products.isEmpty()) {
            return answer(404, "no products");
        }
        return new JSONObject().put("code", 0).put("products", new JSONArray(products.values())).toString();
    }

    private Object create(Map<String, String> p, String body) throws Exception {
        JSONObject product = products.get(p.get("product"));
        if (p.get("userid") == null || p.get("userid").isEmpty() || p.get("sign") == null) {
            return answer(401, "not logged in");
        }
        if (product == null) {
            return answer(404, "unknown product");
        }
        String id = "P" + (100000 + orders.size());
        JSONObject order = new JSONObject().put("orderId", id).put("appId", p.get("appid"))
                .put("cpOrderId", p.get("userid") + "-" + orders.size()).put("subject", product.get("title"))
                .put("body", product.get("title") + " for " + p.get("userid")).put("price", product.get("price"))
                .put("product", product.get("id")).put("notifyUrl", WEB + "/notify").put("payChannel", p.get("channel"))
                .put("signature", Integer.toHexString((id + product.get("price") + p.get("userid")).hashCode()))
                .put("extras", p.get("extras"));
        orders.put(id, new JSONObject(order.put("state", "created").toString()));
        return new JSONObject().put("code", 0).put("order", order).toString();
    }

    /** Moves an order from state from to state to, e.g. a paid web order to completed. */
    private Object close(String id, String from, String to) throws Exception {
        JSONObject order = id == null ? null : orders.get(id);
        if (order == null) {
            return answer(404, "unknown order");
        }
        synchronized (order) {
            if (!from.equals(order.getString("state"))) {
                return answer(409, "order is " + order.getString("state"));
            }
            order.put("state", to);
        }
        return new JSONObject().put("code", 0).put("order", order).toString();
    }

    private Object webCreate(Map<String, String> p, String body) throws Exception {
        JSONObject order = p.get("order") == null ? null : orders.get(p.get("order"));
        if (order == null || !order.getString("product").endsWith("." + p.get("product"))) {
            return answer(404, "unknown order");
        }
        String q = "?order=" + order.getString("orderId");
        return new JSONObject().put("code", 0).put("payUrl", WEB + q).put("notifyUrl", WEB + "/notify")
                .put("returnUrl", WEB + "/return" + q).toString();
    }

    /** The pay page: the order and a button that pays it with the chosen type. */
    private Object page(Map<String, String> p, String body) throws Exception {
        JSONObject order = p.get("order") == null ? null : orders.get(p.get("order"));
        if (order == null) {
            return null;
        }
        String q = "?order=" + order.getString("orderId") + "&type=" + p.getOrDefault("type", "");
        return "<html><body><p>" + order.getString("subject") + " " + order.getString("price")
                + "</p><a href=\"" + WEB + "/pay" + q + "\">Pay</a></body></html>";
    }

    /** The page's pay button: the order is paid, and the page goes on to the order's return URL. */
    private Object webPay(Map<String, String> p, String body) throws Exception {
        JSONObject order = p.get("order") == null ? null : orders.get(p.get("order"));
        if (order == null || !"created".equals(order.getString("state"))) {
            return null;
        }
        order.put("state", "paid").put("payType", p.get("type"));
        String back = WEB + "/return?order=" + order.getString("orderId");
        return "<html><body><a href=\"" + back + "\">" + back + "</a></body></html>";
    }
}
