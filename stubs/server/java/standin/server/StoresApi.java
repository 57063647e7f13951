package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's endpoints for the stores part of the app: the chain stores (list, info,
 * categories, goods, ads, promotions, articles), the shop's decoration modules and QR code, the
 * ad picture upload, and product tracing records (list, detail, save, copy).
 */
public class StoresApi {
    static void register(ApiServer s) {
        registerChainStores(s);
        registerShop(s);
        registerTracing(s);
    }

    // ---- chain stores --------------------------------------------------------------------------

    static void registerChainStores(ApiServer s) {
        // type 1: the stores the member has joined; type 2: all stores.
        s.on("ApiChainStore/getChainStoreList", req -> {
            JsonObject member = req.member();
            List<JsonObject> stores = new ArrayList<>();
            for (JsonObject store : objects(req.store.list("chain_stores"))) {
                boolean joined = joined(req, member, store);
                if (req.integer("type", 2) == 1 && !joined) {
                    continue;
                }
                JsonObject row = store.deepCopy();
                row.addProperty("is_join", joined ? "1" : "0");
                stores.add(row);
            }
            JsonArray page = slice(stores, req);
            if (page.size() == 0) {
                return NONE;
            }
            JsonObject out = new JsonObject();
            out.addProperty("total_count", stores.size());
            out.add("stores", page);
            return out;
        });
        s.on("ApiChainStore/getChainStoreInfo", req -> {
            JsonObject member = req.member();
            JsonObject out = chainStore(req).deepCopy();
            out.addProperty("is_join", joined(req, member, out) ? "1" : "0");
            return out;
        });
        s.on("ApiChainStore/getChainStoreGoodsCategoryList", req -> {
            req.member();
            return listOrNull("categories", chainStore(req).getAsJsonArray("goods_categories"));
        });
        s.on("ApiChainStore/getChainStoreArticleClassifyList", req -> {
            req.member();
            return listOrNull("categories", chainStore(req).getAsJsonArray("article_categories"));
        });
        s.on("ApiChainStore/getChainStoreAD", req -> {
            req.member();
            return listOrNull("ads", chainStore(req).getAsJsonArray("ads"));
        });
        s.on("ApiChainStore/getChainStoreHotGoods", req -> {
            req.member();
            String storeId = chainStore(req).get("store_id").getAsString();
            JsonArray hot = new JsonArray();
            for (JsonObject goods : objects(req.store.findAll("chain_goods", "store_id", storeId))) {
                if (goods.has("is_hot") && goods.get("is_hot").getAsInt() == 1) {
                    hot.add(goods.deepCopy());
                }
            }
            return listOrNull("goods", hot);
        });
        // category_id (absent: all) also takes the goods of its sub-categories; order_type 1 newest
        // first, 2 best-selling first, absent: as listed.
        s.on("ApiChainStore/getChainStoreGoodsList", req -> {
            req.member();
            JsonObject store = chainStore(req);
            List<String> categories = categoryIds(store, req.str("category_id"));
            String keyword = req.str("keyword").trim().toLowerCase();
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject g : objects(req.store.findAll("chain_goods", "store_id", store.get("store_id").getAsString()))) {
                if (categories != null && !categories.contains(g.get("category_id").getAsString())) {
                    continue;
                }
                if (!keyword.isEmpty() && !g.get("goods_name").getAsString().toLowerCase().contains(keyword)) {
                    continue;
                }
                goods.add(g);
            }
            int order = req.integer("order_type", 0);
            if (order == 1) {
                goods.sort(Comparator.comparingDouble((JsonObject g) -> num(g, "uptime")).reversed());
            } else if (order == 2) {
                goods.sort(Comparator.comparingDouble((JsonObject g) -> num(g, "buy_count")).reversed());
            }
            JsonArray page = slice(goods, req);
            if (page.size() == 0) {
                return NONE;
            }
            JsonObject out = new JsonObject();
            out.addProperty("total_count", goods.size());
            out.add("goods", page);
            return out;
        });
        s.on("ApiChainStore/getChainStoreSalesPromotion", req -> {
            req.member();
            return listOrNull("activity", slice(objects(chainStore(req).getAsJsonArray("promotions")), req));
        });
        // category_id "0" lists every article.
        s.on("ApiChainStore/getChainStoreArticleList", req -> {
            req.member();
            JsonObject store = chainStore(req);
            String category = req.str("category_id");
            List<JsonObject> articles = new ArrayList<>();
            for (JsonObject a : objects(req.store.findAll("chain_articles", "store_id", store.get("store_id").getAsString()))) {
                if (category.isEmpty() || "0".equals(category) || category.equals(a.get("category_id").getAsString())) {
                    articles.add(a);
                }
            }
            return listOrNull("articles", slice(articles, req));
        });
    }

    static JsonObject chainStore(Req req) throws ApiError {
        JsonObject store = req.store.find("chain_stores", "store_id", req.need("store_id", "Please choose a store"));
        if (store == null) {
            throw new ApiError("This store does not exist");
        }
        return store;
    }

    static boolean joined(Req req, JsonObject member, JsonObject store) {
        for (JsonObject join : objects(req.store.findAll("chain_store_joins", "member_id", member.get("member_id").getAsInt()))) {
            if (join.get("store_id").getAsString().equals(store.get("store_id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The ids a goods category stands for (itself and its sub-categories); null for all. */
    static List<String> categoryIds(JsonObject store, String categoryId) {
        if (categoryId.isEmpty() || "0".equals(categoryId)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        ids.add(categoryId);
        for (JsonObject c : objects(store.getAsJsonArray("goods_categories"))) {
            if (c.get("category_id").getAsString().equals(categoryId) && c.has("sub_categories")) {
                for (JsonObject sub : objects(c.getAsJsonArray("sub_categories"))) {
                    ids.add(sub.get("category_id").getAsString());
                }
            }
        }
        return ids;
    }

    // ---- shop QR code, decoration modules, ad picture upload -----------------------------------

    static void registerShop(ApiServer s) {
        s.on("ApiShopBase/doCreateQRCode", req -> {
            JsonObject member = req.member();
            int shopId = req.integer("shop_id", -1);
            if (shopId <= 0 || shopId != member.get("shop_id").getAsInt()) {
                throw new ApiError("This shop does not exist");
            }
            JsonObject out = new JsonObject();
            out.addProperty("shop_name", member.get("shop_name").getAsString());
            // The shop URL and the QR code picture are built from the shop id on a fixed host
            // under the reserved .example domain, so neither address can be opened and no QR image
            // is made. A live shop server gives addresses that resolve.
            out.addProperty("shopurl", "http://store.example/" + shopId);
            out.addProperty("shoppic", member.get("shoppic").getAsString());
            out.addProperty("qrcode", "http://img.shop.example/qrcode/shop/" + shopId + ".png");
            JsonArray data = new JsonArray();
            data.add(out);
            return data;
        });
        s.on("ApiShopBase/shopSettingModules", req -> settings(req, req.member()));
        // The body as the decoration screen builds it: shop_template, goods_template and modules
        // (a JSON array of module objects, each with its module_id).
        s.on("ApiShopBase/updateShopSettingModules", req -> {
            JsonObject settings = settings(req, req.member());
            JsonElement modules = req.json("modules");
            if (modules == null || !modules.isJsonArray()) {
                throw new ApiError("No modules received");
            }
            for (JsonElement module : modules.getAsJsonArray()) {
                int id = module.isJsonObject() && module.getAsJsonObject().has("module_id")
                        ? module.getAsJsonObject().get("module_id").getAsInt() : 0;
                if (id < 1 || id > 5) {
                    throw new ApiError("Unknown module");
                }
            }
            settings.add("modules", modules);
            if (!req.str("shop_template").isEmpty()) {
                settings.addProperty("shop_template", req.str("shop_template"));
            }
            if (!req.str("goods_template").isEmpty()) {
                settings.addProperty("goods_template", req.str("goods_template"));
            }
            return settings;
        });
        // Signed and multipart: every file part picN comes back as {"picN": path} under url_prefix.
        s.on("ApiPublic/uploadPictureV2", req -> {
            req.member();
            if (req.files.isEmpty()) {
                throw new ApiError("No picture received");
            }
            JsonArray pics = new JsonArray();
            // Each part's bytes are only checked for being non-empty and are then dropped, so
            // nothing is saved. The returned path upload/<type>/<id>.jpg names no stored file,
            // unlike an upload endpoint that keeps the picture it returns a path for. Each part
            // draws its own id from Store.newId, so no two parts get the same path.
            for (Map.Entry<String, byte[]> file : req.files.entrySet()) {
                if (file.getValue().length == 0) {
                    throw new ApiError("The picture " + file.getKey() + " is empty");
                }
                JsonObject pic = new JsonObject();
                pic.addProperty(file.getKey(), "upload/" + req.str("type") + "/" + req.store.newId() + ".jpg");
                pics.add(pic);
            }
            JsonObject out = new JsonObject();
            out.addProperty("url_prefix", "http://img.shop.example/");
            out.add("pics", pics);
            return out;
        });
    }

    /** The shop's decoration settings, created empty on first use. */
    static JsonObject settings(Req req, JsonObject member) {
        int shopId = member.get("shop_id").getAsInt();
        JsonObject settings = req.store.find("shop_settings", "shop_id", shopId);
        if (settings == null) {
            settings = new JsonObject();
            settings.addProperty("shop_id", shopId);
            settings.addProperty("shop_template", "0");
            settings.addProperty("goods_template", "0");
            settings.add("modules", new JsonArray());
            req.store.list("shop_settings").add(settings);
        }
        return settings;
    }

    // ---- product tracing -----------------------------------------------------------------------

    static final String[] TRACE_FIELDS = {"origin", "production_cycle", "expiration", "licence", "quarantine",
            "manufacturers", "production_date", "manufacture_date", "factory_batch", "putaway_quality_inspector",
            "quality_date", "dealer", "contact_way", "sells_to_area", "charge", "departure_date", "arrival_date",
            "merchant", "warehouse_quality_inspector", "warehouse_date", "putaway_date", "mode_transport", "remark"};

    static void registerTracing(ApiServer s) {
        s.on("ApiTraceability/getTraceabilityList", req -> {
            JsonObject member = req.member();
            List<JsonObject> records = objects(req.store.findAll("traceability", "member_id", member.get("member_id").getAsInt()));
            records.sort(Comparator.comparingDouble((JsonObject r) -> num(r, "id")).reversed());
            JsonArray list = new JsonArray();
            for (JsonElement e : slice(records, req)) {
                JsonObject r = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                for (String key : new String[]{"id", "product_id", "product_name", "name", "create_time"}) {
                    row.add(key, r.get(key));
                }
                list.add(row);
            }
            if (list.size() == 0) {
                return NONE;
            }
            JsonObject out = new JsonObject();
            out.addProperty("total_count", records.size());
            out.add("list", list);
            return out;
        });
        // The product's record, or only the product's picture and name when it has none yet.
        s.on("ApiTraceability/getTraceability", req -> {
            JsonObject member = req.member();
            JsonObject product = product(req, member, req.str("product_id"));
            JsonObject record = record(req, member, product);
            JsonObject out = record != null ? record.deepCopy() : new JsonObject();
            if (record == null) {
                out.addProperty("mode_transport", "");
                out.add("pics", new JsonArray());
            }
            out.addProperty("goods_pic", product.get("pic").getAsString());
            out.addProperty("goods_name", product.get("name").getAsString());
            return out;
        });
        // Creates the product's record, or updates the one named by id. pics: [{"pic": path}].
        s.on("ApiTraceability/addTraceability", req -> {
            JsonObject member = req.member();
            JsonObject product = product(req, member, req.str("product_id"));
            JsonObject record;
            if (!req.str("id").isEmpty()) {
                record = req.store.find("traceability", "id", req.str("id"));
                if (record == null || record.get("member_id").getAsInt() != member.get("member_id").getAsInt()) {
                    throw new ApiError("This trace record does not exist");
                }
            } else {
                if (record(req, member, product) != null) {
                    throw new ApiError("This product already has a trace record");
                }
                String name = req.need("name", "Please enter the product name");
                record = newRecord(req, member, product, name);
            }
            for (String field : TRACE_FIELDS) {
                record.addProperty(field, req.str(field));
            }
            JsonArray pics = new JsonArray();
            JsonElement sent = req.json("pics");
            if (sent != null) {
                for (JsonElement pic : sent.getAsJsonArray()) {
                    pics.add(pic.getAsJsonObject().get("pic").getAsString());
                }
            }
            if (pics.size() > 5) {
                throw new ApiError("At most 5 pictures");
            }
            record.add("pics", pics);
            JsonArray data = new JsonArray();
            data.add(record.deepCopy());
            return data;
        });
        // Copies a record, fields and pictures, to another product under a new name.
        s.on("ApiTraceability/copyTraceability", req -> {
            JsonObject member = req.member();
            JsonObject source = req.store.find("traceability", "id", req.need("id", "Please choose a trace record"));
            if (source == null || source.get("member_id").getAsInt() != member.get("member_id").getAsInt()) {
                throw new ApiError("This trace record does not exist");
            }
            JsonObject product = product(req, member, req.str("product_id"));
            if (record(req, member, product) != null) {
                throw new ApiError("This product already has a trace record");
            }
            JsonObject copy = newRecord(req, member, product, req.need("name", "Please enter the product name"));
            for (String field : TRACE_FIELDS) {
                copy.add(field, source.get(field));
            }
            copy.add("pics", source.get("pics").deepCopy());
            JsonArray data = new JsonArray();
            data.add(copy.deepCopy());
            return data;
        });
    }

    /** One of the member's own shop products (the shop's product list, shop_products). */
    static JsonObject product(Req req, JsonObject member, String productId) throws ApiError {
        if (productId.isEmpty()) {
            throw new ApiError("Please choose a product");
        }
        JsonObject product = req.store.find("shop_products", "product_id", productId);
        if (product == null || product.get("shop_id").getAsInt() != member.get("shop_id").getAsInt()) {
            throw new ApiError("This product does not exist");
        }
        return product;
    }

    static JsonObject record(Req req, JsonObject member, JsonObject product) {
        for (JsonObject r : objects(req.store.findAll("traceability", "product_id", product.get("product_id").getAsString()))) {
            if (r.get("member_id").getAsInt() == member.get("member_id").getAsInt()) {
                return r;
            }
        }
        return null;
    }

    static JsonObject newRecord(Req req, JsonObject member, JsonObject product, String name) {
        JsonObject record = new JsonObject();
        record.addProperty("id", String.valueOf(req.store.newId()));
        record.addProperty("member_id", member.get("member_id").getAsInt());
        record.addProperty("product_id", product.get("product_id").getAsString());
        record.addProperty("product_name", name);
        record.addProperty("name", name);
        record.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        req.store.list("traceability").add(record);
        return record;
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The data of an empty answer, as the app's screens test it (null, "" or "null"). */
    static final JsonPrimitive NONE = new JsonPrimitive("");

    /** {key: list}, or "" for an empty list: the app takes an empty data as "nothing to show". */
    static JsonElement listOrNull(String key, JsonArray list) {
        if (list == null || list.size() == 0) {
            return NONE;
        }
        JsonObject out = new JsonObject();
        out.add(key, list.deepCopy());
        return out;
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
        if (array != null) {
            for (JsonElement e : array) {
                out.add(e.getAsJsonObject());
            }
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
