/*
 * Converts Boolean values to and from JSON as a Gson adapter: it writes them as 1 or 0 and reads
 * either numbers or true/false values.
 */
package com.alneren.android.pynoo.models.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {
    public Boolean deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {

        Boolean value;
        try {
            // The number form is tried first. 1 gives true and any other integer gives false, so 2
            // and -1 both read as false; the text "1" also parses as an int here.
            value = json.getAsInt() == 1;
        } catch (Exception e1) {
            try {
                value = json.getAsBoolean();
            } catch (Exception e2) {
                // Input that is neither an int nor a boolean, such as an object or array, becomes
                // false instead of failing the whole parse.
                value = false;
            }
        }
        return value;
    }
    public JsonElement serialize(Boolean value, Type type, JsonSerializationContext context) {
        // true is written as 1 and false as 0, which the int branch of deserialize reads back to
        // the same value.
        return new JsonPrimitive(value ? 1 : 0);
    }
}
