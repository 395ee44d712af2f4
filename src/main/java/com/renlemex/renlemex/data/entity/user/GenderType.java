/*
 * Holds a gender option with its id, name and timestamps, and makes it Parcelable so it can travel
 * between Android components. writeToParcel and the Parcel constructor share a fixed layout of one
 * int followed by three strings.
 */
package com.renlemex.renlemex.data.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

public class GenderType implements Parcelable {

    private int id;
    private String createdAt;
    private String updatedAt;
    private String name;

    public static final Creator<GenderType> CREATOR = new Creator<GenderType>() {
        public GenderType createFromParcel(Parcel parcel) {
            return new GenderType(parcel);
        }

        public GenderType[] newArray(int size) {
            return new GenderType[size];
        }
    };

    /**
     * Reads back the layout that writeToParcel produces: a one-element int array with id, then
     * name, updatedAt and createdAt in that order, which differs from the field declaration order.
     */
    public GenderType(Parcel parcel) {
        int[] ints = new int[1];
        parcel.readIntArray(ints);

        String[] strings = new String[3];
        parcel.readStringArray(strings);

        this.id = ints[0];
        this.name = strings[0];

        this.updatedAt = strings[1];
        this.createdAt = strings[2];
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
     * Gets createdAt.
     *
     * @return Value of createdAt.
     */
    public String getCreatedAt() {
        return createdAt;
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
     * Gets name.
     *
     * @return Value of name.
     */
    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeIntArray(new int[]{this.id});
        parcel.writeStringArray(new String[]{  this.name, this.updatedAt, this.createdAt});
    }
}
