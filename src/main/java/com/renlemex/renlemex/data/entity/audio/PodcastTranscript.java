/*
 * Stores a transcript's style and row list as two JSON strings, with parsed copies held beside
 * them. Each getter builds its copy lazily from its string, and initialiseJson writes the copies
 * back into the strings.
 */
package com.renlemex.renlemex.data.entity.audio;

import com.google.gson.Gson;

import com.renlemex.renlemex.data.entity.dynamic.DynamicMetadata;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_renlemex_uniwellbeing_data_entity_audio_PodcastTranscriptRealmProxyInterface;

/**
 * Local storage object used by the Podcast entity.
 * It stores the transcript's style and elements as JSON strings.
 */
public class PodcastTranscript extends RealmObject implements com_renlemex_uniwellbeing_data_entity_audio_PodcastTranscriptRealmProxyInterface {

    private String styleString;
    private String elementsString;

    /**
     * Parsed caches; each getter fills its cache from the stored string on its first successful
     * call.
     */
    private DynamicMetadata.DynamicRow[] elements;
    private DynamicMetadata.DynamicRowStyle style;

    public PodcastTranscript() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * On a parse failure the exception is printed and null returned; because the cache stays null,
     * the next call tries again. A null string gives null from Gson without an exception.
     */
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

    public DynamicMetadata.DynamicRow[] getElements() {
        if (elements == null) {
            try {
                elements = new Gson().fromJson(realmGet$elementsString(), DynamicMetadata.DynamicRow[].class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return elements;
    }

    /**
     * Serializes the cached objects, not the stored strings, so a cache that is null writes the
     * text "null", which parses back to null.
     */
    public void initialiseJson() {
        Gson parser = new Gson();
        realmSet$styleString(parser.toJson(style));
        realmSet$elementsString(parser.toJson(elements));
    }

    @Override
    public String realmGet$elementsString() {
        return elementsString;
    }

    @Override
    public String realmGet$styleString() {
        return styleString;
    }

    @Override
    public void realmSet$elementsString(String elementsString) {
        this.elementsString = elementsString;
    }

    @Override
    public void realmSet$styleString(String styleString) {
        this.styleString = styleString;
    }
}
