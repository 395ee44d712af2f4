/*
 * Shows the stored user's profile details next to four data-sharing consent checkboxes, and sends
 * the checkbox state to the server when the button is pressed. A ViewModel scoped to this fragment
 * holds the cached User, an in-flight flag that toggles a full-screen blocker, and the response
 * LiveData that a background thread fills. If the response succeeds and carries a user, the
 * onboarding-complete preference is set and that user is written to Realm asynchronously. After
 * the write, the mode decides the next step: onboarding either asks the activity to fetch updates
 * or shows a snackbar, and update mode navigates back. Update mode also shows a toolbar whose
 * divider fades in on scroll, while onboarding mode hides the toolbar and shows a parallax header
 * image with the title.
 */
package com.renlemex.renlemex.fragment.shared;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;

import com.google.android.material.snackbar.Snackbar;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.onboarding.UserRegistrationResponse;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.Realm;

public class DataConsentFragment extends Fragment
{
    /**
     * Values for ARG_MODE. Layout choices test only for MODE_UPDATE, and everything else gets the
     * onboarding layout. The post-save step tests for MODE_ONBOARDING, and everything else
     * navigates back.
     */
    public static final int MODE_ONBOARDING = 1;
    public static final int MODE_UPDATE = 2;

    /**
     * Argument keys read in onCreateView. When a key is absent, the current field value is kept,
     * and a missing title becomes the default string.
     */
    public static final String ARG_TITLE = "_title";
    public static final String ARG_LAUNCH_STARTING_SCREEN = "_launchStartingScreen";
    public static final String ARG_MODE = "_mode";

    private DataConsentViewModel dataConsentViewModel;
    private SystemBarViewModel systemBarViewModel;
    private NestedScrollView svContent;
    private CheckBox chkRecruiter, chkStudentAccommodation, chkLifestyle, chkHealth;
    private TextView tvEmailPersonal, tvGivenName, tvFamilyName,tvUniversityEmail, tvCampus, tvSubject, tvStartYear, tvCourseLength;
    private Toolbar tbToolbar;
    private View vDivider, vStatusBarSpace;
    private FrameLayout flBlocker;
    private ImageView ivImage;
    private TextView tvTitle;

    /**
     * Last scroll offset seen in onboarding mode. The post-layout runnable reuses it so the first
     * image sizing matches the current scroll.
     */
    private int scrollY;
    /**
     * Measured width of the header image after the first layout pass. It is 0 until that runnable
     * runs.
     */
    private int imageWidthSmallest;
    private int imageHeight;

    private boolean showLaunchScreenOnSubmit = false;
    private int mode = MODE_ONBOARDING;

    private Realm realm;
    /**
     * The response observer is bound to the fragment's lifecycle, not the view's, so this flag
     * keeps a later onCreateView on the same instance from adding a second observer.
     */
    private boolean responseObserverAdded = false;

    /**
     * Scoped to the fragment through ViewModelProviders.of(this), so the cached user and a pending
     * request survive view recreation and configuration changes.
     */
    public static class DataConsentViewModel extends ViewModel
    {
        /**
         * true shows the blocker; false or null hides it.
         */
        private MutableLiveData<Boolean> networkInFlight;
        private MutableLiveData<UserRegistrationResponse> userResponse;
        private User user;
        /**
         * Set just before a request starts and cleared by the first observer call that handles it.
         * This lets the observer ignore the last value that LiveData redelivers when it becomes
         * active again.
         */
        private boolean responsePending;

        public DataConsentViewModel()
        {
            this.networkInFlight = new MutableLiveData<>();
            this.userResponse = new MutableLiveData<>();
        }

        public MutableLiveData<Boolean> getNetworkInFlight() { return this.networkInFlight; }
        public User getUser() { return this.user; }
        public MutableLiveData<UserRegistrationResponse> getUserResponse()
        {
            return this.userResponse;
        }

        public void setUser(User u) { this.user = u; }
    }

    /**
     * Takes the first User row in the default Realm, which may be null, caches it in the
     * ViewModel, then fills the views.
     */
    private void getUserFromDatabase()
    {
        this.dataConsentViewModel.setUser(realm.where(User.class).findFirst());
        setupUserDetails();
    }

    private void setupUserDetails()
    {
        User u = dataConsentViewModel.getUser();

        // With no user, the checkboxes and text fields keep their layout defaults.
        if(u == null) return;

        // Consent flags are stored as integers, and only the value 1 counts as checked.
        chkRecruiter.setChecked(u.getShareRecruiters() == 1);
        chkStudentAccommodation.setChecked(u.getShareAccommodation() == 1);
        chkLifestyle.setChecked(u.getShareLifestyle() == 1);
        chkHealth.setChecked(u.getShareHealth() == 1);

        tvEmailPersonal.setText(u.getSecondaryEmail());
        tvGivenName.setText(u.getFirstName());
        tvFamilyName.setText(u.getLastName());
        tvUniversityEmail.setText(u.getEmail());
        tvCampus.setText(u.getCampusName());
        tvSubject.setText(u.getCourseName());
        tvStartYear.setText(String.valueOf(u.getCourseStartYear()));
        // The course length is inserted into a formatted string resource, so a length of 3 fills
        // that resource's placeholder with 3.
        tvCourseLength.setText(getString(R.string.data_consent_field_years, u.getCourseLength()));
    }

    /**
     * Shows a modal dialog with a generic error title and the given message. Its OK button only
     * dismisses it.
     */
    private void showError(String string)
    {
        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.generic_error)
                .setMessage(string)
                .setPositiveButton(android.R.string.ok, clickListener);
        AlertDialog a = builder.create();
        a.show();
    }

    /**
     * Shows the blocker, reads the checkboxes on the main thread, then runs the networking call on
     * a new named thread, because that call returns its response directly. The result comes back
     * through postValue, so the response observer handles it on the main thread.
     */
    private void updateDataConsent()
    {
        dataConsentViewModel.getNetworkInFlight().postValue(true);
        // Set before the thread starts so the observer accepts the response to this request.
        dataConsentViewModel.responsePending = true;

        // Copied into finals so the worker thread reads plain booleans instead of touching views.
        final boolean share_recruiters = chkRecruiter.isChecked(),
                        share_accommodation = chkStudentAccommodation.isChecked(),
                        share_lifestyle = chkLifestyle.isChecked(),
                        share_health = chkHealth.isChecked();
        // The activity is captured now, so the worker does not call getActivity() itself.
        final MainActivity activity = (MainActivity)getActivity();

        (new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                UserRegistrationResponse response = activity.getNetworking()
                        .updateDataConsent(share_recruiters, share_accommodation, share_lifestyle, share_health);
                // A null response is posted as well, and the observer turns it into the error
                // dialog.
                dataConsentViewModel.getUserResponse().postValue(response);
            }
        }, "DATA_CONSENT_UPDATE_THREAD")).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Runs the whole setup each time the view is created. It binds the views, reads the
        // arguments, styles the screen for the chosen mode, and wires the scroll, button and
        // LiveData observers.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_data_consent, container, false);

        this.tbToolbar = (Toolbar)view.findViewById(R.id.tbToolbar);
        this.vDivider = view.findViewById(R.id.vDivider);
        this.svContent = (NestedScrollView)view.findViewById(R.id.svContent);
        this.chkRecruiter = (CheckBox)view.findViewById(R.id.chkRecruiter);
        this.chkStudentAccommodation = (CheckBox)view.findViewById(R.id.chkStudentAccommodation);
        this.chkLifestyle = (CheckBox)view.findViewById(R.id.chkLifestyle);
        this.chkHealth = (CheckBox)view.findViewById(R.id.chkHealth);
        this.tvEmailPersonal = (TextView)view.findViewById(R.id.tvEmailPersonal);
        this.tvGivenName = (TextView)view.findViewById(R.id.tvGivenName);
        this.tvFamilyName = (TextView)view.findViewById(R.id.tvFamilyName);
        this.tvUniversityEmail = (TextView)view.findViewById(R.id.tvUniversityEmail);
        this.tvCampus = (TextView)view.findViewById(R.id.tvCampus);
        this.tvSubject = (TextView)view.findViewById(R.id.tvSubject);
        this.tvStartYear = (TextView)view.findViewById(R.id.tvStartYear);
        this.tvCourseLength = (TextView)view.findViewById(R.id.tvCourseLength);
        this.flBlocker = (FrameLayout)view.findViewById(R.id.flBlocker);
        this.vStatusBarSpace = view.findViewById(R.id.vStatusBarSpace);
        this.ivImage = view.findViewById(R.id.ivImage);
        this.tvTitle = view.findViewById(R.id.tvTitle);

        // Realm is opened once per fragment instance and closed in onDestroy, so it outlives view
        // recreation.
        if(this.realm == null) this.realm = Realm.getDefaultInstance();
        // The consent ViewModel belongs to this fragment. SystemBarViewModel is taken from the
        // activity, so its status bar height is shared across screens.
        this.dataConsentViewModel = ViewModelProviders.of(this).get(DataConsentViewModel.class);
        this.systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        String title = null;
        if(getArguments() != null)
        {
            title = getArguments().getString(ARG_TITLE, null);
            this.showLaunchScreenOnSubmit = getArguments().getBoolean(ARG_LAUNCH_STARTING_SCREEN, this.showLaunchScreenOnSubmit);
            this.mode = getArguments().getInt(ARG_MODE, this.mode);
        }
        // Covers both a missing arguments bundle and a missing or null title.
        if(title == null) title = getString(R.string.data_consent_title_default);

        if(this.mode == MODE_UPDATE)
        {
            this.tbToolbar.setTitle(title);
            tbToolbar.setBackgroundColor(getResources().getColor(R.color.greyBackground));
            this.tbToolbar.setNavigationIcon(R.drawable.ic_back);
            this.tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
            this.tbToolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getActivity().onBackPressed();
                }
            });

            this.ivImage.setVisibility(View.GONE);
            this.tvTitle.setVisibility(View.GONE);
        }
        else
        {
            // The header height drives both the parallax sizing and the title's top margin in the
            // status bar observer.
            this.imageHeight = (int)getResources().getDimension(R.dimen.common_paralax_header_image_height);
            this.tvTitle.setText(title);

            Glide.with(getContext())
                    .load(Integer.valueOf(R.drawable.bg_onboarding_header_1_purple))
                    .into(this.ivImage);

            this.tbToolbar.setVisibility(View.GONE);
            this.vDivider.setVisibility(View.GONE);
        }

        // The divider starts invisible. In update mode the scroll listener fades it in, and in
        // onboarding mode the divider is hidden anyway.
        this.vDivider.setAlpha(0);
        this.svContent.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                if(mode == MODE_UPDATE)
                {
                    // Alpha rises linearly over the first 30 px of scroll. For example, scrollY 15
                    // gives 0.5, and scrollY 60 is clamped to 1.
                    final float THRESHOLD = 30.0f;
                    float pct = Math.min(1.0f, (float) scrollY / THRESHOLD);
                    vDivider.setAlpha(pct);
                }
                else
                {
                    // Stored so the post-layout runnable can size the image for the current
                    // offset.
                    DataConsentFragment.this.scrollY = scrollY;
                    ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
                }
            }
        });

        //noinspection ConstantConditions
        Button btnDone = (Button)view.findViewById(R.id.btnDone);
        if(mode == MODE_UPDATE) btnDone.setText(R.string.generic_update);
        btnDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updateDataConsent();
            }
        });

        // After view recreation, the user cached in the ViewModel is reused and Realm is not
        // queried again.
        if(this.dataConsentViewModel.getUser() == null)
            getUserFromDatabase();
        else
            setupUserDetails();

        // Bound to the view lifecycle, so each new view registers its own observer. The blocker is
        // hidden first and shown again only for an explicit true.
        this.dataConsentViewModel.getNetworkInFlight().observe(getViewLifecycleOwner(), new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean aBoolean)
            {
                flBlocker.setVisibility(View.GONE);
                if(aBoolean != null && aBoolean == true)
                    flBlocker.setVisibility(View.VISIBLE);
            }
        });

        // Observed with the fragment as owner, so the flag below prevents duplicate registrations
        // across view recreations.
        if(!this.responseObserverAdded) this.dataConsentViewModel.getUserResponse().observe(this, new Observer<UserRegistrationResponse>()
        {
            @Override
            public void onChanged(final UserRegistrationResponse userRegistrationResponse)
            {
                // Drops values that arrive when no request is pending, such as redelivery after
                // the observer becomes active again.
                if(!dataConsentViewModel.responsePending) return;
                dataConsentViewModel.responsePending = false;
                boolean reset = false;
                // The blocker is cleared as soon as any response arrives, whatever its outcome.
                dataConsentViewModel.getNetworkInFlight().postValue(false);

                if(userRegistrationResponse != null)
                {
                    if(userRegistrationResponse.isSuccess())
                    {
                        // A successful response without a user is not saved, shows no message, and
                        // only takes the reset path.
                        if(userRegistrationResponse.getData() != null && userRegistrationResponse.getData().getUser() != null)
                        {
                            // The preference is written before the Realm write finishes, so it is
                            // set even if that write later fails.
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("_isOnboardingComplete", true).apply();

                            // The user is written on a Realm background thread. OnSuccess and
                            // OnError run back on the thread that owns this Realm instance.
                            realm.executeTransactionAsync(new Realm.Transaction()
                            {
                                @Override
                                public void execute(Realm realm)
                                {
                                    realm.insertOrUpdate(userRegistrationResponse.getData().getUser());
                                }
                            }, new Realm.Transaction.OnSuccess()
                            {
                                @Override
                                public void onSuccess()
                                {
                                    // Onboarding with the launch flag asks the activity to fetch
                                    // updates. Onboarding without it shows a snackbar and stays on
                                    // this screen. Any other mode navigates back.
                                    if(mode == MODE_ONBOARDING)
                                    {
                                        if (showLaunchScreenOnSubmit)
                                        {
                                            ((MainActivity) getActivity()).fetchUpdatesToUser(true);
                                        }
                                        else
                                        {
                                            Snackbar.make(DataConsentFragment.this.getView(), R.string.data_consent_updated_message, Snackbar.LENGTH_LONG).show();
                                            dataConsentViewModel.getNetworkInFlight().postValue(false);
                                        }
                                    }
                                    else
                                    {
                                        getActivity().onBackPressed();
                                    }
                                }
                            }, new Realm.Transaction.OnError()
                            {
                                @Override
                                public void onError(Throwable e)
                                {
                                    // A failed write is only logged, and no message reaches the
                                    // user.
                                    e.printStackTrace();
                                }
                            });
                        }
                        else
                        {
                            reset = true;
                        }
                    }
                    else
                    {
                        // An unsuccessful response shows the generic error dialog and re-posts the
                        // blocker as cleared.
                        showError(getString(R.string.error_generic_unknown));
                        reset = true;
                    }

                    if(reset) dataConsentViewModel.getNetworkInFlight().postValue(false);
                }
                else
                {
                    // A null response, posted by the worker thread, shows the error. The blocker
                    // was already cleared above.
                    showError(getString(R.string.error_generic_unknown));
                }
            }
        });
        this.responseObserverAdded = true;


        // Update mode only colours the spacer. Onboarding posts a runnable to the main looper so
        // it runs after layout, when ivImage has a measured width.
        if (this.mode == MODE_UPDATE)
        {
            vStatusBarSpace.setBackgroundColor(getResources().getColor(R.color.greyBackground));
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    imageWidthSmallest = ivImage.getMeasuredWidth();
                    ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
                }
            });
        }

        this.systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>()
        {
            @Override
            public void onChanged(Integer integer)
            {
                // In update mode the spacer height follows the status bar height. In onboarding
                // mode only the header height is used: the title's top margin is 80% of it, so a
                // 200 px header gives 160 px.
                if(mode == MODE_UPDATE)
                {
                    ViewUtils.setViewHeight(vStatusBarSpace, integer);
                }
                else
                {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tvTitle.getLayoutParams();
                    int topMargin = (int)(imageHeight * 0.8f);
                    params.setMargins(0, topMargin, 0,0);
                    tvTitle.setLayoutParams(params);
                }
            }
        });

        return view;
    }

    /**
     * Closes the Realm opened in onCreateView. It is tied to the fragment, not its view.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        this.realm.close();
    }

    /**
     * Restores the activity's status bar spacer, which onResume hides.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        ((MainActivity)getActivity()).showStatusBarSpacer();
    }

    /**
     * Update mode hides the activity's spacer and sets a grey status bar with the true flag.
     * Onboarding hides both spacers and sets colour 0 with the false flag.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(mode == MODE_UPDATE)
        {
            int bgColour = getResources().getColor(R.color.greyBackground);
            ((MainActivity)getActivity()).hideStatusBarSpacer();
            ((MainActivity)getActivity()).setStatusBarColour(bgColour, true);
        }
        else
        {
            vStatusBarSpace.setVisibility(View.GONE);
            ((MainActivity)getActivity()).setStatusBarColour(0, false);
            ((MainActivity)getActivity()).hideStatusBarSpacer();
        }
    }
}
