// Stand-in: short name for com.google.gson.JsonDeserializer; g_2 hands it on to Gson as a real one.
package c.c.b;

import java.lang.reflect.Type;

public interface k<T> {
    T deserialize(l json, Type typeOfT, j context);
}
