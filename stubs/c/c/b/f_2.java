// Stand-in: short name for com.google.gson.Gson, handing on to it; the code's short c_2 annotations give the JSON names.
package c.c.b;

import c.c.b.x.c_2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

public final class f_2 {

    private final Gson gson;

    public f_2() {
        this(configure(new GsonBuilder()).create());
    }

    f_2(Gson gson) {
        this.gson = gson;
    }

    public String a(Object src) {
        return gson.toJson(src);
    }

    public <T> T a(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public <T> T a(Reader json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public void a(Object src, Appendable writer) {
        gson.toJson(src, writer);
    }

    /** What every Gson made here gets: the short annotations' names, and l/o/q read and written as JSON trees. */
    static GsonBuilder configure(GsonBuilder builder) {
        return builder.setFieldNamingStrategy(f_2::jsonName).registerTypeAdapterFactory(TREES);
    }

    // The real com.google.gson.annotations.SerializedName is honoured by Gson itself, before this.
    private static String jsonName(Field field) {
        c_2 shortName = field.getAnnotation(c_2.class);
        if (shortName != null) {
            return shortName.value();
        }
        return field.getName();
    }

    private static final TypeAdapterFactory TREES = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            final Class<? super T> rawType = type.getRawType();
            if (!l.class.isAssignableFrom(rawType)) {
                return null;
            }
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    TypeAdapters.JSON_ELEMENT.write(out, value == null ? null : ((l) value).element);
                }

                @SuppressWarnings("unchecked")
                @Override
                public T read(JsonReader in) throws IOException {
                    l tree = l.wrap(TypeAdapters.JSON_ELEMENT.read(in));
                    if (!rawType.isInstance(tree)) {
                        throw new JsonSyntaxException("Expected a " + rawType.getName() + " but was " + tree.element.getClass().getName());
                    }
                    return (T) tree;
                }
            };
        }
    };
}
