/*
 * Serves the recharge, sales and product endpoints from the in-memory Store alone: every handler
 * reads and edits JSON lists there, and no payment, carrier or file service is reached. A top-up
 * paid wholly from the wallet is marked successful at once.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's endpoints for the recharge part of the app: phone top-up and its orders,
 * the shop's sales records and charts, the shop's own products (list, sort, search, delete,
 * recommend, add, edit) and the picture upload they use.
 */
public class RechargeApi {
    static void register(ApiServer s) {
        registerRecharge(s);
        registerSales(s);
        registerProducts(s);
    }

    // ---- phone top-up ------------------------------------------------------------------------

    static void registerRecharge(ApiServer s) {
        s.on("ApiMobileRecharge/getMobileAreaPercent", req -> {
            req.member();
            JsonObject carrier = carrier(req, req.str("mobile"));
            JsonObject out = new JsonObject();
            out.addProperty("carrier", carrier.get("carrier").getAsString());
            out.add("price", carrier.get("price").deepCopy());
            out.add("net_flow", carrier.get("net_flow").deepCopy());
            return out;
        });
        s.on("ApiMobileRecharge/createRecharge", req -> {
            JsonObject member = req.member();
            String mobile = req.str("mobile");
            JsonObject carrier = carrier(req, mobile);
            String money = req.need("money", "Please choose an amount");
            JsonObject prices = carrier.getAsJsonObject(req.integer("product_type", 0) == 1 ? "net_flow" : "price");
            if (!prices.has(money) || Double.parseDouble(prices.get(money).getAsString()) <= 0) {
                throw new ApiError("This amount is not on sale for " + mobile);
            }
            String orderId = "R" + req.store.newId();
            JsonObject order = new JsonObject();
            order.addProperty("order_id", orderId);
            order.addProperty("member_id", member.get("member_id").getAsInt());
            order.addProperty("status", "未付款");
            order.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
            order.addProperty("sp_name", carrier.get("carrier").getAsString());
            order.addProperty("money", money);
            order.addProperty("mobile", mobile);
            order.addProperty("final_amount", prices.get(money).getAsString());
            order.addProperty("product_type", req.integer("product_type", 0));
            req.store.list("recharge_orders").add(order);
            JsonObject out = new JsonObject();
            out.addProperty("order_id", orderId);
            out.addProperty("final_amount", prices.get(money).getAsString());
            out.addProperty("pay_url", "mobile_recharge/pay?order_id=" + orderId);
            return out;
        });
        s.on("ApiMobileRecharge/doPayRecharge", req -> {
            JsonObject member = req.member();
            JsonObject order = req.store.find("recharge_orders", "order_id", req.str("order_id"));
            if (order == null || order.get("member_id").getAsInt() != member.get("member_id").getAsInt()) {
                throw new ApiError("Order not found");
            }
            if (!"未付款".equals(order.get("status").getAsString())) {
                throw new ApiError("This order is not waiting for payment");
            }
            double amount = Double.parseDouble(order.get("final_amount").getAsString());
            JsonObject wallet = req.store.obj("wallet");
            String payType = req.str("pay_type");
            double fromBalance = WalletApi.balancePart(req, wallet, amount, payType);
            double rest = Math.round((amount - fromBalance) * 100) / 100.0;
            JsonObject out = new JsonObject();
            out.addProperty("order_id", order.get("order_id").getAsString());
            out.addProperty("final_amount", String.format("%.2f", rest));
            if (rest <= 0) {
                // Paid from the wallet alone: the balance goes down and the top-up is done.
                wallet.addProperty("balance", Math.round((wallet.get("balance").getAsDouble() - fromBalance) * 100) / 100.0);
                WalletApi.addTrade(req, wallet, "Phone top-up " + order.get("order_id").getAsString(), -fromBalance,
                        order.get("order_id").getAsString(), "4"); // order type 4: a top-up (TradeDetailActivity)
                order.addProperty("status", "充值成功");
            } else if ("1".equals(payType)) {
                out.addProperty("pay_url", "out_trade_no=\"" + order.get("order_id").getAsString() + "\"&total_fee=\"" + String.format("%.2f", rest) + "\"");
            } else {
                out.add("wechat_pay_request", WalletApi.wechatPayRequest(req));
            }
            return out;
        });
        s.on("ApiMobileRecharge/getRechargeOrder", req -> {
            JsonObject member = req.member();
            List<JsonObject> orders = objects(req.store.findAll("recharge_orders", "member_id", member.get("member_id").getAsInt()));
            orders.sort(Comparator.comparingLong((JsonObject o) -> Long.parseLong(o.get("create_time").getAsString())).reversed());
            JsonObject out = new JsonObject();
            out.add("orders", slice(orders, req));
            return out;
        });
        s.on("ApiMobileRecharge/orderDetail", req -> {
            JsonObject member = req.member();
            JsonObject order = req.store.find("recharge_orders", "order_id", req.str("order_id"));
            if (order == null || order.get("member_id").getAsInt() != member.get("member_id").getAsInt()) {
                throw new ApiError("Order not found");
            }
            return order;
        });
    }

    /** The carrier whose number prefix (first 3 digits) the 11-digit mobile has. */
    static JsonObject carrier(Req req, String mobile) throws ApiError {
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError("Please enter a valid 11-digit mobile number");
        }
        for (JsonObject carrier : objects(req.store.list("recharge_carriers"))) {
            for (JsonElement prefix : carrier.getAsJsonArray("prefixes")) {
                if (mobile.startsWith(prefix.getAsString())) {
                    return carrier;
                }
            }
        }
        throw new ApiError("No carrier found for " + mobile);
    }

    // ---- sales records -----------------------------------------------------------------------

    static void registerSales(ApiServer s) {
        s.on("ApiOrder/getSaleTotalList", req -> {
            req.member();
            JsonArray days = req.store.list("sales_daily");
            JsonObject today = days.get(days.size() - 1).getAsJsonObject();
            JsonObject yesterday = days.get(days.size() - 2).getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("today_order", today.get("order").getAsString());
            out.addProperty("today_money", today.get("money").getAsString());
            out.addProperty("today_view", today.get("view").getAsString());
            out.addProperty("yesterday_order", yesterday.get("order").getAsString());
            out.addProperty("yesterday_money", yesterday.get("money").getAsString());
            out.addProperty("yesterday_view", yesterday.get("view").getAsString());
            JsonArray data = new JsonArray();
            data.add(out);
            return data;
        });
        s.on("ApiOrder/getSaleTotalByDay", req -> {
            req.member();
            String field = field(req.str("type"));
            List<JsonObject> days = objects(req.store.list("sales_daily"));
            List<JsonObject> rows = new ArrayList<>();
            for (int i = days.size() - 1; i >= 0; i--) {
                JsonObject row = new JsonObject();
                row.addProperty("date", days.get(i).get("date").getAsString());
                row.addProperty("num", days.get(i).get(field).getAsString());
                rows.add(row);
            }
            return slice(rows, req);
        });
        s.on("ApiOrder/totalChartGet", req -> {
            req.member();
            String type = req.str("type");
            List<JsonObject> source;
            String key = "date";
            if ("3".equals(type) || "4".equals(type)) {
                source = objects(req.store.list("sales_monthly"));
                key = "month";
            } else if ("1".equals(type) || "2".equals(type)) {
                source = objects(req.store.list("sales_daily"));
            } else {
                throw new ApiError("Unknown chart type " + type);
            }
            int n = Math.min(source.size(), "1".equals(type) ? 7 : "2".equals(type) ? 30 : "3".equals(type) ? 6 : 12);
            source = source.subList(source.size() - n, source.size());
            JsonObject out = new JsonObject();
            for (String field : new String[]{"order", "visit", "money"}) {
                JsonArray points = new JsonArray();
                for (JsonObject day : source) {
                    JsonObject point = new JsonObject();
                    point.addProperty(day.get(key).getAsString(), day.get("visit".equals(field) ? "view" : field).getAsString());
                    points.add(point);
                }
                out.add(field, points);
            }
            return out;
        });
    }

    static String field(String type) throws ApiError {
        switch (type) {
            case "1":
                return "order";
            case "2":
                return "money";
            case "3":
                return "view";
            default:
                throw new ApiError("Unknown type " + type);
        }
    }

    // ---- the shop's products -----------------------------------------------------------------

    static void registerProducts(ApiServer s) {
        s.on("ApiProducts/getProductsList", req -> {
            JsonObject member = req.member();
            String keyword = req.str("keyword").trim().toLowerCase();
            String type = req.str("type");
            List<JsonObject> products = new ArrayList<>();
            for (JsonObject p : objects(req.store.findAll("shop_products", "shop_id", member.get("shop_id").getAsInt()))) {
                if (!keyword.isEmpty() && !p.get("name").getAsString().toLowerCase().contains(keyword)) {
                    continue;
                }
                if ("4".equals(type) && num(p, "store") > 0) {
                    continue;
                }
                products.add(p);
            }
            String sortKey = "2".equals(type) ? "buycount" : "3".equals(type) ? "store" : "uptime";
            Comparator<JsonObject> order = Comparator.comparingDouble(p -> num(p, sortKey));
            products.sort("2".equals(req.str("ordertype")) ? order : order.reversed());
            JsonArray page = slice(products, req);
            for (JsonElement e : page) {
                e.getAsJsonObject().addProperty("product_count", String.valueOf(products.size()));
            }
            return page;
        });
        s.on("ApiProducts/doDeleteProudcts", req -> {
            JsonObject member = req.member();
            int removed = 0;
            for (String id : req.need("product_id", "Please choose a product").split(",")) {
                JsonObject p = shopProduct(req, member, id.trim());
                if (p != null && req.store.list("shop_products").remove(p)) {
                    removed++;
                }
            }
            if (removed == 0) {
                throw new ApiError("Product not found");
            }
            return new JsonArray();
        });
        s.on("ApiProducts/setBestProduct", req -> {
            JsonObject member = req.member();
            String best = "1".equals(req.str("is_recommend")) ? "1" : "0";
            for (String id : req.need("product_ids", "Please choose a product").split(",")) {
                JsonObject p = shopProduct(req, member, id.trim());
                if (p == null) {
                    throw new ApiError("Product not found");
                }
                p.addProperty("is_best", best);
            }
            return new JsonObject();
        });
        s.on("ApiProducts/getProductsInfo", req -> one(product(req, req.member())));
        s.on("ApiProducts/getProductsByID", req -> one(product(req, req.member())));
        s.on("ApiProducts/addProducts", req -> {
            JsonObject member = req.member();
            int id = req.store.newId();
            String site = req.store.root.get("goods_site").getAsString();
            JsonObject p = new JsonObject();
            p.addProperty("product_id", String.valueOf(id));
            p.addProperty("shop_id", member.get("shop_id").getAsInt());
            p.addProperty("pfrom", "1");
            p.addProperty("buycount", "0");
            p.addProperty("view_count", "0");
            p.addProperty("purchase_price", "");
            p.addProperty("qrcode", site + "/qrcode/goods/" + id + ".png");
            p.addProperty("product_url", site + "/goods/" + id + "/");
            fill(req, p);
            req.store.list("shop_products").add(p);
            return one(p);
        });
        s.on("ApiProducts/doSaveProudcts", req -> {
            JsonObject p = product(req, req.member());
            fill(req, p);
            return one(p);
        });
        s.on("ApiPublic/uploadPicture", req -> {
            req.member();
            if (req.files.isEmpty()) {
                throw new ApiError("No picture received");
            }
            JsonArray out = new JsonArray();
            // Each file's bytes are only checked for being non-empty and then dropped. The path
            // returned is built from a new id, and nothing is stored under it.
            for (Map.Entry<String, byte[]> file : req.files.entrySet()) {
                if (file.getValue().length == 0) {
                    throw new ApiError("The picture " + file.getKey() + " is empty");
                }
                JsonObject item = new JsonObject();
                item.addProperty(file.getKey(), "upload/" + req.str("type") + "/" + req.store.newId() + ".jpg");
                out.add(item);
            }
            return out;
        });
    }

    /** Writes the sent form onto a product: name, pictures, price, stock, recommendation, models. */
    static void fill(Req req, JsonObject p) throws ApiError {
        p.addProperty("name", req.need("name", "Please enter the product name"));
        JsonArray pics = new JsonArray();
        if (req.json("product_pic") != null) {
            for (JsonElement e : req.json("product_pic").getAsJsonArray()) {
                JsonObject pic = new JsonObject();
                pic.addProperty("pic", e.getAsJsonObject().get("pic").getAsString());
                pics.add(pic);
            }
        }
        if (pics.size() == 0) {
            throw new ApiError("Please add at least one picture");
        }
        p.add("product_pic", pics);
        p.addProperty("pic", pics.get(0).getAsJsonObject().get("pic").getAsString());
        p.addProperty("price", req.need("price", "Please enter the price"));
        p.addProperty("is_best", "1".equals(req.str("is_best")) ? "1" : "0");
        if (!p.has("uptime")) {
            p.addProperty("uptime", System.currentTimeMillis() / 1000);
        }

        JsonArray old = p.has("goods") ? p.getAsJsonArray("goods") : new JsonArray();
        JsonArray goods = new JsonArray();
        List<JsonElement> sent = new ArrayList<>();
        if (req.json("goods") != null) {
            req.json("goods").getAsJsonArray().forEach(sent::add);
        }
        if (req.json("newgoods") != null) {
            req.json("newgoods").getAsJsonArray().forEach(sent::add);
        }
        for (JsonElement e : sent) {
            JsonObject g = e.getAsJsonObject();
            JsonObject model = new JsonObject();
            String goodsId = g.has("goods_id") ? g.get("goods_id").getAsString() : "";
            boolean known = false;
            for (JsonElement o : old) {
                known |= o.getAsJsonObject().get("goods_id").getAsString().equals(goodsId);
            }
            model.addProperty("goods_id", known ? goodsId : String.valueOf(req.store.newId()));
            model.addProperty("spec", g.get("spec").getAsString());
            model.addProperty("price", g.get("price").getAsString());
            model.addProperty("store", g.has("store") ? g.get("store").getAsString() : "0");
            goods.add(model);
        }
        String store = req.str("store");
        if (goods.size() == 0) {
            JsonObject model = new JsonObject();
            model.addProperty("goods_id", String.valueOf(req.store.newId()));
            model.addProperty("spec", "");
            model.addProperty("price", p.get("price").getAsString());
            model.addProperty("store", store.isEmpty() ? "0" : store);
            goods.add(model);
        } else if (store.isEmpty()) {
            int sum = 0;
            for (JsonElement g : goods) {
                sum += (int) num(g.getAsJsonObject(), "store");
            }
            store = String.valueOf(sum);
        }
        p.addProperty("store", store.isEmpty() ? "0" : store);
        p.add("goods", goods);
    }

    static JsonObject shopProduct(Req req, JsonObject member, String id) {
        JsonObject p = req.store.find("shop_products", "product_id", id);
        return p != null && p.get("shop_id").getAsInt() == member.get("shop_id").getAsInt() ? p : null;
    }

    static JsonObject product(Req req, JsonObject member) throws ApiError {
        JsonObject p = shopProduct(req, member, req.str("product_id"));
        if (p == null) {
            throw new ApiError("Product not found");
        }
        return p;
    }

    // ---- helpers -----------------------------------------------------------------------------

    static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o.deepCopy());
        return a;
    }

    static double num(JsonObject o, String key) {
        try {
            return o.has(key) ? Double.parseDouble(o.get(key).getAsString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** These lists page by item offset: "pageindex" is the number of items the app already has. */
    static JsonArray slice(List<JsonObject> list, Req req) {
        int from = Math.min(list.size(), Math.max(0, req.integer("pageindex", 0)));
        int to = Math.min(list.size(), from + Math.max(1, req.integer("pagesize", 10)));
        JsonArray out = new JsonArray();
        for (JsonObject o : list.subList(from, to)) {
            out.add(o.deepCopy());
        }
        return out;
    }
}
