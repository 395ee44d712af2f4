/*
 * Stores a description as two JSON strings that Realm persists, while keeping the parsed
 * DynamicRow array and DynamicRowStyle in @Ignore fields that Realm skips. The getters parse the
 * strings with Gson on first use and cache the result. initialiseJson goes the other way, writing
 * the cached parsed values back into the strings.
 */
package com.renlemex.renlemex.data.entity.Challenges;

import com.google.gson.Gson;
import com.renlemex.renlemex.data.entity.dynamic.DynamicMetadata;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

public class ChallengeDescription extends RealmObject {

    @Ignore
    private DynamicMetadata.DynamicRow[] elements;
    private String elementsString;
    @Ignore
    private DynamicMetadata.DynamicRowStyle style;
    private String styleString;

    public DynamicMetadata.DynamicRow[] getElements() {
        // Parses once and caches the result. If parsing throws, the stack trace is printed and
        // null is returned, and the next call tries again.
        if (elements == null) {
            try {
                elements = new Gson().fromJson(realmGet$elementsString(), DynamicMetadata.DynamicRow[].class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return elements;
    }

    public DynamicMetadata.DynamicRowStyle getStyle() {
        if (style == null) {
            try {
                style = new Gson().fromJson(realmGet$styleString(), DynamicMetadata.DynamicRowStyle.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return style;
    }

    public void initialiseJson() {
        Gson gson = new Gson();
        // Serialises the cached fields rather than calling the getters, so Gson must already have
        // filled elements and style. A null field is written as the JSON text null, which later
        // parses back to null.
        realmSet$styleString(gson.toJson(style));
        realmSet$elementsString(gson.toJson(elements));
    }

    public String realmGet$styleString() {
        return styleString;
    }

    public void realmSet$styleString(String styleString) {
        this.styleString = styleString;
    }

    public void realmSet$elementsString(String elementsString) {
        this.elementsString = elementsString;
    }

    public String realmGet$elementsString() {
        return elementsString;
    }
}
