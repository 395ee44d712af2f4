package com.renlemex.renlemex.fragment.shared;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A basic fragment for selecting an item in a list.
 *
 * Target fragments which wish to implement a simple select interaction can use this fragment to
 * let the user pick from a list of options. The target fragment should call `createInstance` to
 * create the fragment. The target should use the SelectListViewModel and observe when a new
 * `selectedItem` is selected (The fragment will automatically navigate back to the target
 * fragment once this has happened).
 */
public class SelectListFragment extends Fragment {
    // Argument keys for configuring the content to be displayed
    public static final String ARG_REQUEST_TAG = "_requestTag";
    public static final String ARG_TITLE = "_title";
    public static final String ARG_ITEMS = "_items";

    private Toolbar tbToolbar;
    private RecyclerView rvItems;
    private EditText etFilter;
    private LinearLayoutManager layoutManager;

    /**
     * inputItems is the full, sorted source list, and items is the filtered subset the adapter
     * reads. Each filter starts again from inputItems, so clearing the filter brings every entry
     * back.
     */
    private Selectable[] inputItems;
    private Selectable[] items;
    private SelectListAdapter adapter;
    private SelectListViewModel selectListViewModel;

    private Handler handler;
    private int requestTag = -1; // used by the target fragment to distinguish from other fragments

    /**
     * Creates an instance of the fragment with the list of items specified to be displayed to the
     * user.
     * @param requestTag the request tag which will be returned with the 'requestTag' mutable
     *                   live data
     * @param title           the title to apply to the toolbar
     * @param items           the items to be displayed in the list
     * @return instance of the fragment
     */
    public static SelectListFragment createInstance(int requestTag, String title, Selectable[] items) {
        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_TAG, requestTag);
        args.putString(ARG_TITLE, title);
        args.putParcelableArray(ARG_ITEMS, items);

        SelectListFragment fragment = new SelectListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Filters the list of items by selecting all of the items which contain the filter. Every time
     * this is executed, all filters re-starts from the original set of items.
     * @param filter the filter to apply on the items
     */
    private void filterList(String filter) {
        // Before inputItems is loaded there is nothing to filter, and the adapter is left
        // untouched.
        if (inputItems != null) {
            if (filter == null) {
                // If filter isn't specified or is empty, pass the full list
                items = Arrays.copyOf(inputItems, inputItems.length);
            } else {
                // Both sides are lowercased, so matching ignores case: the filter "AP" finds both
                // "Grape" and "Apple". Every label must be non-null here.
                filter = filter.toLowerCase();
                ArrayList<Selectable> newItems = new ArrayList<>();

                // Walking inputItems in order keeps the filtered list in the same sorted order.
                for (Selectable item : inputItems) {
                    // Find the items which contain the filter anywhere in the text
                    String label = item.getLabel().toLowerCase();
                    if (label.contains(filter)) {
                        newItems.add(item);
                    }
                }

                items = new Selectable[newItems.size()];
                newItems.toArray(items);
            }

            // The whole array was replaced, so the adapter is told that every row may have
            // changed.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = getLayoutInflater().inflate(R.layout.fragment_select_list, container, false);

        // Find the views
        this.tbToolbar = view.findViewById(R.id.tbToolbar);
        this.rvItems = view.findViewById(R.id.rvItems);
        this.etFilter = view.findViewById(R.id.etFilter);
        // Tied to the main looper, so posted work runs on the UI thread after the current callback
        // has returned.
        this.handler = new Handler(Looper.getMainLooper());

        // Create a view model which will be returned to the target fragment
        this.selectListViewModel = ViewModelProviders.of(getActivity()).get(SelectListViewModel.class);

        // Pull variables from the arguments
        String title = getString(R.string.generic_please_select);
        if (getArguments() != null) {
            // Without a request tag in the arguments, the value stays -1.
            requestTag = getArguments().getInt(ARG_REQUEST_TAG, requestTag);
            inputItems = toSelectables(getArguments().getParcelableArray(ARG_ITEMS));
            title = getArguments().getString(ARG_TITLE);
        }

        if (savedInstanceState != null) {
            // Recover from a temporary shutdown (e.g. rotation) - restore this content from
            // whatever was saved.
            inputItems = toSelectables(savedInstanceState.getParcelableArray("items"));
        }

        // Create the toolbar
        this.tbToolbar.setTitle(title);
        this.tbToolbar.setNavigationIcon(R.drawable.ic_back);
        this.tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
        this.tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pop back to target fragment when back is pressed
                getActivity().onBackPressed();
            }
        });

        // Set the requested tag for the view model and reset the selected item if previously set
        selectListViewModel.requestTag.setValue(requestTag);
        selectListViewModel.selectedItem.setValue(null);

        // This sorts in place every time the view is created. String ordering is case-sensitive,
        // so "Zebra" comes before "apple" because uppercase letters order first. Labels must be
        // non-null.
        if (inputItems != null) {
            Arrays.sort(inputItems, new Comparator<Selectable>() {
                @Override
                public int compare(Selectable lhs, Selectable rhs) {
                    // Sort by the label of the items
                    return lhs.getLabel().compareTo(rhs.getLabel());
                }
            });
        }

        // Initialise the items to the full range if not specified
        if (items == null && inputItems != null) {
            // items is null only the first time this instance creates its view. If the view is
            // rebuilt while the instance lives, the last filtered list is kept.
            items = Arrays.copyOf(inputItems, inputItems.length);
        } else if (items == null) {
            // An empty array rather than null lets getItemCount and onBindViewHolder run without
            // null checks.
            items = new Selectable[0];
        }

        // Create the list of items which can be selected and attach the listener
        this.adapter = new SelectListAdapter();
        this.layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        this.rvItems.setAdapter(adapter);
        this.rvItems.setLayoutManager(layoutManager);

        // Observe updates of the filter line of the screen (filter on change rather than click)
        this.etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Ignore; not needed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter the list items to only contain those which contain the filter
                String filterText = etFilter.getText().toString();
                if (filterText.isEmpty()) {
                    filterText = null;
                }

                // This runs on every keystroke and rebuilds the list from inputItems each time. An
                // empty field arrives as null, which restores the full list.
                filterList(filterText);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Ignore; not needed
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // The cast below means this fragment can only be hosted by MainActivity.
        super.onResume();

        // Set the status bar colour for the fragment
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The "items" key written here must match the one read back in onCreateView.
        super.onSaveInstanceState(outState);

        // Keep the full source list of items for the event of recovery after rotation
        outState.putParcelableArray("items", inputItems);
    }

    private static Selectable[] toSelectables(Parcelable[] parcelables) {
        return parcelables == null ? null
                : Arrays.copyOf(parcelables, parcelables.length, Selectable[].class);
    }

    /* Helper Classes */

    /**
     * Standard ViewModel for the SelectListFragment.
     *
     * This can be used by whatever fragment is requesting a selection from the user.
     */
    public static class SelectListViewModel extends ViewModel {
        public MutableLiveData<Integer> requestTag;
        public MutableLiveData<Selectable> selectedItem;

        public SelectListViewModel() {
            this.requestTag = new MutableLiveData<>();
            this.selectedItem = new MutableLiveData<>();
        }
    }

    /**
     * A basic class which can be used to describe a selectable item and passed between fragments.
     *
     * The extension also provides an `id` which can be used to reference a local object should
     * that be applicable to the use case.
     */
    public static class Selectable implements Parcelable {
        private int id;
        private String label;

        public Selectable(int id, String label) {
            this.id = id;
            this.label = label;
        }

        /* Getters */

        public int getId() {
            return this.id;
        }

        public String getLabel() {
            return this.label;
        }

        /* Parcelable Methods */

        public static final Parcelable.Creator<Selectable> CREATOR = new Parcelable.Creator<Selectable>() {
            @Override
            public Selectable createFromParcel(Parcel source) {
                return new Selectable(source);
            }

            @Override
            public Selectable[] newArray(int size) {
                return new Selectable[size];
            }
        };

        public Selectable(Parcel parcel) {
            // The read order must mirror writeToParcel: id first, then label.
            this.id = parcel.readInt();
            this.label = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor: id first, then
            // label.
            dest.writeInt(this.id);
            dest.writeString(this.label);
        }
    }

    // This class is required as it is an instance of a RecyclerView within this fragment
    private class SelectLabelViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View divider;

        public SelectLabelViewHolder(View itemView) {
            super(itemView);

            this.title = itemView.findViewById(R.id.tvTitle);
            this.divider = itemView.findViewById(R.id.vDivider);
        }
    }

    // This adapter is required as it is an instance of a RecyclerView within this fragment
    private class SelectListAdapter extends RecyclerView.Adapter<SelectLabelViewHolder> {
        @Override
        public SelectLabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.listitem_select_list_item, parent, false);
            SelectLabelViewHolder holder = new SelectLabelViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(SelectLabelViewHolder holder, int position) {
            // The item is captured at bind time, so a click reports the entry that this row showed
            // when it was bound. Rows rebind after each filter change.
            final Selectable item = items[position];

            holder.title.setText(item.getLabel());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the item is clicked, set the current selected item to the live data
                    selectListViewModel.selectedItem.postValue(item);
                    // Posting defers leaving the screen until this click callback has returned,
                    // after the selection has already been set.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Return back to the target fragment when the item has been selected
                            getActivity().onBackPressed();
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // items is never null once onCreateView has run, so no check is needed.
            return items.length;
        }
    }
}
