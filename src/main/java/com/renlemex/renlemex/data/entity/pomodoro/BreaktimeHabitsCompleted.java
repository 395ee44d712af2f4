/*
 * Carries a habit id and its log id as a Parcelable so the pair can be passed between Android
 * components; writeToParcel and the Parcel constructor form a matched pair.
 */
package com.renlemex.renlemex.data.entity.pomodoro;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stores the ids of a habit and its log, used to indicate which habit has been completed
 * during a break.
 */
public class BreaktimeHabitsCompleted implements Parcelable
{

    private int habitId;
    private int logId;

    public BreaktimeHabitsCompleted(int habitId, int logId)
    {
        this.habitId = habitId;
        this.logId = logId;

    }

    /**
     * Reads habitId then logId, the same order writeToParcel writes them; swapping either side
     * would silently exchange the two ids.
     */
    public BreaktimeHabitsCompleted(Parcel in)
    {
        habitId = in.readInt();
        logId = in.readInt();
    }

    public static final Creator<BreaktimeHabitsCompleted> CREATOR
            = new Creator<BreaktimeHabitsCompleted>()
    {

        @Override
        public BreaktimeHabitsCompleted createFromParcel(Parcel in)
        {
            return new BreaktimeHabitsCompleted(in);
        }

        @Override
        public BreaktimeHabitsCompleted[] newArray(int size)
        {
            return new BreaktimeHabitsCompleted[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Zero, because the parcel holds only two ints and no file descriptors.
        return 0;
    }

    public int getHabitId()
    {
        return habitId;
    }

    public int getLogId() {
        return logId;
    }

    public void setHabitId(int habitId)
    {
        this.habitId = habitId;
    }

    public void setLogId(int logId)
    {
        this.logId = logId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(habitId);
        dest.writeInt(logId);

    }
}
