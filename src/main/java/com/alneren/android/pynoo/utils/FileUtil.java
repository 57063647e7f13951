/*
 * Works with the app's files: reading bundled asset text, finding a drawable by its resource name,
 * and writing the local cart list with Java serialization. Asset reading and cart saving catch
 * their own exceptions. A failed read returns "" and a failed save is only logged, so callers get
 * no exception from either.
 */
package com.alneren.android.pynoo.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.alneren.android.pynoo.models.Cart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Files of the app: asset text, drawables by name and the saved local cart.
 */
public class FileUtil {
    private static final String TAG = LogTagFactory.tagName(FileUtil.class);
    /** File in the app's files dir that holds the local cart. */
    public static final String CART_FILE = "cart";

    /** The text of an asset file (UTF-8), or "" when it cannot be read. */
    public static String readJsonString(Context context, String assetPath) {
        try {
            // Asset paths are relative to the assets folder packaged with the app.
            InputStream in = context.getAssets().open(assetPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; each chunk is
            // appended in full up to its byte count n.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Bytes are decoded only after the whole file is collected, so a multi-byte UTF-8
            // character split across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "cannot read asset " + assetPath, e);
            return "";
        }
    }

    /** The drawable resource with the given name, or null when there is none. */
    public static Drawable getDrawable(Context context, String name) {
        // getIdentifier returns 0 when no drawable has that name, which is why 0 maps to null
        // instead of being passed to ContextCompat.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    /** Keeps the local cart in the app's files dir. */
    public static void saveFileCart(ArrayList<Cart> carts, Context context) {
        try {
            // The whole list is written as one serialized object and replaces any earlier file.
            // Every Cart must be Serializable, or writeObject throws; the catch then logs it and
            // the cart is not saved.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), CART_FILE)));
            out.writeObject(carts);
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "cannot save the cart", e);
        }
    }
}
