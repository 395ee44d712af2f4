// Stand-in: short name for com.google.gson.annotations.SerializedName; c.c.b.f_2's Gson reads it as the field's JSON name.
package c.c.b.x;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface c_2 {
    String value();
}
