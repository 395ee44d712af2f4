/*
 * Shows a scrolling list with an intro row and the role types fetched on a background thread,
 * under a header image that resizes as the list scrolls. onCreateView wires up the list, the
 * scroll listener and the activity-scoped view models. setupData then adds the intro row and
 * starts the fetch. The fetch adds a loading row and removes it when the result is posted back to
 * the main thread. It then either appends one row per role or shows a snackbar whose retry repeats
 * the fetch. Tapping a role stores its id in the onboarding model and navigates to the data
 * privacy step.
 */
package com.renlemex.renlemex.fragment.onboard;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.google.android.material.snackbar.Snackbar;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.user.UserRoleType;
import com.renlemex.renlemex.data.model.OnboardingDataModel;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.onboarding.UserRoleTypesResponse;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ViewUtils;

import java.util.ArrayList;

public class OnboardUserTypeFragment extends Fragment {

	public static final String BACKSTACK_TAG = "_onboardUserTypeFragment";

	/**
	 * View type ids returned by the items and matched in the adapter; any value other than the
	 * intro or role type gets the loading layout.
	 */
	private final int TYPE_INTRO = 1;
	private final int TYPE_USER_TYPE = 2;
	private final int TYPE_LOADING = 3;

	/**
	 * Backing list for the adapter, the fetch and the decoration. The intro row is always at index
	 * 0, followed by either a loading row or the role rows.
	 */
	private ArrayList<ListItem> items = new ArrayList<>();

	private UserTypeAdapter adapter;
	private RecyclerView rvItems;
	private ImageView ivImage;
	private LinearLayoutManager layoutManager;
	private Handler handler;
	private Snackbar snackbar;
	private View vStatusBarSpacer;
	/**
	 * scrollY is a running total of the dy deltas RecyclerView reports. imageWidthSmallest stays 0
	 * until the posted measurement runs.
	 */
	private int imageHeight, imageWidthSmallest, scrollY;

	private OnboardingDataModel onboardingDataModel;
	private SystemBarViewModel systemBarViewModel;

	/**
	 * Prevents a second fetch while one is pending, for example when retry is tapped repeatedly.
	 * It is cleared before the isAdded check, so it resets even when a result is dropped.
	 */
	private boolean networkInFlight = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = getLayoutInflater().inflate(R.layout.fragment_common_paralax_image_recycler, container, false);
		rvItems = v.findViewById(R.id.rvItems);
		vStatusBarSpacer = v.findViewById(R.id.vStatusBarSpace);
		ivImage = v.findViewById(R.id.ivImage);

		// Main-looper handler used both for the post-inflation measurement and to bring network
		// results back onto the UI thread.
		handler = new Handler(Looper.getMainLooper());
		scrollY = 0;

		adapter = new UserTypeAdapter();
		layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		rvItems.setAdapter(adapter);
		rvItems.setLayoutManager(layoutManager);
		rvItems.addItemDecoration(new UserTypeDecoration());
		rvItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Accumulated offset passed to the parallax sizing; it is reset to 0 each time the
				// view is created.
				scrollY += dy;

				ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, new ViewUtils.StatusBarAlphaListener() {
					@Override
					public void onStatusBarAlpha(float alpha) {
						vStatusBarSpacer.setAlpha(alpha);
					}
				});
			}
		});

		// Scoped to the activity, so other fragments of the same activity get these same model
		// instances.
		systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);
		onboardingDataModel = ViewModelProviders.of(getActivity()).get(OnboardingDataModel.class);

		vStatusBarSpacer.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		v.findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});

		imageHeight = (int) getResources().getDimension(R.dimen.common_paralax_header_image_height);

		setupData();
		setupObservers();

		// Posted so the image width is read after onCreateView returns and the view has been
		// measured; the first parallax sizing then uses a real width.
		handler.post(new Runnable() {
			@Override
			public void run() {
				imageWidthSmallest = ivImage.getMeasuredWidth();
				ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, new ViewUtils.StatusBarAlphaListener() {
					@Override
					public void onStatusBarAlpha(float alpha) {
						vStatusBarSpacer.setAlpha(alpha);
					}
				});
			}
		});

		return v;
	}

	private void setupData() {
		// items is a fragment field that outlives the view, so it is cleared to avoid a second
		// intro row when the view is recreated.
		items.clear();
		Glide.with(getContext()).load(Integer.valueOf(R.drawable.bg_onboarding_header_1_pink)).into(ivImage);
		items.add(new IntroItem());
		// The loading row is added synchronously, so the notify below redraws both the intro and
		// the loading row.
		getRoleTypesFromNetwork();
		adapter.notifyDataSetChanged();
	}

	private void setupObservers() {
		systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer integer) {
				if (integer != null) {
					// Sets the spacer height to the reported status bar height in pixels;
					// setLayoutParams re-applies the params so the change is laid out.
					vStatusBarSpacer.getLayoutParams().height = integer;
					vStatusBarSpacer.setLayoutParams(vStatusBarSpacer.getLayoutParams());
				}
			}
		});
	}

	/**
	 * Marks a fetch as pending and replaces any role rows with a loading row. It runs the blocking
	 * network call on a new thread and posts the result back through handler.
	 */
	private void getRoleTypesFromNetwork() {
		if (networkInFlight) {
			return;
		}
		networkInFlight = true;

		// Drop previously loaded role types before showing the loading row
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) instanceof UserTypeItem) {
				items.remove(i);
				i--;
			}
		}
		// The loading row's index is kept for removal on completion. With only the intro row
		// present this is 1, so the loading row is removed at 1 and roles are inserted starting at
		// 1.
		final int loadingItemPosition = items.size();
		items.add(new LoadingItem());
		adapter.notifyDataSetChanged();

		// Captured before the thread starts; the worker only uses it to reach the networking
		// object.
		final MainActivity activity = (MainActivity) getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final UserRoleTypesResponse roles = activity.getNetworking().getUserRoleTypes();

				handler.post(new Runnable() {
					@Override
					public void run() {
						networkInFlight = false;
						// Skips all list and view work if the fragment is no longer attached when
						// the result arrives.
						if (!isAdded()) {
							return;
						}
						items.remove(loadingItemPosition);
						adapter.notifyItemRemoved(loadingItemPosition);

						String desc;
						// A null response and a response with neither data nor error both show the
						// generic message. Otherwise the server's error description is shown.
						if (roles != null) {
							if (roles.getData() != null) {
								for (int i = 0; i < roles.getData().getRoles().length; i++) {
									items.add(new UserTypeItem(roles.getData().getRoles()[i]));
								}
								// For example, 3 roles give notifyItemRangeInserted(1, 3). The
								// return skips the error snackbar, and an empty roles array
								// inserts nothing with no error shown.
								adapter.notifyItemRangeInserted(loadingItemPosition, roles.getData().getRoles().length);
								return;

							} else if (roles.getError() != null) {
								desc = roles.getError().getDesc();
							} else {
								desc = getString(R.string.error_generic_unknown);
							}
						} else {
							desc = getString(R.string.error_generic_unknown);
						}
						showNetworkError(desc);
					}
				});
			}
		}).start();
	}

	private void showNetworkError(String desc) {
		// The snackbar is indefinite, so it stays until retry is tapped. Retry starts a fresh
		// fetch and then dismisses the snackbar.
		snackbar = Snackbar.make(getView(), desc, Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction(R.string.error_retry, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getRoleTypesFromNetwork();
				snackbar.dismiss();
			}
		});
		snackbar.show();
	}

	/**
	 * Restores the activity's own status bar spacer, which onResume hides while this fragment
	 * shows its own spacer.
	 */
	@Override
	public void onPause() {
		super.onPause();

		((MainActivity) getActivity()).showStatusBarSpacer();
	}

	@Override
	public void onResume() {
		super.onResume();

		((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(android.R.color.transparent), false);
		((MainActivity) getActivity()).hideStatusBarSpacer();
	}

	/**
	 * Reads items directly, and each row's view type comes from the item's getViewType.
	 */
	private class UserTypeAdapter extends RecyclerView.Adapter {

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).getViewType();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			// Only role rows need binding; the intro and loading layouts have no per-row data.
			if (items.get(position).getViewType() == TYPE_USER_TYPE) {
				UserTypeItem item = (UserTypeItem) items.get(position);
				UserTypeViewHolder holder = (UserTypeViewHolder) viewHolder;

				holder.title.setText(item.getType().getName());

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Stores the chosen role id in the shared onboarding model before moving
						// on, so later steps can read it. The backstack tag lets back return to
						// this list.
						onboardingDataModel.setUserRoleTypeId(item.getType().getId());

						new Navigator.Builder(getActivity())
								.setFragment(new OnboardDataPrivacyFragment())
								.setBackstackTag(BACKSTACK_TAG)
								.setTransitionPreset(1)
								.navigate();
					}
				});
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == TYPE_INTRO) {
				View v = getLayoutInflater().inflate(R.layout.listitem_onboard_user_type_header, parent, false);
				return new IntroViewHolder(v);

			} else if (viewType == TYPE_USER_TYPE) {
				View v = getLayoutInflater().inflate(R.layout.listitem_onboard_simple_selection, parent, false);
				return new UserTypeViewHolder(v);

			} else {
				View v = getLayoutInflater().inflate(R.layout.listitem_generic_loading, parent, false);
				return new LoadingViewHolder(v);
			}
		}
	}

	private class IntroItem extends ListItem {

		@Override
		public int getViewType() {
			return TYPE_INTRO;
		}
	}

	private class IntroViewHolder extends RecyclerView.ViewHolder {

		public ImageView logo;

		public IntroViewHolder(View itemView) {
			super(itemView);

			logo = itemView.findViewById(R.id.ivLogo);
		}
	}

	private class UserTypeItem extends ListItem {

		private UserRoleType roleType;

		public UserTypeItem(UserRoleType type) {
			roleType = type;
		}

		@Override
		public int getViewType() {
			return TYPE_USER_TYPE;
		}

		public UserRoleType getType() {
			return roleType;
		}
	}

	private class UserTypeViewHolder extends RecyclerView.ViewHolder {

		public TextView title;

		public UserTypeViewHolder(View itemView) {
			super(itemView);

			title = itemView.findViewById(R.id.tvTitle);
		}
	}

	private class LoadingItem extends ListItem {

		@Override
		public int getViewType() {
			return TYPE_LOADING;
		}
	}

	private class LoadingViewHolder extends RecyclerView.ViewHolder {

		public LoadingViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Pushes the first adapter row down by 80% of the header height so the list starts over the
	 * lower part of the image. For example, a 300 px header gives a top offset of 240 px.
	 */
	private class UserTypeDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);

			if (parent.getChildAdapterPosition(view) == 0) {
				outRect.top = (int) (imageHeight * 0.8f);
			}
		}
	}
}
