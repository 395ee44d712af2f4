// Stand-in: short name for com.google.gson.JsonDeserializationContext, wrapping the real one.
package c.c.b;

import com.google.gson.JsonDeserializationContext;

public final class j {

    final JsonDeserializationContext context;

    j(JsonDeserializationContext context) {
        this.context = context;
    }
}
