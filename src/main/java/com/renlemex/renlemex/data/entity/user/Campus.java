/*
 * Carries a campus record that Gson fills from JSON and passes it between Android components as a
 * Parcelable. writeToParcel flattens the fields into one int array and one string array. The
 * Parcel constructor reads them back in the same order, so the two methods must change together.
 */
package com.renlemex.renlemex.data.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Campus implements Parcelable  {

    private int id;

    private String updatedAt;

    private String createdAt;

    private String name;

    /**
     * Gson fills this from the JSON key organisationID rather than from the field name.
     */
    @SerializedName("organisationID")
    private int organisationId;

    public static final Creator<Campus> CREATOR = new Creator<Campus>() {
        public Campus createFromParcel(Parcel parcel) {
            return new Campus(parcel);
        }

        public Campus[] newArray(int size) {
            return new Campus[size];
        }
    };

    /**
     * Reads a two-element int array holding id then organisationId, then a three-element string
     * array holding name, updatedAt and createdAt. The sizes and positions must match
     * writeToParcel, or values land in the wrong fields.
     */
    public Campus(Parcel parcel) {
        int[] integers = new int[2];
        parcel.readIntArray(integers);

        String[] strings = new String[3];
        parcel.readStringArray(strings);

        this.id = integers[0];
        this.name = strings[0];

        this.organisationId = integers[1];
        this.updatedAt =  strings[1];
        this.createdAt =  strings[2];
    }
    /**
     * Gets id.
     *
     * @return Value of id.
     */
    public int getId() {
        return id;
    }

    /**
     * Gets updatedAt.
     *
     * @return Value of updatedAt.
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Gets createdAt.
     *
     * @return Value of createdAt.
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Gets organisationId.
     *
     * @return Value of organisationId.
     */
    public int getOrganisationId() {
        return organisationId;
    }

    /**
     * Gets name.
     *
     * @return Value of name.
     */
    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeIntArray(new int[]{this.id, this.organisationId});
        parcel.writeStringArray(new String[] {this.name, this.updatedAt, this.createdAt});
    }
}
