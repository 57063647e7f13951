package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;

/** The stand-in server's endpoints for the app's start: login, registration, passwords, version, push. */
public class CoreApi {
    static void register(ApiServer s) {
        s.on("ApiMember/doLogin_v2", req -> {
            checkToken(req);
            JsonObject m = req.store.find("members", "username", req.str("username"));
            if (m == null) {
                m = req.store.find("members", "mobile", req.str("username"));
            }
            if (m == null || !m.get("password").getAsString().equalsIgnoreCase(req.str("password"))) {
                throw new ApiError("Wrong user name or password");
            }
            req.store.newSession(m);
            JsonObject out = m.deepCopy();
            out.remove("password");
            JsonArray data = new JsonArray();
            data.add(out);
            return data;
        });

        // SMS codes: the stand-in "sends" the seeded code (core.sms_code) and keeps it per purpose and mobile.
        s.on("ApiMember/getRegVerifyCode", req -> {
            checkToken(req);
            String mobile = req.need("mobile", "Enter your phone number");
            if (req.store.find("members", "mobile", mobile) != null) {
                throw new ApiError("This phone number is already registered");
            }
            return sendCode(req, "reg:" + mobile);
        });
        s.on("ApiMember/checkregverifycode", req -> {
            String mobile = req.str("mobile");
            checkCode(req, "reg:" + mobile);
            // A phone that belongs to a customer account without an app login is bound (BindInfoActivity).
            JsonArray data = new JsonArray();
            JsonObject old = findIn(core(req).getAsJsonArray("old_customers"), "mobile", mobile);
            if (old != null) {
                JsonObject info = new JsonObject();
                info.add("member_id", old.get("member_id"));
                info.add("customername", old.get("customername"));
                data.add(info);
            }
            return data;
        });
        s.on("ApiMember/getVerifyCodeByRepwd", req -> {
            checkToken(req);
            String mobile = req.need("mobile", "Enter your phone number");
            if (req.store.find("members", "mobile", mobile) == null) {
                throw new ApiError("No account has this phone number");
            }
            return sendCode(req, "pwd:" + mobile);
        });
        s.on("ApiMember/checkVerifyCodeByRepwd", req -> {
            String mobile = req.str("mobile");
            checkCode(req, "pwd:" + mobile);
            String token = UUID.randomUUID().toString().replace("-", "");
            core(req).getAsJsonObject("reset_tokens").addProperty(mobile, token);
            JsonObject out = new JsonObject();
            out.addProperty("token", token);
            JsonArray data = new JsonArray();
            data.add(out);
            return data;
        });
        s.on("ApiMember/doEditPwd_V2", req -> {
            String mobile = req.str("mobile");
            JsonObject tokens = core(req).getAsJsonObject("reset_tokens");
            if (!tokens.has(mobile) || !tokens.get(mobile).getAsString().equals(req.str("token"))) {
                throw new ApiError("The verification has expired, please get a new code");
            }
            String password = req.need("password", "Enter the new password");
            if (!password.equals(req.str("password2"))) {
                throw new ApiError("The two passwords differ");
            }
            req.store.find("members", "mobile", mobile).addProperty("password", password);
            tokens.remove(mobile);
            return new JsonObject();
        });
        s.on("ApiMember/doRegister_V3", req -> {
            String mobile = req.str("mobile");
            checkCode(req, "reg:" + mobile);
            String username = checkNewLogin(req);
            if (req.store.find("members", "mobile", mobile) != null) {
                throw new ApiError("This phone number is already registered");
            }
            JsonObject m = newMember(req.store.newId(), username, mobile, req.str("password"));
            req.store.list("members").add(m);
            core(req).getAsJsonObject("sent_codes").remove("reg:" + mobile);
            JsonObject out = new JsonObject();
            out.add("member_id", m.get("member_id"));
            return out;
        });
        s.on("ApiMember/doRegisterByOldUser_V3", req -> {
            JsonArray olds = core(req).getAsJsonArray("old_customers");
            JsonObject old = findIn(olds, "member_id", req.str("member_id"));
            if (old == null) {
                throw new ApiError("No customer account to bind");
            }
            String mobile = old.get("mobile").getAsString();
            checkCode(req, "reg:" + mobile);
            String username = checkNewLogin(req);
            JsonObject m = newMember(old.get("member_id").getAsInt(), username, mobile, req.str("password"));
            req.store.list("members").add(m);
            olds.remove(old);
            core(req).getAsJsonObject("sent_codes").remove("reg:" + mobile);
            JsonObject out = new JsonObject();
            out.add("member_id", m.get("member_id"));
            return out;
        });

        s.on("ApiPublic/version", req -> {
            JsonObject out = new JsonObject();
            out.add("app_info", core(req).get("app_info"));
            return out;
        });
        s.on("ApiMessage/setBaiduPush", req -> {
            JsonObject m = req.member();
            JsonArray bindings = core(req).getAsJsonArray("push_bindings");
            JsonObject b = findIn(bindings, "member_id", m.get("member_id").getAsString());
            if (b == null) {
                b = new JsonObject();
                b.add("member_id", m.get("member_id"));
                bindings.add(b);
            }
            b.addProperty("channel_id", req.need("channel_id", "No channel id"));
            b.addProperty("user_id", req.need("user_id", "No user id"));
            return new JsonArray();
        });
        s.on("ApiShopBase/doShortCutCreateShop", req -> {
            JsonObject m = req.member();
            String name = req.need("shop_name", "Enter a shop name");
            if (m.get("shop_id").getAsInt() > 0) {
                throw new ApiError("You already have a shop");
            }
            int shopId = req.store.newId();
            m.addProperty("shop_id", shopId);
            m.addProperty("shop_name", name);
            m.addProperty("url_name", "shop" + shopId);
            JsonObject out = new JsonObject();
            for (String key : new String[]{"shop_id", "shop_name", "url_name", "shoppic", "member_role"}) {
                out.add(key, m.get(key));
            }
            JsonArray data = new JsonArray();
            data.add(out);
            return data;
        });
    }

    static JsonObject core(Req req) {
        return req.store.obj("core");
    }

    static JsonObject findIn(JsonArray list, String field, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    static JsonArray sendCode(Req req, String key) {
        core(req).getAsJsonObject("sent_codes").add(key, core(req).get("sms_code"));
        return new JsonArray();
    }

    static void checkCode(Req req, String key) throws ApiError {
        String code = req.need("verifycode", "Enter the verification code");
        JsonObject sent = core(req).getAsJsonObject("sent_codes");
        if (!sent.has(key) || !sent.get(key).getAsString().equals(code)) {
            throw new ApiError("Wrong verification code");
        }
    }

    /** The user name and password of a new login: both needed, the name not taken. */
    static String checkNewLogin(Req req) throws ApiError {
        String username = req.need("username", "Enter a user name");
        req.need("password", "Enter a password");
        if (req.store.find("members", "username", username) != null) {
            throw new ApiError("This user name is taken");
        }
        return username;
    }

    static JsonObject newMember(int memberId, String username, String mobile, String password) {
        JsonObject m = new JsonObject();
        m.addProperty("member_id", memberId);
        m.addProperty("username", username);
        m.addProperty("mobile", mobile);
        m.addProperty("password", password);
        m.addProperty("is_binding", 1);
        m.addProperty("member_role", "1");
        m.addProperty("shop_id", 0);
        m.addProperty("shop_name", "");
        m.addProperty("url_name", "");
        m.addProperty("shoppic", "");
        return m;
    }

    /** The app's token: the fixed secret encrypted with the public key it ships (assets/rsa_public_key.pem). */
    static void checkToken(Req req) throws ApiError {
        try {
            String pem = new String(ApiServer.readAll(CoreApi.class.getResourceAsStream("/standin/rsa_private_key.pem")), StandardCharsets.UTF_8)
                    .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            String secret = new String(cipher.doFinal(Base64.getDecoder().decode(req.str("token"))), StandardCharsets.UTF_8);
            if (secret.equals(req.store.root.get("token_secret").getAsString())) {
                return;
            }
        } catch (Exception ignored) {
        }
        throw new ApiError("Invalid token");
    }
}
