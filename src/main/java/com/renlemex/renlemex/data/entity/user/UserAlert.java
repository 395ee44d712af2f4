/*
 * Holds one alert attached to a user, filled by Gson and stored by Realm. Public getters read
 * through realmGet$ accessors so that a Realm proxy can serve stored values, and only alertType
 * has a public setter. The int constants mark whether an alert is a general alert or a QA alert,
 * and the string constants name the alert kinds the type field can carry.
 */
package com.renlemex.renlemex.data.entity.user;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_renlemex_uniwellbeing_data_entity_user_UserAlertRealmProxyInterface;

public class UserAlert extends RealmObject implements com_renlemex_uniwellbeing_data_entity_user_UserAlertRealmProxyInterface {

    /**
     * Values for alertType, which tell a general alert (1) from a QA alert (2).
     */
    public static final int ALERT_TYPE_ALERT = 1;
    public static final int ALERT_TYPE_QA = 2;

    /**
     * Candidate values for the type string; nothing in this class checks that the stored type is
     * one of them.
     */
    public static final String TYPE_PROVIDE_EMAIL = "provideEmail";
    public static final String TYPE_VERIFY_EMAIL = "verifyEmail";
    public static final String TYPE_UNKNOWN = "unknown";

    /**
     * The only field with a public setter, so code can tag an alert as general or QA after it is
     * deserialised.
     */
    private int alertType;
    private String type;
    private String message;
    private String title;
    private String color;

    /**
     * An alert built with new stays unmanaged and keeps its values in its own fields.
     */
    public UserAlert() {
        // Realm proxies need their internal state set up on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getAlertType() {
        return realmGet$alertType();
    }

    public void setAlertType(int type) {
        realmSet$alertType(type);
    }

    /**
     * Returns the raw string, which may be null or differ from the constants; callers compare it
     * against them.
     */
    public String getType() {
        return realmGet$type();
    }

    public String getMessage() {
        return realmGet$message();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getColor() {
        return realmGet$color();
    }


    public int realmGet$alertType() {
        return alertType;
    }

    public void realmSet$alertType(int alertType) {
        this.alertType = alertType;
    }

    public String realmGet$type() {
        return this.type;
    }

    public void realmSet$type(String type) {
        this.type = type;
    }

    public String realmGet$message() {
        return this.message;
    }

    public void realmSet$message(String message) {
        this.message = message;
    }

    public String realmGet$title() {
        return this.title;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }

    public String realmGet$color() {
        return this.color;
    }

    public void realmSet$color(String color) {
        this.color = color;
    }
}
