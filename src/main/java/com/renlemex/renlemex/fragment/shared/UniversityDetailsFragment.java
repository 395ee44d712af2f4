/*
 * Collects a user's university details on one screen that runs either as an onboarding step or as
 * an update form, chosen by the ARG_MODE argument. onCreateView binds the views, scopes
 * OnboardingDataModel by mode, fills it from the stored Realm User in update mode, builds the
 * spinners and starts background fetches of the pick lists. Tapping a field opens a
 * SelectListFragment. The choice comes back through SelectListViewModel in onResume and is posted
 * into OnboardingDataModel, whose name LiveData refresh the text views. submitForm validates by
 * role, then a worker thread posts the reply to UniversityDetailsViewModel, whose observers store
 * tokens and the user, then navigate.
 */
package com.renlemex.renlemex.fragment.shared;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.renlemex.renlemex.data.entity.user.Campus;
import com.renlemex.renlemex.data.entity.user.Course;
import com.renlemex.renlemex.data.entity.user.DegreeType;
import com.renlemex.renlemex.data.entity.user.StudentCategory;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.entity.user.UserDepartment;
import com.renlemex.renlemex.data.model.OnboardingDataModel;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.onboarding.CampusesResponse;
import com.renlemex.renlemex.data.network.json.onboarding.CoursesResponse;
import com.renlemex.renlemex.data.network.json.onboarding.DepartmentsResponse;
import com.renlemex.renlemex.data.network.json.onboarding.UserRegistrationResponse;
import com.renlemex.renlemex.data.network.json.user.DegreeTypesResponse;
import com.renlemex.renlemex.data.network.json.user.StudentCategoriesResponse;
import com.renlemex.renlemex.fragment.onboard.OnboardEmailVerifyFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.EncryptionUtils;
import com.renlemex.renlemex.utils.UserUtil;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Allows a user to enter their university-specific information, either during onboarding or
 * when updating their details.
 */
public class UniversityDetailsFragment extends Fragment {
    /** Tag to use when adding to the backstack. */
    public static final String BACKSTACK_TAG = "_onboardUniversityDetailFragment";
    /** The mode this fragment is running in - used during onboarding. */
    public static final int MODE_ONBOARDING = 1;
    /** The mode this fragment is running in - used for updating. */
    public static final int MODE_UPDATE = 2;
    /** Key for the argument to set the mode of this fragment. */
    public static final String ARG_MODE = "_mode";

    /** Track the activity-level model for observing statusbar height changes. */
    private SystemBarViewModel systemBarViewModel;
    /** The onboarding model that tracks data through the process. */
    private OnboardingDataModel onboardingDataModel;
    /** The view model for this fragment to store view-related data. */
    private UniversityDetailsViewModel universityDetailsViewModel;
    /** The realm instance for this fragment. */
    private Realm realm;
    /** The handler to execute anything post-layout. */
    private Handler handler;
    /** The shared preferences. */
    private SharedPreferences sp;

    /** The mode this fragment is running in */
    private int mode = MODE_ONBOARDING;


    // Views
    private View vStatusBarSpace;
    private Toolbar tbToolbar;
    private View vDivider;
    private EditText etEmail;
    private TextView tvGivenName;
    private EditText etGivenName;
    private TextView tvFamilyName;
    private EditText etFamilyName;
    private TextView tvCampus;
    private TextView tvSubjectLabel;
    private TextView tvSubject;
    private TextView tvDepartmentLabel;
    private TextView tvDepartment;
    /**
     * Adapters for the course-length and study-year spinners, rebuilt by setupSpinners each time
     * the view is created; each item is a (value, label) pair whose value is what submitForm reads
     * back.
     */
    private SpinnerAdapter lengthAdapter;
    private SpinnerAdapter yearAdapter;
    private TextView tvStudentCategory;
    private TextView tvStudentCategoryLabel;
    private TextView tvDegreeType;
    private TextView tvDegreeTypeLabel;
    private LinearLayout llCourseDates;
    private Spinner spnStudyYear;
    private Spinner spnStudyLength;
    private View vBlocker;
    private Button btnSubmit;
    private NestedScrollView svContent;
    private FrameLayout flImage;
    private ImageView ivImage;
    private TextView tvOnboardTitle;
    private TextView tvDetail;
    private ImageButton ibBack;
    private TextView tvCourseStart;
    private TextView tvEmail;
    private TextView tvEmailVerify;

    // Data
    /** The available subject courses to choose from. */
    private Course[] courses;
    /** The campuses available for a user. */
    private Campus[] campuses;

    /** The student categories. */
    private StudentCategory[] categories;

    /** The degree types available. */
    private DegreeType[] types;
    /** List of departments. */
    private UserDepartment[] departments;

    // Stored IDs temporarily until onResume called
    private int campusId;
    /**
     * A value of 0 means nothing has been picked; onResume forwards an id to OnboardingDataModel
     * only when it is above 0 and its matching name below is non-null, and onSaveInstanceState
     * keeps both so a pick survives recreation.
     */
    private int courseId;
    private int departmentId;
    private int studentCategoryId;
    private int degreeTypeId;

    /**
     * Labels of the picked items, paired with the ids above; each is posted to the matching
     * OnboardingDataModel LiveData, whose observer in setupObservers writes it into the visible
     * text view.
     */
    private String campusName;
    private String courseName;
    private String departmentName;
    private String categoryName;
    private String degreeTypeName;

    // Request Actions and Codes
    private final int REQUEST_CAMPUS = 888;
    /**
     * These codes travel with each SelectListFragment and come back as
     * SelectListViewModel.requestTag; they are only compared for equality in onResume, so they
     * only need to differ from each other.
     */
    private final int REQUEST_COURSE = 777;
    private final int REQUEST_DEPARTMENT = 555;
    private final int REQUEST_CATEGORY = 999;
    private final int REQUEST_DEGREE_TYPE = 222;

    /** The scroll y value. */
    private int scrollY;

    /** The width of the image is the smallest value we allow it to be sized to. */
    private int imageWidthSmallest;

    /** The predefined height of the image. */
    private int imageHeight;

    /** The medium padding dimension cached to not have to keep looking up resources. */
    private int paddingMedium;

    /** The large padding dimension cached to not have to keep looking up resources. */
    private int paddingLarge;

    /**
     * View model class that this fragment uses for UI data.
     */
    public static class UniversityDetailsViewModel extends ViewModel {
        /**
         * Drives the vBlocker overlay: submitRegistration and submitUpdate post true, and the
         * response observers set it back to false.
         */
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();
        /**
         * Holds the registration reply posted from the worker thread; its observer writes null
         * back after handling a reply, so a later attach does not receive the same reply a second
         * time.
         */
        public MutableLiveData<UserRegistrationResponse> registerResponse = new MutableLiveData<>();
        /**
         * Holds the reply posted by submitUpdate's worker thread; only the update-mode observer
         * reads it.
         */
        public MutableLiveData<UserRegistrationResponse> updateResponse = new MutableLiveData<>();

    }

    /**
     * Helper method of retrieving campuses from the network.
     */
    private void getCampusesFromNetwork() {
        // Returns early when detached, because the activity cast below and the callbacks it leads
        // to need a host activity.
        if (!isAdded()) return;
        // The activity is captured on the main thread before the worker starts, so the worker can
        // still reach the networking object even if getActivity() later returns null.
        final MainActivity activity = (MainActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean showErrorSnackbar = false;
                // A blocking request, which is why the whole fetch runs on its own worker thread.
                CampusesResponse response = activity.getNetworking().getCampuses();
                // Checked again after the request returns, since the fragment may have been
                // detached while it waited; in that case nothing is stored and no error is shown.
                if (!isAdded()) return;

                if (response != null) {
                    if (response.isSuccess()) {
                        if (response.getData() != null) {
                            // Written from this worker thread and read on the main thread by
                            // handleCampusSelection; until it is set, a tap on the campus field
                            // does nothing.
                            campuses = response.getData().getCampuses();
                        } else {
                            showErrorSnackbar = true;
                        }
                    } else {
                        // An error code of 503 passes the stored auth token to the activity's
                        // refresh routine, whose callback reruns this whole fetch; no error
                        // snackbar is shown on that path.
                        if (response.getError().getCode() == 503) {
                            final String authToken = sp.getString("_authToken", "");
                            if (isAdded()) {
                                activity.handleRefreshTokenRequest(authToken,
                                        false, new Runnable() {
                                            @Override
                                            public void run() {
                                                getCampusesFromNetwork();
                                            }
                                        });
                            }
                        } else {
                            showErrorSnackbar = true;
                        }
                    }
                } else {
                    showErrorSnackbar = true;
                }

                // The snackbar is posted to the main-looper handler because this code is still on
                // the worker thread.
                if (showErrorSnackbar) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showNetworkError();
                        }
                    });
                }
            }
        }, "CAMPUSES_THREAD").start();
    }

    /**
     * Helper method for retrieving courses from the network.
     */
    private void getCoursesFromNetwork() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean showErrorSnackbar = false;
                // Same flow as the campus fetch: blocking call on a worker thread, then a re-check
                // that the fragment is still attached.
                CoursesResponse response = activity.getNetworking().getCourses();
                if (!isAdded()) return;

                if (response != null) {
                    if (response.isSuccess()) {
                        if (response.getData() != null) {
                            // Read by handleCourseSelection; the course field ignores taps until
                            // this is set.
                            courses = response.getData().getCourses();
                        } else {
                            showErrorSnackbar = true;
                        }
                    } else {
                        // A 503 error refreshes the token through the activity and then reruns
                        // this course fetch.
                        if (response.getError().getCode() == 503) {
                            final String authToken = sp.getString("_authToken", "");
                            if (isAdded()) {
                                activity.handleRefreshTokenRequest(authToken,
                                        false, new Runnable() {
                                            @Override
                                            public void run() {
                                                getCoursesFromNetwork();
                                            }
                                        });
                            }
                        } else {
                            showErrorSnackbar = true;
                        }
                    }
                } else {
                    showErrorSnackbar = true;
                }

                // Every failure path other than 503 ends here and posts the retry snackbar to the
                // main thread.
                if (showErrorSnackbar) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showNetworkError();
                        }
                    });
                }
            }
        }, "COURSES_THREAD").start();
    }

    /**
     * Helper method to retrieve degree types network-side.
     */
    private void getDegreeTypeFromNetwork() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean showErrorSnackbar = false;
                // Degree types use the same worker-thread pattern as the other lookups.
                DegreeTypesResponse response = activity.getNetworking().getDegreeTypes();
                if (!isAdded()) return;

                if (response != null) {
                    if (response.isSuccess()) {
                        // Read by handleDegreeTypeSelection; the degree-type field ignores taps
                        // until this array is set.
                        types = response.getData().getTypes();
                    } else {
                        // A 503 error refreshes the token and then reruns this degree-type fetch.
                        if (response.getError().getCode() == 503) {
                            final String authToken = sp.getString("_authToken", "");
                            if (isAdded()) {
                                activity.handleRefreshTokenRequest(authToken,
                                        false, new Runnable() {
                                            @Override
                                            public void run() {
                                                getDegreeTypeFromNetwork();
                                            }
                                        });
                            }
                        } else {
                            showErrorSnackbar = true;
                        }
                    }
                } else {
                    showErrorSnackbar = true;
                }

                if (showErrorSnackbar) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showNetworkError();
                        }
                    });
                }
            }
        }, "DEGREE_TYPES_THREAD").start();
    }

    /**
     * Helper method for retrieving departments from the network.
     */
    private void getDepartmentFromNetwork() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean showErrorSnackbar = false;
                // Departments are fetched on their own worker thread with the same attach checks
                // as the other lookups.
                DepartmentsResponse response = activity.getNetworking().getDepartments();
                if (!isAdded()) return;

                if (response != null) {
                    if (response.isSuccess()) {
                        if (response.getData() != null) {
                            // Read by handleDepartmentSelection; until it is set, a tap on the
                            // department field does nothing.
                            departments = response.getData().getDepartments();
                        } else {
                            showErrorSnackbar = true;
                        }
                    } else {
                        // A 503 error refreshes the token and then reruns this department fetch.
                        if (response.getError().getCode() == 503) {
                            final String authToken = sp.getString("_authToken", "");
                            if (isAdded()) {
                                activity.handleRefreshTokenRequest(authToken,
                                        false, new Runnable() {
                                            @Override
                                            public void run() {
                                                getDepartmentFromNetwork();
                                            }
                                        });
                            }
                        } else {
                            showErrorSnackbar = true;
                        }
                    }
                } else {
                    showErrorSnackbar = true;
                }

                if (showErrorSnackbar) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showNetworkError();
                        }
                    });
                }
            }
        }, "COURSES_THREAD").start();
    }

    /**
     * Helper method for retrieving student categories from the network.
     */
    private void getStudentCategoryFromNetwork() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean showErrorSnackbar = false;
                // Student categories follow the same worker-thread and attach-check pattern.
                StudentCategoriesResponse response = activity.getNetworking().getStudentCategories();
                if (!isAdded()) return;

                if (response != null) {
                    if (response.isSuccess()) {
                        // Read by handleStudentCategorySelection; until it is set, taps on the
                        // category field are ignored.
                        categories = response.getData().getCategories();
                    } else {
                        // A 503 error refreshes the token and then reruns this category fetch.
                        if (response.getError().getCode() == 503) {
                            final String authToken = sp.getString("_authToken", "");
                            if (isAdded()) {
                                activity.handleRefreshTokenRequest(authToken,
                                        false, new Runnable() {
                                            @Override
                                            public void run() {
                                                getStudentCategoryFromNetwork();
                                            }
                                        });
                            }
                        } else {
                            showErrorSnackbar = true;
                        }
                    }
                } else {
                    showErrorSnackbar = true;
                }

                if (showErrorSnackbar) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showNetworkError();
                        }
                    });
                }
            }
        }, "STUDENT_CATEGORY_THREAD").start();
    }

    /**
     * Handle a selection request for campus, so they can pick the right one.
     */
    private void handleCampusSelection() {
        // Wrap up an adapter for display
        if (campuses != null) {
            // Each campus is wrapped as a Selectable of its id and name, the one shape the list
            // screen takes for every field; the chosen Selectable comes back through
            // SelectListViewModel.
            SelectListFragment.Selectable[] wrappedCampuses = new SelectListFragment.Selectable[campuses.length];
            for (int i = 0; i < campuses.length; i++) {
                Campus campus = campuses[i];
                wrappedCampuses[i] = new SelectListFragment.Selectable(campus.getId(), campus.getName());
            }

            // REQUEST_CAMPUS goes with the list so onResume can tell which field the returned
            // choice belongs to.
            SelectListFragment fragment = SelectListFragment.createInstance(REQUEST_CAMPUS,
                    "Select Campus or College", wrappedCampuses);
            // Pushed under BACKSTACK_TAG; when the list pops, this fragment resumes, and that is
            // when onResume reads the choice.
            Navigator.Builder(getActivity())
                    .setFragment(fragment)
                    .setBackstackTag(BACKSTACK_TAG)
                    .setTransitionPreset(1)
                    .navigate();
        }
    }

    /**
     * Handle a request to select a course.
     */
    private void handleCourseSelection() {
        // Wrap up an adapter for display
        if (courses != null) {
            // Courses are wrapped by id and name in the same way as campuses, keeping their order.
            SelectListFragment.Selectable[] wrappedCourses = new SelectListFragment.Selectable[courses.length];
            for (int i = 0; i < courses.length; i++) {
                Course course = courses[i];
                wrappedCourses[i] = new SelectListFragment.Selectable(course.getId(), course.getName());
            }

            // REQUEST_COURSE lets onResume route the returned choice to courseId and courseName.
            SelectListFragment fragment = SelectListFragment.createInstance(REQUEST_COURSE,
                    getString(R.string.onboarding_select_course), wrappedCourses);
            Navigator.Builder(getActivity())
                    .setFragment(fragment)
                    .setBackstackTag(BACKSTACK_TAG)
                    .setTransitionPreset(1)
                    .navigate();
        }
    }

    /**
     * Handle a selection request for degree type.
     */
    private void handleDegreeTypeSelection() {
        // Wrap up an adapter for display
        if (types != null) {
            // Degree types are wrapped by id and name for the shared list screen.
            SelectListFragment.Selectable[] wrappedCourses = new SelectListFragment.Selectable[types.length];
            for (int i = 0; i < types.length; i++) {
                DegreeType degreeType = types[i];
                wrappedCourses[i] = new SelectListFragment.Selectable(degreeType.getId(), degreeType.getName());
            }

            // REQUEST_DEGREE_TYPE lets onResume route the choice to degreeTypeId and
            // degreeTypeName.
            SelectListFragment fragment = SelectListFragment.createInstance(REQUEST_DEGREE_TYPE,
                    "Select Degree Type", wrappedCourses);
            Navigator.Builder(getActivity())
                    .setFragment(fragment)
                    .setBackstackTag(BACKSTACK_TAG)
                    .setTransitionPreset(1)
                    .navigate();
        }
    }

    /**
     * Handle department selection.
     */
    private void handleDepartmentSelection() {
        // Wrap up an adapter for display
        if (departments != null) {
            // Departments are wrapped by id and name for the shared list screen.
            SelectListFragment.Selectable[] wrappedDepartments = new SelectListFragment.Selectable[departments.length];
            for (int i = 0; i < departments.length; i++) {
                UserDepartment department = departments[i];
                wrappedDepartments[i] = new SelectListFragment.Selectable(department.getId(), department.getName());
            }

            // REQUEST_DEPARTMENT lets onResume route the choice to departmentId and
            // departmentName.
            SelectListFragment fragment = SelectListFragment.createInstance(REQUEST_DEPARTMENT,
                    getString(R.string.onboarding_select_department), wrappedDepartments);
            Navigator.Builder(getActivity())
                    .setFragment(fragment)
                    .setBackstackTag(BACKSTACK_TAG)
                    .setTransitionPreset(1)
                    .navigate();
        }
    }

    /**
     * Handle a selection request for student categories.
     */
    private void handleStudentCategorySelection() {
        // Wrap up an adapter for display
        if (categories != null) {
            // Student categories are wrapped by id and name for the shared list screen.
            SelectListFragment.Selectable[] wrappedCategories = new SelectListFragment.Selectable[categories.length];
            for (int i = 0; i < categories.length; i++) {
                StudentCategory studentCategory = categories[i];
                wrappedCategories[i] = new SelectListFragment.Selectable(studentCategory.getId(), studentCategory.getName());
            }

            // REQUEST_CATEGORY lets onResume route the choice to studentCategoryId and
            // categoryName.
            SelectListFragment fragment = SelectListFragment.createInstance(REQUEST_CATEGORY,
                    "Select Student Category", wrappedCategories);
            Navigator.Builder(getActivity())
                    .setFragment(fragment)
                    .setBackstackTag(BACKSTACK_TAG)
                    .setTransitionPreset(1)
                    .navigate();
        }
    }

    /**
     * Fetch the selectable data this user's role needs from the network.
     */
    private void performNetworking() {
        // Roles 1, 3 and 4 need courses, student categories and degree types. Courses are skipped
        // once loaded, for example after being restored from saved state, while categories and
        // degree types are requested on every call.
        if (onboardingDataModel.getUserRoleTypeId() == 1
                || onboardingDataModel.getUserRoleTypeId() == 3
                || onboardingDataModel.getUserRoleTypeId() == 4) {
            if (courses == null) getCoursesFromNetwork();
            getStudentCategoryFromNetwork();
            getDegreeTypeFromNetwork();
        }

        // Campuses are requested for every role, but only while the array is still null, so a
        // restored array avoids a second request.
        if (campuses == null) getCampusesFromNetwork();

        // Departments are requested for roles 2, 3 and 4, only while the array is still null; it
        // is not saved in the instance state, so a recreated fragment requests it again.
        if (onboardingDataModel.getUserRoleTypeId() == 2
                || onboardingDataModel.getUserRoleTypeId() == 3
                || onboardingDataModel.getUserRoleTypeId() == 4) {
            if (departments == null) getDepartmentFromNetwork();
        }
    }

    /**
     * Helper method to setup observers for this fragment.
     */
    private void setupObservers() {
        // Block-display for network-related work.
        universityDetailsViewModel.networkInFlight.removeObservers(this);
        // Each observer is bound to the fragment itself and removed just before being added, so a
        // second onCreateView on the same fragment does not attach another copy.
        universityDetailsViewModel.networkInFlight.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean inFlight) {
                // A null value leaves the blocker as it is.
                if (inFlight != null) {
                    if (inFlight) {
                        vBlocker.setVisibility(View.VISIBLE);
                    } else {
                        vBlocker.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Registration response observing.
        universityDetailsViewModel.registerResponse.removeObservers(this);
        universityDetailsViewModel.registerResponse.observe(this, new Observer<UserRegistrationResponse>() {
            @Override
            public void onChanged(UserRegistrationResponse response) {
                // Read before it is cleared below: true means this delivery follows a submit, and
                // false means a repeat delivery such as the null this observer writes back after
                // handling a reply.
                boolean apiCall = universityDetailsViewModel.networkInFlight.getValue();
                // The blocker is hidden for every delivery, whatever the reply holds.
                universityDetailsViewModel.networkInFlight.setValue(false);

                if (response != null) {
                    if (response.isSuccess()) {
                        if (response.getData() != null) {
                            final UserRegistrationResponse.UserRegistrationData data = response.getData();

                            // This local sp hides the field of the same name but reads the same
                            // default preferences.
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                            // The pre-auth token, the send time in epoch milliseconds and the
                            // support address are stored under preference keys that are read
                            // outside this class.
                            SharedPreferences.Editor spEditor = sp.edit()
                                    .putString("_onboardingEmailVerificationToken", data.getPreAuthToken())
                                    .putLong("_onboardingEmailVerificationLastSentDate", System.currentTimeMillis())
                                    .putString("_supportEmailAddress", data.getSupportEmail());
                            // Tokens are stored only when the reply has an auth block; each one
                            // goes through EncryptionUtils.encryptAuthToken with its own key name
                            // and IV preference key, and _authTokenEncrypted marks them as stored
                            // in that form.
                            if (data.getAuth() != null) {
                                spEditor.putString("_authToken",
                                        EncryptionUtils.encryptAuthToken(data.getAuth().getAuthToken(),
                                                "tokenKey",
                                                "_encryptionIv",
                                                sp));
                                spEditor.putString("_refreshToken",
                                        EncryptionUtils.encryptAuthToken(data.getAuth().getRefreshToken(),
                                                "refreshKey",
                                                "_refreshEncryptionIv",
                                                sp));
                                spEditor.putBoolean("_authTokenEncrypted", true);
                                spEditor.putBoolean("_onboardingUserCreated", true);
                            }

                            // apply() updates the in-memory preferences at once and writes to disk
                            // in the background, so the refresh path that later reads _authToken
                            // from sp sees the new value.
                            spEditor.apply();


                            // With no user in the reply nothing more happens: the blocker is
                            // already hidden and no navigation runs.
                            if (data.getUser() != null) {
                                // The user and registration data are replaced on a Realm
                                // background thread; navigation waits for OnSuccess so the next
                                // screen finds the stored user.
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        // Replace the existing user and registration data
                                        UserUtil.replaceUser(getContext(), realm, data.getUser());
                                        UserUtil.replaceRegistrationData(realm, data);
                                    }
                                }, new Realm.Transaction.OnSuccess() {
                                    @Override
                                    public void onSuccess() {
                                        // With an auth token the user goes to the activity's
                                        // starting screen. With no auth block the backstack is
                                        // popped to the given tag and the email verify screen is
                                        // shown. An auth block with a null token leads to no
                                        // navigation.
                                        if (data.getAuth() != null) {
                                            if (data.getAuth().getAuthToken() != null) {
                                                ((MainActivity) getActivity()).navigateToStartingScreen();
                                            }
                                        } else {
                                            // No auth yet, so send them to the email verify screen
                                            // without arguments.
                                            Navigator.Builder(getActivity())
                                                    .setFragment(new OnboardEmailVerifyFragment())
                                                    .setTransitionPreset(1)
                                                    .setPopBackstackTo("__VOIDITALL__")
                                                    .navigate();
                                        }
                                    }
                                }, new Realm.Transaction.OnError() {
                                    @Override
                                    public void onError(Throwable error) {
                                        error.printStackTrace();
                                        // The Realm error is shown in a snackbar with duration 0,
                                        // Snackbar's long duration.
                                        Snackbar.make(getView(), "Realm Error", 0).show();
                                    }
                                });
                            }
                        }
                    } else {
                        // A 503 error refreshes the token and then reruns submitRegistration,
                        // which posts networkInFlight true again and resends all fields.
                        if (response.getError() != null && response.getError().getCode() == 503) {
                            final String authToken = sp.getString("_authToken", "");
                            if (isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken,
                                        false, new Runnable() {
                                            @Override
                                            public void run() {
                                                submitRegistration();
                                            }
                                        });
                            }
                        } else {
                            // Any other error shows the server's description in the dialog; an
                            // error reply without an error object shows nothing.
                            if (response.getError() != null) showError(response.getError().getDesc());
                        }
                    }

                    // Writing null delivers null to this observer again. networkInFlight is
                    // already false by then, so apiCall is false and no error dialog appears.
                    universityDetailsViewModel.registerResponse.setValue(null);
                } else {
                    // A null reply while a submit was in flight means the networking call returned
                    // null, and the generic error is shown.
                    if (apiCall) {
                        // If we had made a network request, then we should tell them
                        // the process failed (it's quite possibly the network), otherwise
                        // we can assume it's received new input or been recreated and hidden.
                        vBlocker.setVisibility(View.GONE);
                        showError(getString(R.string.error_generic_unknown));
                    }
                }
            }
        });

        // Update response observing.
        universityDetailsViewModel.updateResponse.removeObservers(this);
        universityDetailsViewModel.updateResponse.observe(this, new Observer<UserRegistrationResponse>() {
            @Override
            public void onChanged(UserRegistrationResponse response) {
                // Unlike registration, every delivery here hides the blocker, and a null reply
                // shows the generic error whatever the in-flight state was.
                universityDetailsViewModel.networkInFlight.setValue(false);
                if (response != null) {
                    if (response.isSuccess()) {
                        if (response.getData() != null && response.getData().getUser() != null) {
                            realm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // The returned user is written over the stored one with
                                    // insertOrUpdate on a Realm background thread.
                                    realm.insertOrUpdate(response.getData().getUser());
                                }
                            }, new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {
                                    // After the write, the parent fragment's stack is popped to
                                    // the given tag, which closes the update screen.
                                    Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                                            .setPopBackstackTo("__VOIDITALL__")
                                            .navigate();
                                }
                            });
                        }
                    } else {
                        // A 503 error refreshes the token and then reruns submitUpdate with the
                        // same model values.
                        if (response.getError() != null && response.getError().getCode() == 503) {
                            final String authToken = sp.getString("_authToken", "");
                            if (isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken,
                                        false, new Runnable() {
                                            @Override
                                            public void run() {
                                                submitUpdate();
                                            }
                                        });
                            }
                        } else {
                            if (response.getError() != null) showError(response.getError().getDesc());
                        }
                    }
                } else {
                    showError(getString(R.string.error_generic_unknown));
                }
            }
        });

        // Course name observing, as the termination point for the selection process.
        onboardingDataModel.getCourseName().removeObservers(this);
        // The name LiveData are where every selection ends. onResume or the Realm load sets a
        // name, and these observers copy it into the text views; null values leave the text
        // unchanged.
        onboardingDataModel.getCourseName().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String courseTitle) {
                if (courseTitle != null) {
                    tvSubject.setText(courseTitle);
                }
            }
        });

        // Campus name observing, as the termination point for the selection process.
        onboardingDataModel.getCampusName().removeObservers(this);
        // Campus names arrive from onResume's postValue or from the stored user in update mode.
        onboardingDataModel.getCampusName().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String campusName) {
                if (campusName != null) {
                    tvCampus.setText(campusName);
                }
            }
        });

        // Department name observing, as the termination point for the departments selection.
        onboardingDataModel.departmentName.removeObservers(this);
        // departmentName is a public field on the model rather than a getter, but is observed the
        // same way as the other names.
        onboardingDataModel.departmentName.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String departmentName) {
                if (departmentName != null) {
                    tvDepartment.setText(departmentName);
                }
            }
        });

        onboardingDataModel.getCategoryName().removeObservers(this);
        // Category names arrive the same way; each change is also logged under UNI_DETAILS.
        onboardingDataModel.getCategoryName().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String categoryName) {
                if (categoryName != null) {
                    Log.d("UNI_DETAILS", "Category Name changed: " + categoryName);
                    tvStudentCategory.setText(categoryName);
                }
            }
        });

        // Degree Type name observing, as the termination point for the degreeType selection
        // process.
        onboardingDataModel.getDegreeTypeName().removeObservers(this);
        // Degree type names arrive the same way; each change is also logged.
        onboardingDataModel.getDegreeTypeName().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String degreeTypeName) {
                if (degreeTypeName != null) {
                    Log.d("UNI_DETAILS", "Degree Type changed: " + degreeTypeName);
                    tvDegreeType.setText(degreeTypeName);
                }
            }
        });
    }

    /**
     * Setup the spinner's data for a nicer experience.
     */
    private void setupSpinners() {
        // One Calendar is moved by one year on each loop pass, so each pass reads the next year in
        // the series.
        Calendar calendar = Calendar.getInstance();

        {
            // Create the year spinner adapter.
            List<androidx.core.util.Pair<Integer, String>> yearsList = new ArrayList<>();
            int defaultPosition = -1;

            // Add the default option
            yearsList.add(new androidx.core.util.Pair<Integer, String>(-1, getString(R.string.generic_select)));

            // Position 0 holds the placeholder with value -1, which submitForm rejects, and nine
            // years follow it. With current year Y, a role other than 4 gets Y, Y-1 down to Y-8,
            // while role 4 gets Y up to Y+8.
            for (int i = 0; i < 9; i++) {

                int year = calendar.get(Calendar.YEAR);
                yearsList.add(new androidx.core.util.Pair<Integer, String>(year, String.valueOf(year)));
                // defaultPosition is the loop index, one less than the adapter position because of
                // the placeholder. Example: a stored year of Y-2 gives i = 2, and setSelection(3)
                // below.
                if (onboardingDataModel.getYearOfStudy() == year) {
                    defaultPosition = i;
                }
                // Role 4 picks upcoming years, every other role picks past years.
                if (onboardingDataModel.getUserRoleTypeId() == 4) {
                    calendar.add(Calendar.YEAR, 1);
                } else {
                    calendar.add(Calendar.YEAR, -1);
                }
            }
            yearAdapter = new SpinnerAdapter(yearsList);
            spnStudyYear.setAdapter(yearAdapter);
            // A stored year outside the nine listed, or unset, leaves the placeholder selected.
            if (defaultPosition >= 0) {
                spnStudyYear.setSelection(defaultPosition + 1);
            }
        }

        {
            // Create the course length spinner adapter.
            List<androidx.core.util.Pair<Integer, String>> lengthsList = new ArrayList<>();
            int defaultPosition = -1;

            // Add the default option
            lengthsList.add(new androidx.core.util.Pair<Integer, String>(-1, getString(R.string.generic_select)));

            // Lengths 1 to 7 sit at positions 1 to 7 after the placeholder, so the position equals
            // the length: a stored length of 3 selects position 3 directly, with no +1 as for
            // years.
            for (int i = 1; i <= 7; i++) {
                lengthsList.add(new androidx.core.util.Pair<Integer, String>(i, getContext().getResources()
                        .getQuantityString(R.plurals.time_year, i, i)));
                if (onboardingDataModel.getCourseLength() == i) {
                    defaultPosition = i;
                }
            }
            lengthAdapter = new SpinnerAdapter(lengthsList);
            spnStudyLength.setAdapter(lengthAdapter);
            if (defaultPosition >= 0) {
                spnStudyLength.setSelection(defaultPosition);
            }
        }
    }

    /**
     * Work that needs to be performed regardless of updating or onboarding.
     */
    private void setupStatusBar() {
        // The height comes from MainActivity; this runs when the view is created and again on each
        // statusBarHeight change.
        int statusHeight = ((MainActivity) getActivity()).getStatusBarHeight();

        // In update mode a spacer view above the toolbar takes the status bar height, and is
        // removed when the height is 0 or less.
        if (mode == MODE_UPDATE) {
            if (statusHeight > 0) {
                vStatusBarSpace.getLayoutParams().height = statusHeight;
                vStatusBarSpace.setVisibility(View.VISIBLE);
            } else {
                vStatusBarSpace.setVisibility(View.GONE);
            }
        } else {
            // In onboarding there is no toolbar, so the back button's top margin grows by the
            // status bar height instead. Example: padding_medium of 16 px and a 24 px status bar
            // give a 40 px margin.
            ConstraintLayout.LayoutParams ibLayoutParams =
                    (ConstraintLayout.LayoutParams) ibBack.getLayoutParams();
            // The back button is already placed internally within the header parallax content.
            // So we can just add the statusbarheight from the MainActivity onto it, just so
            // we don't clip the top.
            ibLayoutParams.topMargin = (int) (getResources().
                    getDimension(R.dimen.padding_medium) + statusHeight);
            ibBack.setLayoutParams(ibLayoutParams);
        }
    }

    /**
     * Helper method to show form validation errors.
     */
    private void showError(final String description) {
        // Used both for local validation messages and for server error descriptions; the OK button
        // only dismisses the dialog.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.generic_error));
        builder.setMessage(description);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Helper method to show network error message.
     */
    private void showNetworkError() {
        // Duration 0 is Snackbar's long duration. The retry action reruns performNetworking, which
        // requests again the lists that are still null, plus categories and degree types for roles
        // 1, 3 and 4.
        final Snackbar snackbar = Snackbar.make(getView(), R.string.error_generic_short, 0);
        snackbar.setAction(R.string.error_retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                performNetworking();
            }
        });
        snackbar.show();
    }

    /**
     * Handle the user data submission.
     */
    private void submitForm() {
        // Checks run in order, each only if no earlier one failed, so the dialog shows the first
        // problem found; nothing is written to the model until every check passes.
        String errorMessage = null;

        // Verify the email when it is shown.
        String email = etEmail.getText().toString();

        // The email is checked only while the field is visible, and role 4 hides it. The check
        // only asks for non-empty text that contains @, so "a@" passes.
        if (etEmail.getVisibility() == View.VISIBLE) {
            if (email.isEmpty() || !email.contains("@")) {
                errorMessage = getString(R.string.onboarding_university_detail_error_provide_valid_email);
            }
        }

        // Names start from the model and are replaced by typed text only for role 2 during
        // onboarding, the one case in which the name fields are shown.
        String givenName = onboardingDataModel.getGivenName();
        if (errorMessage == null) {
            if (onboardingDataModel.getUserRoleTypeId() == 2 &&
                    mode == MODE_ONBOARDING) {
                if (etGivenName.getText().toString().isEmpty()) {
                    errorMessage = getString(R.string.circle_invite_error_provide_forename);
                } else {
                    givenName = etGivenName.getText().toString();
                }
            }
        }

        String familyName = onboardingDataModel.getFamilyName();
        if (errorMessage == null) {
            if (onboardingDataModel.getUserRoleTypeId() == 2 &&
                    mode == MODE_ONBOARDING) {
                if (etFamilyName.getText().toString().isEmpty()) {
                    errorMessage = getString(R.string.circle_invite_error_provide_familyname);
                } else {
                    familyName = etFamilyName.getText().toString();
                }
            }
        }

        // Verify there is a start date set.
        int yearOfStudy = -1;
        // Year of study is required for roles 1, 3 and 4; other roles keep -1 and never read the
        // spinner.
        if (errorMessage == null) {
            if (onboardingDataModel.getUserRoleTypeId() == 1
                    || onboardingDataModel.getUserRoleTypeId() == 3
                    || onboardingDataModel.getUserRoleTypeId() == 4) {
                if (spnStudyYear.getSelectedItem() == null) {
                    errorMessage = getString(R.string.onboarding_university_detail_error_provide_year_of_study);
                } else {
                    // The cast holds because the spinner's adapter is the SpinnerAdapter from
                    // setupSpinners, whose items are (value, label) pairs; a value of -1 is the
                    // placeholder.
                    androidx.core.util.Pair<Integer, String> data = (androidx.core.util.Pair<Integer, String>) spnStudyYear.getSelectedItem();
                    if (data.first == -1) {
                        errorMessage = getString(R.string.onboarding_university_detail_error_provide_year_of_study);
                    } else {
                        yearOfStudy = data.first;
                    }
                }
            }
        }

        // Course Length
        int courseLength = -1;
        // Course length is required for the same roles and is read from the spinner in the same
        // way.
        if (errorMessage == null) {
            if (onboardingDataModel.getUserRoleTypeId() == 1
                    || onboardingDataModel.getUserRoleTypeId() == 3
                    || onboardingDataModel.getUserRoleTypeId() == 4) {
                if (spnStudyLength.getSelectedItem() == null) {
                    errorMessage = getString(R.string.onboarding_university_detail_error_provide_course_length);
                } else {
                    androidx.core.util.Pair<Integer, String> data = (androidx.core.util.Pair<Integer, String>) spnStudyLength.getSelectedItem();
                    if (data.first == -1) {
                        errorMessage = getString(R.string.onboarding_university_detail_error_provide_course_length);
                    } else {
                        courseLength = data.first;
                    }
                }
            }
        }

        // Ensure we have a degree type.
        if (errorMessage == null) {
            if (onboardingDataModel.getUserRoleTypeId() == 1
                    || onboardingDataModel.getUserRoleTypeId() == 3
                    || onboardingDataModel.getUserRoleTypeId() == 4) {
                // Degree type and student category ids come from onResume's selection handling or
                // from the stored user in update mode; 0 or below counts as no choice.
                if (onboardingDataModel.getDegreeTypeId() <= 0) {
                    errorMessage = getString(R.string.onboarding_university_detail_error_provide_degree_type);
                }
            }
        }

        // Ensure we have a student category.
        if (errorMessage == null) {
            if (onboardingDataModel.getUserRoleTypeId() == 1
                    || onboardingDataModel.getUserRoleTypeId() == 3
                    || onboardingDataModel.getUserRoleTypeId() == 4) {
                if (onboardingDataModel.getStudentCategoryId() <= 0) {
                    errorMessage = getString(R.string.onboarding_university_detail_error_provide_student_category);
                }
            }
        }

        // Proceed to forward data to the model for the network call.
        if (errorMessage == null) {
            // Names are copied back only for role 2; other roles keep the names already held in
            // the model.
            if (onboardingDataModel.getUserRoleTypeId() == 2) {
                onboardingDataModel.setGivenName(givenName);
                onboardingDataModel.setFamilyName(familyName);
            }

            // The email is written for every role, including role 4 where the field is hidden, so
            // it carries whatever text etEmail holds, which may be the value copied in from the
            // model.
            onboardingDataModel.setUniversityEmail(email);
            if (onboardingDataModel.getUserRoleTypeId() == 1
                    || onboardingDataModel.getUserRoleTypeId() == 3
                    || onboardingDataModel.getUserRoleTypeId() == 4) {
                onboardingDataModel.setYearOfStudy(yearOfStudy);
                onboardingDataModel.setCourseLength(courseLength);
            }

            // The mode decides the call: onboarding registers a new user, while update mode
            // changes the stored user's university fields.
            if (mode == MODE_ONBOARDING) {
                submitRegistration();
            } else {
                submitUpdate();
            }
        } else {
            showError(errorMessage);
        }
    }

    /**
     * Helper method to submit the registration data to the network.
     */
    private void submitRegistration() {
        // The activity is captured and networkInFlight is posted before the worker starts, so the
        // blocker appears on the next main-loop pass and covers the form while the request runs.
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        universityDetailsViewModel.networkInFlight.postValue(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("REGISTRATION", "submitRegistration()");
                // A date of birth that is not set in the model is sent as 0.
                long dateOfBirth = 0;
                if (onboardingDataModel.getDateOfBirth().getValue() != null) {
                    dateOfBirth = onboardingDataModel.getDateOfBirth().getValue();
                }

                // Every field is read from OnboardingDataModel when the thread runs, so submitForm
                // writes them all before calling this. postValue hands the reply, or null, to the
                // registerResponse observer on the main thread.
                universityDetailsViewModel.registerResponse.postValue(activity.getNetworking()
                        .submitUserRegistration(
                                onboardingDataModel.getUserRoleTypeId(),
                                onboardingDataModel.getUniversityEmail(),
                                onboardingDataModel.getGivenName(),
                                onboardingDataModel.getFamilyName(),
                                onboardingDataModel.getGenderId(),
                                dateOfBirth,
                                onboardingDataModel.getCourseId(),
                                onboardingDataModel.getCampusId(),
                                onboardingDataModel.getYearOfStudy(),
                                onboardingDataModel.getCourseLength(),
                                onboardingDataModel.departmentId,
                                onboardingDataModel.studentCategoryId,
                                onboardingDataModel.degreeTypeId,
                                true));
            }
        }, "REGISTER_THREAD").start();
    }

    /**
     * Helper method to submit the update data to the network.
     */
    private void submitUpdate() {
        // Same start as submitRegistration: return if detached, capture the activity, then show
        // the blocker.
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        universityDetailsViewModel.networkInFlight.postValue(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the university fields are sent; names and email are not part of the update
                // call.
                universityDetailsViewModel.updateResponse.postValue(activity.getNetworking()
                        .updateUserUniversityDetails(
                                onboardingDataModel.getCampusId(),
                                onboardingDataModel.getCourseId(),
                                onboardingDataModel.getYearOfStudy(),
                                onboardingDataModel.getCourseLength(),
                                onboardingDataModel.departmentId,
                                onboardingDataModel.studentCategoryId,
                                onboardingDataModel.degreeTypeId));
            }
        }, "UNIVERSITY_DETAILS_UPDATE_THREAD").start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = getLayoutInflater().inflate(R.layout.fragment_university_details, container, false);

        vStatusBarSpace = rootView.findViewById(R.id.vStatusBarSpace);
        tbToolbar = (Toolbar) rootView.findViewById(R.id.tbToolbar);
        vDivider = rootView.findViewById(R.id.vDivider);
        etEmail = (EditText) rootView.findViewById(R.id.etEmail);
        tvGivenName = (TextView) rootView.findViewById(R.id.tvGivenName);
        etGivenName = (EditText) rootView.findViewById(R.id.etGivenName);
        tvFamilyName = (TextView) rootView.findViewById(R.id.tvFamilyName);
        etFamilyName = (EditText) rootView.findViewById(R.id.etFamilyName);
        tvCampus = (TextView) rootView.findViewById(R.id.tvCampus);
        tvSubjectLabel = (TextView) rootView.findViewById(R.id.tvSubjectLabel);
        tvSubject = (TextView) rootView.findViewById(R.id.tvSubject);
        tvDepartmentLabel = (TextView) rootView.findViewById(R.id.tvDepartmentLabel);
        tvDepartment = (TextView) rootView.findViewById(R.id.tvDepartment);
        tvStudentCategory = (TextView) rootView.findViewById(R.id.tvStudentCategory);
        tvStudentCategoryLabel = (TextView) rootView.findViewById(R.id.tvStudentCategoryLabel);
        tvDegreeType = (TextView) rootView.findViewById(R.id.tvDegreeType);
        tvDegreeTypeLabel = (TextView) rootView.findViewById(R.id.tvDegreeTypeLabel);
        llCourseDates = (LinearLayout) rootView.findViewById(R.id.llCourseDates);
        spnStudyYear = (Spinner) rootView.findViewById(R.id.spnStudyYear);
        spnStudyLength = (Spinner) rootView.findViewById(R.id.spnStudyLength);
        vBlocker = rootView.findViewById(R.id.vBlocker);
        btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
        svContent = (NestedScrollView) rootView.findViewById(R.id.svContent);
        flImage = (FrameLayout) rootView.findViewById(R.id.flImage);
        ivImage = (ImageView) rootView.findViewById(R.id.ivImage);
        tvOnboardTitle = (TextView) rootView.findViewById(R.id.tvOnboardTitle);
        tvDetail = (TextView) rootView.findViewById(R.id.tvDetail);
        ibBack = (ImageButton) rootView.findViewById(R.id.ibBack);
        tvCourseStart = (TextView) rootView.findViewById(R.id.tvCourseStart);
        tvEmail = (TextView) rootView.findViewById(R.id.tvEmail);
        tvEmailVerify = (TextView) rootView.findViewById(R.id.tvEmailVerify);

        // Check what mode we are operating under, can be either omitted for onboarding, or
        // provided for updating
        if (getArguments() != null) {
            // With no arguments, or a bundle without ARG_MODE, the MODE_ONBOARDING default stays.
            mode = getArguments().getInt(ARG_MODE, mode);
        }

        // SystemBarViewModel is activity-scoped and shared. UniversityDetailsViewModel is scoped
        // to this fragment, so its in-flight state and replies outlive a recreated view.
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);
        universityDetailsViewModel = ViewModelProviders.of(this).get(UniversityDetailsViewModel.class);
        // Realm is closed only in onDestroy, so an instance opened by an earlier onCreateView of
        // this same fragment is reused rather than opened again.
        if (realm == null) realm = Realm.getDefaultInstance();
        // A main-looper handler, used by worker threads to post UI work and here to run code after
        // the first layout.
        handler = new Handler(Looper.getMainLooper());
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Cached before setupSpinners runs, because the spinner ViewHolder reads paddingLarge when
        // it builds each row.
        paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        if (savedInstanceState != null) {
            // getParcelableArray returns a Parcelable[] that cannot be cast to Course[];
            // Arrays.copyOf with Course[].class builds a typed array holding the same elements.
            Parcelable[] restoredCourses = savedInstanceState.getParcelableArray("courses");
            if (restoredCourses != null) {
                this.courses = Arrays.copyOf(restoredCourses, restoredCourses.length, Course[].class);
            }
            Parcelable[] restoredCampuses = savedInstanceState.getParcelableArray("campuses");
            if (restoredCampuses != null) {
                this.campuses = Arrays.copyOf(restoredCampuses, restoredCampuses.length, Campus[].class);
            }
            // The defaults of 0 and null fail onResume's "id above 0 and name set" test, so a
            // bundle without these keys pushes nothing into the model.
            this.campusId = savedInstanceState.getInt("campusId", 0);
            this.courseId = savedInstanceState.getInt("courseId", 0);
            this.departmentId = savedInstanceState.getInt("departmentId", 0);
            this.studentCategoryId = savedInstanceState.getInt("studentCategoryId", 0);
            this.degreeTypeId = savedInstanceState.getInt("degreeTypeId", 0);
            this.campusName = savedInstanceState.getString("campusName", null);
            this.courseName = savedInstanceState.getString("courseName", null);
            this.departmentName = savedInstanceState.getString("departmentName", null);
            this.categoryName = savedInstanceState.getString("categoryName", null);
            this.degreeTypeName = savedInstanceState.getString("degreeTypeName", null);
        }

        if (mode == MODE_ONBOARDING) {
            // During onboarding the model is activity-scoped and outlives this fragment; values
            // that submitRegistration sends but this screen never sets, such as gender and date of
            // birth, are read from it.
            onboardingDataModel = ViewModelProviders.of(getActivity()).get(OnboardingDataModel.class);

            vStatusBarSpace.setVisibility(View.GONE);
            tbToolbar.setVisibility(View.GONE);
            vDivider.setVisibility(View.GONE);
            tvEmailVerify.setVisibility(View.GONE);

            imageHeight = (int) getResources().getDimension(R.dimen.common_paralax_header_image_height);
            Glide.with(getContext())
                    .load(R.drawable.bg_onboarding_header_1_yellow)
                    .into(ivImage);

            // Setup the image scaling
            handler.post(new Runnable() {
                @Override
                public void run() {
                    imageWidthSmallest = ivImage.getMeasuredWidth();
                    ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY,
                            imageWidthSmallest, null);
                }
            });
            svContent.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The latest offset is stored so the post-layout sizing above uses the current
                    // scroll position if the user scrolled before it ran.
                    UniversityDetailsFragment.this.scrollY = scrollY;
                    ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY,
                            imageWidthSmallest, null);
                }
            });
            // The title is pushed down by 80% of the header height; a 250 px image gives 200 px of
            // top padding.
            tvOnboardTitle.setPadding(0, (int) (imageHeight * 0.8f), 0, 0);
            ibBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            btnSubmit.setText(R.string.onboarding_university_detail_register);
        } else {
            // In update mode the model is scoped to this fragment, so edits stay local until
            // submitUpdate sends them; it is filled again from Realm each time the view is
            // created.
            onboardingDataModel = ViewModelProviders.of(this).get(OnboardingDataModel.class);

            tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            etEmail.setEnabled(false);
            flImage.setVisibility(View.GONE);
            tvOnboardTitle.setVisibility(View.GONE);
            tvDetail.setVisibility(View.GONE);
            ibBack.setVisibility(View.GONE);
            int defaultColour = getResources().getColor(R.color.greyBackground);
            tbToolbar.setBackgroundColor(defaultColour);
            vStatusBarSpace.setBackgroundColor(defaultColour);
            vDivider.setVisibility(View.VISIBLE);

            btnSubmit.setText(R.string.generic_update);

            // The first stored User fills the model. The name LiveData are set with setValue
            // because this runs on the main thread, and the observers added in setupObservers
            // receive these values when they attach.
            User user = realm.where(User.class).findFirst();

            if (user != null) {
                onboardingDataModel.setUserRoleTypeId(user.getRoleId());
                onboardingDataModel.setUniversityEmail(user.getEmail());
                onboardingDataModel.setGivenName(user.getFirstName());
                onboardingDataModel.setFamilyName(user.getLastName());
                onboardingDataModel.setYearOfStudy(user.getCourseStartYear());
                onboardingDataModel.setCourseLength(user.getCourseLength());
                onboardingDataModel.setCourseId(user.getUserCourseId());
                onboardingDataModel.getCourseName().setValue(user.getCourseName());
                onboardingDataModel.setCampusId(user.getCampusId());
                onboardingDataModel.getCampusName().setValue(user.getCampusName());
                onboardingDataModel.departmentId = user.getDepartmentId();
                onboardingDataModel.departmentName.setValue(user.getDepartmentName());
                onboardingDataModel.setStudentCategoryId(user.getStudentCategoryId());
                onboardingDataModel.getCategoryName().setValue(user.getStudentCategoryName());
                onboardingDataModel.setDegreeTypeId(user.getDegreeTypeId());
                onboardingDataModel.getDegreeTypeName().setValue(user.getDegreeTypeName());

                // Enable verify notice if this user isn't validated, unless they have role 4.
                int emailVerifyVisibility = View.GONE;
                // The verify notice and an error outline on the email show only for an unvalidated
                // email on a role other than 4.
                if (!user.isEmailValidated() && user.getRoleId() != 4) {
                    emailVerifyVisibility = View.VISIBLE;
                    etEmail.setBackgroundResource(R.drawable.bg_pill_text_outline_error);
                }
                tvEmailVerify.setVisibility(emailVerifyVisibility);
            }
        }

        // Spinners are built after the model is filled, so their default selections match the
        // stored year and length.
        setupSpinners();

        // Fetches start once the model holds the role, since performNetworking picks the lists to
        // fetch by role.
        performNetworking();
        setupStatusBar();

        // Bound to the view lifecycle, so it detaches with the view; LiveData also delivers the
        // current height on attach, which runs setupStatusBar once more.
        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer height) {
                setupStatusBar();
            }
        });

        if (onboardingDataModel.getUniversityEmail() != null) {
            etEmail.setText(onboardingDataModel.getUniversityEmail());
        }

        // The name fields are shown only for role 2 during onboarding, matching the checks in
        // submitForm.
        if (onboardingDataModel.getUserRoleTypeId() == 2 &&
                mode == MODE_ONBOARDING) {
            tvGivenName.setVisibility(View.VISIBLE);
            etGivenName.setVisibility(View.VISIBLE);
            tvFamilyName.setVisibility(View.VISIBLE);
            etFamilyName.setVisibility(View.VISIBLE);
        } else {
            tvGivenName.setVisibility(View.GONE);
            etGivenName.setVisibility(View.GONE);
            tvFamilyName.setVisibility(View.GONE);
            etFamilyName.setVisibility(View.GONE);
        }

        // Role 4 also loses the email row, and submitForm skips the email check for it because the
        // field is hidden.
        if (onboardingDataModel.getUserRoleTypeId() == 4) {
            // Role 4 uses the course start label and has no email field.
            tvDetail.setVisibility(View.GONE);
            tvCourseStart.setText(R.string.onboarding_university_detail_course_starts);
            tvEmail.setVisibility(View.GONE);
            etEmail.setVisibility(View.GONE);
            tvEmailVerify.setVisibility(View.GONE);
        }

        // The course row is offered to roles 1, 3 and 4, the same roles for which
        // performNetworking fetches courses.
        if (onboardingDataModel.getUserRoleTypeId() == 1
                || onboardingDataModel.getUserRoleTypeId() == 3
                || onboardingDataModel.getUserRoleTypeId() == 4) {
            tvSubjectLabel.setVisibility(View.VISIBLE);
            tvSubject.setVisibility(View.VISIBLE);
            if (onboardingDataModel.getCourseName().getValue() != null) {
                tvSubject.setText(onboardingDataModel.getCourseName().getValue());
            }
            tvSubject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleCourseSelection();
                }
            });
        } else {
            tvSubject.setVisibility(View.GONE);
            tvSubjectLabel.setVisibility(View.GONE);
        }

        // Course dates, degree type and student category appear for roles 1, 3 and 4, the roles
        // that submitForm checks for them.
        if (onboardingDataModel.getUserRoleTypeId() == 1
                || onboardingDataModel.getUserRoleTypeId() == 3
                || onboardingDataModel.getUserRoleTypeId() == 4) {
            llCourseDates.setVisibility(View.VISIBLE);
            tvDegreeType.setVisibility(View.VISIBLE);
            tvDegreeTypeLabel.setVisibility(View.VISIBLE);
            tvStudentCategory.setVisibility(View.VISIBLE);
            tvStudentCategoryLabel.setVisibility(View.VISIBLE);
        } else {
            llCourseDates.setVisibility(View.GONE);
            tvDegreeType.setVisibility(View.GONE);
            tvDegreeTypeLabel.setVisibility(View.GONE);
            tvStudentCategory.setVisibility(View.GONE);
            tvStudentCategoryLabel.setVisibility(View.GONE);
        }


        // The department row appears only for roles 2 and 3.
        if (onboardingDataModel.getUserRoleTypeId() == 2
                || onboardingDataModel.getUserRoleTypeId() == 3) {
            tvDepartmentLabel.setVisibility(View.VISIBLE);
            tvDepartment.setVisibility(View.VISIBLE);
            if (onboardingDataModel.departmentName.getValue() != null) {
                tvDepartment.setText(onboardingDataModel.departmentName.getValue());
            }
            tvDepartment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleDepartmentSelection();
                }
            });
        } else {
            tvDepartmentLabel.setVisibility(View.GONE);
            tvDepartment.setVisibility(View.GONE);
        }

        if (onboardingDataModel.getCampusName().getValue() != null) {
            tvCampus.setText(onboardingDataModel.getCampusName().getValue());
        }

        // Campus can be picked by every role, and campuses are fetched for every role.
        tvCampus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCampusSelection();
            }
        });

        tvStudentCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleStudentCategorySelection();
            }
        });

        tvDegreeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDegreeTypeSelection();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // Observers are attached last, after every view they write to has been bound.
        setupObservers();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed in onDestroy rather than on view teardown, which matches the reuse check in
        // onCreateView.
        realm.close();
    }

    @Override
    public void onPause() {
        // The activity's status bar spacer comes back while this screen is paused, since onResume
        // hides it.
        super.onPause();
        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume() {
        // On resume the spacer is hidden and the status bar made transparent, because this screen
        // places its own content under the status bar.
        super.onResume();
        ((MainActivity) getActivity()).hideStatusBarSpacer();
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(android.R.color.transparent), true);
        // SelectListViewModel is activity-scoped, so it still holds the last choice when this
        // fragment resumes after the list pops. requestTag tells which field the choice is for; a
        // tag matching none of the five codes is ignored.
        SelectListFragment.SelectListViewModel model = ViewModelProviders.of(getActivity()).get(SelectListFragment.SelectListViewModel.class);
        if (model.requestTag.getValue() != null) {
            if (model.requestTag.getValue() == REQUEST_CAMPUS) {
                if (model.selectedItem.getValue() != null) {
                    SelectListFragment.Selectable selectedItem = model.selectedItem.getValue();
                    campusId = selectedItem.getId();
                    campusName = selectedItem.getLabel();
                }
            } else if (model.requestTag.getValue() == REQUEST_COURSE) {
                if (model.selectedItem.getValue() != null) {
                    SelectListFragment.Selectable selectedItem = model.selectedItem.getValue();
                    courseId = selectedItem.getId();
                    courseName = selectedItem.getLabel();
                }
            } else if (model.requestTag.getValue() == REQUEST_DEPARTMENT) {
                if (model.selectedItem.getValue() != null) {
                    SelectListFragment.Selectable selectedItem = model.selectedItem.getValue();
                    departmentId = selectedItem.getId();
                    departmentName = selectedItem.getLabel();
                }
            } else if (model.requestTag.getValue() == REQUEST_CATEGORY) {
                if (model.selectedItem.getValue() != null) {
                    SelectListFragment.Selectable selectedItem = model.selectedItem.getValue();
                    studentCategoryId = selectedItem.getId();
                    categoryName = selectedItem.getLabel();
                }
            } else if (model.requestTag.getValue() == REQUEST_DEGREE_TYPE) {
                if (model.selectedItem.getValue() != null) {
                    SelectListFragment.Selectable selectedItem = model.selectedItem.getValue();
                    degreeTypeId = selectedItem.getId();
                    degreeTypeName = selectedItem.getLabel();
                }
            }
        }

        // A choice, or a restored one, reaches the model only when its id is above 0 and its name
        // is set; postValue then updates the name LiveData and, through setupObservers, the text
        // view. The fields are kept, so the same values are posted again on every resume.
        if (campusId > 0 && campusName != null) {
            onboardingDataModel.setCampusId(campusId);
            onboardingDataModel.getCampusName().postValue(campusName);
        }

        if (courseId > 0 && courseName != null) {
            onboardingDataModel.setCourseId(courseId);
            onboardingDataModel.getCourseName().postValue(courseName);
        }

        if (departmentId > 0 && departmentName != null) {
            onboardingDataModel.departmentId = departmentId;
            onboardingDataModel.departmentName.postValue(departmentName);
        }

        if (studentCategoryId > 0 && categoryName != null) {
            onboardingDataModel.setStudentCategoryId(studentCategoryId);
            onboardingDataModel.getCategoryName().postValue(categoryName);
        }

        if (degreeTypeId > 0 && degreeTypeName != null) {
            onboardingDataModel.setDegreeTypeId(degreeTypeId);
            onboardingDataModel.getDegreeTypeName().postValue(degreeTypeName);
        }
        // Logs the LiveData object itself rather than its current value.
        Log.d("UNI_DETAIL", "onboarding.getDegreeTypeName: " + onboardingDataModel.getDegreeTypeName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only courses and campuses are saved; departments, categories and degree types are
        // requested again by performNetworking after recreation.
        outState.putParcelableArray("courses", courses);
        outState.putParcelableArray("campuses", campuses);
        outState.putInt("campusId", campusId);
        outState.putInt("courseId", courseId);
        outState.putInt("departmentId", departmentId);
        outState.putInt("studentCategoryId", studentCategoryId);
        outState.putInt("degreeTypeId", degreeTypeId);
        outState.putString("campusName", campusName);
        outState.putString("courseName", courseName);
        outState.putString("departmentName", departmentName);
        outState.putString("categoryName", categoryName);
        outState.putString("degreeTypeName", degreeTypeName);
    }

    /**
     * Backing adapter for spinners that need extra styling.
     */
    private class SpinnerAdapter extends BaseAdapter {
        /**
         * Each pair holds the submitted value first and the displayed label second; position 0
         * holds -1 as the "select" placeholder.
         */
        private List<androidx.core.util.Pair<Integer, String>> data;

        /**
         * Constructor requiring data.
         */
        public SpinnerAdapter(List<androidx.core.util.Pair<Integer, String>> data) {
            this.data = data;
        }

        /**
         * Retrieve the underlying data.
         */
        public List<androidx.core.util.Pair<Integer, String>> getData() {
            return data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getViewInternal(position, convertView, parent, true);
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the pair's value, so the placeholder's id is -1 and a year entry's id
            // is the year itself.
            return data.get(position).first;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getViewInternal(position, convertView, parent, false);
        }

        /**
         * Backing implementation of the view retrieval.
         */
        private View getViewInternal(int position, View convertView, ViewGroup parent, boolean isDropDown) {
            ViewHolder viewHolder;
            // New rows are inflated and given a ViewHolder in their tag; recycled rows reuse the
            // holder stored there.
            if (convertView == null) {
                // Reuse the generic simple list item.
                convertView = getLayoutInflater().inflate(R.layout.listitem_generic_simple_centre,
                        parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            androidx.core.util.Pair<Integer, String> item = data.get(position);
            viewHolder.title.setText(item.second);

            // The divider shows only in the open drop-down list, not in the closed spinner.
            if (isDropDown) {
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Basic viewHolder backing pattern.
         */
        private class ViewHolder {
            public TextView title;
            public View divider;

            /**
             * Constructor requiring supporting views to be backed by in this viewholder.
             */
            public ViewHolder(View view) {
                title = (TextView) view.findViewById(R.id.tvTitle);
                divider = view.findViewById(R.id.vDivider);
                // Margins use the outer fragment's cached paddingLarge and are changed in place on
                // the row's layout params before it is first laid out.
                title.setGravity(Gravity.CENTER_VERTICAL);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
                layoutParams.leftMargin = paddingLarge;
                layoutParams.rightMargin = paddingLarge;
            }
        }
    }
}
