/*
 * Shows the people who completed a habit on the current day, as a scrolling list of rows with a
 * name, an organisation, a profile photo and a count. onCreateView reads the habit id, builds the
 * toolbar and the RecyclerView, and registers the observer. It starts a fetch only while `items`
 * is empty. The fetch runs on a worker thread and posts its response into the ViewModel's
 * LiveData. The observer then runs on the main thread, rebuilds `items` and refreshes the adapter.
 * A 503 error asks MainActivity to refresh the auth token and then repeats the fetch.
 */
package com.renlemex.renlemex.fragment.wellbeing.habit;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitDayCompletion;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitDayCompletionResponse;
import com.renlemex.renlemex.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class WellbeingHabitDayCompletionFragment extends Fragment {
    /**
     * Scoped to this fragment through ViewModelProviders.of(this), so the last response survives
     * view re-creation and is delivered again to a newly registered observer.
     */
    public static class WellbeingDayCompletionViewModel extends ViewModel {
        public MutableLiveData<HabitDayCompletionResponse> completionResponse = new MutableLiveData<>();
    }

    /**
     * Wraps one completion record as a list row; its view type is always TYPE_COMPLETION.
     */
    private class CompletionItem extends ListItem {
        private HabitDayCompletion data;

        public CompletionItem(HabitDayCompletion data) {
            this.data = data;
        }

        public HabitDayCompletion getData() {
            return data;
        }

        @Override
        public int getViewType() {
            return TYPE_COMPLETION;
        }
    }

    /**
     * Keeps the row's child views, so binding does not call findViewById again each time the row
     * is reused.
     */
    private class CompletionViewHolder extends RecyclerView.ViewHolder {
        public ImageView profile;
        public TextView title;
        public TextView name;
        public TextView organisation;
        public View divider;

        public CompletionViewHolder(View root) {
            super(root);

            profile = root.findViewById(R.id.ivProfile);
            title = root.findViewById(R.id.tvTitle);
            name = root.findViewById(R.id.tvName);
            organisation = root.findViewById(R.id.tvOrganisation);
            divider = root.findViewById(R.id.vDivider);
        }
    }

    /**
     * Reads the fragment's own `items` list directly, so any change to that list must be followed
     * by a notify call before the RecyclerView next lays out.
     */
    private class CompletionAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (items.get(position).getViewType() == TYPE_COMPLETION) {
                CompletionViewHolder completionViewHolder = (CompletionViewHolder) holder;
                CompletionItem item = (CompletionItem) items.get(position);

                // The habit name is wrapped in single quotes and the total count is turned into
                // ordinal text by NumberUtils. For example, habit Walk with count 3 passes 'Walk'
                // and the ordinal text of 3 into the string resource.
                completionViewHolder.title.setText(getString(R.string.wellbeing_habit_day_completion_times, "'" + item.getData().getHabitName() + "'", NumberUtils.formatOrdinalNumber(getContext(), item.getData().getTotalCount())));
                completionViewHolder.name.setText(item.getData().getName());
                completionViewHolder.organisation.setText(item.getData().getOrganisationName());

                // The same no-photo drawable serves as both placeholder and error image, so a
                // missing or failing URL still shows a picture, and a loaded photo cross-fades in
                // over it.
                RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(item.getData().getProfileImageUrl());
                requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.im_profile_no_photo).error(R.drawable.im_profile_no_photo));
                requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                requestBuilder.into(completionViewHolder.profile);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Only TYPE_COMPLETION rows are ever added to `items`, so this is the branch that
            // creates rows.
            if (viewType == TYPE_COMPLETION) {
                View view = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_day_completion_item, parent, false);
                return new CompletionViewHolder(view);
            }
            return null;
        }
    }

    private WellbeingDayCompletionViewModel completionViewModel;
    private SharedPreferences sp;

    private Handler handler;
    private RecyclerView rvItems;

    private LinearLayoutManager layoutManager;
    private CompletionAdapter adapter;

    /**
     * Only row type in the list; shared by CompletionItem, the adapter and onCreateViewHolder.
     */
    private final int TYPE_COMPLETION = 1;

    /**
     * Owned by the fragment and filled only by the observer on the main thread; the adapter reads
     * it in place.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    public static final String ARG_HABIT_ID = "_habitId";
    /**
     * Stays 0 when no argument bundle is given.
     */
    private int habitId;

    /**
     * Uses the current time as the day being queried. The activity is captured on the main thread,
     * before the worker starts, so the worker never calls getActivity itself; when the fragment is
     * detached nothing is fetched.
     */
    private void getCompletionDataFromNetwork() {
        Calendar cal = Calendar.getInstance();
        final MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // postValue is needed because this runs off the main thread; the value reaches the
                // observer later, on the main thread.
                completionViewModel.completionResponse.postValue(activity
                        .getNetworking().getHabitDayCompletionStats(habitId, cal.getTime()));
            }
        }, "COMPLETION_DAY_NETWORK_THREAD").start();
    }

    private void setupObservers() {
        // Bound to the view's lifecycle, so updates stop when the view is destroyed, and a new
        // observer is registered on each onCreateView.
        completionViewModel.completionResponse.observe(getViewLifecycleOwner(), new Observer<HabitDayCompletionResponse>() {
            @Override
            public void onChanged(HabitDayCompletionResponse response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        // A missing or empty completed array leaves the current rows as they are
                        // rather than clearing them.
                        if (response.getData() != null && response.getData().getCompleted() != null && response.getData().getCompleted().length > 0) {
                            items.clear();
                            for (HabitDayCompletion item : response.getData().getCompleted()) {
                                items.add(new CompletionItem(item));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A 503 is handled as an expired token. The stored token is passed in, and
                        // the callback re-runs the fetch. Any other error code is ignored.
                        if (response.getError().getCode() == 503) {
                            final String notRefreshed = sp.getString("_authToken", "");
                            // isAdded makes sure getActivity returns an attached MainActivity
                            // before the cast.
                            if (isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(notRefreshed, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        getCompletionDataFromNetwork();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.fragment_common_recycler, container, false);

        handler = new Handler(Looper.getMainLooper());
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        rvItems = view.findViewById(R.id.rvItems);

        completionViewModel = ViewModelProviders.of(this).get(WellbeingDayCompletionViewModel.class);

        if (getArguments() != null) {
            habitId = getArguments().getInt(ARG_HABIT_ID, habitId);
        }

        final Toolbar toolbar = view.findViewById(R.id.tbToolbar);
        toolbar.setTitle(R.string.wellbeing_habit_day_completion_title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationContentDescription(R.string.accessibility_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        adapter = new CompletionAdapter();

        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);

        setupObservers();

        // When the fragment instance keeps its rows across view re-creation, no second request is
        // made.
        if (items.size() == 0) {
            getCompletionDataFromNetwork();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
    }
}
