/*
 * Runs the third onboarding setup step, where a yes/no radio choice decides which way the flow
 * exits. Picking an answer seeds a wellbeing start date in the activity-scoped
 * OnboardingDataModel, shows llExpanded only for yes, and enables OK. Tapping tvDate opens a
 * DatePickerDialog whose result flows back through the model's LiveData observer into tvDate. On
 * OK, yes saves the date to shared preferences and opens step four. No calls the backend on a
 * worker thread, stores the onboarding-complete flag, and then routes on the main thread to data
 * consent, the starting screen or the tutorial.
 */
package com.renlemex.renlemex.fragment.onboard;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.model.OnboardingDataModel;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.onboarding.CompleteOnboardingResponse;
import com.renlemex.renlemex.navigator.Navigable;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.DateUtil;
import com.renlemex.renlemex.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OnboardingSetupStepThreeFragment extends Fragment
{
    public static final String BACKSTACK_TAG = "_onboardingSetupStepThreeFragment";

    private RadioGroup rgSelection;
    private LinearLayout llExpanded;
    private TextView tvTitle, tvSubtitle, tvDate;
    /**
     * True only while rbNo is the checked button; it decides which branch the OK button takes.
     */
    private boolean noSelected;
    private Button btnOK;
    private OnboardingDataModel onboardingDataModel;
    private SystemBarViewModel systemBarViewModel;
    private ImageButton ibBack;
    /**
     * Formats the start date as a two-digit day, the full month name and a four-digit year in the
     * default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
    /**
     * Main-looper handler that the worker thread uses to get back onto the UI thread after the
     * backend call.
     */
    private Handler handler;
    /**
     * Restored from the saved-state bundle and written back to it; it only sets the OK button's
     * enabled state when the view is created.
     */
    private boolean enabledNext;

    // CONTENT
    private ImageView ivImage;
    private int imageHeight;
    private int scrollY;
    private int imageWidthSmallest;

    /**
     * Called on every radio change. It seeds a start date when none is set and animates llExpanded
     * to visible for yes or gone otherwise. For either answer it sets the positive title and
     * subtitle and enables OK.
     */
    private void setExpandedContent(boolean isYes)
    {
        // Seeding with setValue lets the observer fill tvDate at once, and it gives the date
        // picker and the yes branch of OK a value to use.
        if (onboardingDataModel.getWellbeingStartDate().getValue() == null)
        {
            // select the current date
            Calendar calendar = Calendar.getInstance();
            DateUtil.stripTimeFromCalendar(calendar);
            onboardingDataModel.getWellbeingStartDate().setValue(calendar.getTimeInMillis());
        }

        // Records the current layout so the visibility change below is animated; getView() must be
        // non-null here, so this needs a created view.
        TransitionManager.beginDelayedTransition((ViewGroup) getView());
        llExpanded.setVisibility(View.VISIBLE);

        // The view is made visible first and then hidden for no, so the net result is visible only
        // for yes.
        if (!isYes)
            llExpanded.setVisibility(View.GONE);


        tvTitle.setText(R.string.onboard_setup_step_three_title_positive);
        tvSubtitle.setText(R.string.onboard_setup_step_three_description_positive);
        btnOK.setEnabled(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_onboard_setup_step_three, container, false);

        // CONTENT
        handler = new Handler(Looper.getMainLooper());
        enabledNext = false;
        rgSelection = v.findViewById(R.id.rgSelection);
        llExpanded = v.findViewById(R.id.llExpanded);
        tvTitle = v.findViewById(R.id.tvTitle);
        tvSubtitle = v.findViewById(R.id.tvSubtitle);
        tvDate = v.findViewById(R.id.tvDate);
        btnOK = v.findViewById(R.id.btnOK);
        ivImage = v.findViewById(R.id.ivImage);
        ibBack = v.findViewById(R.id.ibBack);
        // Both models are scoped to the activity, so the start date chosen here is shared with
        // other fragments of the same activity and outlives this fragment's view.
        onboardingDataModel = ViewModelProviders.of(getActivity()).get(OnboardingDataModel.class);
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        imageHeight = (int) getResources().getDimension(R.dimen.common_paralax_header_image_height);

        // enabledNext keeps its default of false unless a saved bundle supplies a value.
        if (savedInstanceState != null)
            enabledNext = savedInstanceState.getBoolean("enabledNext");

        if (enabledNext)
            btnOK.setEnabled(true);
        else
            btnOK.setEnabled(false);

        rgSelection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // see if yes selected
                boolean isYes = checkedId == R.id.rbYes;

                noSelected = false;
                if (checkedId == R.id.rbNo)
                    noSelected = true;

                setExpandedContent(isYes);
            }
        });

        tvDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the picker on the stored date, or on the current time when none is stored.
                final Calendar calendar = Calendar.getInstance();

                if (onboardingDataModel.getWellbeingStartDate().getValue() != null)
                    calendar.setTimeInMillis(onboardingDataModel.getWellbeingStartDate().getValue());

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
                    {
                        // Only the date fields change, so the time of day is carried over from the
                        // stored value, or from the current time if none was stored; month is
                        // zero-based on both sides.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // postValue hands the update to the main thread, and the observer below
                        // then refreshes tvDate.
                        onboardingDataModel.getWellbeingStartDate().postValue(calendar.getTimeInMillis());
                    }
                }, year, month, day);
                datePickerDialog.show();

            }
        });

        // Bound to the view lifecycle, so updates stop when the view is destroyed; a null value
        // leaves the current text of tvDate in place.
        onboardingDataModel.getWellbeingStartDate().observe(getViewLifecycleOwner(), new Observer<Long>()
        {
            @Override
            public void onChanged(Long timestamp)
            {
                if (timestamp == null)
                    return;

                tvDate.setText(dateFormat.format(new Date(timestamp)));
            }
        });


        // HANDLE PARALAX VIEW
        NestedScrollView svContent = v.findViewById(R.id.svContent);
        // Stores the offset for the deferred resize task and resizes the header on each scroll.
        svContent.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                OnboardingSetupStepThreeFragment.this.scrollY = scrollY;
                ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // if no is selected, just complete and start the app
                if (noSelected)
                {
                    // The activity is captured before the thread starts, so the worker and the
                    // posted tasks use it without calling getActivity() again.
                    final MainActivity activity = (MainActivity) getActivity();
                    // The task posted in either branch below hides the blocker again.
                    activity.showMainBlocker(false);
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // completeOnboardingFlag returns its response directly on this worker
                            // thread, so any UI work afterwards must be posted to handler.
                            final CompleteOnboardingResponse response = activity.getNetworking().completeOnboardingFlag();

                            // do completion
                            if (response != null && response.isSuccess())
                            {
                                // set completed flag
                                PreferenceManager.getDefaultSharedPreferences(activity)
                                        .edit()
                                        .putBoolean("_isOnboardingComplete", true)
                                        .commit();

                                // commit() writes the flag synchronously, so it is stored before
                                // the navigation posted here runs on the main thread.
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        activity.hideMainBlocker(true);

                                        // Routing order: the data consent screen if the response
                                        // asks for it, popping back to this step's tag; otherwise
                                        // the starting screen if _tutorialSeen is set; otherwise
                                        // the tutorial, popping to the __VOIDITALL__ tag.
                                        if (response.getData().isShowDataConsentScreen())
                                            Navigator.Builder((Navigable) activity)
                                                    .setFragment(new OnboardDataConsentFragment())
                                                    .setPopBackstackTo(OnboardingSetupStepThreeFragment.BACKSTACK_TAG)
                                                    .setTransitionPreset(1)
                                                    .navigate();
                                        else if (PreferenceManager.getDefaultSharedPreferences(activity)
                                                .getBoolean("_tutorialSeen", false))
                                        {
                                            activity.navigateToStartingScreen();
                                        }
                                        else
                                            Navigator.Builder((Navigable) activity)
                                                    .setFragment(new TutorialFragment())
                                                    .setPopBackstackTo("__VOIDITALL__")
                                                    .setTransitionPreset(1)
                                                    .navigate();
                                    }
                                });
                            }
                            else
                                handler.post(new Runnable()
                                {
                                    // A null or unsuccessful response only removes the blocker, so
                                    // the user stays on this step and the complete flag is not
                                    // stored.
                                    @Override
                                    public void run()
                                    {
                                        activity.hideMainBlocker(true);
                                    }
                                });
                        }
                    }, "COMPLETE_ONBOARDING_FLAG").start();
                }
                else
                {
                    // The start date is saved only when set; apply() writes asynchronously and
                    // navigation to step four does not wait for it.
                    if (onboardingDataModel.getWellbeingStartDate().getValue() != null)
                    {
                        // save to shared prefs
                        PreferenceManager.getDefaultSharedPreferences(getContext())
                                .edit()
                                .putLong("_wellbeingPlanStartDate", onboardingDataModel.getWellbeingStartDate().getValue())
                                .apply();
                    }

                    Navigator.Builder(getActivity())
                            .setFragment(new OnboardingSetupStepFourFragment())
                            .setBackstackTag(OnboardingSetupStepThreeFragment.BACKSTACK_TAG)
                            .setTransitionPreset(1)
                            .navigate();
                }
            }
        });


        // SET THE IMAGE
        Glide.with(getContext())
                .load(Integer.valueOf(R.drawable.bg_onboarding_header_2_green))
                .into(ivImage);

        // OFFSET THE HEADER TEXTS
        // set the context into the middle of the screen
        TextView tvTopTitle = v.findViewById(R.id.tvTopTitle);
        // The top margin is 80% of the header height, for example 300 px gives 240 px.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvTopTitle.getLayoutParams();
        lp.setMargins(0, (int)(imageHeight * 0.8f), 0, 0);
        tvTopTitle.setLayoutParams(lp);

        // BACK BUTTON
        final Handler handler = new Handler(Looper.getMainLooper());
        final int paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        ibBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });
        // Hides the back button and lifts it by paddingMedium at once. 400 ms later it fades in
        // over 200 ms while moving back down by the same distance, so it ends where it started.
        ibBack.animate().setDuration(0).alpha(0f).yBy(-paddingMedium).start();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ibBack.animate()
                        .setDuration(200)
                        .alpha(1f)
                        .yBy(paddingMedium)
                        .start();
            }
        }, 400);

        // Keeps the back button below the status bar: the top margin is padding_medium plus the
        // reported height, recomputed on each change while the view exists.
        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>()
        {
            @Override
            public void onChanged(Integer integer)
            {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) ibBack.getLayoutParams();
                lp.topMargin = (int) (getResources().getDimension(R.dimen.padding_medium) + integer);
                ibBack.setLayoutParams(lp);
            }
        });


        // since the header image is moved by margin, hence
        // we need to make sure its size adjusted when its measured
        handler.post(new Runnable()
        {
            // Runs after onCreateView returns and the view is attached; reading the width during
            // onCreateView would give 0.
            @Override
            public void run()
            {
                // update to the correct image size
                imageWidthSmallest = ivImage.getMeasuredWidth();
                ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
            }
        });

        return v;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // SHOW STATUS BAR SPACER
        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    /**
     * Pairs with onPause: while this step is resumed the status bar is transparent and the spacer
     * is hidden, and pausing shows the spacer again.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        ((MainActivity) getActivity()).setStatusBarColour(Color.TRANSPARENT, false);

        // HIDE STATUS BAR SPACER
        ((MainActivity) getActivity()).hideStatusBarSpacer();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Stores the OK-enabled flag that onCreateView reads back from savedInstanceState.
        outState.putBoolean("enabledNext", enabledNext);
    }
}
