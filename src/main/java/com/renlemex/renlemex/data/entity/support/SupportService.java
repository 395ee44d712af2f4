/*
 * Represents one card, grouped into a section and optionally tied to a parent, a type and a
 * service, that Realm stores, Android passes as a Parcelable and Gson fills from JSON. Its
 * free-form payload lives twice: as the JsonElement data, which getData prefers, and as the
 * dataJson string, which has Realm accessors and is the only form written to a Parcel.
 * initialiseJson copies data into dataJson, and parseJson goes the other way. Static helpers map
 * feature codes to service ids and section codes to localized titles.
 */
package com.renlemex.renlemex.data.entity.support;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import com.renlemex.renlemex.R;

import io.realm.RealmObject;
import io.realm.com_renlemex_uniwellbeing_data_entity_support_SupportServiceRealmProxyInterface;

/**
 * Used for storing the data for a card on the client. It also contains a JSON string representation
 * of the data.
 */
public class SupportService extends RealmObject implements Parcelable, com_renlemex_uniwellbeing_data_entity_support_SupportServiceRealmProxyInterface
{

    /**
     * Section codes accepted by getServiceTypeTitle; any other value makes it return null.
     */
    public static final int SECTION_SUPPORT = 1;
    public static final int SECTION_MONEY = 2;
    public static final int SECTION_HELP_NOW = 3;

    public static final int TYPE_NATIVE_FEATURE = 1;
    public static final int TYPE_WEBSITE = 2;
    public static final int TYPE_PODCAST = 3;
    public static final int TYPE_PAGE = 4;
    public static final int TYPE_CHALLENGE = 5;
    public static final int TYPE_YOUTUBE = 6;
    public static final int TYPE_HABIT = 7;

    /**
     * Feature codes; getServiceId maps each one to the SERVICE_ID constant of the same name below.
     */
    public static final int FEATURE_POMODORO = 1;
    public static final int FEATURE_BREATHING_CONTROL = 2;
    public static final int FEATURE_HERE_AND_NOW = 3;
    public static final int FEATURE_BELLY_BREATHING = 4;
    public static final int FEATURE_FOUR_SEVEN_EIGHT_BREATHING = 5;

    public static final int SERVICE_ID_POMODORO = 2;
    public static final int SERVICE_ID_BREATHING_CONTROL = 3;
    public static final int SERVICE_ID_HERE_AND_NOW = 4;
    public static final int SERVICE_ID_BELLY_BREATHING = 35;
    public static final int SERVICE_ID_FOUR_SEVEN_EIGHT_BREATHING = 36;

    private int id;
    private String title;
    private String subtitle;
    private int order;
    @SerializedName("sectionTypeID")
    private int sectionTypeId;
    private String sectionTitle;
    private int sectionOrder;

    /**
     * Boxed so a missing value can be null; writeToParcel sends null as -1 and the Parcel
     * constructor leaves the field null for any negative value.
     */
    @SerializedName("serviceID")
    private Integer serviceId;

    @SerializedName("parentID")
    private Integer parentId;

    @SerializedName("typeID")
    private Integer typeId;
    private String typeTitle;

    @SerializedName("imageURL")
    private String imageUrl;

    /**
     * Holds the parsed payload in memory; unlike dataJson, it has no realmGet$/realmSet$ pair.
     */
    private JsonElement data;
    private String dataJson;

    public SupportService()
    {
    }

    /**
     * Reads a 7-int array and a 6-string array whose lengths must equal those written by
     * writeToParcel, because readIntArray and readStringArray reject arrays of another length.
     */
    public SupportService(Parcel in)
    {
        int[] ints = new int[7];
        String[] strings = new String[6];
        in.readIntArray(ints);
        in.readStringArray(strings);

        // The int layout is id, parentId, sectionTypeId, typeId, order, sectionOrder, serviceId;
        // the string layout is title, subtitle, sectionTitle, typeTitle, dataJson, imageUrl.
        realmSet$id(ints[0]);
        int parentId = ints[1];
        // Only values of 0 or more are restored; a negative value, including the -1 sentinel,
        // leaves parentId null.
        if (parentId >= 0)
        {
            realmSet$parentId(parentId);
        }
        realmSet$title(strings[0]);
        realmSet$subtitle(strings[1]);
        realmSet$sectionTypeId(ints[2]);
        realmSet$sectionTitle(strings[2]);
        int typeId = ints[3];
        if (typeId >= 0)
        {
            realmSet$typeId(typeId);
        }
        realmSet$typeTitle(strings[3]);
        // Only the JSON string is restored; data stays null, so getData reparses dataJson on each
        // call for copies read from a Parcel.
        realmSet$dataJson(strings[4]);
        realmSet$order(ints[4]);
        realmSet$sectionOrder(ints[5]);
        int serviceId = ints[6];
        if (serviceId >= 0)
        {
            realmSet$serviceId(serviceId);
        }
        realmSet$imageUrl(strings[5]);
    }

    /**
     * Android finds this field by name to rebuild cards from a Parcel.
     */
    public static Parcelable.Creator<SupportService> CREATOR = new Parcelable.Creator<SupportService>()
    {
        public SupportService createFromParcel(Parcel source)
        {
            return new SupportService(source);
        }

        public SupportService[] newArray(int size)
        {
            return new SupportService[size];
        }
    };

    public int describeContents()
    {
        return 0;
    }

    // Translate the feature type to its service ID.
    public static int getServiceId(int feature)
    {
        // For example, FEATURE_BELLY_BREATHING (4) returns SERVICE_ID_BELLY_BREATHING (35), while
        // an unknown feature such as 0 returns -1.
        switch (feature)
        {
            case FEATURE_POMODORO:
                return SERVICE_ID_POMODORO;
            case FEATURE_BREATHING_CONTROL:
                return SERVICE_ID_BREATHING_CONTROL;
            case FEATURE_HERE_AND_NOW:
                return SERVICE_ID_HERE_AND_NOW;
            case FEATURE_BELLY_BREATHING:
                return SERVICE_ID_BELLY_BREATHING;
            case FEATURE_FOUR_SEVEN_EIGHT_BREATHING:
                return SERVICE_ID_FOUR_SEVEN_EIGHT_BREATHING;
            default:
                return -1;
        }
    }

    /**
     * Unknown section codes return null before the context is used; otherwise the matching string
     * resource is resolved through the context.
     */
    public static String getServiceTypeTitle(Context context, int section)
    {
        final int titleId;
        switch (section)
        {
            case SECTION_SUPPORT:
                titleId = R.string.navigation_explore;
                break;
            case SECTION_MONEY:
                titleId = R.string.navigation_money;
                break;
            case SECTION_HELP_NOW:
                titleId = R.string.support_option_help_right_now_title;
                break;
            default:
                return null;
        }

        return context.getString(titleId);
    }

    /**
     * Returns data directly when it already holds a JsonObject; otherwise it parses dataJson on
     * every call without caching. The result is null when dataJson is null or fails to parse as an
     * object, for example when it holds a JSON array.
     */
    public JsonObject getData()
    {
        if (data != null && data instanceof JsonObject)
        {
            return (JsonObject) data;
        }
        else
        {
            if (realmGet$dataJson() != null)
            {
                Gson gson = new Gson();
                try
                {
                    JsonObject jObj = gson.fromJson(realmGet$dataJson(), JsonObject.class);
                    return jObj;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return null;
    }

    public String getDataJson()
    {
        return realmGet$dataJson();
    }

    public int getId()
    {
        return realmGet$id();
    }

    public String getImageUrl()
    {
        return realmGet$imageUrl();
    }

    public int getOrder()
    {
        return realmGet$order();
    }

    public Integer getParentId()
    {
        return realmGet$parentId();
    }

    public int getSectionOrder()
    {
        return realmGet$sectionOrder();
    }

    public String getSectionTitle()
    {
        return realmGet$sectionTitle();
    }

    public int getSectionTypeId()
    {
        return realmGet$sectionTypeId();
    }

    public Integer getServiceId()
    {
        return realmGet$serviceId();
    }

    public String getSubtitle()
    {
        return realmGet$subtitle();
    }

    public String getTitle()
    {
        return realmGet$title();
    }

    public Integer getTypeId()
    {
        return realmGet$typeId();
    }

    public String getTypeTitle()
    {
        return realmGet$typeTitle();
    }

    /**
     * Copies data into dataJson; call after Gson has filled data and before the card is stored or
     * parcelled. If data is null, the exception is caught and dataJson keeps its previous value.
     */
    public void initialiseJson()
    {
        try
        {
            realmSet$dataJson(data.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds data from dataJson; a null dataJson yields null data, and malformed JSON is caught,
     * leaving data as it was.
     */
    public void parseJson()
    {
        Gson gson = new Gson();

        try
        {
            data = gson.fromJson(realmGet$dataJson(), JsonObject.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String realmGet$dataJson()
    {
        return dataJson;
    }

    public int realmGet$id()
    {
        return id;
    }

    public String realmGet$imageUrl()
    {
        return imageUrl;
    }

    public int realmGet$order()
    {
        return order;
    }

    public Integer realmGet$parentId()
    {
        return parentId;
    }

    public int realmGet$sectionOrder()
    {
        return sectionOrder;
    }

    public String realmGet$sectionTitle()
    {
        return sectionTitle;
    }

    public int realmGet$sectionTypeId()
    {
        return sectionTypeId;
    }

    public Integer realmGet$serviceId()
    {
        return serviceId;
    }

    public String realmGet$subtitle()
    {
        return subtitle;
    }

    public String realmGet$title()
    {
        return title;
    }

    public Integer realmGet$typeId()
    {
        return typeId;
    }

    public String realmGet$typeTitle()
    {
        return typeTitle;
    }

    public void realmSet$dataJson(String s)
    {
        dataJson = s;
    }

    public void realmSet$id(int i)
    {
        id = i;
    }

    public void realmSet$imageUrl(String s)
    {
        imageUrl = s;
    }

    public void realmSet$order(int i)
    {
        order = i;
    }

    public void realmSet$parentId(Integer i)
    {
        parentId = i;
    }

    public void realmSet$sectionOrder(int i)
    {
        sectionOrder = i;
    }

    public void realmSet$sectionTitle(String s)
    {
        sectionTitle = s;
    }

    public void realmSet$sectionTypeId(int i)
    {
        sectionTypeId = i;
    }

    public void realmSet$serviceId(Integer i)
    {
        serviceId = i;
    }

    public void realmSet$subtitle(String s)
    {
        subtitle = s;
    }

    public void realmSet$title(String s)
    {
        title = s;
    }

    public void realmSet$typeId(Integer i)
    {
        typeId = i;
    }

    public void realmSet$typeTitle(String s)
    {
        typeTitle = s;
    }

    /**
     * Sets only the in-memory payload; dataJson, and with it the parcelled form, is unchanged
     * until initialiseJson runs.
     */
    public void setData(JsonObject data)
    {
        this.data = data;
    }

    public void setDataJson(String dataJson)
    {
        realmSet$dataJson(dataJson);
    }

    public void setId(int id)
    {
        realmSet$id(id);
    }

    public void setOrder(int order)
    {
        realmSet$order(order);
    }

    public void setParentId(Integer parentId)
    {
        realmSet$parentId(parentId);
    }

    public void setSectionOrder(int sectionOrder)
    {
        realmSet$sectionOrder(sectionOrder);
    }

    public void setSectionTitle(String sectionTitle)
    {
        realmSet$sectionTitle(sectionTitle);
    }

    public void setSubtitle(String subtitle)
    {
        realmSet$subtitle(subtitle);
    }

    public void setTitle(String title)
    {
        realmSet$title(title);
    }

    /**
     * Takes a plain int, so typeId cannot be cleared to null through this setter.
     */
    public void setTypeId(int typeId)
    {
        realmSet$typeId(typeId);
    }

    public void setTypeTitle(String typeTitle)
    {
        realmSet$typeTitle(typeTitle);
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        // Nullable Integer fields are flattened to -1 because an int array cannot hold null;
        // positions must match the index layout the Parcel constructor reads.
        int[] ints = new int[]{
                realmGet$id(),
                realmGet$parentId() != null ? realmGet$parentId() : -1,
                realmGet$sectionTypeId(),
                realmGet$typeId() != null ? realmGet$typeId() : -1,
                realmGet$order(),
                realmGet$sectionOrder(),
                realmGet$serviceId() != null ? realmGet$serviceId() : -1
        };
        String[] strings = new String[]{
                realmGet$title(),
                realmGet$subtitle(),
                realmGet$sectionTitle(),
                realmGet$typeTitle(),
                realmGet$dataJson(),
                realmGet$imageUrl()
        };
        // Ints are written before strings, the same order the Parcel constructor reads them.
        dest.writeIntArray(ints);
        dest.writeStringArray(strings);
    }

}
