/*
 * Models a nested JSON description of dynamic content that Gson fills into these static classes:
 * DynamicData holds an array of DynamicRow elements plus a shared style, each row carries its own
 * type, data and style, and a row's data may carry an action with its own payload. Styles combine
 * a font and margins, and margins can be turned into an android.graphics.Rect. Only the margins
 * class has setters, so the other classes are filled only by deserialization. Fields absent from
 * the JSON stay null for objects and Strings and 0 for numbers outside the margins class.
 */
package com.renlemex.renlemex.data.entity.dynamic;

import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;

public class DynamicMetadata {

    public static class DynamicRowStyleMargins {
        private int top;
        private int bottom;
        private int left;
        private int right;

        /**
         * Gson calls this no-argument constructor before filling fields, so any side missing from
         * the JSON stays -1 and can be told apart from an explicit 0.
         */
        public DynamicRowStyleMargins() {
            top = -1;
            bottom = -1;
            left = -1;
            right = -1;
        }

        public int getBottom() {
            return bottom;
        }

        public int getLeft() {
            return left;
        }

        public int getRight() {
            return right;
        }

        public int getTop() {
            return top;
        }

        public void setBottom(int bottom) {
            this.bottom = bottom;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public void setTop(int top) {
            this.top = top;
        }

        /**
         * Packs the four margins into the Rect's edges in Rect's left, top, right, bottom argument
         * order; the result holds margins, not coordinates, so left 8, top 4, right 8, bottom 0
         * gives Rect(8, 4, 8, 0), and unset sides pass through as -1.
         */
        public Rect toRect() {
            return new Rect(left, top, right, bottom);
        }

        @Override
        public String toString() {
            return "LEFT: " + left + ", TOP: " + top + ", RIGHT: " + right + ", BOTTOM: " + bottom;
        }
    }

    public static class DynamicRowStyleFont {
        /**
         * Color is kept as the raw String from the JSON; nothing here parses it.
         */
        private String color;
        private String name;
        private String type;
        private float size;
        private String variant;

        public String getColor() {
            return color;
        }

        public String getName() {
            return name;
        }

        public float getSize() {
            return size;
        }

        public String getType() {
            return type;
        }

        public String getVariant() {
            return variant;
        }
    }

    /**
     * Either part is null when its key is absent from the JSON, so callers need a null check
     * before reading font or margins.
     */
    public static class DynamicRowStyle {
        private DynamicRowStyleFont font;
        private DynamicRowStyleMargins margins;

        public DynamicRowStyleFont getFont() {
            return font;
        }

        public DynamicRowStyleMargins getMargins() {
            return margins;
        }
    }

    /**
     * Payload of an action; podcastId and serviceId stay 0 when absent from the JSON, so a 0 id
     * cannot be told apart from a missing one.
     */
    public static class DynamicRowDataActionData {
        @SerializedName("androidURL")
        private String androidUrl;
        @SerializedName("appStoreURL")
        private String appStoreUrl;
        private String url;
        @SerializedName("podcastID")
        private int podcastId;
        @SerializedName("serviceID")
        private int serviceId;
        private String email;
        private String phoneNumber;

        public String getAndroidUrl() {
            return androidUrl;
        }

        public String getAppStoreUrl() {
            return appStoreUrl;
        }

        public String getEmail() {
            return email;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public int getPodcastId() {
            return podcastId;
        }

        public int getServiceId() {
            return serviceId;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class DynamicRowDataAction {
        /**
         * String values that getType() may be compared against; type stays a plain String, so
         * values outside these constants are kept as they arrive.
         */
        public static final String ACTION_APPLINK = "appLink";
        public static final String ACTION_PODCAST = "podcast";
        public static final String ACTION_SERVICE = "service";
        public static final String ACTION_WEBSITE = "website";
        public static final String ACTION_EMAIL = "email";
        public static final String ACTION_PHONE = "phone";
        public static final String ACTION_SUBMIT = "submit";
        public static final String ACTION_CANCEL = "cancel";
        private String type;
        private DynamicRowDataActionData data;

        public DynamicRowDataActionData getData() {
            return data;
        }

        public String getType() {
            return type;
        }
    }

    public static class DynamicRowData {
        private String type;
        private String text;
        private String mainText;
        private String leftText;
        private String title;
        private String subtitle;
        @SerializedName("appStoreURL")
        private String appStoreUrl;
        @SerializedName("googlePlayURL")
        private String googlePlayUrl;
        private String url;
        /**
         * Stays 0.0 when absent from the JSON.
         */
        private double aspectRatio;
        private DynamicRowDataAction action;
        private String email;
        private String phoneNumber;
        private String key;
        /**
         * Unlike the int ids elsewhere, groupID is read as a String.
         */
        @SerializedName("groupID")
        private String groupId;
        private String contentMode;

        public DynamicRowDataAction getAction() {
            return action;
        }

        public String getAppStoreUrl() {
            return appStoreUrl;
        }

        public double getAspectRatio() {
            return aspectRatio;
        }

        public String getContentMode() {
            return contentMode;
        }

        public String getEmail() {
            return email;
        }

        public String getGooglePlayUrl() {
            return googlePlayUrl;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getKey() {
            return key;
        }

        public String getLeftText() {
            return leftText;
        }

        public String getMainText() {
            return mainText;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * A row has its own type and its data has a separate type field; the two are read
     * independently.
     */
    public static class DynamicRow {
        private String type;
        private DynamicRowData data;
        private DynamicRowStyle style;

        public DynamicRowData getData() {
            return data;
        }

        public DynamicRowStyle getStyle() {
            return style;
        }

        public String getType() {
            return type;
        }
    }

    public static class DynamicData {
        /**
         * Null when the JSON has no elements key; otherwise rows keep the order of the JSON array.
         */
        private DynamicRow[] elements;
        private DynamicRowStyle style;

        public DynamicRow[] getElements() {
            return elements;
        }

        public DynamicRowStyle getStyle() {
            return style;
        }
    }
}
