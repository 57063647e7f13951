/*
 * Builds a token by RSA-encrypting a fixed UTF-8 string literal with a public key loaded from the
 * app's assets. pynooToken reads the PEM file, encryptByPublic strips the armor lines and passes
 * the Base64 body to parsePublicKey, and the ciphertext is returned as single-line Base64.
 * Failures come back as return values instead of exceptions: "" when parsing or encryption fails,
 * null when the asset cannot be read.
 */
package com.alneren.android.pynoo.utils;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {

    /**
     * Expects Base64 of a DER X.509 SubjectPublicKeyInfo; a body in any other key encoding makes
     * generatePublic throw.
     */
    private static PublicKey parsePublicKey(String algorithm, String source) throws NoSuchAlgorithmException, Exception {
        byte[] btPub = Base64.decode(source, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(btPub);
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * The argument is the PEM public key, not the plaintext; the encrypted message is the literal
     * passed to doFinal.
     */
    public static String encryptByPublic(String source) {
        String strBase64 = "";
        source = source.replace("-----BEGIN PUBLIC KEY-----", "");
        source = source.replace("-----END PUBLIC KEY-----", "");
        try {
            // 读取公钥
            PublicKey key = parsePublicKey("RSA", source);
            // 加密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] cipherText = cipher.doFinal("YOUR_TOKEN_SECRET".getBytes("UTF-8"));
            // With PKCS1Padding the ciphertext is as long as the modulus, e.g. 256 bytes for a
            // 2048-bit key, which NO_WRAP encodes as 344 characters on one line.
            strBase64 = new String(Base64.encode(cipherText, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strBase64;//明文转密文
    }

    public static String pynooToken(Context context) {
        try {
            InputStreamReader reader = new InputStreamReader(context.getResources().getAssets().open("rsa_public_key.pem"));
            BufferedReader bufferedReader = new BufferedReader(reader);
            String line;
            String publicKey = "";
            while ((line = bufferedReader.readLine()) != null) {
                // readLine drops line terminators, so this yields header, Base64 body and footer
                // with no newlines, and the marker replacements in encryptByPublic leave only the
                // body.
                publicKey += line;
            }
            return RSAUtil.encryptByPublic(publicKey);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
