/*
 * Shows the users who completed a daily challenge in a vertical list. On view creation it reads
 * the challenge id from the arguments and starts a background thread that fetches the completions
 * and posts the response into a fragment-scoped ViewModel. An observer tied to the view lifecycle
 * turns each successful response into DailyItem rows held in the shared items list, and
 * DailyAdapter binds them. A 503 error hands the stored "_authToken" value to the activity's
 * refresh-token handling and passes it a runnable that repeats the fetch.
 */
package com.renlemex.renlemex.fragment.challenges;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.renlemex.renlemex.data.entity.Challenges.ChallengeDailyCompletion;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.network.json.challenges.ChallengeDailyResponse;

import java.util.ArrayList;

public class ChallengeDailyCompletionFragment extends Fragment
{

	/**
	 * The only view type in the list; DailyItem reports it and the adapter builds and binds rows
	 * only for it.
	 */
	private final int TYPE_DAILY = 1;

	public static final String ARG_CHALLENGE_ID = "_challengeId";

	private int challengeId;

	private RecyclerView rvItems;
	private LinearLayoutManager layoutManager;
	private DailyAdapter adapter;
	/**
	 * Instance field rather than view state, so it survives a destroyed and recreated view of the
	 * same fragment instance; the adapter reads it directly.
	 */
	private ArrayList<ListItem> items = new ArrayList<>();

	private SharedPreferences sp;
	private Handler handler;
	private DailyCompletionViewModel completionViewModel;

	public ChallengeDailyCompletionFragment()
	{

	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_common_recycler, container, false);

		handler = new Handler(Looper.getMainLooper());
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		rvItems = view.findViewById(R.id.rvItems);

		// Scoped to this fragment, so the last posted response is kept across configuration
		// changes and redelivered to a new observer.
		completionViewModel = ViewModelProviders.of(this).get(DailyCompletionViewModel.class);

		if (getArguments() != null)
			challengeId = getArguments().getInt(ARG_CHALLENGE_ID);

		Toolbar toolbar = view.findViewById(R.id.tbToolbar);
		toolbar.setTitle(R.string.wellbeing_habit_day_completion_title);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationContentDescription(R.string.accessibility_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				getActivity().onBackPressed();
			}
		});

		layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		adapter = new DailyAdapter();

		rvItems.setLayoutManager(layoutManager);
		rvItems.setAdapter(adapter);

		// Observers are registered before the fetch so the posted response has a listener.
		setupObservers();

		// Fetches only when no rows are held, so a recreated view that still has items reuses them
		// instead of calling the network again.
		if (items.size() == 0)
			getCompletedDataFromNetwork();

		return view;

	}

	private void getCompletedDataFromNetwork()
	{
		// Networking is reached through the hosting MainActivity; with no activity attached
		// nothing is fetched.
		final MainActivity activity = (MainActivity)getActivity();
		if (activity == null)
			return;

		//Start network thread
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				// Runs the blocking call off the main thread; postValue hands the result to the
				// main thread, where the observer runs.
				completionViewModel.completionResponse.postValue(activity.getNetworking().getCailyChallengeCompleted(challengeId));
			}
		}, "CHALLENGE_COMPLETION_DAY_NETWROK_THREAD").start();
	}

	private void setupObservers()
	{
		// Bound to the view lifecycle, so updates stop when the view is destroyed and a new view
		// registers a fresh observer.
		completionViewModel.completionResponse.observe(getViewLifecycleOwner(), new Observer<ChallengeDailyResponse>() {
			@Override
			public void onChanged(ChallengeDailyResponse response)
			{
				if (response != null)
				{
					if (response.isSuccess())
					{
						if (response.getData() != null)
						{
							if (response.getData().getUsers() != null)
							{
								// An empty users array leaves the list untouched, so rows from an
								// earlier response stay on screen.
								if (response.getData().getUsers().length > 0)
								{
									// Replaces rather than appends, so a redelivered or retried
									// response does not duplicate rows.
									items.clear();

									for (ChallengeDailyCompletion user : response.getData().getUsers())
										items.add(new DailyItem(user));

									adapter.notifyDataSetChanged();
								}
							}
							else
								Log.d("DAILY_COMPLETION", "getCompleted returned null");
						}
						else
							Log.d("DAILY_COMPLETION", "getData returned null");
					}
					else if (response.getError().getCode() == 503)
					{
						// Falls back to an empty string when nothing is stored; that value is
						// passed on unchanged.
						final String refreshToken = sp.getString("_authToken", "");

						// Skips the refresh when the fragment is detached, since getActivity()
						// would not give a MainActivity to call.
						if (isAdded())
						{
							((MainActivity)getActivity()).handleRefreshTokenRequest(refreshToken, false, new Runnable() {
								@Override
								public void run()
								{
									// Repeats the whole fetch, which posts a new response through
									// the same observer.
									getCompletedDataFromNetwork();
								}
							});
						}
					}
				}
			}
		});
	}

	private class DailyViewHolder extends RecyclerView.ViewHolder
	{
		public TextView name, organisation, title;
		public ImageView profile;
		public View divider;

		public DailyViewHolder(View itemView) {
			super(itemView);

			profile = itemView.findViewById(R.id.ivProfile);
			title = itemView.findViewById(R.id.tvTitle);
			name = itemView.findViewById(R.id.tvName);
			organisation = itemView.findViewById(R.id.tvOrganisation);
			divider = itemView.findViewById(R.id.vDivider);
		}
	}

	private class DailyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		@Override
		public int getItemCount()
		{
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).getViewType();
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder view = null;

			if (viewType == TYPE_DAILY)
			{
				// Only TYPE_DAILY gets a holder; every item in the list is a DailyItem, so no
				// other type reaches here.
				view = new DailyViewHolder(getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_day_completion_item, parent, false));
			}

			return view;
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
		{
			if (items.get(position).getViewType() == TYPE_DAILY)
			{
				DailyViewHolder dailyViewHolder = (DailyViewHolder)holder;
				DailyItem item = (DailyItem)items.get(position);

				dailyViewHolder.name.setText(item.getData().getName());
				dailyViewHolder.organisation.setText(item.getData().getOrganisationName());

				// Chooses the unit word by count: 3 units gives the plural name, 1 gives the
				// singular, and 0 also gives the plural.
				if (item.getData().getUnits() != 1)
					dailyViewHolder.title.setText(getString(R.string.challenge_daily_completed_title, item.getData().getHabitName(), String.valueOf(item.getData().getUnits()), item.getData().getUnitsNamePlural()));
				else
					dailyViewHolder.title.setText(getString(R.string.challenge_daily_completed_title, item.getData().getHabitName(), String.valueOf(item.getData().getUnits()), item.getData().getUnitsName()));

				// Loads the picture only for a non-null, non-empty URL, cropped to a circle by
				// Glide.
				if (item.getData().getProfileImageUrl() != null && !item.getData().getProfileImageUrl().equals(""))
				{
					RequestBuilder<Drawable> profilePicRequest = Glide.with(getActivity()).load(item.getData().getProfileImageUrl());
					profilePicRequest.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform());
					profilePicRequest.into(dailyViewHolder.profile);
				}
				else
					dailyViewHolder.profile.setImageDrawable(null);
			}
		}
	}

	/**
	 * Wraps one completion record so it can sit in the ListItem list the adapter reads.
	 */
	private class DailyItem extends ListItem
	{
		private ChallengeDailyCompletion data;

		public DailyItem(ChallengeDailyCompletion data)
		{
			this.data = data;
		}

		public ChallengeDailyCompletion getData()
		{
			return this.data;
		}

		@Override
		public int getViewType()
		{
			return TYPE_DAILY;
		}
	}

	/**
	 * Holds the network response across configuration changes; the fragment's background thread
	 * writes it and the observer reads it.
	 */
	public static class DailyCompletionViewModel extends ViewModel
	{
		public MutableLiveData<ChallengeDailyResponse> completionResponse;

		public DailyCompletionViewModel()
		{
			completionResponse = new MutableLiveData<>();
		}
	}
}
