/*
 * Models a money-section offer that Gson fills from JSON and Realm stores. The offer body arrives
 * as a raw JSON object in contentObj, and initialiseJson copies it into the contentJson string,
 * which has realmGet$/realmSet$ accessors while contentObj does not. getContent later parses
 * contentJson into a DynamicData and caches the result in content. Every public getter reads
 * through its realmGet$ method rather than the field.
 */
package com.renlemex.renlemex.data.entity.offer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import com.renlemex.renlemex.data.entity.dynamic.DynamicMetadata;

import io.realm.RealmObject;
import io.realm.com_renlemex_uniwellbeing_data_entity_offer_MoneyOfferRealmProxyInterface;

import java.util.Date;

/**
 * An offer that can be shown for a user in the money section
 */
public class MoneyOffer extends RealmObject implements com_renlemex_uniwellbeing_data_entity_offer_MoneyOfferRealmProxyInterface
{
    private int id;
    private String title;

    @SerializedName("headerImageURL")
    private String headerImageUrl;

    @SerializedName("content")
    private JsonObject contentObj;
    private String contentJson;

    /**
     * Mapped to a different JSON key so Gson does not fill it from the "content" key already
     * claimed by contentObj; in normal use it is filled lazily by getContent.
     */
    @SerializedName("ignore_content")
    private DynamicMetadata.DynamicData content;
    private Date startDate;
    private Date endDate;

    private int active;
    private Date updatedAt;
    private Date createdAt;

    public MoneyOffer()
    {
    }

    /**
     * Getters go through realmGet$ rather than the field so that a Realm proxy subclass overriding
     * these accessors can supply values for managed objects.
     */
    public int getActive()
    {
        return realmGet$active();
    }

    public DynamicMetadata.DynamicData getContent()
    {
        // The parsed result is cached, so later calls skip parsing; if contentJson is null, Gson
        // returns null, content stays null and parsing is tried again on the next call.
        if (content == null)
        {
            content = new Gson().fromJson(realmGet$contentJson(), DynamicMetadata.DynamicData.class);
        }

        return content;
    }

    public Date getCreatedAt()
    {
        return realmGet$createdAt();
    }

    public Date getEndDate()
    {
        return realmGet$endDate();
    }

    public String getHeaderImageUrl()
    {
        return realmGet$headerImageUrl();
    }

    public int getId()
    {
        return realmGet$id();
    }

    public Date getStartDate()
    {
        return realmGet$startDate();
    }

    public String getTitle()
    {
        return realmGet$title();
    }

    public Date getUpdatedAt()
    {
        return realmGet$updatedAt();
    }

    /**
     * Call after Gson deserialization and before the offer is saved; when contentObj is null,
     * contentJson keeps whatever value it already had.
     */
    public void initialiseJson()
    {
        if (contentObj != null)
        {
            realmSet$contentJson(contentObj.toString());
        }
    }

    public int realmGet$active()
    {
        return active;
    }

    public String realmGet$contentJson()
    {
        return contentJson;
    }

    public Date realmGet$createdAt()
    {
        return createdAt;
    }

    public Date realmGet$endDate()
    {
        return endDate;
    }

    public String realmGet$headerImageUrl()
    {
        return headerImageUrl;
    }

    public int realmGet$id()
    {
        return id;
    }

    public Date realmGet$startDate()
    {
        return startDate;
    }

    public String realmGet$title()
    {
        return title;
    }

    public Date realmGet$updatedAt()
    {
        return updatedAt;
    }

    public void realmSet$active(int i)
    {
        active = i;
    }

    public void realmSet$contentJson(String s)
    {
        contentJson = s;
    }

    public void realmSet$createdAt(Date date)
    {
        createdAt = date;
    }

    public void realmSet$endDate(Date date)
    {
        endDate = date;
    }

    public void realmSet$headerImageUrl(String s)
    {
        headerImageUrl = s;
    }

    public void realmSet$id(int i)
    {
        id = i;
    }

    public void realmSet$startDate(Date date)
    {
        startDate = date;
    }

    public void realmSet$title(String s)
    {
        title = s;
    }

    public void realmSet$updatedAt(Date date)
    {
        updatedAt = date;
    }
}
