// Stand-in: short name for com.google.gson.JsonPrimitive, wrapping the real one.
package c.c.b;

import com.google.gson.JsonPrimitive;

public final class q extends l {

    q(JsonPrimitive primitive) {
        super(primitive);
    }

    public long r() {
        return element.getAsLong();
    }

    public float q() {
        return element.getAsFloat();
    }

    public double p() {
        return element.getAsDouble();
    }
}
