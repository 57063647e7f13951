package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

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
