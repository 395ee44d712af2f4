/*
 * Onboarding step where the user picks exercise days from seven toggles, shown under a parallax
 * header image and a default wellbeing pie. onCreateView fills in the labels and accessibility
 * text, tags each toggle with its Calendar day constant, and slides the back button in. Toggling a
 * day updates the OK button text. OK writes the checked days to the activity-scoped onboarding
 * model and opens step five. The miniHabit argument chooses whether navigation runs from the
 * activity or from the parent fragment, and it is forwarded to step five.
 */
package com.renlemex.renlemex.fragment.onboard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.model.OnboardingDataModel;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.fragment.shared.NavigableFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ViewUtils;
import com.renlemex.renlemex.utils.WellbeingPieUtils;
import com.renlemex.renlemex.view.ClickableCheckedTextView;
import com.renlemex.renlemex.view.WellbeingPieView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class OnboardingSetupStepFourFragment extends Fragment {

	public static final String BACKSTACK_TAG = "_onboardingSetupStepFourFragment";
	/**
	 * Key for a boolean argument read in onCreateView and passed unchanged to the next step.
	 */
	public static final String ARG_MINI_HABIT = "_miniHabits";

	private WellbeingPieView wbpPie;
	private NestedScrollView svContent;
	private ClickableCheckedTextView dayCheckboxes[];
	private TextView dayLabels[];
	private Button btnOK;
	private ImageButton ibBack;
	private ImageView ivImage;
	private SimpleDateFormat dayFormat = new SimpleDateFormat("E", Locale.getDefault());
	/**
	 * scrollY holds the last absolute offset reported by the scroll view; imageWidthSmallest is
	 * set by the posted measurement.
	 */
	private int imageHeight, imageWidthSmallest, scrollY;

	private boolean miniHabit;
	private OnboardingDataModel onboardingDataModel;
	private SystemBarViewModel systemBarViewModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_setup_step_four, container, false);
		wbpPie =  v.findViewById(R.id.wbpPie);
		svContent =  v.findViewById(R.id.svContent);
		btnOK =  v.findViewById(R.id.btnOK);
		ivImage =  v.findViewById(R.id.ivImage);
		ibBack = v.findViewById(R.id.ibBack);

		// Defaults to false when the fragment has no arguments or the key is absent.
		miniHabit = false;
		if (getArguments() != null) {
			miniHabit = getArguments().getBoolean(ARG_MINI_HABIT, false);
		}

		((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.white), true);

		onboardingDataModel = ViewModelProviders.of(getActivity()).get(OnboardingDataModel.class);
		systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

		imageHeight = (int) getResources().getDimension(R.dimen.common_paralax_header_image_height);

		svContent.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int sX, int sY, int oX, int oY) {
				// NestedScrollView reports an absolute position, so the value is stored directly
				// rather than summed. The null listener means no status bar alpha is driven here.
				scrollY = sY;
				ViewUtils.sizeParallaxImageView(ivImage, imageHeight, sY, imageWidthSmallest, null);
			}
		});

		WellbeingPieUtils.setupDefaultPie(wbpPie, getActivity());

		String[] commonLabels = WellbeingPieUtils.getCommonLabels();
		StringBuilder labelString = new StringBuilder();
		// Joins the labels with ", " and then trims the trailing separator. For example, A and B
		// build "A, B, ", which becomes "A, B". With no labels the builder stays empty and nothing
		// is deleted.
		for (String l : commonLabels) {
			labelString.append(l);
			labelString.append(", ");
		}
		if (labelString.length() > 0) {
			labelString.delete(labelString.length()-2, labelString.length());
		}
		wbpPie.setContentDescription(getString(R.string.onboarding_accessibility_wellbeing_pie_category_readout, WellbeingCategory.getNumberOfCategories(), labelString.toString()));

		// Arrays are ordered Monday to Sunday; index i of both arrays must match the day the
		// calendar loop is on.
		dayCheckboxes = new ClickableCheckedTextView[] {
				(ClickableCheckedTextView) v.findViewById(R.id.cctvMonday),
				(ClickableCheckedTextView) v.findViewById(R.id.cctvTuesday),
				(ClickableCheckedTextView) v.findViewById(R.id.cctvWednesday),
				(ClickableCheckedTextView) v.findViewById(R.id.cctvThursday),
				(ClickableCheckedTextView) v.findViewById(R.id.cctvFriday),
				(ClickableCheckedTextView) v.findViewById(R.id.cctvSaturday),
				(ClickableCheckedTextView) v.findViewById(R.id.cctvSunday) };

		dayLabels = new TextView[] {
				(TextView) v.findViewById(R.id.chkMonday),
				(TextView) v.findViewById(R.id.chkTuesday),
				(TextView) v.findViewById(R.id.chkWednesday),
				(TextView) v.findViewById(R.id.chkThursday),
				(TextView) v.findViewById(R.id.chkFriday),
				(TextView) v.findViewById(R.id.chkSaturday),
				(TextView) v.findViewById(R.id.chkSunday) };

		Glide.with(getContext()).load(Integer.valueOf(R.drawable.bg_onboarding_header_2_yellow)).into(ivImage);
		TextView tvTitle = v.findViewById(R.id.tvTitle);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
		// Top margin of 80% of the header height, so the content starts over the lower part of the
		// image.
		lp.setMargins(0, (int) (imageHeight * 0.8f), 0, 0);
		tvTitle.setLayoutParams(lp);
		tvTitle.setText(getString(R.string.onboard_setup_step_four_top_explain, WellbeingCategory.getNumberOfCategories()));

		// Each checkbox is tagged with its Calendar day-of-week value, starting on Monday
		Calendar cal = Calendar.getInstance();
		// Moves the calendar to a Monday and then advances one day per toggle, wrapping to Sunday.
		// Each toggle's tag becomes the Calendar constant, e.g. Monday gives 2 and Sunday gives 1.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		for (int i = 0; i < dayCheckboxes.length; i++) {
			final ClickableCheckedTextView c = dayCheckboxes[i];
			c.setTag(cal.get(Calendar.DAY_OF_WEEK));
			c.setOnCheckChangeListener(new ClickableCheckedTextView.OnCheckChangeListener() {
				@Override
				public void onCheckChanged(boolean isChecked) {
					handleCheckDay();
				}
			});

			String label = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
			// The visible label is the first letter of the localized long day name, and the
			// checkbox carries the full name. The label is hidden from accessibility so the day is
			// not read twice.
			dayLabels[i].setText(label.substring(0, 1));
			dayLabels[i].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			dayCheckboxes[i].setContentDescription(label);

			cal.add(Calendar.DAY_OF_WEEK, 1);
		}

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				moveToNextStep();
			}
		});

		final Handler handler = new Handler(Looper.getMainLooper());
		final int paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});
		// Instantly hides the button and moves it up by paddingMedium, then after 400 ms animates
		// it back into place over 200 ms.
		ibBack.animate().setDuration(0l).alpha(0f).yBy(-paddingMedium).start();
		handler.postDelayed(new Runnable(){
			public void run(){
				ibBack.animate().setDuration(200l).alpha(1f).yBy(paddingMedium).start();
			}
		}, 400);

		systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer integer) {
				ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) ibBack.getLayoutParams();
				// Places the back button below the status bar, e.g. a 72 px status bar plus 32 px
				// padding gives a 104 px top margin.
				lp.topMargin = (int) (integer + getResources().getDimension(R.dimen.padding_medium));
				ibBack.setLayoutParams(lp);
			}
		});

		// Runs after onCreateView returns so the measured image width is available for the first
		// parallax sizing.
		handler.post(new Runnable() {
			@Override
			public void run() {
				imageWidthSmallest = ivImage.getMeasuredWidth();
				ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
			}
		});

		return v;
	}

	/**
	 * The OK button shows its default text when no day is checked and the "next" text once any day
	 * is checked.
	 */
	private void handleCheckDay() {
		boolean isDaySelected = false;

		for (int i = 0; i < dayCheckboxes.length; i++) {
			if (dayCheckboxes[i].isChecked()) {
				isDaySelected = true;
			}
		}

		if (!isDaySelected) {
			btnOK.setText(R.string.onboard_setup_step_four_button_default);
		} else {
			btnOK.setText(getString(R.string.generic_next));
		}
	}

	private void moveToNextStep() {
		// Sized for all seven days, filled in Monday-to-Sunday order and then trimmed to count.
		// For example, Monday and Friday give [2, 6], and no checked days store an empty array.
		int[] selectedDays = new int[7];
		int count = 0;

		for (int i = 0; i < dayCheckboxes.length; i++) {
			if (dayCheckboxes[i].isChecked()) {
				selectedDays[count] = (int) dayCheckboxes[i].getTag();
				count++;
			}
		}
		selectedDays = Arrays.copyOf(selectedDays, Math.max(count, 0));
		onboardingDataModel.setExerciseDays(selectedDays);

		Bundle args = new Bundle();
		args.putBoolean(ARG_MINI_HABIT, miniHabit);

		Navigator.Builder builder;
		Fragment f = new OnboardingSetupStepFiveFragment();

		if (!miniHabit) {
			builder = new Navigator.Builder(getActivity());
		} else {
			// When miniHabit is set, the navigator is built from the parent fragment, which must
			// be a NavigableFragment.
			builder = new Navigator.Builder((NavigableFragment) getParentFragment());
		}

		f.setArguments(args);
		builder.setFragment(f)
				.setBackstackTag(BACKSTACK_TAG)
				.setTransitionPreset(1)
				.navigate();
	}

	@Override
	public void onPause() {
		super.onPause();

		((MainActivity) getActivity()).showStatusBarSpacer();
	}

	@Override
	public void onResume() {
		super.onResume();

		((MainActivity) getActivity()).setStatusBarColour(0, false);
		((MainActivity) getActivity()).hideStatusBarSpacer();
	}
}
