// Stand-in: short name for com.google.gson.JsonElement, wrapping the real one (o and q for objects and primitives).
package c.c.b;

import com.google.gson.JsonElement;

public class l {

    final JsonElement element;

    l(JsonElement element) {
        this.element = element;
    }

    static l wrap(JsonElement element) {
        if (element == null) {
            return null;
        }
        if (element.isJsonObject()) {
            return new o(element.getAsJsonObject());
        }
        if (element.isJsonPrimitive()) {
            return new q(element.getAsJsonPrimitive());
        }
        return new l(element);
    }

    public String h() {
        return element.getAsString();
    }

    public int d() {
        return element.getAsInt();
    }

    public boolean m() {
        return element.isJsonPrimitive();
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
