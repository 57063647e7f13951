/*
 * Answers the app's workbench requests from a JSON data store: register binds each request path to
 * a handler, and almost every handler first resolves the calling member with req.member(), then
 * reads or edits rows of store collections matched by shop_id or member_id and returns a JSON
 * object, an array or JSON null. A seller order's state goes 2 (unpaid) to 3 (paid) to 4 (shipped)
 * to 5 (finished), or from 2 to 0 (cancelled); setState keeps status_desc in step with state, and
 * each step first checks the current state with needState. A refund's status goes from ready to
 * backagree, cancel or finish, and from sent to finish. The order, refund and category lookups
 * throw ApiError unless the row belongs to the caller's shop, and list handlers page through
 * slice, which treats pageindex as a row offset, so pageindex 20 with pagesize 10 gives rows 20 to
 * 29.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in server's endpoints for the workbench part of the app: the tool menu and launch info,
 * the order summary, the seller's orders (list, detail, remark, payment, cancel, shipping, delivery,
 * collect money), the seller's refunds, the shop's product categories, the friend team, parcel
 * tracking and saved shares.
 * Data keys: workspace_links (the tool menu; every area adds its link-only screens), workbench_banners,
 * launch_info, shop_orders, shop_refunds, shop_categories, friend_shops, invited_friends,
 * express_logs, share_records; read: messages, coupons, purchase_orders (chain orders), shop_products, members.
 */
public class WorkbenchApi {

    static void register(ApiServer s) {
        registerHome(s);
        registerOrders(s);
        registerRefunds(s);
        registerCategories(s);
        registerFriendTeam(s);
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** The objects of a collection whose field equals value. */
    static List<JsonObject> where(Req req, String key, String field, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : req.store.list(key)) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, field).equals(String.valueOf(value))) {
                out.add(o);
            }
        }
        return out;
    }

    /** Rows [pageindex, pageindex + pagesize): the app sends pageindex as the number of rows it holds. */
    static JsonArray slice(Req req, List<JsonObject> list) {
        int from = Math.min(list.size(), Math.max(0, req.integer("pageindex", 0)));
        int to = Math.min(list.size(), from + Math.max(1, req.integer("pagesize", 10)));
        JsonArray out = new JsonArray();
        for (int i = from; i < to; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    static String memberId(JsonObject member) {
        return str(member, "member_id");
    }

    static String shopId(JsonObject member) {
        return str(member, "shop_id");
    }

    // ---- home: tool menu, launch info, summary, shares ---------------------------------------

    static void registerHome(ApiServer s) {
        s.on("ApiPublic/WorkspaceData", req -> {
            req.member();
            JsonArray menus = new JsonArray();
            for (JsonElement e : req.store.list("workspace_links")) {
                JsonObject link = e.getAsJsonObject();
                JsonObject menu = new JsonObject();
                String target = str(link, "link");
                String host = target.replaceFirst("^VillagePynoo://", "").replaceAll("[?/].*$", "");
                menu.addProperty("title", str(link, "title"));
                menu.addProperty("subtitle", str(link, "subtitle"));
                menu.addProperty("image", link.has("image") ? str(link, "image") : "http://img.shop.example/workbench/" + host + ".png");
                menu.addProperty("tag_image", str(link, "tag_image"));
                menu.addProperty("actions", target);
                menus.add(menu);
            }
            JsonObject out = new JsonObject();
            out.add("menus", menus);
            out.add("footer_banners", req.store.list("workbench_banners").deepCopy());
            return out;
        });
        s.on("ApiPublic/launchInfo", req -> {
            if (!req.str("screen").matches("\\d+\\*\\d+")) {
                throw new ApiError("Screen size is missing");
            }
            JsonObject out = req.store.obj("launch_info").deepCopy();
            out.addProperty("screen", req.str("screen"));
            return out;
        });
        s.on("ApiOrder/getTodayOrderCount", req -> {
            JsonObject m = req.member();
            int[] states = new int[6];
            for (JsonObject o : where(req, "shop_orders", "shop_id", shopId(m))) {
                int state = Integer.parseInt(str(o, "state"));
                if (state >= 2 && state <= 5) {
                    states[state]++;
                }
            }
            int refunds = 0;
            for (JsonObject r : where(req, "shop_refunds", "shop_id", shopId(m))) {
                refunds += isClosed(r) ? 0 : 1;
            }
            int unread = 0;
            for (JsonObject msg : where(req, "messages", "member_id", memberId(m))) {
                unread += "0".equals(str(msg, "is_read")) ? 1 : 0;
            }
            int newCoupons = 0;
            for (JsonObject c : where(req, "coupons", "member_id", memberId(m))) {
                newCoupons += "1".equals(str(c, "is_new")) ? 1 : 0;
            }
            JsonObject out = new JsonObject();
            out.addProperty("message", String.valueOf(unread));
            out.addProperty("new_coupon_count", String.valueOf(newCoupons));
            out.addProperty("share_chain_order", String.valueOf(WalletApi.chainOrders(req, m).size()));
            out.addProperty("pay", String.valueOf(states[2]));
            out.addProperty("willship", String.valueOf(states[3]));
            out.addProperty("shipping", String.valueOf(states[4]));
            out.addProperty("finish", String.valueOf(states[5]));
            out.addProperty("refund", String.valueOf(refunds));
            return one(out);
        });
        s.on("ApiPublic/saveShareInfo", req -> {
            JsonObject m = req.member();
            JsonObject share = new JsonObject();
            share.addProperty("member_id", m.get("member_id").getAsInt());
            for (String key : Arrays.asList("share_link_id", "share_url", "share_type", "share_to", "share_info", "is_qrcode")) {
                share.addProperty(key, req.str(key));
            }
            req.store.list("share_records").add(share);
            return new JsonArray();
        });
        s.on("ApiExpress/getExpressLog", req -> {
            req.member();
            JsonObject logs = req.store.obj("express_logs");
            String number = req.need("express_number", "The tracking number is missing");
            return logs.has(number) ? logs.get(number).deepCopy() : new JsonArray();
        });
    }

    // ---- seller orders ------------------------------------------------------------------------

    static final String[] STATE_DESC = {"Cancelled", "", "Waiting for payment", "Paid, to ship", "Shipped", "Finished"};

    static void setState(JsonObject order, int state) {
        order.addProperty("state", String.valueOf(state));
        order.addProperty("status_desc", STATE_DESC[state]);
    }

    static JsonObject order(Req req, JsonObject member) throws ApiError {
        for (JsonObject o : where(req, "shop_orders", "order_id", req.str("order_id"))) {
            if (str(o, "shop_id").equals(shopId(member))) {
                return o;
            }
        }
        throw new ApiError("No such order");
    }

    static void needState(JsonObject order, int state, String message) throws ApiError {
        if (!str(order, "state").equals(String.valueOf(state))) {
            throw new ApiError(message);
        }
    }

    static void registerOrders(ApiServer s) {
        s.on("ApiOrder/getOrderListByType", req -> {
            JsonObject m = req.member();
            String keyword = req.str("keyword");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : where(req, "shop_orders", "shop_id", shopId(m))) {
                if (!str(o, "state").equals(req.str("type"))) {
                    continue;
                }
                boolean match = keyword.isEmpty() || str(o, "order_id").contains(keyword) || str(o, "ship_name").contains(keyword)
                        || str(o, "ship_mobile").contains(keyword) || o.get("order_item").toString().contains(keyword);
                if (match) {
                    list.add(o);
                }
            }
            return slice(req, list);
        });
        s.on("ApiOrder/getOrderInfoByID", req -> one(order(req, req.member())));
        s.on("ApiOrder/editOrderRemark", req -> {
            order(req, req.member()).addProperty("remark", req.str("remark"));
            return new JsonArray();
        });
        s.on("ApiOrder/cancelOrderByID", req -> {
            JsonObject o = order(req, req.member());
            needState(o, 2, "Only an unpaid order can be cancelled");
            setState(o, 0);
            return new JsonArray();
        });
        s.on("ApiOrder/doPayedByOverpay", req -> {
            JsonObject o = order(req, req.member());
            needState(o, 2, "The order is already paid");
            o.addProperty("pay_status", "1");
            setState(o, 3);
            return new JsonArray();
        });
        s.on("ApiOrder/doShipping", req -> {
            JsonObject o = order(req, req.member());
            needState(o, 3, "The order is not waiting to be shipped");
            if (req.str("shipping_id").isEmpty()) {
                o.addProperty("noexpress", "1");
                o.addProperty("shipping", "");
                o.addProperty("express_id", "");
            } else {
                o.addProperty("noexpress", "0");
                o.addProperty("shipping", req.need("shipping", "Please choose the courier"));
                o.addProperty("express_id", req.need("express_id", "Please enter the tracking number"));
            }
            setState(o, 4);
            return new JsonArray();
        });
        s.on("ApiOrder/confirmDelivery", req -> {
            JsonObject o = order(req, req.member());
            needState(o, 4, "The order has not been shipped");
            setState(o, 5);
            return new JsonObject();
        });
        s.on("ApiOrder/createMyOrder", req -> {
            JsonObject m = req.member();
            double amount = req.number("amount", -1);
            if (amount <= 0) {
                throw new ApiError("The amount must be more than 0");
            }
            JsonObject o = new JsonObject();
            o.addProperty("order_id", "W" + req.store.newId());
            o.addProperty("shop_id", shopId(m));
            o.addProperty("status", "1");
            o.addProperty("pay_status", "0");
            o.addProperty("pay_type", "1");
            o.addProperty("pfrom", "1");
            o.addProperty("createtime", now());
            o.addProperty("final_amount", String.format("%.2f", amount));
            o.addProperty("order_item_count", "1");
            o.addProperty("pic", "");
            JsonObject item = new JsonObject();
            item.addProperty("name", "Payment to " + str(m, "shop_name"));
            item.addProperty("price", String.format("%.2f", amount));
            item.addProperty("num", "1");
            JsonArray items = new JsonArray();
            items.add(item);
            o.add("order_item", items);
            setState(o, 2);
            req.store.list("shop_orders").add(o);
            JsonObject out = new JsonObject();
            out.addProperty("order_id", str(o, "order_id"));
            return one(out);
        });
    }

    // ---- seller refunds -----------------------------------------------------------------------

    static boolean isClosed(JsonObject refund) {
        return str(refund, "status").equals("cancel") || str(refund, "status").equals("finish");
    }

    static JsonObject refund(Req req, JsonObject member) throws ApiError {
        for (JsonObject r : where(req, "shop_refunds", "refund_id", req.str("refund_id"))) {
            if (str(r, "shop_id").equals(shopId(member))) {
                return r;
            }
        }
        throw new ApiError("No such refund");
    }

    static void setStatus(JsonObject refund, String status, String desc) {
        refund.addProperty("status", status);
        refund.addProperty("status_desc", desc);
    }

    static void registerRefunds(ApiServer s) {
        s.on("ApiShopRefund/getRefundList", req -> {
            JsonObject m = req.member();
            boolean closed = req.integer("type", 1) == 2;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : where(req, "shop_refunds", "shop_id", shopId(m))) {
                if (isClosed(r) == closed) {
                    list.add(r);
                }
            }
            return slice(req, list);
        });
        s.on("ApiShopRefund/getRefundByID", req -> one(refund(req, req.member())));
        s.on("ApiShopRefund/userAgreeRefund", req -> {
            JsonObject r = refund(req, req.member());
            if (!str(r, "status").equals("ready")) {
                throw new ApiError("The application was already answered");
            }
            if (str(r, "refund_type").equals("1")) {
                setStatus(r, "finish", "Refunded");
            } else {
                setStatus(r, "backagree", "Agreed, waiting for the goods");
            }
            return new JsonArray();
        });
        s.on("ApiShopRefund/userCancelRefund", req -> {
            JsonObject r = refund(req, req.member());
            if (!str(r, "status").equals("ready")) {
                throw new ApiError("The application was already answered");
            }
            r.addProperty("cancel_info", req.need("cancel_info", "Please give the reason"));
            setStatus(r, "cancel", "Refused");
            return new JsonArray();
        });
        s.on("ApiShopRefund/userReceived", req -> {
            JsonObject r = refund(req, req.member());
            if (!str(r, "status").equals("sent")) {
                throw new ApiError("The buyer has not sent the goods back");
            }
            setStatus(r, "finish", "Goods received, refunded");
            return new JsonArray();
        });
        s.on("ApiShopRefund/getProductNameByOrderID", req -> {
            JsonObject o = order(req, req.member());
            JsonArray out = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("order_item")) {
                out.add(e.deepCopy());
            }
            return out;
        });
        s.on("ApiShopRefund/doShopRefund", req -> {
            JsonObject m = req.member();
            JsonObject o = order(req, m);
            JsonElement chosen = req.json("refund_item");
            if (chosen == null || !chosen.isJsonArray() || chosen.getAsJsonArray().size() == 0) {
                throw new ApiError("Please choose the goods");
            }
            JsonArray items = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("order_item")) {
                for (JsonElement c : chosen.getAsJsonArray()) {
                    if (str(e.getAsJsonObject(), "item_id").equals(str(c.getAsJsonObject(), "item_id"))) {
                        JsonObject item = e.getAsJsonObject().deepCopy();
                        item.addProperty("itemnum", str(item, "num"));
                        items.add(item);
                    }
                }
            }
            JsonObject first = items.size() > 0 ? items.get(0).getAsJsonObject() : new JsonObject();
            JsonObject r = new JsonObject();
            r.addProperty("refund_id", "R" + req.store.newId());
            r.addProperty("shop_id", shopId(m));
            r.addProperty("order_id", str(o, "order_id"));
            // isSellerApply: "1" a refund of an order not yet shipped, "2" a return of shipped goods
            r.addProperty("refund_type", req.str("refund_type").equals("2") ? "2" : "1");
            r.addProperty("refund_info", req.str("refund_info"));
            r.addProperty("refund_memo", "");
            r.addProperty("refund_amount", str(o, "final_amount"));
            r.addProperty("refund_money", str(o, "final_amount"));
            r.addProperty("money", str(o, "final_amount"));
            r.addProperty("refund_name", str(o, "ship_name"));
            r.addProperty("refund_mobile", str(o, "ship_mobile"));
            r.addProperty("ready_time", now());
            r.addProperty("name", str(first, "name"));
            r.addProperty("pic", str(first, "pic"));
            r.addProperty("spec", str(first, "spec"));
            r.addProperty("nums", str(first, "num"));
            r.add("refund_item", items);
            JsonElement pics = req.json("refund_pic");
            r.add("refund_pic", pics != null && pics.isJsonArray() ? pics : new JsonArray());
            setStatus(r, "ready", "Waiting for the buyer");
            req.store.list("shop_refunds").add(r);
            // the order waits for the refund: its row buttons go away
            o.addProperty("status", "2");
            return new JsonArray();
        });
    }

    // ---- shop product categories --------------------------------------------------------------

    static JsonObject category(Req req, JsonObject member, String id) throws ApiError {
        for (JsonObject c : where(req, "shop_categories", "category_id", id)) {
            if (str(c, "shop_id").equals(shopId(member))) {
                return c;
            }
        }
        throw new ApiError("No such category");
    }

    static String checkName(Req req, JsonObject member, String exceptId) throws ApiError {
        String name = req.need("category_name", "Please enter the category name").trim();
        for (JsonObject c : where(req, "shop_categories", "shop_id", shopId(member))) {
            if (str(c, "category_name").equals(name) && !str(c, "category_id").equals(exceptId)) {
                throw new ApiError("A category of that name exists");
            }
        }
        return name;
    }

    static void registerCategories(ApiServer s) {
        s.on("ApiProductCategory/categoryListGet", req -> {
            JsonObject m = req.member();
            JsonArray out = new JsonArray();
            for (JsonObject c : where(req, "shop_categories", "shop_id", shopId(m))) {
                JsonObject item = new JsonObject();
                item.addProperty("category_id", str(c, "category_id"));
                item.addProperty("category_name", str(c, "category_name"));
                item.addProperty("product_count", String.valueOf(c.getAsJsonArray("products").size()));
                out.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("categories", out);
            return data;
        });
        s.on("ApiProductCategory/categoryAdd", req -> {
            JsonObject m = req.member();
            JsonObject c = new JsonObject();
            c.addProperty("category_id", String.valueOf(req.store.newId()));
            c.addProperty("shop_id", shopId(m));
            c.addProperty("category_name", checkName(req, m, ""));
            c.add("products", new JsonArray());
            req.store.list("shop_categories").add(c);
            return new JsonObject();
        });
        s.on("ApiProductCategory/categoryUpdate", req -> {
            JsonObject m = req.member();
            JsonObject c = category(req, m, req.str("category_id"));
            c.addProperty("category_name", checkName(req, m, str(c, "category_id")));
            return new JsonObject();
        });
        s.on("ApiProductCategory/categoryDelete", req -> {
            req.store.list("shop_categories").remove(category(req, req.member(), req.str("category_id")));
            return new JsonObject();
        });
        s.on("ApiProductCategory/categoryOrderChange", req -> {
            JsonObject m = req.member();
            JsonArray all = req.store.list("shop_categories");
            List<JsonObject> mine = where(req, "shop_categories", "shop_id", shopId(m));
            List<JsonObject> sorted = new ArrayList<>();
            for (String id : req.need("sort_order", "The order is missing").split(",")) {
                JsonObject c = category(req, m, id.trim());
                if (!sorted.contains(c)) {
                    sorted.add(c);
                }
            }
            if (sorted.size() != mine.size()) {
                throw new ApiError("The order must name every category once");
            }
            for (JsonObject c : mine) {
                all.remove(c);
            }
            for (JsonObject c : sorted) {
                all.add(c);
            }
            return new JsonObject();
        });
        s.on("ApiProductCategory/categoryPorductList", req -> {
            JsonObject c = category(req, req.member(), req.str("category_id"));
            List<JsonObject> products = new ArrayList<>();
            for (JsonElement id : c.getAsJsonArray("products")) {
                JsonObject p = req.store.find("shop_products", "product_id", id.getAsString());
                if (p != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("product_id", str(p, "product_id"));
                    item.addProperty("name", str(p, "name"));
                    item.addProperty("pic", str(p, "pic"));
                    products.add(item);
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("total_count", String.valueOf(products.size()));
            out.add("products", slice(req, products));
            return out;
        });
        s.on("ApiProductCategory/productCategoryChange", req -> {
            JsonObject m = req.member();
            JsonObject target = category(req, m, req.str("category_id"));
            List<String> ids = Arrays.asList(req.need("product_id", "Please choose the products").split(","));
            for (JsonObject c : where(req, "shop_categories", "shop_id", shopId(m))) {
                for (String id : ids) {
                    c.getAsJsonArray("products").remove(new JsonPrimitive(id.trim()));
                }
            }
            for (String id : ids) {
                target.getAsJsonArray("products").add(id.trim());
            }
            return new JsonObject();
        });
    }

    // ---- friend team --------------------------------------------------------------------------

    static JsonObject myShop(Req req, JsonObject member) throws ApiError {
        JsonObject shop = req.store.find("friend_shops", "shop_id", shopId(member));
        if (shop == null) {
            throw new ApiError("Open a shop first");
        }
        return shop;
    }

    static JsonObject teamShop(JsonObject shop) {
        JsonObject out = new JsonObject();
        for (String key : Arrays.asList("shop_id", "shop_logo", "shop_name", "shop_sale_money")) {
            out.addProperty(key, str(shop, key));
        }
        return out;
    }

    static void registerFriendTeam(ApiServer s) {
        s.on("ApiFriendTeam/getChildrenShops", req -> {
            JsonObject mine = myShop(req, req.member());
            JsonArray children = new JsonArray();
            for (JsonObject shop : where(req, "friend_shops", "parent_shop_id", str(mine, "shop_id"))) {
                children.add(teamShop(shop));
            }
            JsonObject out = new JsonObject();
            out.add("children_shops", children);
            return out;
        });
        s.on("ApiFriendTeam/cancelChildShop", req -> {
            JsonObject mine = myShop(req, req.member());
            JsonObject child = req.store.find("friend_shops", "shop_id", req.str("child_shop_id"));
            if (child == null || !str(child, "parent_shop_id").equals(str(mine, "shop_id"))) {
                throw new ApiError("The shop is not in your team");
            }
            child.addProperty("parent_shop_id", "");
            return new JsonObject();
        });
        s.on("ApiFriendTeam/getParentShop", req -> {
            JsonObject mine = myShop(req, req.member());
            JsonObject parent = req.store.find("friend_shops", "shop_id", str(mine, "parent_shop_id"));
            // no parent: data null
            return parent == null ? JsonNull.INSTANCE : teamShop(parent);
        });
        s.on("ApiFriendTeam/addParentShop", req -> {
            JsonObject mine = myShop(req, req.member());
            String code = req.need("invite_code", "Please enter the invite code").trim();
            JsonObject parent = req.store.find("friend_shops", "member_id", code);
            if (parent == null) {
                throw new ApiError("No shop has this invite code");
            }
            if (parent == mine) {
                throw new ApiError("You cannot join your own team");
            }
            if (!str(mine, "parent_shop_id").isEmpty()) {
                throw new ApiError("Leave your current team first");
            }
            mine.addProperty("parent_shop_id", str(parent, "shop_id"));
            return new JsonObject();
        });
        s.on("ApiFriendTeam/cancelParentShop", req -> {
            JsonObject mine = myShop(req, req.member());
            if (str(mine, "parent_shop_id").isEmpty()) {
                throw new ApiError("You are in no team");
            }
            mine.addProperty("parent_shop_id", "");
            return new JsonObject();
        });
        s.on("ApiFriendTeam/getInviteFriend", req -> {
            JsonObject m = req.member();
            JsonArray friends = new JsonArray();
            for (JsonObject f : where(req, "invited_friends", "inviter_member_id", memberId(m))) {
                friends.add(f);
            }
            JsonObject out = new JsonObject();
            out.addProperty("invite_register_url", inviteUrl(memberId(m)));
            out.add("friends", friends);
            return out;
        });
    }

    /** The member's invite link, which the promotion QR code (PictureHost) holds too. */
    static String inviteUrl(String memberId) {
        return "http://store.example/register?inviter=" + memberId;
    }
}
