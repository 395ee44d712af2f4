// Stand-in: short name for com.google.gson.GsonBuilder, handing on to it.
package c.c.b;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.lang.reflect.Type;

public final class g_2 {

    private final GsonBuilder builder = f_2.configure(new GsonBuilder());

    public g_2 a(String pattern) {
        builder.setDateFormat(pattern);
        return this;
    }

    /** A k (the code's JsonDeserializer) is handed on as a real JsonDeserializer. */
    public g_2 a(Type type, Object typeAdapter) {
        if (typeAdapter instanceof k) {
            final k<?> deserializer = (k<?>) typeAdapter;
            typeAdapter = (JsonDeserializer<Object>) (json, typeOfT, context) ->
                    deserializer.deserialize(l.wrap(json), typeOfT, new j(context));
        }
        builder.registerTypeAdapter(type, typeAdapter);
        return this;
    }

    public f_2 a() {
        return new f_2(builder.create());
    }
}
