/*
 * Registers request handlers on the given ApiServer for a user's shop view, purchase orders,
 * refunds, favourites, coupons, delivery addresses, regions, couriers and feedback. The handlers
 * keep their data as JSON objects in named lists of req.store. Most handlers first get the caller
 * through req.member(), then keep only the rows whose member_id text matches that member through
 * mine or mineById. Handlers that change data, such as cancelPurchase, doRefund or
 * editMemberAddress, change the stored objects in place, so later reads see the change. Orders
 * move between numbered statuses, and a refund moves between text statuses; each step checks the
 * current status first.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The stand-in server's endpoints for the user part of the app (user centre, purchases, refunds, favourites, coupons, addresses, regions). */
public class UserApi {

    static void register(ApiServer s) {
        registerUserCenter(s);
        registerPurchases(s);
        registerRefunds(s);
        registerFavorites(s);
        registerCoupons(s);
        registerAddresses(s);
        registerPublic(s);
    }

    static int memberId(JsonObject member) {
        return member.get("member_id").getAsInt();
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The member's objects of a collection. */
    static List<JsonObject> mine(Req req, String key, JsonObject member) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : req.store.list(key)) {
            JsonObject o = e.getAsJsonObject();
            if (text(o, "member_id").equals(String.valueOf(memberId(member)))) {
                out.add(o);
            }
        }
        return out;
    }

    static JsonObject mineById(Req req, String key, String idField, String id, JsonObject member, String missing) throws ApiError {
        for (JsonObject o : mine(req, key, member)) {
            if (text(o, idField).equals(id)) {
                return o;
            }
        }
        throw new ApiError(missing);
    }

    static JsonArray array(List<JsonObject> list, int from, int to) {
        JsonArray out = new JsonArray();
        for (int i = from; i < to; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    // ---- user centre -------------------------------------------------------------------------

    static void registerUserCenter(ApiServer s) {
        s.on("ApiShopBase/doViewShopBase", req -> {
            // the app sends member_id and shop_id only (no session)
            JsonObject m = req.store.find("members", "member_id", req.integer("member_id", -1));
            if (m == null || !text(m, "shop_id").equals(req.str("shop_id"))) {
                throw new ApiError("No such shop");
            }
            JsonObject shop = new JsonObject();
            for (String key : Arrays.asList("shop_id", "shop_name", "url_name", "shoppic")) {
                shop.addProperty(key, text(m, key));
            }
            for (String key : Arrays.asList("shopinfo", "shopheader", "noexpress", "overpay", "freight", "range", "wechat")) {
                shop.addProperty(key, text(m, key));
            }
            return one(shop);
        });
        s.on("ApiPurchase/getPurchaseCount", req -> {
            JsonObject m = req.member();
            int[] counts = new int[6];
            for (JsonObject o : mine(req, "purchase_orders", m)) {
                counts[Integer.parseInt(text(o, "status"))]++;
            }
            int refunds = 0;
            for (JsonObject r : mine(req, "purchase_refunds", m)) {
                if (!Arrays.asList("finish", "cancel").contains(text(r, "status"))) {
                    refunds++;
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("wait_pay", String.valueOf(counts[2]));
            out.addProperty("wait_ship", String.valueOf(counts[1]));
            out.addProperty("wait_delivery", String.valueOf(counts[4]));
            out.addProperty("is_close", String.valueOf(counts[3]));
            out.addProperty("is_refund", String.valueOf(refunds));
            return one(out);
        });
        s.on("ApiUserCenter/promotionCodeGet", req -> {
            JsonObject m = req.member();
            JsonObject out = new JsonObject();
            out.addProperty("promotion_code", "http://img.shop.example/promotion/" + memberId(m) + ".png");
            return out;
        });
        s.on("ApiUserCenter/agreeLinkTeacher", req -> {
            JsonObject m = req.member();
            int agree = req.integer("agree", 0);
            if (agree != 1 && agree != 2) {
                throw new ApiError("Please agree or refuse");
            }
            m.addProperty("teacher_link", agree == 1 ? "agreed" : "refused");
            return new JsonObject();
        });
    }

    // ---- purchase orders ---------------------------------------------------------------------

    static final String[] STATUS_DESC = {"", "Paid, waiting for shipment", "Waiting for payment", "Closed", "Shipped", "Finished"};

    static void setStatus(JsonObject order, int status) {
        order.addProperty("status", String.valueOf(status));
        order.addProperty("status_desc", STATUS_DESC[status]);
    }

    static void registerPurchases(ApiServer s) {
        s.on("ApiPurchase/getPurchaseList", req -> {
            JsonObject m = req.member();
            String type = req.str("type");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : mine(req, "purchase_orders", m)) {
                if ((type.isEmpty() || type.equals("0") || type.equals(text(o, "status")))
                        && (req.str("keyword").isEmpty() || o.toString().contains(req.str("keyword")))) {
                    list.add(o);
                }
            }
            list.sort((a, b) -> Long.compare(Long.parseLong(text(b, "createtime")), Long.parseLong(text(a, "createtime"))));
            int[] page = req.page(list.size(), 10);
            return array(list, page[0], page[1]);
        });
        s.on("ApiPurchase/getPurchaseByID", req -> {
            JsonObject m = req.member();
            return one(mineById(req, "purchase_orders", "order_id", req.str("order_id"), m, "No such order"));
        });
        s.on("ApiPurchase/cancelPurchase", req -> {
            JsonObject m = req.member();
            JsonObject order = mineById(req, "purchase_orders", "order_id", req.str("order_id"), m, "No such order");
            if (!text(order, "status").equals("2")) {
                throw new ApiError("Only an unpaid order can be cancelled");
            }
            setStatus(order, 3);
            return new JsonArray();
        });
        s.on("ApiPurchase/confirmDeliveryByID", req -> {
            JsonObject m = req.member();
            JsonObject order = mineById(req, "purchase_orders", "order_id", req.str("order_id"), m, "No such order");
            if (!text(order, "status").equals("4")) {
                throw new ApiError("The order has not been shipped");
            }
            setStatus(order, 5);
            return new JsonArray();
        });
    }

    // ---- refunds and returns -----------------------------------------------------------------

    static void registerRefunds(ApiServer s) {
        s.on("ApiRefund/getProductNameByOrderID", req -> {
            JsonObject m = req.member();
            JsonObject order = mineById(req, "purchase_orders", "order_id", req.str("order_id"), m, "No such order");
            JsonArray out = new JsonArray();
            for (JsonElement e : order.getAsJsonArray("order_item")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject p = new JsonObject();
                for (String key : Arrays.asList("item_id", "goods_id", "product_id", "name", "pic")) {
                    p.addProperty(key, text(item, key));
                }
                p.addProperty("price", text(item, "cost"));
                out.add(p);
            }
            return out;
        });
        s.on("ApiRefund/doRefund", req -> {
            JsonObject m = req.member();
            JsonObject order = mineById(req, "purchase_orders", "order_id", req.str("order_id"), m, "No such order");
            if (!Arrays.asList("1", "4").contains(text(order, "status"))) {
                throw new ApiError("Only a paid order can be refunded");
            }
            List<String> ids = Arrays.asList(req.need("item_id", "Please choose the products to refund").split(","));
            String reason = req.need("refund_info", "Please choose a reason");
            boolean isReturn = req.str("refund_type").equals("4");
            JsonArray items = new JsonArray();
            double total = 0;
            for (JsonElement e : order.getAsJsonArray("order_item")) {
                JsonObject item = e.getAsJsonObject();
                if (ids.contains(text(item, "item_id"))) {
                    JsonObject r = new JsonObject();
                    for (String key : Arrays.asList("item_id", "pic", "name", "spec", "nums")) {
                        r.addProperty(key, text(item, key));
                    }
                    r.addProperty("price", text(item, "cost"));
                    r.addProperty("itemnum", text(item, "nums"));
                    items.add(r);
                    total += Double.parseDouble(text(item, "cost")) * Integer.parseInt(text(item, "nums"));
                }
            }
            if (items.size() == 0) {
                throw new ApiError("Please choose the products to refund");
            }
            JsonObject first = items.get(0).getAsJsonObject();
            JsonObject refund = new JsonObject();
            refund.addProperty("refund_id", "T" + req.store.newId());
            refund.addProperty("member_id", memberId(m));
            refund.addProperty("order_id", text(order, "order_id"));
            refund.addProperty("refund_type", isReturn ? "2" : "1");
            refund.addProperty("status", "ready");
            refund.addProperty("status_desc", "Waiting for the seller");
            refund.addProperty("refund_info", reason);
            refund.addProperty("memo", req.str("refund_remark"));
            String money = String.format("%.2f", total);
            refund.addProperty("total_price", money);
            refund.addProperty("money", money);
            refund.addProperty("refund_money", text(first, "price"));
            for (String key : Arrays.asList("pic", "name", "spec", "nums")) {
                refund.addProperty(key, text(first, key));
            }
            refund.add("refund_pic", req.json("refund_pic") == null ? new JsonArray() : req.json("refund_pic"));
            refund.add("refund_item", items);
            refund.addProperty("ready_time", now());
            req.store.list("purchase_refunds").add(refund);
            return one(refund);
        });
        s.on("ApiRefund/getRefundListByType", req -> {
            JsonObject m = req.member();
            boolean closed = req.integer("type", 1) == 2;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : mine(req, "purchase_refunds", m)) {
                if (closed == text(r, "status").equals("cancel")) {
                    list.add(r);
                }
            }
            list.sort((a, b) -> Long.compare(Long.parseLong(text(b, "ready_time")), Long.parseLong(text(a, "ready_time"))));
            // pageindex is the number of rows the app already holds
            int from = Math.min(list.size(), Math.max(0, req.integer("pageindex", 0)));
            return array(list, from, Math.min(list.size(), from + Math.max(1, req.integer("pagesize", 10))));
        });
        s.on("ApiRefund/getRefundInfoByID", req -> {
            JsonObject m = req.member();
            return one(mineById(req, "purchase_refunds", "refund_id", req.str("refund_id"), m, "No such refund"));
        });
        s.on("ApiRefund/viewRefundShipping", req -> {
            JsonObject m = req.member();
            JsonObject refund = mineById(req, "purchase_refunds", "refund_id", req.str("refund_id"), m, "No such refund");
            JsonObject out = new JsonObject();
            out.addProperty("shipping", text(refund, "shipping"));
            out.addProperty("express_id", text(refund, "express_id"));
            out.addProperty("message", refund.has("logistics") ? refund.get("logistics").toString() : "false");
            return one(out);
        });
        s.on("ApiRefund/doRefundShipping", req -> {
            JsonObject m = req.member();
            JsonObject refund = mineById(req, "purchase_refunds", "refund_id", req.str("refund_id"), m, "No such refund");
            if (!text(refund, "status").equals("sent")) {
                throw new ApiError("The seller has not agreed to the return yet");
            }
            JsonArray steps = new JsonArray();
            if (req.integer("shipping_id", 0) == 1) {
                String shipping = req.need("shipping", "Please choose a courier");
                String number = req.need("express_id", "Please enter the tracking number");
                refund.addProperty("shipping", shipping);
                refund.addProperty("express_id", number);
                JsonObject step = new JsonObject();
                step.addProperty("context", shipping + " has picked up the parcel " + number);
                step.addProperty("time", now());
                steps.add(step);
            }
            refund.add("logistics", steps);
            refund.addProperty("status", "received");
            refund.addProperty("status_desc", "Goods sent back");
            refund.addProperty("sent_time", now());
            return new JsonArray();
        });
    }

    // ---- favourites --------------------------------------------------------------------------

    static void registerFavorites(ApiServer s) {
        s.on("ApiProductCenter/getFavoriteList", req -> {
            JsonObject m = req.member();
            List<JsonObject> list = mine(req, "favorites", m);
            // pageindex is the number of rows the app already holds
            int from = Math.min(list.size(), Math.max(0, req.integer("pageindex", 0)));
            return array(list, from, Math.min(list.size(), from + Math.max(1, req.integer("pagesize", 10))));
        });
        s.on("ApiProductCenter/doDeleteFavoriteById", req -> {
            JsonObject m = req.member();
            String ids = req.need("id", "Please choose a product");
            for (String id : ids.split(",")) {
                JsonObject f = mineById(req, "favorites", "id", id.trim(), m, "No such favourite " + id);
                req.store.list("favorites").remove(f);
            }
            return new JsonArray();
        });
    }

    // ---- coupons -----------------------------------------------------------------------------

    static JsonObject coupons(List<JsonObject> list) {
        JsonArray coupons = new JsonArray();
        for (JsonObject c : list) {
            coupons.add(c);
        }
        JsonObject out = new JsonObject();
        out.add("coupons", coupons);
        out.addProperty("total_count", String.valueOf(list.size()));
        return out;
    }

    static void registerCoupons(ApiServer s) {
        s.on("ApiUserCenter/getCouponList", req -> {
            JsonObject m = req.member();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : mine(req, "coupons", m)) {
                if (!c.has("used") || !c.get("used").getAsBoolean()) {
                    list.add(c);
                }
            }
            return coupons(list);
        });
        s.on("ApiUserCenter/getUsableCouponList", req -> {
            JsonObject m = req.member();
            for (JsonObject topUp : mine(req, "recharge_orders", m)) {
                if (text(topUp, "order_id").equals(req.str("order_id"))) {
                    return coupons(new ArrayList<>()); // no coupon applies to a phone top-up
                }
            }
            JsonObject order = mineById(req, "purchase_orders", "order_id", req.str("order_id"), m, "No such order");
            double amount = Double.parseDouble(text(order, "final_amount"));
            long now = System.currentTimeMillis() / 1000;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : mine(req, "coupons", m)) {
                if ((!c.has("used") || !c.get("used").getAsBoolean()) && c.get("min_amount").getAsDouble() <= amount
                        && c.get("start_time").getAsLong() <= now && now <= c.get("end_time").getAsLong()) {
                    list.add(c);
                }
            }
            return coupons(list);
        });
    }

    // ---- delivery addresses ------------------------------------------------------------------

    static void fillAddress(Req req, JsonObject a) throws ApiError {
        a.addProperty("name", req.need("name", "Please enter the receiver"));
        a.addProperty("mobile", req.need("mobile", "Please enter the phone number"));
        req.need("area_id", "Please choose the province, city and area");
        for (String key : Arrays.asList("prov_id", "prov_name", "city_id", "city_name", "area_id", "area_name")) {
            a.addProperty(key, req.str(key));
        }
        a.addProperty("address", req.need("address", "Please enter the street"));
    }

    static void registerAddresses(ApiServer s) {
        s.on("ApiUserCenter/getMemberAddressList", req -> {
            JsonObject m = req.member();
            return array(mine(req, "member_addresses", m), 0, mine(req, "member_addresses", m).size());
        });
        s.on("ApiUserCenter/addMemberAddress", req -> {
            JsonObject m = req.member();
            JsonObject a = new JsonObject();
            a.addProperty("addr_id", String.valueOf(req.store.newId()));
            a.addProperty("member_id", memberId(m));
            fillAddress(req, a);
            a.addProperty("is_default", mine(req, "member_addresses", m).isEmpty());
            req.store.list("member_addresses").add(a);
            return one(a);
        });
        s.on("ApiUserCenter/editMemberAddress", req -> {
            JsonObject m = req.member();
            JsonObject a = mineById(req, "member_addresses", "addr_id", req.str("addr_id"), m, "No such address");
            fillAddress(req, a);
            return one(a);
        });
    }

    // ---- regions, couriers, feedback ---------------------------------------------------------

    static JsonArray regions(Req req, String parentId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : req.store.list("regions")) {
            JsonObject r = e.getAsJsonObject();
            if (text(r, "parent_id").equals(parentId)) {
                JsonObject o = new JsonObject();
                o.addProperty("region_id", text(r, "region_id"));
                o.addProperty("local_name", text(r, "local_name"));
                out.add(o);
            }
        }
        return out;
    }

    static void registerPublic(ApiServer s) {
        s.on("ApiPublic/getProvList", req -> regions(req, "0"));
        s.on("ApiPublic/getCityByID", req -> regions(req, req.need("region_id", "Please choose a province")));
        s.on("ApiPublic/getAreaByID", req -> regions(req, req.need("region_id", "Please choose a city")));
        s.on("ApiPublic/getExpressName", req -> req.store.list("express_companies").deepCopy());
        s.on("ApiPublic/feedback", req -> {
            JsonObject f = new JsonObject();
            f.addProperty("advice", req.need("advice", "Please write your feedback"));
            f.addProperty("contact", req.str("contact"));
            f.addProperty("nickname", req.str("nickname"));
            f.add("pics", req.json("pics") == null ? new JsonArray() : req.json("pics"));
            f.addProperty("time", now());
            req.store.list("feedbacks").add(f);
            return new JsonObject();
        });
    }
}
