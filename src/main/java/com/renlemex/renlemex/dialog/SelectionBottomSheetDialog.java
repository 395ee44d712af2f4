/*
 * Shows a bottom sheet listing label/value choices passed in as a parcelable list, and reports the
 * tapped item. A tap notifies an optional listener, posts the item to an activity-scoped view
 * model and closes the sheet, so a host can use either channel. A top divider fades in as the list
 * scrolls down, and the scroll offset behind it is kept across state saves.
 */
package com.renlemex.renlemex.dialog;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renlemex.renlemex.R;

import java.util.ArrayList;

public class SelectionBottomSheetDialog extends BottomSheetDialogFragment {
    /**
     * Arguments key for the ArrayList of SelectionItem, filled by newInstance and read in
     * onCreateView.
     */
    public static final String ARG_ITEMS = "_items";

    private RecyclerView rvItems;
    private View vDivider;
    /**
     * Filled from the arguments in onCreateView and read by the adapter by position.
     */
    private ArrayList<SelectionItem> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Running vertical scroll offset in pixels, summed from scroll callbacks and saved in instance
     * state.
     */
    private int scrollDistance = 0;
    private SelectionAdapter adapter;
    private OnSelectionSelectedListener onSelectionSelectedListener;
    private SelectionBottomSheetViewModel selectionBottomSheetViewModel;

    /**
     * Scoped to the activity, so an observer there gets the tapped item without depending on this
     * fragment instance or its listener field.
     */
    public static class SelectionBottomSheetViewModel extends ViewModel {
        public MutableLiveData<SelectionItem> selectedItem = new MutableLiveData<SelectionItem>();
    }

    public abstract static class OnSelectionSelectedListener {
        public abstract void onSelectionSelected(SelectionItem item);
    }

    /**
     * Pairs a stored value with a displayed label; only the label appears in the list.
     */
    public static class SelectionItem implements Parcelable{
        private String value;
        private String label;

        public SelectionItem(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * Reads the two strings in the same order writeToParcel writes them, value then label;
         * changing either order alone would swap the fields.
         */
        public static final Parcelable.Creator<SelectionItem> CREATOR = new Parcelable.Creator<SelectionItem>() {
            public SelectionItem createFromParcel(Parcel in) {
                String value = in.readString();
                String label = in.readString();

                return new SelectionItem(value, label);
            }

            public SelectionItem[] newArray(int size) {
                return new SelectionItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(value);
            parcel.writeString(label);
        }
    }

    /**
     * Items reach onCreateView only through the arguments bundle, which the fragment keeps across
     * recreation.
     */
    public static SelectionBottomSheetDialog newInstance(ArrayList<SelectionItem> items) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ITEMS, items);
        SelectionBottomSheetDialog fragment = new SelectionBottomSheetDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the divider in the shared row layout; the sheet has its own single top divider.
     */
    private class SelectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SelectionViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvTitle);
            view.findViewById(R.id.vDivider).setVisibility(View.GONE);
        }
    }

    private class SelectionAdapter extends RecyclerView.Adapter<SelectionViewHolder> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull SelectionViewHolder holder, int position) {
            SelectionItem item = items.get(position);
            holder.title.setText(item.getLabel());

            // The listener is called synchronously. postValue reaches observers later on the main
            // thread, after dismiss has already been requested.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onSelectionSelectedListener != null) {
                        onSelectionSelectedListener.onSelectionSelected(item);
                    }
                    selectionBottomSheetViewModel.selectedItem.postValue(item);
                    dismiss();
                }
            });
        }

        @NonNull
        @Override
        public SelectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = getLayoutInflater().inflate(R.layout.listitem_generic_simple_centre, parent, false);
            return new SelectionViewHolder(root);
        }
    }

    /**
     * Maps the offset to opacity over the first 30 pixels: 0 gives 0, 15 gives 0.5, and 30 or more
     * gives full opacity.
     */
    private void updateDividerOpacity() {
        float alpha = Math.min(1f, scrollDistance / 30f);
        vDivider.setAlpha(alpha);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_basic_recycler, container, false);

        vDivider = root.findViewById(R.id.vDivider);
        rvItems = root.findViewById(R.id.rvItems);

        // Items are appended to the field, not replaced. Without the argument the list stays
        // empty.
        if (getArguments() != null && getArguments().getParcelableArrayList(ARG_ITEMS) != null) {
            items.addAll(getArguments().getParcelableArrayList(ARG_ITEMS));
        }

        // Restores the offset so the divider opacity set by the call below matches the state
        // before recreation.
        if (savedInstanceState != null) {
            scrollDistance = savedInstanceState.getInt("scrollDistance", 0);
        }

        selectionBottomSheetViewModel = ViewModelProviders.of(getActivity()).get(SelectionBottomSheetViewModel.class);

        adapter = new SelectionAdapter();
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);

        rvItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down and negative when scrolling up, so the sum
                // tracks the distance from the top.
                scrollDistance += dy;
                updateDividerOpacity();
            }
        });
        updateDividerOpacity();

        root.findViewById(R.id.ibClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("scrollDistance", scrollDistance);
    }

    public void setOnSelectionSelectedListener(OnSelectionSelectedListener onSelectionSelectedListener) {
        this.onSelectionSelectedListener = onSelectionSelectedListener;
    }
}
