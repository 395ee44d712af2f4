/*
 * Carries five float scores across Android Parcels, with a getter and setter for each.
 * writeToParcel packs them into one float array in the order connect, beActive, takeNotice,
 * keepLearning, give, and the Parcel constructor unpacks that array by the same indices, so the
 * two must change together.
 */
package com.renlemex.renlemex.data.entity.wellbeing;

import android.os.Parcel;
import android.os.Parcelable;

public class WellbeingFiveWaysInput implements Parcelable {

    /**
     * Android uses this creator to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Parcelable.Creator<WellbeingFiveWaysInput> CREATOR = new Parcelable.Creator<WellbeingFiveWaysInput>() {

        @Override
        public WellbeingFiveWaysInput createFromParcel(Parcel parcel) {

            return new WellbeingFiveWaysInput(parcel);
        }

        @Override
        public WellbeingFiveWaysInput[] newArray(int i) {
            return new WellbeingFiveWaysInput[i];
        }
    };

    private float connect;

    private float beActive;

    private float takeNotice;

    private float keepLearning;

    private float give;

    public WellbeingFiveWaysInput() {
    }

    public WellbeingFiveWaysInput(float connect, float beActive, float takeNotice, float keepLearning, float give) {
        this.connect = connect;
        this.beActive = beActive;
        this.takeNotice = takeNotice;
        this.keepLearning = keepLearning;
        this.give = give;


    }

    public WellbeingFiveWaysInput(Parcel in) {

        // Fixed at five to match the array writeToParcel writes; Parcel.readFloatArray expects the
        // stored length to equal this array's length.
        float[] inputs = new float[5];

        in.readFloatArray(inputs);

        connect = inputs[0];
        beActive = inputs[1];
        takeNotice = inputs[2];
        keepLearning = inputs[3];
        give = inputs[4];
    }

    /**
     * Zero, since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public float getBeActive() {
        return beActive;
    }

    public float getConnect() {
        return connect;
    }

    public float getGive() {
        return give;
    }

    public float getKeepLearning() {
        return keepLearning;
    }

    public float getTakeNotice() {
        return takeNotice;
    }

    public void setBeActive(float beActive) {
        this.beActive = beActive;
    }

    public void setConnect(float connect) {
        this.connect = connect;
    }

    public void setGive(float give) {
        this.give = give;
    }

    public void setKeepLearning(float keepLearning) {
        this.keepLearning = keepLearning;
    }

    public void setTakeNotice(float takeNotice) {
        this.takeNotice = takeNotice;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {

        // The index order here defines the layout that the Parcel constructor reads back.
        float[] fiveWays = new float[]{connect, beActive, takeNotice, keepLearning, give};

        out.writeFloatArray(fiveWays);
    }
}
