package br.com.selrelor.netlib.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;

/**
 * Gson interface implementation for serializing date fields, in the full timestamp pattern that
 * DateDeserializer reads.
 */
public class DateSerializer implements JsonSerializer<java.util.Date> {

    @Override
    public JsonElement serialize(java.util.Date src, Type typeOfSrc, JsonSerializationContext context) {
        // A new SimpleDateFormat is built on each call, as DateDeserializer does.
        return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(src));
    }
}
