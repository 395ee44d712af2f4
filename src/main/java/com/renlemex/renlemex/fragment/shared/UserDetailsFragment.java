/*
 * Collects a user's given name, family name, date of birth and gender, either as a step in
 * onboarding or to edit a saved profile, depending on the ARG_MODE argument read in onCreateView.
 * In onboarding mode the values live in an activity-scoped OnboardingDataModel, and confirming
 * moves on to UniversityDetailsFragment. In update mode the model is scoped to this fragment and
 * seeded from the first stored Realm User, and confirming sends the details from a worker thread.
 * The reply comes back through UserDetailsViewModel LiveData, observed on the main thread; on
 * success the returned user is written to Realm and the screen goes back. Gender options are
 * fetched over the network and kept across saved state, and a pick made in SelectListFragment is
 * read back through its shared view model in onResume.
 */
package com.renlemex.renlemex.fragment.shared;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import com.renlemex.renlemex.data.entity.user.GenderType;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.model.OnboardingDataModel;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.onboarding.GenderTypesResponse;
import com.renlemex.renlemex.data.network.json.onboarding.UserRegistrationResponse;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment for onboarding user details step (name, dob, gender) (and user settings details page)
 */
public class UserDetailsFragment extends Fragment {

    /**
     * Holds the update request's state in a view model so it outlives view recreation.
     * networkInFlight drives the blocking overlay, and updateResponse carries the server reply
     * from the worker thread to the observer set up in setupObservers.
     */
    public static class UserDetailsViewModel extends ViewModel {
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();
        public MutableLiveData<UserRegistrationResponse> updateResponse = new MutableLiveData<>();
    }

    /**
     * Obtained from the activity, so statusBarHeight is the same instance seen by anything else
     * that asks this activity for it.
     */
    private SystemBarViewModel systemBarViewModel;
    private UserDetailsViewModel userDetailsViewModel;
    /**
     * Bound to the main looper; used to run work after the first layout pass and to bring
     * worker-thread results back to the UI.
     */
    private Handler handler;
    /**
     * Overlay shown while an update request is running; toggled only through the networkInFlight
     * observer.
     */
    private FrameLayout flBlocker;

    /**
     * Replaced from the arguments in onCreateView before any mode-dependent setup runs.
     * onCreateView tests for MODE_ONBOARDING, while setupStatusBar tests for anything other than
     * MODE_UPDATE.
     */
    private int mode = MODE_ONBOARDING; // use to adjust for onboarding or update
    public static final String BACKSTACK_TAG = "_userDetailsFragment";
    public static final int MODE_ONBOARDING = 1;
    public static final int MODE_UPDATE = 2;
    public static final String ARG_MODE = "_mode";

    /**
     * Tag passed to SelectListFragment when opening the gender list, and matched in onResume to
     * recognise that the shared selection was made for this screen.
     */
    private final int REQUEST_GENDER = 991;

    private View vStatusBarSpace;

    private Toolbar tbToolbar;
    private View vDivider;

    private EditText etGivenName;
    private EditText etFamilyName;
    private TextView tvDateOfBirthLabel;
    private TextView tvDateOfBirth;
    private TextView tvGenderLabel;
    private TextView tvGender;
    private Snackbar errorSnackbar;

    // necessary for parallax scroll view
    private NestedScrollView svContent;
    /**
     * Header container that is hidden in update mode, together with the image, the back button and
     * the title.
     */
    private FrameLayout flImage;
    private ImageView ivImage;
    /**
     * Header height in pixels, read from resources in onboarding mode only; it is used both for
     * parallax sizing and for the title's top padding.
     */
    private int imageHeight;
    /**
     * Last vertical scroll offset, kept so that the sizing pass posted after layout uses the
     * current offset rather than zero.
     */
    private int scrollY;
    /**
     * Image width captured after the first layout and passed to every later parallax sizing call.
     */
    private int imageWidthSmallest;

    /**
     * Null means not loaded yet. In that state onCreateView starts a fetch and a gender tap shows
     * an error instead of the list. The array is saved and restored under the "genders" bundle
     * key.
     */
    private GenderType[] genders;

    private ImageButton ibBack;
    private TextView tvOnboardTitle;

    /**
     * Source and sink for every form value. It is shared with the other onboarding screens in
     * onboarding mode and private to this fragment in update mode.
     */
    private OnboardingDataModel onboardingDataModel;

    /**
     * Display format for the date-of-birth field; for example, the millisecond value for the
     * fifteenth of January 1990 shows as "15 January 1990" under an English locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

    /**
     * Opened in onCreateView and closed in onDestroy; the update-response observer also uses it
     * for the async write.
     */
    private Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.fragment_user_details, container, false);

        vStatusBarSpace = root.findViewById(R.id.vStatusBarSpace);
        tbToolbar = root.findViewById(R.id.tbToolbar);
        vDivider = root.findViewById(R.id.vDivider);
        etGivenName = root.findViewById(R.id.etGivenName);
        etFamilyName = root.findViewById(R.id.etFamilyName);
        tvDateOfBirthLabel = root.findViewById(R.id.tvDateOfBirthLabel);
        tvDateOfBirth = root.findViewById(R.id.tvDateOfBirth);
        tvGenderLabel = root.findViewById(R.id.tvGenderLabel);
        tvGender = root.findViewById(R.id.tvGender);
        flBlocker = root.findViewById(R.id.flBlocker);
        svContent = root.findViewById(R.id.svContent);
        flImage = root.findViewById(R.id.flImage);
        ivImage = root.findViewById(R.id.ivImage);
        ibBack = root.findViewById(R.id.ibBack);
        tvOnboardTitle = root.findViewById(R.id.tvOnboardTitle);

        // onCreateView can run again on the same instance when the fragment comes back from the
        // back stack, so an existing Realm is reused rather than opened a second time.
        if(realm == null) {
            realm = Realm.getDefaultInstance();
        }

        if(getArguments() != null) {
             // If the key is missing, the current value is kept, so a fragment created without
             // arguments stays in onboarding mode.
             mode = getArguments().getInt(ARG_MODE, mode);
        }
        handler = new Handler(Looper.getMainLooper());
        if(savedInstanceState != null) {
            // getParcelableArray returns a Parcelable[]. Arrays.copyOf with GenderType[].class
            // builds an array of the right runtime type, which a plain cast could not do without a
            // ClassCastException.
            Parcelable[] restoredGenders = savedInstanceState.getParcelableArray("genders");
            if(restoredGenders != null) {
                genders = Arrays.copyOf(restoredGenders, restoredGenders.length, GenderType[].class);
            }
        }

        // Scoped to the activity so status bar height updates reported there reach this screen.
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);
        // Scoped to this fragment, so an in-flight update and its response survive a configuration
        // change of this screen only.
        userDetailsViewModel = ViewModelProviders.of(this).get(UserDetailsViewModel.class);

        Button btnConfirm = root.findViewById(R.id.btnConfirm);

        // setup any mode related configuration
        if(mode == MODE_ONBOARDING) {
            // use common onboarding data model
            onboardingDataModel = ViewModelProviders.of(getActivity()).get(OnboardingDataModel.class);

            // hide static toolbar
            tbToolbar.setVisibility(View.GONE);
            // Onboarding shows its own header image and back button instead of the toolbar.
            vDivider.setVisibility(View.GONE);

            // set header image
            imageHeight = (int) getResources().getDimension(R.dimen.common_paralax_header_image_height);
            // Loaded asynchronously by Glide into the header image.
            Glide.with(getContext()).load(R.drawable.bg_onboarding_header_1_green).into(ivImage);

            // size the parallax image once it has been measured, so post to handler
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Read inside the posted runnable because, before the first measure pass,
                    // getMeasuredWidth returns zero.
                    imageWidthSmallest = ivImage.getMeasuredWidth();
                    ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
                }
            });

            // resize parallax image on scroll
            svContent.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The listener parameter shadows the field, so the qualified name is needed to
                    // store the offset for later sizing calls.
                    UserDetailsFragment.this.scrollY = scrollY;
                    ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
                }
            });

            // set top padding
            tvOnboardTitle.setPadding(0, (int) (imageHeight * 0.8f), 0, 0);
            ibBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

        } else {
            // use fragment specific onboarding data model
            onboardingDataModel = ViewModelProviders.of(this).get(OnboardingDataModel.class);

            // show static toolbar
            tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            // The same colour is applied to the toolbar and the status bar spacer, so the two read
            // as one band.
            int useColour = getResources().getColor(R.color.greyBackground);
            tbToolbar.setBackgroundColor(useColour);
            vStatusBarSpace.setBackgroundColor(useColour);
            vDivider.setVisibility(View.VISIBLE);

            // hide onboarding header content
            flImage.setVisibility(View.GONE);
            ivImage.setVisibility(View.GONE);
            ibBack.setVisibility(View.GONE);
            tvOnboardTitle.setVisibility(View.GONE);

            // load User from persisted Realm user profile
            User onboardedUser = realm.where(User.class).findFirst();
            if(onboardedUser != null) {
                // The role id copied here later decides whether the date of birth and gender
                // fields are hidden.
                onboardingDataModel.setUserRoleTypeId(onboardedUser.getRoleId());
                onboardingDataModel.setGivenName(onboardedUser.getFirstName());
                onboardingDataModel.setFamilyName(onboardedUser.getLastName());
                onboardingDataModel.setGenderId(onboardedUser.getGenderId());
                // Set through LiveData so the gender observer registered below fills in the label.
                onboardingDataModel.getGender().setValue(onboardedUser.getGenderName());
                // transform DOB (e.g. 1990-01-15) into a Long value
                try {
                    // The stored value is parsed at midnight in the device time zone; for example,
                    // "1990-01-15" becomes the start of that day. Any exception leaves the date of
                    // birth unset.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date dateInDate = simpleDateFormat.parse(onboardedUser.getDob());
                    onboardingDataModel.getDateOfBirth().setValue(dateInDate.getTime());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            // change mode specific text/label values
            btnConfirm.setText(R.string.generic_update);
        }

        // confirm button logic
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // setup status bar colour and height adjustments
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
        // Applies the current height now; the observer below repeats this whenever the activity
        // reports a new height.
        setupStatusBar();

        // listen for system bar information
        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer result) {
                setupStatusBar();
            }
        });

        // setup form field starting values
        etGivenName.setText(onboardingDataModel.getGivenName());
        etFamilyName.setText(onboardingDataModel.getFamilyName());

        // for user role type 2, hide dob and gender fields
        if(onboardingDataModel.getUserRoleTypeId() == 2) {
            tvDateOfBirthLabel.setVisibility(View.GONE);
            tvDateOfBirth.setVisibility(View.GONE);
            tvGenderLabel.setVisibility(View.GONE);
            tvGender.setVisibility(View.GONE);
        }

        // dob selection logic
        tvDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDateOfBirth();
            }
        });
        // A null value leaves the previous text in place; a non-null value is formatted with
        // dateFormat.
        onboardingDataModel.getDateOfBirth().observe(getViewLifecycleOwner(), new Observer<Long>() {
            @Override
            public void onChanged(Long result) {
                if(result != null) {
                    tvDateOfBirth.setText(dateFormat.format(new Date(result)));
                }
            }
        });

        // gender selection logic
        tvGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleGenderSelection();
            }
        });
        // A null gender shows the please-select prompt, which is also what a fresh onboarding
        // model displays.
        onboardingDataModel.getGender().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String result) {
                if(result != null) {
                    tvGender.setText(result);
                } else {
                    tvGender.setText(getString(R.string.generic_please_select));
                }
            }
        });

        // setup gender list from network
        if(genders == null) {
            getGendersFromNetwork();
        }

        // general observers of livedata
        setupObservers();

        return root;
    }

    @Override
    public void onDestroy() {
        // Closes the Realm opened in onCreateView; any exception is printed rather than rethrown.
        super.onDestroy();
        try {
            realm.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // The activity's spacer is shown whenever this screen is not in front and hidden while it
        // is, because this layout supplies its own.
        super.onPause();
        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).hideStatusBarSpacer();
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(android.R.color.transparent), true);

        // Reads the selection that SelectListFragment leaves in the activity-scoped model. The tag
        // check ignores selections made for other requests. The values are not cleared here, so
        // each resume with the same tag applies the same choice again.
        SelectListFragment.SelectListViewModel model = ViewModelProviders.of(getActivity()).get(SelectListFragment.SelectListViewModel.class);
        // The null check comes first because comparing the Integer to an int unboxes it, which
        // would throw on null.
        if(model.requestTag.getValue() != null && model.requestTag.getValue() == REQUEST_GENDER) {
            if(model.selectedItem.getValue() != null) {
                SelectListFragment.Selectable selected = model.selectedItem.getValue();
                // The id goes straight into the model, while the label is posted so the gender
                // observer updates the text.
                onboardingDataModel.setGenderId(selected.getId());
                onboardingDataModel.getGender().postValue(selected.getLabel());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null array is stored as null and restored as null, which makes the next onCreateView
        // fetch again.
        outState.putParcelableArray("genders", genders);
    }

    /** setup observers in view model to listen for network response events */
    private void setupObservers() {
        // listen for request in flight
        userDetailsViewModel.networkInFlight.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                if(result != null) {
                    flBlocker.setVisibility(result ? View.VISIBLE : View.GONE);
                }
            }
        });
        userDetailsViewModel.updateResponse.observe(getViewLifecycleOwner(), new Observer<UserRegistrationResponse>() {
            @Override
            public void onChanged(final UserRegistrationResponse response) {
                // The overlay is cleared as soon as any reply arrives, including a null one,
                // before the outcome is examined.
                userDetailsViewModel.networkInFlight.postValue(false);

                // A success carrying a user is written to Realm and the screen goes back; a
                // success without a user does nothing. A 503 error refreshes the token and
                // resubmits, and any other error shows its description. A null reply, or a failure
                // with no error object, falls through to the generic message.
                if(response != null) {
                    if(response.isSuccess()) {
                        // success persist user to realm and return to previous fragment
                        if(response.getData() != null && response.getData().getUser() != null) {
                            // Realm runs execute on a background thread with its own instance,
                            // passed in as the shadowing parameter, and calls onSuccess on this
                            // thread afterwards; the back navigation waits for the write.
                            realm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.insertOrUpdate(response.getData().getUser());
                                }
                            }, new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {
                                    getActivity().onBackPressed();
                                }
                            });
                        }
                        return;
                    } else {
                        if(response.getError() != null && response.getError().getCode() == 503) {
                            // Defaults to an empty string when no token is stored; the refresh
                            // call receives it either way.
                            String userKey = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("_authToken", "");
                            // Guarded because getActivity would be null once the fragment is
                            // detached.
                            if(isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(userKey, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        // automatically resubmit request (auth token will now be updated)
                                        submitUpdate();
                                    }
                                });
                            }
                            return;
                        } else {
                            if(response.getError() != null) {
                                showError(response.getError().getDesc());
                                return;
                            }
                        }
                    }
                }
                showError(getString(R.string.error_generic_unknown));
            }
        });
    }

    /**
     * In onboarding, the back button is pushed below the status bar; for example, a 24 px status
     * bar and 16 px medium padding give a 40 px top margin. In update mode the spacer takes the
     * status bar height, or is hidden when that height is zero.
     */
    private void setupStatusBar() {
        int statusBarHeight = ((MainActivity) getActivity()).getStatusBarHeight();
        if(mode != MODE_UPDATE) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ibBack.getLayoutParams();
            params.topMargin = (int) (statusBarHeight + getResources().getDimension(R.dimen.padding_medium));
            ibBack.setLayoutParams(params);
        } else {
            // update spacer view height (to match status bar)
            if(statusBarHeight > 0) {
                // The height is written into the existing layout params, and the visibility change
                // that follows asks for layout.
                vStatusBarSpace.getLayoutParams().height = statusBarHeight;
                vStatusBarSpace.setVisibility(View.VISIBLE);
            } else {
                vStatusBarSpace.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the dialog from getContext, so the fragment must be attached when this runs; the
     * single OK button only dismisses it.
     */
    private void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.generic_error);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The typed names are copied into the model before the mode branch, so both the next
     * onboarding step and the update request see the latest text. No field is checked here.
     */
    private void submitForm() {
        // push updated user details to data model
        onboardingDataModel.setGivenName(etGivenName.getText().toString());
        onboardingDataModel.setFamilyName(etFamilyName.getText().toString());

        // if onboarding, progress to uni details -> otherwise all details available to save
        if(mode == MODE_ONBOARDING) {
            // Recording BACKSTACK_TAG lets back navigation return to this step with the
            // activity-scoped model still holding the entered values.
            new Navigator.Builder(getActivity())
                    .setFragment(new UniversityDetailsFragment())
                    .setBackstackTag(BACKSTACK_TAG)
                    .setTransitionPreset(1)
                    .navigate();
        } else {
            // In update mode, confirming sends the request directly; the date and gender are
            // already in the model because their pickers write there.
            submitUpdate();
        }
    }

    /**
     * Reached from submitForm and from the token-refresh callback. The isAdded guard stops a late
     * callback from running after the fragment has left, and the activity is captured before the
     * thread starts so the worker never calls getActivity.
     */
    private void submitUpdate() {
        if(!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        // submit details to network and expect response
        userDetailsViewModel.networkInFlight.postValue(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Date dob;
                // A missing date is sent as null rather than skipped, so the request always
                // carries all four fields.
                if(onboardingDataModel.getDateOfBirth() != null && onboardingDataModel.getDateOfBirth().getValue() != null) {
                    dob = new Date(onboardingDataModel.getDateOfBirth().getValue());
                } else {
                    dob = null;
                }
                // Blocking network call made on this worker thread; its result, which may be null,
                // is posted to updateResponse and handled by the observer in setupObservers.
                UserRegistrationResponse response = activity.getNetworking().updateUserPersonalDetails(
                        onboardingDataModel.getGivenName(),
                        onboardingDataModel.getFamilyName(),
                        dob,
                        onboardingDataModel.getGenderId()
                );
                userDetailsViewModel.updateResponse.postValue(response);
            }
        }, "USER_DETAIL_UPDATE_THREAD").start();

    }

    private void handleDateOfBirth() {
        Calendar calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR);
        // With a current year of N, the picker opens on year N − 17 when no date of birth has been
        // chosen yet.
        int suggestedYear = thisYear - (16 + 1); // use 16 + 1 to allow greater than minimum age

        // define minimum date for university selection
        Calendar minimumDobCal = Calendar.getInstance();
        // The cutoff is the present moment minus 17 years, to the millisecond; any picked date
        // later than it counts as under age.
        minimumDobCal.add(Calendar.YEAR, -(16 + 1));
        final long minimumDob = minimumDobCal.getTimeInMillis();

        // use existing date if available, otherwise default to modern teenager
        if(onboardingDataModel.getDateOfBirth().getValue() != null) {
            // An existing value opens the picker on that date. Otherwise only the year is changed,
            // so today's month and day are kept.
            calendar.setTimeInMillis(onboardingDataModel.getDateOfBirth().getValue());
        } else {
            calendar.set(Calendar.YEAR, suggestedYear);
        }

        DatePickerDialog dialog = new DatePickerDialog(
                getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Only the date fields are replaced, so the time of day carries over from
                        // the calendar's starting value into the comparison and the stored result.
                        // DatePicker months are zero-based like Calendar.MONTH, so no conversion
                        // is needed.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // A rejected date leaves the model's previous value unchanged and shows an
                        // error dialog.
                        if(calendar.getTimeInMillis() > minimumDob) {
                            // tell user they are to young
                            showError(getString(R.string.onboard_user_detail_error_dob_underage));
                        } else {
                            // Posted rather than set directly; the date observer then reformats
                            // the field.
                            onboardingDataModel.getDateOfBirth().postValue(calendar.getTimeInMillis());
                        }
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        dialog.show();
    }

    /**
     * Gender select dialog.
     */
    private void handleGenderSelection() {
        // use gender list
        if(genders != null) {
            // setup gender selectable items
            SelectListFragment.Selectable[] selectables = new SelectListFragment.Selectable[genders.length];
            // Each GenderType becomes an id and label pair in the same order; the chosen pair
            // comes back through the shared model read in onResume.
            for(int i = 0; i < genders.length; i++) {
                selectables[i] = new SelectListFragment.Selectable(genders[i].getId(), genders[i].getName());

            }
            // navigate into SelectListFragment
            SelectListFragment fragment = SelectListFragment.createInstance(REQUEST_GENDER, getString(R.string.onboarding_select_gender), selectables);
            new Navigator.Builder(getActivity())
                    .setFragment(fragment)
                    .setBackstackTag(BACKSTACK_TAG)
                    .setTransitionPreset(1)
                    .navigate();


        } else {
            // genders not loaded yet
            showError(getString(R.string.onboarding_user_details_genders_selection_error));
        }
    }

    /**
     * Get genders from network.
     */
    private void getGendersFromNetwork() {
        // Names the worker thread; each call, including a retry, starts a new thread.
        final String TAG = "GENDERS_THREAD";
        // The activity is captured while attached, so the worker and the refresh call do not
        // depend on getActivity later.
        if(!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // request gender types
                GenderTypesResponse response = activity.getNetworking().getGenderTypes();

                // if fragment no longer attached to activity, do not continue
                if(!isAdded()) {
                    return;
                }
                boolean networkError = false;
                if(response != null) {
                    if(response.isSuccess()) {
                        if(response.getData() != null) {
                            // A success with no data leaves genders null, so a gender tap will
                            // still show the not-loaded error.
                            genders = response.getData().getGenders();
                        }
                    } else {
                        // A 503 error is treated as an expired token: the callback calls this
                        // method again once the refresh completes.
                        if(response.getError().getCode() == 503) {
                            // refresh token and reattempt request
                            String currentAuthTokenKey = PreferenceManager.getDefaultSharedPreferences(activity).getString("_authToken", "");
                            if(isAdded()) { // prevent null pointer on getActivity() / getNetworking() if app has been navigated away from whist thread running
                                activity.handleRefreshTokenRequest(currentAuthTokenKey, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        // automatically resubmit request (auth token will now be updated)
                                        getGendersFromNetwork();
                                    }
                                });
                            }
                        } else {
                            // Any other error code and a null response both lead to the same retry
                            // snackbar.
                            networkError = true;
                        }
                    }
                } else {
                    networkError = true;
                }
                if(networkError) {
                    // error of some kind
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(getView() == null) {
                                return;
                            }
                            // show indefinite error message with a retry action
                            errorSnackbar = Snackbar.make(getView(), R.string.onboarding_user_details_gender_error, -2);
                            errorSnackbar.setAction(R.string.error_retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    errorSnackbar.dismiss();
                                    getGendersFromNetwork();
                                }
                            });
                            errorSnackbar.show();
                        }
                    });
                }
            }
        }, TAG).start();
    }

}
