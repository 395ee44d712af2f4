/*
 * Holds one styled text element whose style and margins are kept both as Gson JsonObject trees and
 * as JSON strings for storage. inflateJson parses the strings into the trees, and initialiseJson
 * writes the trees back into the strings. The style and margin getters return the trees as they
 * stand, so their results depend on which of those calls ran last.
 */
package com.renlemex.renlemex.data.entity.audio;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.realm.RealmObject;
import io.realm.com_renlemex_uniwellbeing_data_entity_audio_PodcastTranscriptElementRealmProxyInterface;

public class PodcastTranscriptElement extends RealmObject implements com_renlemex_uniwellbeing_data_entity_audio_PodcastTranscriptElementRealmProxyInterface {

    // The margins to put around the text element
    private JsonObject margins;
    private String marginJson;
    // The style of the text element
    private JsonObject style;
    private String styleJson;

    /**
     * Plain text content, stored directly with no JSON form.
     */
    private String text;

    public PodcastTranscriptElement() {
        if (this instanceof io.realm.internal.RealmObjectProxy) {
            ((io.realm.internal.RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns null until inflateJson has parsed styleJson, unless the field was already set.
     */
    public JsonObject getStyle() {
        return style;
    }

    public JsonObject getMargins() {
        return margins;
    }

    public String getMarginJson() {
        return realmGet$marginJson();
    }

    public void setMarginJson(String marginJson) {
        realmSet$marginJson(marginJson);
    }

    public String getStyleJson() {
        return realmGet$styleJson();
    }

    public void setStyleJson(String styleJson) {
        realmSet$styleJson(styleJson);
    }

    /**
     * Each string is parsed only when present; a failed parse is printed and leaves that tree
     * unchanged, so style and margins are handled independently.
     */
    public void inflateJson() {
        Gson parser = new Gson();
        if (realmGet$styleJson() != null) {
            try {
                style = parser.fromJson(realmGet$styleJson(), JsonObject.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (realmGet$marginJson() != null) {
            try {
                margins = parser.fromJson(realmGet$marginJson(), JsonObject.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * JsonObject.toString yields compact JSON text; a null tree leaves its stored string as it
     * was, so clearing a tree does not clear the stored value.
     */
    public void initialiseJson() {
        if (style != null) {
            try {
                realmSet$styleJson(style.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (margins != null) {
            try {
                realmSet$marginJson(margins.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getText() {
        return realmGet$text();
    }

    public void setText(String text) {
        realmSet$text(text);
    }

    @Override
    public String realmGet$marginJson() {
        return marginJson;
    }

    @Override
    public String realmGet$styleJson() {
        return styleJson;
    }

    @Override
    public void realmSet$marginJson(String marginJson) {
        this.marginJson = marginJson;
    }

    @Override
    public void realmSet$styleJson(String styleJson) {
        this.styleJson = styleJson;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }
}
