/*
 * Shows two scrolling columns for picking hours 0–23 and minutes 0–59. Each column is backed by a
 * long list whose positions repeat the values, so it appears endless. Snap helpers centre a row
 * when scrolling settles, and both columns are rebound whenever either one goes idle. The dialog
 * only displays the columns and exposes no selected value.
 */
package com.renlemex.renlemex.dialog;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.renlemex.renlemex.R;

import java.text.DecimalFormat;

public class TimePickerBottomSheetDialog extends DialogFragment {
    private RecyclerView rvHours;
    private RecyclerView rvMinutes;
    private InfiniteAdapter hourAdapter;
    private InfiniteAdapter minutesAdapter;
    private LinearLayoutManager hourLayoutManager;
    private LinearLayoutManager minutesLayoutManager;
    /**
     * Pads single digits to two places, so 5 shows as "05".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("00");


    /**
     * Imitates an endless wheel with maximumValue * 1000 rows: 24000 for hours and 60000 for
     * minutes. The text gravity is set on each bind.
     */
    private class InfiniteAdapter extends RecyclerView.Adapter<InputViewHolder> {
        private int maximumValue;
        private int textAlignment;

        public InfiniteAdapter(int maximumValue, int textAlignment) {
            this.maximumValue = maximumValue;
            this.textAlignment = textAlignment;
        }

        @Override
        public int getItemCount() {
            return maximumValue * 1000;
        }

        @Override
        public void onBindViewHolder(@NonNull InputViewHolder holder, int position) {
            // Equals position % maximumValue for non-negative positions. With 24 hours, position
            // 12012 gives 12012 - 24 * 500 = 12.
            int value = position - (maximumValue * (position / maximumValue));

            holder.textView.setText(decimalFormat.format(value));
            holder.textView.setGravity(textAlignment);
        }

        @NonNull
        @Override
        public InputViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = getLayoutInflater().inflate(R.layout.listitem_generic_simple_centre, parent, false);
            return new InputViewHolder(root);
        }
    }

    /**
     * Rebinds every visible row of both columns; the shared idle listener triggers it.
     */
    private void onRecyclerScroll() {
        hourAdapter.notifyDataSetChanged();
        minutesAdapter.notifyDataSetChanged();
    }

    private class InputViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public InputViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tvTitle);
            view.findViewById(R.id.vDivider).setVisibility(View.GONE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_title));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.dialog_time_picker, container, false);

        rvHours = root.findViewById(R.id.rvHours);
        rvMinutes = root.findViewById(R.id.rvMinutes);

        // One listener instance serves both lists and acts only when a list becomes idle, not on
        // every scroll step.
        RecyclerView.OnScrollListener rvScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onRecyclerScroll();
                }
            }
        };

        // Hours align to the end of their rows and minutes to the start.
        hourAdapter = new InfiniteAdapter(24, Gravity.END);
        hourLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvHours.setAdapter(hourAdapter);
        rvHours.setLayoutManager(hourLayoutManager);
        rvHours.addOnScrollListener(rvScrollListener);

        minutesAdapter = new InfiniteAdapter(60, Gravity.START);
        minutesLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvMinutes.setAdapter(minutesAdapter);
        rvMinutes.setLayoutManager(minutesLayoutManager);
        rvMinutes.addOnScrollListener(rvScrollListener);

        LinearSnapHelper hoursSnapHelper = new LinearSnapHelper();
        hoursSnapHelper.attachToRecyclerView(rvHours);
        // Starts mid-list so there is room to scroll both ways: 24000 / 2 + 12 = 12012, which
        // shows hour 12.
        rvHours.scrollToPosition((hourAdapter.getItemCount() / 2) + 12);

        LinearSnapHelper minutesSnapHelper = new LinearSnapHelper();
        minutesSnapHelper.attachToRecyclerView(rvMinutes);
        // Likewise 60000 / 2 + 30 = 30030, which shows minute 30.
        rvMinutes.scrollToPosition((minutesAdapter.getItemCount() / 2) + 30);


        return root;
    }
}
