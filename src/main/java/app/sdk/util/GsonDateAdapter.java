/*
 * Converts java.util.Date to and from JSON for Gson: serialize always writes the formatted UTC
 * string, and deserialize accepts either that string or a number. Each call builds its own
 * formatter through format(), so no SimpleDateFormat instance is shared between calls or threads.
 */
package app.sdk.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates on the wire: UTC in the API's "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" form; a number is read as
 * epoch milliseconds.
 */
public class GsonDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * The 'Z' is a quoted literal, not a zone pattern, so the UTC time zone set below is what
     * makes the digits UTC; Locale.US keeps the digits ASCII.
     */
    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(format().format(date));
    }

    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // A JSON object or array makes getAsJsonPrimitive throw before either branch runs.
        JsonPrimitive value = json.getAsJsonPrimitive();
        // For example, 0 gives the epoch itself, 1970-01-01T00:00:00.000Z.
        if (value.isNumber()) return new Date(value.getAsLong());
        try {
            return format().parse(value.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
