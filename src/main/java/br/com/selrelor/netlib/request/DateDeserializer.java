/*
 * Converts a JSON string into a java.util.Date for Gson by trying a full date-time pattern first
 * and, only if that fails, a time-only pattern.
 */
package br.com.selrelor.netlib.request;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Gson interface implementation for deserializing a date fields.
 */
public class DateDeserializer implements JsonDeserializer<java.util.Date> {

    @Override
    public java.util.Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String data = json.getAsString();

        java.util.Date parsed = parse(data, "yyyy-MM-dd'T'HH:mm:ss");
        // When both patterns fail, null is returned as-is, so an unparseable value becomes a null
        // field rather than an exception.
        return parsed == null ? parse(data, "HH:mm:ss") : parsed;
    }

    private java.util.Date parse(String data, String parseFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(parseFormat);

        try {
            return sdf.parse(data);
        }
        catch (ParseException e) {
            return null;
        }
    }
}
