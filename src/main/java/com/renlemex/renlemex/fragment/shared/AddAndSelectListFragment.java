/*
 * Lets the user type a value or pick one from a saved history list, then returns the choice
 * through an activity-scoped ViewModel and goes back. Histories are stored as JSON string arrays
 * in default shared preferences, with one key per history tag passed in the arguments. New entries
 * are appended to the saved list, which is capped at 20. The caller reads the result by calling
 * pop on the same ViewModel after this fragment closes.
 */
package com.renlemex.renlemex.fragment.shared;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;

import java.util.Arrays;
import java.util.Comparator;

public class AddAndSelectListFragment extends Fragment {
    public static final String ARG_TITLE = "_title";
    public static final String ARG_INPUT_HINT = "_hint";
    public static final String ARG_HISTORY_TAG = "_historyTag";

    /**
     * Prefix of the preference key; with no history-tag argument the concatenated key ends in the
     * text null, so such callers share one history.
     */
    private final String HISTORY_PREFIX = "ADD_SELECT_HISTORY_";

    private Toolbar tbToolbar;
    private EditText etInput;
    private RecyclerView rvItems;
    private SelectListAdapter adapter;
    private LinearLayoutManager layoutManager;

    private String historyTag = null;
    private com.google.gson.Gson gson = new com.google.gson.Gson();
    private String[] history = new String[]{};
    private AddAndSelectListViewModel selectListViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = getLayoutInflater().inflate(R.layout.fragment_add_select_list, container, false);

        tbToolbar = (Toolbar) layout.findViewById(R.id.tbToolbar);
        etInput = (EditText) layout.findViewById(R.id.etInput);
        rvItems = (RecyclerView) layout.findViewById(R.id.rvItems);

        adapter = new SelectListAdapter();
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);

        // Scoped to the activity rather than this fragment, so the ViewModel and its pushed value
        // survive this fragment being popped and reach whoever called it.
        selectListViewModel = ViewModelProviders.of(getActivity()).get(AddAndSelectListViewModel.class);

        // set up UI
        String title = "";
        String hint = "";
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            hint = getArguments().getString(ARG_INPUT_HINT);
            historyTag = getArguments().getString(ARG_HISTORY_TAG);
        }

        tbToolbar.setTitle(title);
        tbToolbar.setNavigationIcon(R.drawable.ic_back);
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        etInput.setHint(hint);

        // Defaults to an empty JSON array, so a tag with no saved history parses to a zero-length
        // array.
        String historyString = PreferenceManager.getDefaultSharedPreferences(getContext())
            .getString(HISTORY_PREFIX + historyTag, "[]");

        if (historyString != null) {
            history = gson.fromJson(historyString, String[].class);
            // a comparator that always returns -1 reverses the stored order, showing the newest first
            Arrays.sort(history, new Comparator<String>() {
                @Override
                public int compare(String s, String t1) {
                    return -1;
                }
            });
        }

        layout.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitInput(etInput.getText().toString(), true);
            }
        });

        return layout;
    }

    private void submitInput(String input, boolean newInput) {
        if (newInput) {
            // update history
            String[] history = this.history;
            // The history array can be null here when the stored JSON was the literal null; the
            // new entry then becomes the whole history.
            if (history == null) {
                this.history = new String[]{input};
            } else {
                int length = history.length;
                // Keeps the 19 newest entries so that, with the new one appended, at most 20 are
                // stored; for example, 25 loaded entries become 19, then 20 after appending.
                if (history.length > 19) {
                    this.history = Arrays.copyOf(history, 19);
                    length = 19;
                }

                // reverse back to oldest first so the new entry is appended last
                Arrays.sort(this.history, new Comparator<String>() {
                    @Override
                    public int compare(String s, String t1) {
                        return -1;
                    }
                });

                // Grows the array by one and writes the input at its old length, which is the last
                // slot; with an empty history the input lands at index 0.
                this.history = Arrays.copyOf(this.history, this.history.length + 1);
                this.history[length] = input;
            }

            // apply saves in the background; the in-memory array is not used again because the
            // fragment closes straight after.
            String newHistoryString = gson.toJson(this.history);
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putString(HISTORY_PREFIX + historyTag, newHistoryString)
                .apply();
        }

        // The tag is pushed with the value so a receiver can tell which history or field the
        // selection belongs to.
        selectListViewModel.push(historyTag, input);
        ((MainActivity) getActivity()).hideKeyboard();
        getActivity().onBackPressed();
    }

    private class SelectViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View divider;

        public SelectViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            divider = itemView.findViewById(R.id.vDivider);
        }
    }

    private class SelectListAdapter extends RecyclerView.Adapter<SelectViewHolder> {
        @NonNull
        @Override
        public SelectViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View item = getLayoutInflater().inflate(R.layout.listitem_common_single_text,
                viewGroup, false);
            return new SelectViewHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull SelectViewHolder selectViewHolder, final int i) {
            selectViewHolder.title.setText(history[i]);
            selectViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Picking an existing entry passes false, so the history is left unchanged and
                    // the entry is not added again.
                    submitInput(history[i], false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return history.length;
        }
    }

    public static class AddAndSelectListViewModel extends ViewModel {
        private MutableLiveData<String> tag = new MutableLiveData<>();
        private MutableLiveData<String> selection = new MutableLiveData<>();

        public void push(String tag, String input) {
            this.tag.setValue(tag);
            this.selection.setValue(input);
        }

        /**
         * Returns the pending selection and clears both values, so each selection is consumed
         * once; calling it again returns null.
         */
        public String pop() {
            String selection = this.selection.getValue();
            this.selection.setValue(null);
            tag.setValue(null);
            return selection;
        }

        public String getTag() {
            if (tag != null)
                return tag.getValue();
            else
                return null;
        }
    }
}
