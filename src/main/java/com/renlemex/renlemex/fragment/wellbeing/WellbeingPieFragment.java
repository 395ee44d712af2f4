/*
 * Shows one WellbeingPieView whose counts and pending flags come from a PieData parcel passed in
 * the fragment arguments under ARG_PIE_DATA. onCreateView inflates the layout, reads the parcel,
 * applies it through setupPieFromData and then calls WellbeingPieUtils.setupDefaultPie on the same
 * view. PieData writes and reads its two arrays in one fixed order so they survive the parcel
 * round trip.
 */
package com.renlemex.renlemex.fragment.wellbeing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.utils.WellbeingPieUtils;
import com.renlemex.renlemex.view.WellbeingPieView;

/**
 * A fragment that contains a wellbeing pie view.
 */

public class WellbeingPieFragment extends Fragment {
    public static final String ARG_PIE_DATA         = "_pieData";

    private WellbeingPieView   wbpPie;

    private PieData            data;

    /**
     * Copies both arrays straight into the view; pending is null when the one-argument constructor
     * was used.
     */
    private void setupPieFromData(PieData data) {
        if (data == null) return;
        wbpPie.setCounts(data.getCounts());
        wbpPie.setPending(data.getPending());
    }

    public static class PieData implements Parcelable {
        public static final Creator<PieData> CREATOR = new Creator<PieData>() {
            @Override
            public PieData createFromParcel(Parcel in) {
                return new PieData(in);
            }

            @Override
            public PieData[] newArray(int size) {
                return new PieData[size];
            }
        };

        private int[]     counts;
        private boolean[] pending;

        /**
         * Reads counts, then pending, the order writeToParcel writes them; changing one order
         * without the other mixes the fields. An array written as null comes back as null.
         */
        protected PieData(Parcel in) {
            counts = in.createIntArray();
            pending = in.createBooleanArray();
        }

        /**
         * Leaves pending null.
         */
        public PieData(int[] counts) {
            this.counts = counts;
        }

        /**
         * Constructor that takes completion counts
         * and whether or not each period is in the pending state.
         *
         * @param counts The completion counts.
         * @param pending Whether each period is in the pending state.
         */
        public PieData(int[] counts, boolean[] pending) {
            this.counts = counts;
            this.pending = pending;
        }

        public int[] getCounts() {
            return counts;
        }

        public boolean[] getPending() {
            return pending;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeIntArray(counts);
            dest.writeBooleanArray(pending);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Setup the view
        View view = inflater.inflate(R.layout.fragment_wellbeing_pie, container, false);
        wbpPie = (WellbeingPieView) view.findViewById(R.id.wbpPie);
        // Without arguments, data stays null and the pie is set up only by setupDefaultPie.
        if (getArguments() != null) {
            data = getArguments().getParcelable(ARG_PIE_DATA);
        }
        if (data != null) {
            setupPieFromData(data);
        }
        // Runs after the argument data has been applied to the same view.
        WellbeingPieUtils.setupDefaultPie(wbpPie, getActivity());
        return view;
    }

}
