package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in server's endpoints for the shop part of the app: the product centre (home, categories,
 * brands, price ranges, product list and detail, favourite), importing products into the member's
 * shop (shop_products), the cart, order preview, purchase orders (purchase_orders) and their payment
 * from the wallet, and messages (ApiPublic/saveShareInfo is WorkbenchApi's).
 * Data keys: products, product_categories, product_brands, product_price_ranges,
 * product_virtual_categories, product_import_max, product_suppliers, product_center, product_imports,
 * cart, messages; read: favorites, coupons, wallet, chain_goods, chain_stores.
 */
public class ShopApi {
    static void register(ApiServer s) {
        registerCenter(s);
        registerProducts(s);
        registerCart(s);
        registerOrders(s);
        registerMessages(s);
    }

    static String text(JsonObject o, String key) {
        return UserApi.text(o, key);
    }

    static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(text(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            out.add(o);
        }
        return out;
    }

    static String shopId(JsonObject member) {
        return text(member, "shop_id");
    }

    // ---- product centre: home, categories, brands, price ranges --------------------------------

    static void registerCenter(ApiServer s) {
        s.on("ApiProductCenter/getProductCenterHome", req -> {
            req.member();
            JsonObject out = new JsonObject();
            out.add("product_center", req.store.obj("product_center").deepCopy());
            return out;
        });
        s.on("ApiProductCenter/getCategories", req -> {
            req.member();
            JsonObject out = new JsonObject();
            out.add("categories", toArray(childCategories(req, "0")));
            return out;
        });
        s.on("ApiProductCenter/getSubCategories", req -> {
            req.member();
            String categoryId = req.need("category_id", "Please choose a category");
            List<JsonObject> children = childCategories(req, categoryId);
            List<String> inCategory = new ArrayList<>();
            inCategory.add(categoryId);
            for (JsonObject c : children) {
                inCategory.add(text(c, "category_id"));
            }
            JsonArray brands = new JsonArray();
            for (JsonObject b : objects(req.store.list("product_brands"))) {
                for (JsonObject p : objects(req.store.list("products"))) {
                    if (text(p, "brand_id").equals(text(b, "brand_id")) && inCategory.contains(text(p, "category_id"))) {
                        brands.add(b.deepCopy());
                        break;
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.add("categories", toArray(children));
            out.add("brands", brands);
            return out;
        });
        s.on("ApiProductCenter/getVirtualCat", req -> {
            req.member();
            JsonObject virtual = req.store.find("product_virtual_categories", "virtual_cat_id", req.str("virtual_cat_id"));
            if (virtual == null) {
                throw new ApiError("No such category group");
            }
            JsonArray out = new JsonArray();
            for (JsonElement id : virtual.getAsJsonArray("category_ids")) {
                JsonObject c = req.store.find("product_categories", "category_id", id.getAsString());
                if (c != null) {
                    out.add(c.deepCopy());
                }
            }
            return out;
        });
        s.on("ApiProductCenter/getBrandList", req -> {
            req.member();
            JsonArray out = new JsonArray();
            for (JsonObject b : objects(req.store.list("product_brands"))) {
                JsonObject o = new JsonObject();
                o.addProperty("brand", text(b, "brand_name"));
                o.addProperty("brand_id", text(b, "brand_id"));
                out.add(o);
            }
            return out;
        });
        s.on("ApiProductCenter/getPriceRangeList", req -> {
            req.member();
            JsonArray out = new JsonArray();
            for (JsonElement range : req.store.list("product_price_ranges")) {
                JsonObject o = new JsonObject();
                o.addProperty("range", range.getAsString());
                out.add(o);
            }
            return out;
        });
    }

    static List<JsonObject> childCategories(Req req, String parentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : objects(req.store.list("product_categories"))) {
            if (text(c, "parent_id").equals(parentId)) {
                out.add(c.deepCopy());
            }
        }
        return out;
    }

    // ---- product centre: list, detail, favourite, import ---------------------------------------

    static void registerProducts(ApiServer s) {
        s.on("ApiProductCenter/getProductList", req -> {
            JsonObject member = req.member();
            Map<String, String> query = linkQuery(req.str("query"));
            String catId = query.containsKey("cat_id") ? query.get("cat_id") : req.str("cat_id");
            String brandIds = query.containsKey("brand_id") ? query.get("brand_id") : req.str("brand_id");
            String keyword = (query.containsKey("keyword") ? query.get("keyword") : req.str("keyword")).trim().toLowerCase(Locale.US);
            String range = req.str("range");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : objects(req.store.list("products"))) {
                if (!catId.isEmpty() && !inCategory(req, p, catId)) {
                    continue;
                }
                if (!brandIds.isEmpty() && !Arrays.asList(brandIds.split(",")).contains(text(p, "brand_id"))) {
                    continue;
                }
                if (!keyword.isEmpty() && !text(p, "name").toLowerCase(Locale.US).contains(keyword)) {
                    continue;
                }
                if (range.contains("-")) {
                    String[] bounds = range.split("-");
                    double price = num(p, "price");
                    if (price < Double.parseDouble(bounds[0].trim()) || price > Double.parseDouble(bounds[1].trim())) {
                        continue;
                    }
                }
                list.add(p);
            }
            String sortKey = "2".equals(req.str("type")) ? "price" : "3".equals(req.str("type")) ? "buy_count" : "uptime";
            Comparator<JsonObject> order = Comparator.comparingDouble(p -> num(p, sortKey));
            list.sort("2".equals(req.str("ordertype")) ? order : order.reversed());
            // pageindex is the number of rows the app already holds
            int from = Math.min(list.size(), Math.max(0, req.integer("pageindex", 0)));
            int to = Math.min(list.size(), from + Math.max(1, req.integer("pagesize", 20)));
            JsonArray goods = new JsonArray();
            for (JsonObject p : list.subList(from, to)) {
                goods.add(listItem(req, member, p));
            }
            JsonObject out = new JsonObject();
            out.addProperty("total_count", String.valueOf(list.size()));
            out.add("goods_list", goods);
            out.addProperty("max_import_count", String.valueOf(req.store.root.get("product_import_max").getAsInt()));
            return out;
        });
        s.on("ApiProductCenter/getProductByID", req -> {
            JsonObject member = req.member();
            String id = req.need("product_id", "Please choose a product");
            JsonObject p = req.store.find("products", "product_id", id);
            JsonObject out = p != null ? detail(req, member, p) : chainDetail(req, member, id);
            JsonArray data = new JsonArray();
            data.add(out);
            return data;
        });
        s.on("ApiProductCenter/doFavorite", req -> {
            JsonObject member = req.member();
            String id = req.need("product_id", "Please choose a product");
            JsonObject p = req.store.find("products", "product_id", id);
            if (p == null) {
                throw new ApiError("Product not found");
            }
            JsonObject favorite = favoriteOf(req, member, id);
            if (favorite == null) {
                favorite = new JsonObject();
                favorite.addProperty("id", "F" + req.store.newId());
                favorite.addProperty("member_id", UserApi.memberId(member));
                favorite.addProperty("product_id", id);
                favorite.addProperty("name", text(p, "name"));
                favorite.addProperty("price", text(p, "price"));
                favorite.addProperty("pic", text(p, "pic"));
                req.store.list("favorites").add(favorite);
            }
            JsonObject out = new JsonObject();
            out.addProperty("favorite_id", text(favorite, "id"));
            return UserApi.one(out);
        });
        s.on("ApiImportProducts/importProductByID", req -> {
            JsonObject member = req.member();
            String[] ids = req.need("goods_ids", "Please choose a product to import").split(",");
            if (ids.length > req.store.root.get("product_import_max").getAsInt()) {
                throw new ApiError("Too many products at once");
            }
            List<JsonObject> chosen = new ArrayList<>();
            for (String id : ids) {
                JsonObject p = req.store.find("products", "product_id", id.trim());
                if (p == null) {
                    throw new ApiError("Product not found");
                }
                if (!flag(p, "is_allow_import") || importOf(req, member, id.trim()) != null) {
                    throw new ApiError(text(p, "name") + " cannot be imported");
                }
                chosen.add(p);
            }
            String lastId = "";
            for (JsonObject p : chosen) {
                lastId = String.valueOf(req.store.newId());
                req.store.list("shop_products").add(shopProduct(req, member, p, lastId));
                JsonObject record = new JsonObject();
                record.addProperty("shop_id", shopId(member));
                record.addProperty("source_product_id", text(p, "product_id"));
                record.addProperty("product_id", lastId);
                req.store.list("product_imports").add(record);
                p.addProperty("shop_import_count", String.valueOf((int) num(p, "shop_import_count") + 1));
            }
            JsonObject out = new JsonObject();
            out.addProperty("product_id", lastId);
            out.addProperty("imported_goods_ids", String.join(",", Arrays.asList(ids)));
            return UserApi.one(out);
        });
    }

    /** The parameters of a product-list link's query ("cat_id=22&title=Fruit"). */
    static Map<String, String> linkQuery(String query) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return out;
    }

    static boolean inCategory(Req req, JsonObject product, String catId) {
        String own = text(product, "category_id");
        if (own.equals(catId)) {
            return true;
        }
        JsonObject c = req.store.find("product_categories", "category_id", own);
        return c != null && text(c, "parent_id").equals(catId);
    }

    static JsonObject importOf(Req req, JsonObject member, String productId) {
        for (JsonObject r : objects(req.store.list("product_imports"))) {
            if (text(r, "shop_id").equals(shopId(member)) && text(r, "source_product_id").equals(productId)) {
                return r;
            }
        }
        return null;
    }

    static JsonObject favoriteOf(Req req, JsonObject member, String productId) {
        for (JsonObject f : UserApi.mine(req, "favorites", member)) {
            if (text(f, "product_id").equals(productId)) {
                return f;
            }
        }
        return null;
    }

    /** A product-centre product as a list row (SSourceProduct) for this member's shop. */
    static JsonObject listItem(Req req, JsonObject member, JsonObject p) {
        JsonObject o = new JsonObject();
        for (String key : Arrays.asList("product_id", "name", "pic", "price", "mktprice", "wholesale_price", "buy_count", "shop_import_count")) {
            o.addProperty(key, text(p, key));
        }
        o.addProperty("wholesale_min_count", p.get("wholesale_min_count").getAsInt());
        o.addProperty("goods_count", String.valueOf(p.getAsJsonArray("goods").size()));
        o.addProperty("is_import", importOf(req, member, text(p, "product_id")) != null);
        o.addProperty("is_allow_import", flag(p, "is_allow_import"));
        o.addProperty("allow_purchase", flag(p, "allow_purchase"));
        o.addProperty("is_favorited", favoriteOf(req, member, text(p, "product_id")) != null ? "1" : "0");
        return o;
    }

    /** A product-centre product as shown by the detail screen and the cart popup. */
    static JsonObject detail(Req req, JsonObject member, JsonObject p) {
        JsonObject o = listItem(req, member, p);
        JsonObject favorite = favoriteOf(req, member, text(p, "product_id"));
        o.addProperty("is_favorited", favorite != null);
        o.addProperty("favorite_id", favorite != null ? text(favorite, "id") : "");
        o.add("product_pic", p.get("product_pic").deepCopy());
        o.add("goods", p.get("goods").deepCopy());
        return o;
    }

    /** A chain store's goods item (chain_goods) in the detail form, with its store. */
    static JsonObject chainDetail(Req req, JsonObject member, String id) throws ApiError {
        JsonObject g = req.store.find("chain_goods", "product_id", id);
        if (g == null) {
            throw new ApiError("Product not found");
        }
        JsonObject o = new JsonObject();
        o.addProperty("product_id", id);
        o.addProperty("name", text(g, "goods_name"));
        o.addProperty("price", text(g, "goods_price"));
        o.addProperty("buy_count", text(g, "buy_count"));
        o.addProperty("share_goods_url", text(g, "share_goods_url"));
        o.addProperty("favorite_id", "");
        o.addProperty("is_import", true);
        o.addProperty("is_favorited", false);
        o.addProperty("allow_purchase", flag(g, "allow_purchase"));
        o.addProperty("is_allow_import", false);
        JsonArray pics = new JsonArray();
        JsonObject pic = new JsonObject();
        pic.addProperty("pic", text(g, "pic"));
        pics.add(pic);
        o.add("product_pic", pics);
        JsonObject goods = new JsonObject();
        goods.addProperty("goods_id", text(g, "goods_id"));
        goods.addProperty("spec", text(g, "spec"));
        goods.addProperty("price", text(g, "goods_price"));
        goods.addProperty("wholesale_price", text(g, "lowest_wholesale_price"));
        goods.addProperty("mktprice", text(g, "goods_retail_price"));
        goods.addProperty("store", text(g, "store"));
        JsonArray goodsList = new JsonArray();
        goodsList.add(goods);
        o.add("goods", goodsList);
        JsonObject store = req.store.find("chain_stores", "store_id", text(g, "store_id"));
        if (store != null) {
            JsonObject chain = new JsonObject();
            chain.addProperty("chain_store_id", text(store, "store_id"));
            chain.addProperty("pic", text(store, "store_logo"));
            chain.addProperty("name", text(store, "store_name"));
            o.add("chain_store", chain);
        }
        return o;
    }

    /** The shop's copy of an imported product (shop_products, pfrom "2"). */
    static JsonObject shopProduct(Req req, JsonObject member, JsonObject p, String id) {
        String site = req.store.root.get("goods_site").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("product_id", id);
        o.addProperty("shop_id", member.get("shop_id").getAsInt());
        o.addProperty("source_product_id", text(p, "product_id"));
        o.addProperty("name", text(p, "name"));
        o.addProperty("price", text(p, "mktprice"));
        o.addProperty("pic", text(p, "pic"));
        o.addProperty("qrcode", site + "/qrcode/goods/" + id + ".png");
        o.addProperty("pfrom", "2");
        o.addProperty("buycount", "0");
        o.addProperty("view_count", "0");
        int stock = 0;
        JsonArray goods = new JsonArray();
        for (JsonObject g : objects(p.getAsJsonArray("goods"))) {
            JsonObject copy = new JsonObject();
            copy.addProperty("goods_id", String.valueOf(req.store.newId()));
            copy.addProperty("spec", text(g, "spec"));
            copy.addProperty("price", text(g, "mktprice"));
            copy.addProperty("store", text(g, "store"));
            goods.add(copy);
            stock += (int) num(g, "store");
        }
        o.addProperty("store", String.valueOf(stock));
        o.addProperty("is_best", "0");
        o.addProperty("purchase_price", text(p, "wholesale_price"));
        o.addProperty("product_url", site + "/goods/" + id + "/");
        o.addProperty("uptime", System.currentTimeMillis() / 1000);
        o.add("product_pic", p.get("product_pic").deepCopy());
        o.add("goods", goods);
        return o;
    }

    // ---- cart ------------------------------------------------------------------------------

    /** A spec of a product-centre product or a chain goods item: {product, goods, store_id, store_name}. */
    static JsonObject spec(Req req, String goodsId) throws ApiError {
        for (JsonObject p : objects(req.store.list("products"))) {
            for (JsonObject g : objects(p.getAsJsonArray("goods"))) {
                if (text(g, "goods_id").equals(goodsId)) {
                    JsonObject supplier = req.store.find("product_suppliers", "store_id", text(p, "supplier_id"));
                    JsonObject out = new JsonObject();
                    out.addProperty("product_id", text(p, "product_id"));
                    out.addProperty("name", text(p, "name"));
                    out.addProperty("pic", text(p, "pic"));
                    out.addProperty("spec", text(g, "spec"));
                    out.addProperty("price", num(g, "wholesale_price"));
                    out.addProperty("stock", (int) num(g, "store"));
                    out.addProperty("allow_purchase", flag(p, "allow_purchase"));
                    out.addProperty("store_id", text(supplier, "store_id"));
                    out.addProperty("store_name", text(supplier, "store_name"));
                    out.addProperty("freight", num(supplier, "freight"));
                    out.addProperty("free_over", num(supplier, "free_over"));
                    return out;
                }
            }
        }
        JsonObject g = req.store.find("chain_goods", "goods_id", goodsId);
        if (g == null) {
            throw new ApiError("Goods not found");
        }
        JsonObject store = req.store.find("chain_stores", "store_id", text(g, "store_id"));
        JsonObject out = new JsonObject();
        out.addProperty("product_id", text(g, "product_id"));
        out.addProperty("name", text(g, "goods_name"));
        out.addProperty("pic", text(g, "pic"));
        out.addProperty("spec", text(g, "spec"));
        out.addProperty("price", num(g, "lowest_wholesale_price"));
        out.addProperty("stock", (int) num(g, "store"));
        out.addProperty("allow_purchase", flag(g, "allow_purchase"));
        out.addProperty("store_id", "C" + text(g, "store_id"));
        out.addProperty("store_name", store == null ? "" : text(store, "store_name"));
        out.addProperty("freight", 0.0);
        out.addProperty("free_over", 0.0);
        return out;
    }

    static JsonObject cartLine(Req req, JsonObject member, String cartId) throws ApiError {
        for (JsonObject c : UserApi.mine(req, "cart", member)) {
            if (text(c, "cart_id").equals(cartId)) {
                return c;
            }
        }
        throw new ApiError("This item is no longer in your cart");
    }

    /** A cart line as the app shows it (CartItem). */
    static JsonObject cartItem(Req req, JsonObject line) throws ApiError {
        JsonObject spec = spec(req, text(line, "goods_id"));
        JsonObject o = new JsonObject();
        o.addProperty("cart_id", text(line, "cart_id"));
        o.addProperty("goods_id", text(line, "goods_id"));
        o.addProperty("product_id", text(spec, "product_id"));
        o.addProperty("name", text(spec, "name"));
        o.addProperty("pic", text(spec, "pic"));
        o.addProperty("spec", text(spec, "spec"));
        o.addProperty("price", spec.get("price").getAsDouble());
        o.addProperty("num", line.get("num").getAsInt());
        return o;
    }

    /** Cart lines grouped by supplier store, in first-seen order: [{store_id, store_name, items}]. */
    static List<JsonObject> byStore(Req req, List<JsonObject> lines) throws ApiError {
        Map<String, JsonObject> stores = new LinkedHashMap<>();
        for (JsonObject line : lines) {
            JsonObject spec = spec(req, text(line, "goods_id"));
            JsonObject store = stores.get(text(spec, "store_id"));
            if (store == null) {
                store = new JsonObject();
                store.addProperty("store_id", text(spec, "store_id"));
                store.addProperty("store_name", text(spec, "store_name"));
                store.addProperty("freight_rate", spec.get("freight").getAsDouble());
                store.addProperty("free_over", spec.get("free_over").getAsDouble());
                store.add("items", new JsonArray());
                stores.put(text(spec, "store_id"), store);
            }
            store.getAsJsonArray("items").add(cartItem(req, line));
        }
        return new ArrayList<>(stores.values());
    }

    static void checkCount(JsonObject spec, int num) throws ApiError {
        if (num <= 0) {
            throw new ApiError("The quantity must be at least 1");
        }
        if (num > spec.get("stock").getAsInt()) {
            throw new ApiError("Only " + spec.get("stock").getAsInt() + " left in stock");
        }
    }

    static void registerCart(ApiServer s) {
        s.on("ApiCarts/carts", req -> {
            JsonObject member = req.member();
            List<JsonObject> lines = new ArrayList<>();
            for (JsonObject c : UserApi.mine(req, "cart", member)) {
                if (!flag(c, "buy_now")) {
                    lines.add(c);
                }
            }
            JsonObject out = new JsonObject();
            if (!lines.isEmpty()) {
                out.add("stores", toArray(byStore(req, lines)));
                out.addProperty("total_count", String.valueOf(lines.size())); // goods rows, as the cart counts them
            }
            return out;
        });
        s.on("ApiCarts/addCart", req -> {
            JsonObject member = req.member();
            String goodsId = req.need("goods_id", "Please choose a spec");
            JsonObject spec = spec(req, goodsId);
            if (!req.str("product_id").equals(text(spec, "product_id"))) {
                throw new ApiError("The spec does not belong to this product");
            }
            if (!flag(spec, "allow_purchase")) {
                throw new ApiError("This product cannot be bought");
            }
            int num = req.integer("num", 0);
            boolean buyNow = "1".equals(req.str("op_type"));
            JsonObject line = null;
            if (!buyNow) {
                for (JsonObject c : UserApi.mine(req, "cart", member)) {
                    if (!flag(c, "buy_now") && text(c, "goods_id").equals(goodsId)) {
                        line = c;
                    }
                }
            }
            checkCount(spec, num + (line == null ? 0 : line.get("num").getAsInt()));
            if (line == null) {
                line = new JsonObject();
                line.addProperty("cart_id", "CT" + req.store.newId());
                line.addProperty("member_id", UserApi.memberId(member));
                line.addProperty("goods_id", goodsId);
                line.addProperty("product_id", text(spec, "product_id"));
                line.addProperty("num", num);
                line.addProperty("buy_now", buyNow);
                req.store.list("cart").add(line);
            } else {
                line.addProperty("num", line.get("num").getAsInt() + num);
            }
            JsonObject out = new JsonObject();
            out.addProperty("cart_id", text(line, "cart_id"));
            return out;
        });
        s.on("ApiCarts/updateCart", req -> {
            JsonObject member = req.member();
            JsonElement carts = req.json("carts");
            if (carts == null || !carts.isJsonArray()) {
                throw new ApiError("Nothing to update");
            }
            for (JsonElement e : carts.getAsJsonArray()) {
                JsonObject change = e.getAsJsonObject();
                JsonObject line = cartLine(req, member, text(change, "cart_id"));
                int num = change.get("num").getAsInt();
                checkCount(spec(req, text(line, "goods_id")), num);
                line.addProperty("num", num);
            }
            return new JsonObject();
        });
        s.on("ApiCarts/deleteCart", req -> {
            JsonObject member = req.member();
            for (String id : req.need("cart_ids", "Please choose the goods to delete").split(",")) {
                req.store.list("cart").remove(cartLine(req, member, id.trim()));
            }
            return new JsonObject();
        });
    }

    // ---- order preview, purchase orders, payment --------------------------------------------

    static String money(double value) {
        return WalletApi.money(value);
    }

    static double freight(JsonObject store, double amount) {
        double free = store.get("free_over").getAsDouble();
        return free > 0 && amount >= free ? 0 : store.get("freight_rate").getAsDouble();
    }

    static void registerOrders(ApiServer s) {
        s.on("ApiPurchase/order_preview", req -> {
            JsonObject member = req.member();
            List<JsonObject> lines = new ArrayList<>();
            for (String id : req.need("cart_ids", "Please choose the goods to buy").split(",")) {
                lines.add(cartLine(req, member, id.trim()));
            }
            JsonArray orders = new JsonArray();
            double pay = 0;
            for (JsonObject store : byStore(req, lines)) {
                double amount = 0;
                for (JsonObject item : objects(store.getAsJsonArray("items"))) {
                    amount += item.get("price").getAsDouble() * item.get("num").getAsInt();
                }
                double freight = freight(store, amount);
                JsonObject order = new JsonObject();
                JsonObject info = new JsonObject();
                info.addProperty("store_id", text(store, "store_id"));
                info.addProperty("store_name", text(store, "store_name"));
                order.add("store", info);
                order.add("items", store.get("items"));
                order.addProperty("freight", freight);
                order.addProperty("order_amount", amount + freight);
                orders.add(order);
                pay += amount + freight;
            }
            JsonObject out = new JsonObject();
            out.addProperty("pay_amount", pay);
            out.add("orders", orders);
            return out;
        });
        s.on("ApiPurchase/createPurchaseV2", req -> {
            JsonObject member = req.member();
            JsonElement address = req.json("address");
            JsonElement groups = req.json("orders");
            if (address == null || !address.isJsonObject() || text(address.getAsJsonObject(), "ship_name").isEmpty()
                    || text(address.getAsJsonObject(), "ship_addr").isEmpty()) {
                throw new ApiError("Please choose a delivery address");
            }
            if (groups == null || !groups.isJsonArray()) {
                throw new ApiError("Nothing to order");
            }
            List<JsonObject> lines = new ArrayList<>();
            List<String> memos = new ArrayList<>();
            for (JsonElement g : groups.getAsJsonArray()) {
                JsonObject group = g.getAsJsonObject();
                if (!text(group, "memo").isEmpty() && !"null".equals(text(group, "memo"))) {
                    memos.add(text(group, "memo"));
                }
                if (group.has("products")) {
                    for (JsonObject product : objects(group.getAsJsonArray("products"))) {
                        lines.add(cartLine(req, member, text(product, "cart_id")));
                    }
                }
            }
            if (lines.isEmpty()) {
                throw new ApiError("Nothing to order");
            }
            JsonArray items = new JsonArray();
            double goodsTotal = 0;
            double freightTotal = 0;
            for (JsonObject store : byStore(req, lines)) {
                double amount = 0;
                for (JsonObject item : objects(store.getAsJsonArray("items"))) {
                    checkCount(spec(req, text(item, "goods_id")), item.get("num").getAsInt());
                    amount += item.get("price").getAsDouble() * item.get("num").getAsInt();
                    JsonObject orderItem = new JsonObject();
                    orderItem.addProperty("item_id", String.valueOf(req.store.newId()));
                    orderItem.addProperty("goods_id", text(item, "goods_id"));
                    orderItem.addProperty("product_id", text(item, "product_id"));
                    orderItem.addProperty("pic", text(item, "pic"));
                    orderItem.addProperty("name", text(item, "name"));
                    orderItem.addProperty("spec", text(item, "spec"));
                    orderItem.addProperty("cost", money(item.get("price").getAsDouble()));
                    orderItem.addProperty("nums", text(item, "num"));
                    items.add(orderItem);
                }
                goodsTotal += amount;
                freightTotal += freight(store, amount);
            }
            JsonObject a = address.getAsJsonObject();
            JsonObject order = new JsonObject();
            order.addProperty("order_id", "P" + req.store.newId());
            order.addProperty("member_id", UserApi.memberId(member));
            UserApi.setStatus(order, 2);
            order.addProperty("final_amount", money(goodsTotal + freightTotal));
            for (String key : Arrays.asList("ship_name", "ship_mobile", "ship_area", "ship_addr")) {
                order.addProperty(key, text(a, key));
            }
            order.addProperty("memo", String.join("; ", memos));
            order.add("shipping", null);
            order.add("express_id", null);
            order.addProperty("createtime", UserApi.now());
            order.addProperty("pay_time", "");
            order.addProperty("contact_qq", "");
            order.add("order_item", items);
            JsonArray moneyItems = new JsonArray();
            moneyItems.add(moneyItem("Goods", goodsTotal));
            moneyItems.add(moneyItem("Freight", freightTotal));
            moneyItems.add(moneyItem("Total", goodsTotal + freightTotal));
            order.add("money_items", moneyItems);
            req.store.list("purchase_orders").add(order);
            for (JsonObject line : lines) {
                req.store.list("cart").remove(line);
            }
            JsonObject out = new JsonObject();
            out.addProperty("order_id", text(order, "order_id"));
            out.addProperty("final_amount", text(order, "final_amount"));
            return UserApi.one(out);
        });
        s.on("ApiPurchase/doPayPurchase", req -> {
            JsonObject member = req.member();
            JsonObject order = UserApi.mineById(req, "purchase_orders", "order_id", req.str("order_id"), member, "No such order");
            if (!text(order, "status").equals("2")) {
                throw new ApiError("This order is not waiting for payment");
            }
            double amount = num(order, "final_amount");
            JsonObject coupon = null;
            if (!req.str("coupon_id").isEmpty()) {
                coupon = UserApi.mineById(req, "coupons", "coupon_id", req.str("coupon_id"), member, "No such coupon");
                if (flag(coupon, "used") || coupon.get("min_amount").getAsDouble() > amount) {
                    throw new ApiError("This coupon cannot be used for the order");
                }
                amount = Math.max(0, amount - num(coupon, "coupon_money"));
            }
            JsonObject wallet = req.store.obj("wallet");
            String payType = req.str("paytype");
            double fromBalance = WalletApi.balancePart(req, wallet, amount, payType);
            double rest = Math.round((amount - fromBalance) * 100) / 100.0;
            if (coupon != null) {
                order.addProperty("coupon_id", text(coupon, "coupon_id"));
            }
            order.addProperty("balance_part", money(fromBalance));
            JsonObject out = new JsonObject();
            out.addProperty("order_id", text(order, "order_id"));
            out.addProperty("final_amount", money(rest));
            if (rest <= 0) {
                markPaid(req, order);
            } else if ("1".equals(payType)) {
                out.addProperty("pay_url", "partner=\"standin\"&out_trade_no=\"" + text(order, "order_id") + "\"&total_fee=\"" + money(rest) + "\"");
            } else {
                out.add("wechat_pay_request", WalletApi.wechatPayRequest(req));
            }
            return UserApi.one(out);
        });
        s.on("ApiPurchase/notifyPayResult", req -> {
            JsonObject member = req.member();
            JsonObject order = UserApi.mineById(req, "purchase_orders", "order_id", req.str("order_id"), member, "No such order");
            if (text(order, "status").equals("2")) {
                markPaid(req, order);
            }
            return new JsonObject();
        });
    }

    /** Paid: the wallet part leaves the balance, the coupon is used, the order waits for shipment. */
    static void markPaid(Req req, JsonObject order) throws ApiError {
        JsonObject wallet = req.store.obj("wallet");
        double part = num(order, "balance_part");
        if (part > 0) {
            wallet.addProperty("balance", Math.round((wallet.get("balance").getAsDouble() - part) * 100) / 100.0);
            WalletApi.addTrade(req, wallet, "Product-centre purchase " + text(order, "order_id"), -part, "", "0");
        }
        if (order.has("coupon_id")) {
            JsonObject coupon = req.store.find("coupons", "coupon_id", text(order, "coupon_id"));
            if (coupon != null) {
                coupon.addProperty("used", true);
            }
        }
        UserApi.setStatus(order, 1);
        order.addProperty("pay_time", UserApi.now());
    }

    static JsonObject moneyItem(String title, double value) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("money", "¥" + money(value));
        return o;
    }

    // ---- messages ------------------------------------------------------------------------------

    static void registerMessages(ApiServer s) {
        s.on("ApiMessage/getMessageList_V2", req -> {
            JsonObject member = req.member();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : UserApi.mine(req, "messages", member)) {
                if (req.str("type").isEmpty() || text(m, "type").equals(req.str("type"))) {
                    list.add(m);
                }
            }
            list.sort((a, b) -> Long.compare(Long.parseLong(text(b, "time")), Long.parseLong(text(a, "time"))));
            // pageindex is the number of rows the app already holds
            int from = Math.min(list.size(), Math.max(0, req.integer("pageindex", 0)));
            int to = Math.min(list.size(), from + Math.max(1, req.integer("pagesize", 10)));
            JsonObject out = new JsonObject();
            out.addProperty("total_count", String.valueOf(list.size()));
            out.add("messages", toArray(list.subList(from, to)));
            return out;
        });
        s.on("ApiMessage/readMessage", req -> {
            JsonObject member = req.member();
            JsonObject m = UserApi.mineById(req, "messages", "message_id", req.str("message_id"), member, "No such message");
            m.addProperty("is_read", "1");
            return new JsonObject();
        });
        s.on("ApiMessage/readAllMessage", req -> {
            JsonObject member = req.member();
            for (JsonObject m : UserApi.mine(req, "messages", member)) {
                if (req.str("type").isEmpty() || text(m, "type").equals(req.str("type"))) {
                    m.addProperty("is_read", "1");
                }
            }
            return new JsonObject();
        });
        s.on("ApiMessage/getMessageTotal", req -> {
            JsonObject member = req.member();
            Map<String, JsonObject> types = new LinkedHashMap<>();
            for (JsonObject m : UserApi.mine(req, "messages", member)) {
                JsonObject t = types.get(text(m, "type"));
                if (t == null) {
                    t = new JsonObject();
                    t.addProperty("type", text(m, "type"));
                    t.addProperty("unread", 0);
                    t.addProperty("title", text(m, "title"));
                    t.addProperty("time", text(m, "time"));
                    types.put(text(m, "type"), t);
                }
                if (Long.parseLong(text(m, "time")) > Long.parseLong(text(t, "time"))) {
                    t.addProperty("title", text(m, "title"));
                    t.addProperty("time", text(m, "time"));
                }
                if (!text(m, "is_read").equals("1")) {
                    t.addProperty("unread", t.get("unread").getAsInt() + 1);
                }
            }
            return toArray(new ArrayList<>(types.values()));
        });
    }
}
