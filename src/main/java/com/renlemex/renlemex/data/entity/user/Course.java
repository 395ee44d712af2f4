/*
 * Carries a course record that Gson fills from JSON and moves it between Android components as a
 * Parcelable. Its fields are written into one int array and one string array, and the Parcel
 * constructor reads them back in the same order.
 */
package com.renlemex.renlemex.data.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Course implements Parcelable  {

    private int id;

    /**
     * Gson maps the JSON key departmentID onto this field.
     */
    @SerializedName("departmentID")
    private int departmentId;

    /**
     * Kept as a raw int, and getActive returns it unchanged, so callers decide how to interpret
     * it.
     */
    private int active;

    private String updatedAt;
    private String createdAt;

    private String name;

    public static final Creator<Course> CREATOR = new Creator<Course>() {
        public Course createFromParcel(Parcel parcel) {
            return new Course(parcel);
        }

        public Course[] newArray(int size) {
            return new Course[size];
        }
    };

    /**
     * Expects three ints (id, departmentId, active) and then three strings (name, updatedAt,
     * createdAt). Adding a field means growing both the array sizes here and the arrays in
     * writeToParcel at the same index.
     */
    public Course(Parcel parcel) {
        int[] integers = new int[3];
        parcel.readIntArray(integers);

        String[] strings = new String[3];
        parcel.readStringArray(strings);

        this.id = integers[0];
        this.name = strings[0];
        this.departmentId = integers[1];
        this.active = integers[2];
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
     * Gets departmentId.
     *
     * @return Value of departmentId.
     */
    public int getDepartmentId() {
        return departmentId;
    }

    /**
     * Gets active.
     *
     * @return Value of active.
     */
    public int getActive() {
        return active;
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
        parcel.writeIntArray(new int[]{this.id, this.departmentId, this.active});
        parcel.writeStringArray(new String[] {this.name, this.updatedAt, this.createdAt});

    }
}
