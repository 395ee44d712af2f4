// Stand-in: SerializedName under the short package c.c.b.x; c.c.b.f_2's Gson reads it as the field's JSON name.
package c.c.b.x;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {
    String value();
}
