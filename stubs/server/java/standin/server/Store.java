package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * The stand-in server's data: one JSON tree seeded from seed.json. Each top-level key is a
 * collection (a JSON array of objects) or a setting; handlers read and change it under the store's lock.
 */
public class Store {
    public final JsonObject root;
    private int nextId = 100000;

    Store(JsonObject root) {
        this.root = root;
    }

    public static Store seeded() {
        return new Store(ApiServer.readJson("/standin/seed.json"));
    }

    /** The collection under key (created empty when missing). */
    public JsonArray list(String key) {
        if (!root.has(key)) {
            root.add(key, new JsonArray());
        }
        return root.getAsJsonArray(key);
    }

    public JsonObject obj(String key) {
        if (!root.has(key)) {
            root.add(key, new JsonObject());
        }
        return root.getAsJsonObject(key);
    }

    /** The first object of a collection whose field equals value (compared as text), or null. */
    public JsonObject find(String key, String field, Object value) {
        for (JsonElement e : list(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    public JsonArray findAll(String key, String field, Object value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) {
                out.add(o);
            }
        }
        return out;
    }

    public boolean remove(String key, String field, Object value) {
        JsonObject o = find(key, field, value);
        return o != null && list(key).remove(o);
    }

    public int newId() {
        return nextId++;
    }

    public JsonObject memberBySession(int memberId, String sessionId) {
        JsonObject m = find("members", "member_id", memberId);
        if (m == null || sessionId == null || sessionId.isEmpty() || !m.has("session_id")
                || !sessionId.equals(m.get("session_id").getAsString())) {
            return null;
        }
        return m;
    }

    public String newSession(JsonObject member) {
        String session = UUID.randomUUID().toString().replace("-", "");
        member.addProperty("session_id", session);
        return session;
    }
}
