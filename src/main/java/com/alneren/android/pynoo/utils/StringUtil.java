/*
 * Normalises text from the server and the device. It treats "null" and empty JSON as empty,
 * formats prices with two decimals, reads a picked contact's phone number from its cursor, and
 * formats server times through DateUtil.
 */
package com.alneren.android.pynoo.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * String helpers: empty checks on server data, price text, contact phone numbers and dates.
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        // Checks after trimming, so "  " and " null " both count as empty.
        return str == null || str.trim().length() == 0 || "null".equals(str.trim());
    }

    /**
     * Whether the data handed on by ICHttpManager carries anything: false for null, JSON null,
     * "", "null", an empty JSON array or object.
     */
    public static boolean responseHasText(Object response) {
        // JSONObject.NULL is org.json's marker for a JSON null and is compared by identity.
        if (response == null || response == JSONObject.NULL) {
            return false;
        }
        if (response instanceof JSONObject) {
            return ((JSONObject) response).length() > 0;
        }
        if (response instanceof JSONArray) {
            return ((JSONArray) response).length() > 0;
        }
        // Any other type is judged by its toString, so a String body " [] " counts as empty.
        String text = response.toString().trim();
        return !(text.length() == 0 || "null".equals(text) || "[]".equals(text) || "{}".equals(text));
    }

    public static boolean responseIsEmpty(Object response) {
        return !responseHasText(response);
    }

    /** Two-decimal text without grouping, e.g. 12.5 gives "12.50". */
    public static String getDoubleNum(double num) {
        // Locale.US keeps a dot as the decimal separator whatever the device language: 3 gives
        // "3.00", 1234.567 gives "1234.57".
        return String.format(Locale.US, "%.2f", num);
    }

    public static String getDoubleNum(float num) {
        return getDoubleNum((double) num);
    }

    /**
     * Two-decimal text of a number given as text; a leading currency sign is kept, so "¥12.5"
     * gives "¥12.50". Text that holds no number comes back unchanged.
     */
    public static String getDoubleNum(String num) {
        if (num == null) {
            return "";
        }
        int start = 0;
        // Skips leading characters that cannot start a number. For "¥12.5" the loop stops at index
        // 1, so "¥" becomes the kept prefix.
        while (start < num.length() && "+-.0123456789".indexOf(num.charAt(start)) < 0) {
            start++;
        }
        try {
            // The rest is trimmed and parsed. "12元" or text with no digits throws
            // NumberFormatException and is returned unchanged.
            return num.substring(0, start) + getDoubleNum(Double.parseDouble(num.substring(start).trim()));
        } catch (NumberFormatException e) {
            return num;
        }
    }

    /**
     * Phone number of the contact a picker returned (the cursor stands on the picked row): read
     * directly from a phone row, else the first number of the contact; "" when it has none.
     */
    public static String getContactPhone(Cursor cursor, Context context) {
        String phone = "";
        if (cursor == null || cursor.getCount() == 0) {
            return phone;
        }
        // getColumnIndex returns -1 for a missing column. A cursor with a NUMBER column is read
        // directly; otherwise the contact's _ID is used to query its phone rows.
        int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        if (numberIndex >= 0) {
            phone = cursor.getString(numberIndex);
        } else {
            int idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            if (idIndex < 0) {
                return phone;
            }
            String contactId = cursor.getString(idIndex);
            // The id is bound as a selection argument, not pasted into the query text.
            Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            if (phones != null) {
                // No sort order is given, so with several numbers the first row the provider
                // returns is used.
                if (phones.moveToFirst()) {
                    phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phones.close();
            }
        }
        // A null or empty number becomes "". Spaces and hyphens are removed, so "12 34-56" gives
        // "123456".
        return TextUtils.isEmpty(phone) ? "" : phone.replace(" ", "").replace("-", "");
    }

    /** A server time (unix seconds; milliseconds also accepted) in the given pattern. */
    public static String getStrTime(long time, String pattern) {
        // The long is boxed to a non-null Long, so DateUtil's null branch never applies here.
        return DateUtil.getTimeString(time, pattern);
    }
}
