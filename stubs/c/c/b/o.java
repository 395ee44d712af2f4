// Stand-in: short name for com.google.gson.JsonObject, wrapping the real one.
package c.c.b;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class o extends l {

    o(JsonObject object) {
        super(object);
    }

    public boolean has(String memberName) {
        return ((JsonObject) element).has(memberName);
    }

    public JsonElement get(String memberName) {
        return ((JsonObject) element).get(memberName);
    }

    public boolean b(String memberName) {
        return has(memberName);
    }

    public l a(String memberName) {
        return wrap(((JsonObject) element).get(memberName));
    }
}
