/*
 * Holds a timer session's type, sequence number, start timestamp, length, and extended and
 * counting flags, both as a Realm object and as a Parcelable. Every constructor, getter and setter
 * routes through the realmGet$ and realmSet$ accessors rather than touching fields directly.
 * writeToParcel writes two ints, two longs and two flag bytes in a fixed order, and the Parcel
 * constructor reads them back in exactly that order, so the two must change together.
 */
package com.renlemex.renlemex.data.entity.pomodoro;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.com_renlemex_uniwellbeing_data_entity_pomodoro_TimerSessionRealmProxyInterface;

/**
 * Stores the state of a timer session.
 */
public class TimerSession extends RealmObject implements Parcelable, com_renlemex_uniwellbeing_data_entity_pomodoro_TimerSessionRealmProxyInterface
{
    private int type;

    private int sessionNumber;
    private long startTimestamp;
    private long length;
    boolean isExtended;
    boolean isCounting;

    /**
     * The no-argument constructor leaves every field at its default; Realm needs such a
     * constructor to create instances.
     */
    public TimerSession()
    {
    }

    public TimerSession(int type, int sessionNumber, long startTimestamp, long length, boolean isExtended, boolean isCounting)
    {
        realmSet$type(type);
        realmSet$sessionNumber(sessionNumber);
        realmSet$startTimestamp(startTimestamp);
        realmSet$length(length);
        realmSet$isExtended(isExtended);
        realmSet$isCounting(isCounting);

    }

    /**
     * Read order must mirror writeToParcel: type, sessionNumber, startTimestamp, length, then
     * isExtended and isCounting.
     */
    protected TimerSession(Parcel in)
    {
        realmSet$type(in.readInt());
        realmSet$sessionNumber(in.readInt());
        realmSet$startTimestamp(in.readLong());
        realmSet$length(in.readLong());
        // Any nonzero byte reads back as true.
        realmSet$isExtended(in.readByte() != 0);
        realmSet$isCounting(in.readByte() != 0);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild sessions from a Parcel.
     */
    public static final Creator<TimerSession> CREATOR = new Creator<TimerSession>()
    {
        @Override
        public TimerSession createFromParcel(Parcel in)
        {
            return new TimerSession(in);
        }

        @Override
        public TimerSession[] newArray(int size)
        {
            return new TimerSession[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    public long getLength()
    {
        return realmGet$length();
    }

    public int getSessionNumber()
    {
        return realmGet$sessionNumber();
    }

    public long getStartTimestamp()
    {
        return realmGet$startTimestamp();
    }

    public int getType()
    {
        return realmGet$type();
    }

    public boolean isCounting()
    {
        return realmGet$isCounting();
    }

    public boolean isExtended()
    {
        return realmGet$isExtended();
    }

    public boolean realmGet$isCounting()
    {
        return isCounting;
    }

    public boolean realmGet$isExtended()
    {
        return isExtended;
    }

    public long realmGet$length()
    {
        return length;
    }

    public int realmGet$sessionNumber()
    {
        return sessionNumber;
    }

    public long realmGet$startTimestamp()
    {
        return startTimestamp;
    }

    public int realmGet$type()
    {
        return type;
    }

    public void realmSet$isCounting(boolean b)
    {
        isCounting = b;
    }

    public void realmSet$isExtended(boolean b)
    {
        isExtended = b;
    }

    public void realmSet$length(long l)
    {
        length = l;
    }

    public void realmSet$sessionNumber(int i)
    {
        sessionNumber = i;
    }

    public void realmSet$startTimestamp(long l)
    {
        startTimestamp = l;
    }

    public void realmSet$type(int i)
    {
        type = i;
    }

    /**
     * Setters delegate to realmSet$, so writes follow the same path as the constructors and reach
     * a Realm proxy when one overrides it.
     */
    public void setCounting(boolean counting)
    {
        realmSet$isCounting(counting);
    }

    public void setExtended(boolean extended)
    {
        realmSet$isExtended(extended);
    }

    public void setLength(long length)
    {
        realmSet$length(length);
    }

    public void setSessionNumber(int sessionNumber)
    {
        realmSet$sessionNumber(sessionNumber);
    }

    public void setStartTimestamp(long startTimestamp)
    {
        realmSet$startTimestamp(startTimestamp);
    }

    public void setType(int type)
    {
        realmSet$type(type);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeInt(realmGet$type());
        parcel.writeInt(realmGet$sessionNumber());
        parcel.writeLong(realmGet$startTimestamp());
        parcel.writeLong(realmGet$length());
        // Parcel has no boolean-per-field write used here, so each flag is packed into one byte, 1
        // for true and 0 for false.
        parcel.writeByte((byte) (realmGet$isExtended() ? 1 : 0));
        parcel.writeByte((byte) (realmGet$isCounting() ? 1 : 0));
    }
}
