package com.renlemex.renlemex.data.entity.user;

/**
 * Read-only Gson model with no setters, so values come only from deserialization.
 */
public class NotificationPreference {

    private int id;

    /**
     * Raw int flag. Unlike AppConfig, no boolean conversion is done here.
     */
    private int isOn;

    private int order;

    private String title;

    private String subtitle;

    /**
     * Gets id.
     *
     * @return Value of id.
     */
    public int getId() {
        return id;
    }

    /**
     * Gets isOn.
     *
     * @return Value of isOn.
     */
    public int getIsOn() {
        return isOn;
    }

    /**
     * Gets order.
     *
     * @return Value of order.
     */
    public int getOrder() {
        return order;
    }

    /**
     * Gets title.
     *
     * @return Value of title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets subtitle.
     *
     * @return Value of subtitle.
     */
    public String getSubtitle() {
        return subtitle;
    }
}
