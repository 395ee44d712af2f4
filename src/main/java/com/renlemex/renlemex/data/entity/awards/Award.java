/*
 * Holds one award record that is stored by Realm, filled from JSON by Gson through the
 * @SerializedName keys, and passed between Android components as a Parcel. The Parcel constructor
 * and writeToParcel share one fixed field order, and compareTo sorts awards newest first by their
 * date string. No setters exist, so values come only from deserialization, Realm or a Parcel, and
 * are read through the getters.
 */
package com.renlemex.renlemex.data.entity.awards;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Award extends RealmObject implements Parcelable, Comparable<Award> {
    /**
     * Android finds this public static CREATOR field by name when rebuilding an Award from a
     * Parcel; newArray only allocates an empty array of the requested size.
     */
    public static final Creator<Award> CREATOR = new Creator<Award>() {
        @Override
        public Award createFromParcel(Parcel in) {
            return new Award(in);
        }

        @Override
        public Award[] newArray(int size) {
            return new Award[size];
        }
    };
    @SerializedName("awardID")
    private int awardId;
    @SerializedName("imageURL")
    private String imageUrl;
    private String description;

    private int id;
    private String name;
    @SerializedName("typeID")
    private int typeId;
    @SerializedName("categoryID")
    private int categoryId;
    @SerializedName("habitID")
    private int habitId;
    @SerializedName("challengeID")
    private int challengeId;
    private String date;
    private int daysInRow;
    private int active;
    private String challengeTitle;
    private String habitName;
    private int participantsCount;
    private String createdAt;

    /**
     * Realm needs a public no-argument constructor on RealmObject subclasses to create managed
     * instances.
     */
    public Award() {
    }

    /**
     * Reads the 16 values in exactly the order writeToParcel writes them, with ints and Strings
     * interleaved; adding or moving a field on only one side would shift every later value, for
     * example reading name's bytes as typeId.
     */
    protected Award(Parcel in) {
        id = in.readInt();
        name = in.readString();
        typeId = in.readInt();
        categoryId = in.readInt();
        habitId = in.readInt();
        challengeId = in.readInt();
        date = in.readString();
        daysInRow = in.readInt();
        active = in.readInt();
        challengeTitle = in.readString();
        habitName = in.readString();
        participantsCount = in.readInt();
        createdAt = in.readString();
        awardId = in.readInt();
        imageUrl = in.readString();
        description = in.readString();
    }

    @Override
    public int compareTo(Award o) {
        // Dates use the "yyyy-MM-dd" pattern. If either date is null or fails to parse, the two
        // awards compare as equal (0).
        if (getDate() != null && o.getDate() != null) {
            // A fresh formatter on each call keeps compareTo from sharing a SimpleDateFormat,
            // which holds mutable parse state, across threads.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date d1 = dateFormat.parse(getDate());
                Date d2 = dateFormat.parse(o.getDate());
                // Arguments are reversed, so the order is descending. For example, "2021-03-05"
                // sorts before "2021-03-01".
                return d2.compareTo(d1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getActive() {
        return active;
    }

    public int getAwardId() {
        return awardId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getChallengeId() {
        return challengeId;
    }

    public String getChallengeTitle() {
        return challengeTitle;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDate() {
        return date;
    }

    public int getDaysInRow() {
        return daysInRow;
    }

    public String getDescription() {
        return description;
    }

    public int getHabitID() {
        return habitId;
    }

    public String getHabitName() {
        return habitName;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public int getParticipantsCount() {
        return participantsCount;
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * Returning 0 says the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads; null Strings are written as null
     * markers and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(typeId);
        dest.writeInt(categoryId);
        dest.writeInt(habitId);
        dest.writeInt(challengeId);
        dest.writeString(date);
        dest.writeInt(daysInRow);
        dest.writeInt(active);
        dest.writeString(challengeTitle);
        dest.writeString(habitName);
        dest.writeInt(participantsCount);
        dest.writeString(createdAt);
        dest.writeInt(awardId);
        dest.writeString(imageUrl);
        dest.writeString(description);

    }
}
