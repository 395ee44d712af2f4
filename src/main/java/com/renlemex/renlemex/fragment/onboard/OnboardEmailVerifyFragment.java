/*
 * Shows the email verification screen, either during sign-up (MODE_NORMAL) or for a signed-in user
 * whose email is not yet validated (MODE_VERIFY). onCreateView reads the arguments, the stored
 * verification tokens and the last-sent time, binds the views and shows the email taken from the
 * argument or from the Realm user. Each onResume polls the server with both tokens on a worker
 * thread and posts the result into a ViewModel LiveData. The observer stores the encrypted auth
 * tokens, writes the user and related data to Realm asynchronously, then navigates on. A 250 ms
 * main-thread countdown gates the resend button, and in verify mode a broadcast receiver reloads
 * the user and leaves the screen once the email is validated.
 */
package com.renlemex.renlemex.fragment.onboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.support.SupportService;
import com.renlemex.renlemex.data.entity.user.AppConfig;
import com.renlemex.renlemex.data.entity.user.OnboardingConfig;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.onboarding.PreAuthValidationResendResponse;
import com.renlemex.renlemex.data.network.json.onboarding.PreAuthValidationResponse;
import com.renlemex.renlemex.data.network.json.user.MeResponse;
import com.renlemex.renlemex.fragment.dashboard.ProfileChangeEmailFragment;
import com.renlemex.renlemex.fragment.login.LoginSelectionFragment;
import com.renlemex.renlemex.fragment.shared.AppChooserFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.EncryptionUtils;
import com.renlemex.renlemex.utils.UserUtil;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.RealmList;
import io.realm.Realm;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class OnboardEmailVerifyFragment extends Fragment
{
    public static final String BACKSTACK_TAG = "_onboardEmailVerifyFragment";

    /**
     * Argument keys read in onCreateView. The resend button calls resendVerificationEmail only for
     * MODE_NORMAL, while the other branches test for MODE_VERIFY. A mode value such as 3 would
     * therefore get the alternative resend but none of the verify-mode UI.
     */
    public static final String ARG_EMAIL_ADDRESS = "_emailAddress";

    public static final String ARG_MODE = "_mode";

    public static final int MODE_NORMAL = 1;
    public static final int MODE_VERIFY = 2;

    /**
     * 2 * 60 * 1000 = 120000 ms. It is added to the stored last-sent time in onCreateView and to
     * the current time after a successful normal-mode resend.
     */
    private final long RESEND_TIMEOUT = 2 * 60 * 1000;
    private final long VALIDATION_DELAY = 5000;
    /**
     * Epoch milliseconds before which a resend is refused. Both resend methods return early while
     * it lies in the future, and the countdown runnable renders the time left from it.
     * onUserUpdated can replace it with the server-derived date from UserUtil.getNextEmailDate.
     */
    private long nextResendDate = 0;
    private long lastResendDateUpdate = 0;
    /**
     * Held in a field so tearDownTimers can remove exactly the chain that setupTimers started.
     */
    private Runnable emailResendCountdown;
    /**
     * Pads the countdown parts to two digits, so 5 seconds becomes "05".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("00");

    private NestedScrollView svContent;
    private ProgressBar pbProgress;

    private ImageButton ibBack;
    private ImageView ivImage;
    private View vStatusBarSpace;
    private TextView tvTitle, tvCheck, tvEmail;
    private Button btnChangeEmail, btnResend;

    /**
     * Parallax state. scrollY is the latest scroll offset, imageHeight is the header dimension,
     * and imageWidthSmallest is the header width measured after layout. All three are passed to
     * ViewUtils.sizeParallaxImageView.
     */
    private int scrollY;
    private int imageHeight;
    private int imageWidthSmallest;

    /**
     * clientToken is loaded from preferences and replaced after each successful normal resend.
     * emailToken is only loaded. Token polling in onResume runs only when both are non-null.
     */
    private String clientToken;
    private String emailToken;
    private String emailAddress;

    private int mode = MODE_NORMAL;

    private Realm realm;

    /**
     * Bound to the main looper, so worker threads post their results back to the thread that owns
     * the views and the realm field.
     */
    private Handler handler;
    /**
     * Saved in onSaveInstanceState, so the activity's getMe refresh runs once per fragment even
     * across recreation.
     */
    private boolean firstRun = true;

    private SystemBarViewModel systemBarViewModel;
    /**
     * Scoped to this fragment, so validationResponse and its last value outlive a view or
     * configuration rebuild.
     */
    private OnboardingVerificationViewModel onboardingVerificationViewModel;

    private User user;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = getLayoutInflater().inflate(R.layout.fragment_onboard_email_verify, container, false);

        svContent = rootView.findViewById(R.id.svContent);
        tvEmail = rootView.findViewById(R.id.tvEmail);
        tvCheck = rootView.findViewById(R.id.tvCheck);
        pbProgress = rootView.findViewById(R.id.pbProgress);
        btnResend = rootView.findViewById(R.id.btnResend);

        tvTitle = rootView.findViewById(R.id.tvTitle);
        ibBack = rootView.findViewById(R.id.ibBack);
        ivImage = rootView.findViewById(R.id.ivImage);
        vStatusBarSpace = rootView.findViewById(R.id.vStatusBarSpace);

        btnChangeEmail = rootView.findViewById(R.id.btnChangeEmail);

        // The verification ViewModel belongs to this fragment, but SystemBarViewModel is shared
        // with the activity so the status bar height it publishes reaches this screen.
        onboardingVerificationViewModel = ViewModelProviders.of(this).get(OnboardingVerificationViewModel.class);
        realm = Realm.getDefaultInstance();
        handler = new Handler(Looper.getMainLooper());
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        if (getArguments() != null)
        {
            // The current field values are the defaults, so a missing key leaves emailAddress null
            // and mode at MODE_NORMAL.
            emailAddress = getArguments().getString(ARG_EMAIL_ADDRESS, emailAddress);
            mode = getArguments().getInt(ARG_MODE, mode);
        }
        if (savedInstanceState != null)
        {
            firstRun = savedInstanceState.getBoolean("firstRun");
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        emailToken = preferences.getString("_onboardingActualEmailVerificationToken", null);

        clientToken = preferences.getString("_onboardingEmailVerificationToken", null);
        // If no send time was ever stored, the default is "now", so the countdown starts at a full
        // two minutes. A send stored at time T blocks resends until T + 120000 ms.
        nextResendDate = preferences.getLong("_onboardingEmailVerificationLastSentDate", System.currentTimeMillis()) + RESEND_TIMEOUT;

        //make sure we get the correct top padding when returning
        setupStatusBar();
        // Re-runs setupStatusBar whenever the activity publishes a new status bar height.
        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer o) {
                setupStatusBar();
            }
        });

        imageHeight = (int) getResources().getDimension(R.dimen.common_paralax_header_image_height);
        Integer imageId = R.drawable.bg_onboarding_header_1_purple;

        Glide.with(getContext()).load(Integer.valueOf(imageId)).into(ivImage);

        // Deferred with post because measured sizes are still 0 inside onCreateView, before the
        // view is attached. By the time this runs the header has had a layout pass.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                imageWidthSmallest = ivImage.getMeasuredWidth();
                ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
            }
        });

        // The offset is kept in the field so any later sizing call uses the latest scroll
        // position.
        svContent.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                OnboardEmailVerifyFragment.this.scrollY = scrollY;
                ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
            }
        });

        // The title starts at 80% of the header height. For a 250 px header that gives a 200 px
        // top padding.
        tvTitle.setPadding(0, (int) (imageHeight * 0.8f), 0, 0);

        // Leaving this screen backwards abandons the sign-up. Confirming clears the user-created
        // flag that afterEmailAcquired sets, signs the user out and replaces the back stack with
        // the login selection screen.
        ibBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                alert.setTitle(R.string.onboard_email_verify_confirm_back_title);
                alert.setMessage(R.string.onboard_email_verify_confirm_back_desc);
                alert.setPositiveButton(R.string.onboard_email_verify_go_back, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();

                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("_onboardingUserCreated", false).apply();

                        ((MainActivity) getActivity()).performSignout();

                        Navigator.Builder(getActivity())
                                .setFragment(new LoginSelectionFragment())
                                .setPopBackstackTo("__VOIDITALL__")
                                .setTransitionPreset(1)
                                .navigate();
                    }
                });
                alert.setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                });

                alert.create().show();
            }
        });

        TextView tvActionPrompt = rootView.findViewById(R.id.tvActionPrompt);
        int connectionTextId = R.string.onboard_email_verify_further_details;
        // Verify-mode UI. Back is hidden, a close button pops this screen, alternative text is
        // used, and a change-email shortcut is shown.
        if (mode == MODE_VERIFY)
        {
            //any change to the state of the email will cause us to navigate out
            ibBack.setVisibility(View.GONE);
            connectionTextId = R.string.onboard_email_verify_further_details_alt;
            tvActionPrompt.setText(R.string.onboard_email_verify_awaiting_alt);

            //add close button to top right
            ImageButton ibClose = rootView.findViewById(R.id.ibClose);
            ibClose.setVisibility(View.VISIBLE);
            ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.Builder(getActivity())
                            .popLastBackstackTag()
                            .navigate();
                }
            });

            //hide "keep email secured" string in this mode
            rootView.findViewById(R.id.tvSecurityNotice).setVisibility(View.GONE);

            //show change email button in this mode
            btnChangeEmail.setVisibility(View.VISIBLE);
            // Pops this screen first, so the change-email screen replaces it rather than stacking
            // on top.
            btnChangeEmail.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    //go to profile edit email
                    Navigator.Builder(getActivity())
                            .popLastBackstackTag()
                            .setFragment(new ProfileChangeEmailFragment())
                            .setTransitionPreset(4)
                            .setBackstackTag("_profileLandingFragment")
                            .navigate();
                }
            });
        }

        AppConfig appConfig = realm.where(AppConfig.class).findFirst();

        // A support address in preferences takes priority over the one in the first AppConfig row.
        String supportEmail = preferences.getString("_supportEmailAddress", ((appConfig != null) ? appConfig.getSupportEmail() : ""));
        // The chosen text resource is a format string that takes the support address.
        tvCheck.setText(getString(connectionTextId, supportEmail));

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.black), false);

        // On a fresh view the user field is still null. Without an email argument the user is
        // loaded from Realm, which also shows the spinner. Otherwise the email is shown at once.
        if (emailAddress == null && user == null)
        {
            getUserFromDatabase();
        }
        else
        {
            afterEmailAcquired();
        }

        rootView.findViewById(R.id.btnOpenApp).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ACTION_SEND with the message/rfc822 type targets email apps. The intent is not
                // fired here but handed to AppChooserFragment, together with a title, to present.
                Intent openInbox = new Intent(Intent.ACTION_SEND);
                openInbox.setType("message/rfc822");

                Bundle bundle = new Bundle();
                bundle.putString("_title", getString(R.string.app_chooser_complete_with));
                bundle.putParcelable("_intent", openInbox);

                AppChooserFragment fragment = new AppChooserFragment();
                fragment.setArguments(bundle);
                fragment.show(getChildFragmentManager(), "_APP_CHOOSER");
            }
        });

        // Sign-up resends go through the registration token. Every other mode uses the signed-in
        // resend endpoint.
        rootView.findViewById(R.id.btnResend).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mode == MODE_NORMAL)
                {
                    resendVerificationEmail();
                }
                else
                {
                    resendAlternativeVerificationEmail();
                }
            }
        });

        // Asks the activity to refresh the current user only on the first creation of this
        // fragment.
        if (firstRun)
        {
            firstRun = false;

            ((MainActivity) getActivity()).getMe(false, null);
        }

        // Called on every view creation; setupObservers itself clears any earlier registration.
        setupObservers();

        return rootView;
    }

    /**
     * Resend used outside MODE_NORMAL. It posts no token; the server identifies the signed-in user
     * and returns that user's updated record.
     */
    private void resendAlternativeVerificationEmail()
    {
        //throttle on client end
        if (nextResendDate - System.currentTimeMillis() > 0)
        {
            return;
        }

        //throttle by 5 minutes
        nextResendDate = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5);

        final MainActivity activity = (MainActivity) getActivity();
        final Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Blocking network call, kept off the main thread. Its result is handed back
                // through handler.
                final MeResponse response = activity.getNetworking().submitResendVerificationEmail();

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The fragment may have been removed while the request ran. Touching views
                        // or getContext() after that point would have no attached host.
                        if (!isAdded())
                        {
                            return;
                        }

                        onboardingVerificationViewModel.resendNetworkInFlight.setValue(false);

                        if (response != null)
                        {
                            if (!response.isSuccess())
                            {
                                // A failed response shows the server's description in a dialog. A
                                // null response is ignored silently.
                                showError(response.getError().getDesc());
                            }
                            else
                            {
                                if (response.getData() != null && response.getData().getUser() != null)
                                {
                                    user = response.getData().getUser();
                                    // This synchronous transaction runs on the main thread, which
                                    // owns the realm field.
                                    realm.executeTransaction(new Realm.Transaction()
                                    {
                                        @Override
                                        public void execute(Realm r)
                                        {
                                            UserUtil.replaceUser(getContext(), r, user);

                                            // Posted rather than called directly, so onUserUpdated
                                            // runs after the transaction has committed. It either
                                            // pops the screen if the email is now validated or
                                            // replaces nextResendDate with the server-derived
                                            // date, overriding the local five-minute throttle.
                                            handler.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    onUserUpdated();
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }
        }, "ONBOARD_VERIFY_ALT_NETWORKING");

        thread.start();
    }

    /**
     * Sign-up resend. It exchanges the current clientToken for a new one, and the new token must
     * be used for later polling. The button is disabled at once, although the countdown runnable
     * resets its enabled state from nextResendDate on each tick.
     */
    private void resendVerificationEmail()
    {
        //throttle on client end
        if (nextResendDate - System.currentTimeMillis() > 0)
        {
            return;
        }

        btnResend.setEnabled(false);

        final MainActivity activity = (MainActivity) getActivity();
        final Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The blocking call happens on a named worker thread.
                final PreAuthValidationResendResponse response = activity.getNetworking().submitRegistrationEmailResend(clientToken);

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!isAdded())
                        {
                            return;
                        }

                        boolean resetTimer = false;

                        //success!
                        if (response != null && response.isSuccess() && response.getData() != null && response.getData().getToken() != null)
                        {
                            resetTimer = true;

                            clientToken = response.getData().getToken();
                            nextResendDate = System.currentTimeMillis() + RESEND_TIMEOUT;

                            // The token and send time are persisted, so a recreated fragment
                            // rebuilds the same deadline (send time + RESEND_TIMEOUT) in
                            // onCreateView.
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                                    .putString("_onboardingEmailVerificationToken", clientToken)
                                    .putLong("_onboardingEmailVerificationLastSentDate", System.currentTimeMillis())
                                    .apply();
                        }

                        // On failure nextResendDate stays as it was, so the user may retry at
                        // once.
                        if (!resetTimer)
                        {
                            //something went wrong; let's try later.
                            btnResend.setEnabled(true);
                        }
                    }
                });
            }
        }, "TOKEN_RESEND_THREAD");

        thread.start();
    }

    /**
     * The spinner stays up while the user is read from Realm. onUserUpdated may navigate away in
     * verify mode before afterEmailAcquired reveals the content.
     */
    private void getUserFromDatabase()
    {
        svContent.setVisibility(View.GONE);
        pbProgress.setVisibility(View.VISIBLE);

        //grab the user info from the realm and continue (if it exists)
        user = UserUtil.getUser(true);

        onUserUpdated();

        afterEmailAcquired();
    }

    /**
     * Picks the address to display. A non-empty email on the user wins over the argument. If
     * either a user or an argument email exists, the user-created flag is set true, which undoes
     * the false written by the back confirmation.
     */
    private void afterEmailAcquired()
    {
        //check user is in database
        String email = emailAddress;
        if (user != null)
        {
            Log.d("EMAIL", "User created");
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("_onboardingUserCreated", true).apply();

            if (user.getEmail() != null && !user.getEmail().isEmpty())
            {
                email = user.getEmail();
            }
        }
        else if (email != null)
        {
            Log.d("EMAIL", "User created");
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("_onboardingUserCreated", true).apply();
        }

        //set email address
        tvEmail.setText(email);

        //reveal content and hide progress spinner
        svContent.setVisibility(View.VISIBLE);
        pbProgress.setVisibility(View.GONE);
    }

    /**
     * The content is hidden until the observer receives the result. postValue hands the response
     * to the main thread. The observer is bound to this fragment, so delivery waits until the
     * fragment is at least started.
     */
    private void checkEmailTokensOnNetwork()
    {
        //reveal progress spinner and hide content
        svContent.setVisibility(View.GONE);
        pbProgress.setVisibility(View.VISIBLE);

        final MainActivity activity = (MainActivity) getActivity();
        final Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final PreAuthValidationResponse response = activity.getNetworking().validatePreAuthTokens(clientToken, emailToken);

                onboardingVerificationViewModel.validationResponse.postValue(response);
            }
        }, "TOKEN_CHECK_THREAD");

        t.start();
    }

    /**
     * Registered against the fragment, not its view, so a second onCreateView on the same fragment
     * would add a duplicate without the removeObservers call. A new registration also receives the
     * last stored response again, since LiveData replays its latest value.
     */
    private void setupObservers()
    {
        onboardingVerificationViewModel.validationResponse.removeObservers(this);

        onboardingVerificationViewModel.validationResponse.observe(this, new Observer<PreAuthValidationResponse>()
        {
            @Override
            public void onChanged(PreAuthValidationResponse response)
            {
                // Content is revealed on every outcome, so a failed poll leaves the screen usable.
                svContent.setVisibility(View.VISIBLE);
                pbProgress.setVisibility(View.GONE);

                // Any failure or an unvalidated result simply returns. The next onResume polls
                // again.
                if (response == null || !response.isSuccess() || response.getData() == null || !response.getData().isValidated())
                {
                    //token check unsuccessful; let's try later.
                    return;
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

                // Each token is encrypted with its own key alias and IV preference name. Both are
                // stored, with the encrypted flag, only if both encryptions return a value.
                final String encryptedAuthToken = EncryptionUtils.encryptAuthToken(response.getData().getAuth().getAuthToken(), "tokenKey", "_encryptionIv", preferences);
                final String encryptedRefreshToken = EncryptionUtils.encryptAuthToken(response.getData().getAuth().getRefreshToken(), "refreshKey", "_refreshEncryptionIv", preferences);

                if (encryptedAuthToken != null && encryptedRefreshToken != null)
                {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putString("_authToken", encryptedAuthToken)
                            .putString("_refreshToken", encryptedRefreshToken)
                            .putBoolean("_authTokenEncrypted", true)
                            .apply();
                }

                // If the response has no user, the previously held user is what gets written
                // below.
                if (response.getData().getUser() != null)
                {
                    user = response.getData().getUser();
                }

                // The execute body runs on Realm's background thread with its own Realm r, so it
                // must not touch the realm field or views. OnSuccess and OnError run back on the
                // main thread.
                realm.executeTransactionAsync(new Realm.Transaction()
                {
                    @Override
                    public void execute(Realm r)
                    {
                        UserUtil.replaceUser(getContext(), r, user);

                        Log.d("VERIFY", "executing realm");

                        RealmList<SupportService> existingSupportServices = new RealmList<>();
                        if (response.getData().getServices() != null)
                        {
                            for (SupportService supportService : response.getData().getServices())
                            {
                                // Each support service is initialised from its JSON before being
                                // stored.
                                supportService.initialiseJson();
                                existingSupportServices.add(supportService);
                            }
                        }

                        r.insertOrUpdate(existingSupportServices);

                        // Habits are assembled in a fixed order: the response's base habits first,
                        // then log habits, then schedule habits. Each later source is merged by
                        // id. The whole list is written only after the config block, at the final
                        // r.insertOrUpdate(existingHabits).
                        RealmList<Habit> existingHabits = new RealmList<>();
                        if (response.getData().getHabits() != null)
                        {
                            // Base habits go in unmerged. Log and schedule habits are merged into
                            // them by id afterwards.
                            existingHabits.addAll(Arrays.asList(response.getData().getHabits()));
                        }
                        //add the personalisation habits returned with this response
                        if (response.getData().getLogHabits() != null)
                        {
                            for (Habit h : response.getData().getLogHabits())
                            {
                                handleHabitListAddition(existingHabits, h);
                            }
                        }

                        if (response.getData().getLogs() != null)
                        {
                            // Logs and schedule entries are stored as they come, with no merging.
                            RealmList existingLogs = new RealmList<>();
                            existingLogs.addAll(Arrays.asList(response.getData().getLogs()));

                            r.insertOrUpdate(existingLogs);
                        }

                        if (response.getData().getSchedule() != null)
                        {
                            RealmList existingSchedule = new RealmList<>();
                            existingSchedule.addAll(Arrays.asList(response.getData().getSchedule()));

                            r.insertOrUpdate(existingSchedule);
                        }

                        if (response.getData().getScheduleHabits() != null)
                        {
                            for (Habit h : response.getData().getScheduleHabits())
                            {
                                handleHabitListAddition(existingHabits, h);
                            }
                        }

                        if (response.getData().getConfig() != null)
                        {
                            OnboardingConfig config = response.getData().getConfig();
                            // A flag of 0 means the step was already done, so it is marked as
                            // seen. commit() writes synchronously, which blocks only this
                            // background thread.
                            if (config.getShowTutorial() == 0)
                            {
                                //skip the user's tutorial; they've done it already
                                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("_tutorialSeen", true).commit();
                            }
                            if (config.getShowWellbeingOnboarding() == 0)
                            {
                                //skip the user wellbeing onboarding - they've done it already
                                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("_isOnboardingComplete", true).commit();
                            }
                        }

                        r.insertOrUpdate(existingHabits);

                        // Wellbeing categories are stored last, outside the habit ordering.
                        if (response.getData().getWellbeingCategories() != null)
                        {
                            RealmList existingWellbeing = new RealmList<>();
                            existingWellbeing.addAll(Arrays.asList(response.getData().getWellbeingCategories()));

                            r.insertOrUpdate(existingWellbeing);
                        }
                    }
                }, new Realm.Transaction.OnSuccess()
                {
                    @Override
                    public void onSuccess()
                    {
                        Log.d("VERIFY", "Realm a success");

                        //navigate onwards
                        if (user != null && user.getOnboardingCompleted() == 1)
                        {
                            //navigate to starting screen when returning
                            ((MainActivity) getActivity()).navigateToStartingScreen();
                        }
                        else
                        {
                            //go through the normal onboarding process
                            Navigator.Builder(getActivity())
                                    .setFragment(new OnboardingSetupStepOneFragment())
                                    .setPopBackstackTo("__VOIDITALL__")
                                    .setTransitionPreset(1)
                                    .navigate();
                        }
                    }
                }, new Realm.Transaction.OnError()
                {
                    // Errors are only logged. No navigation happens and the screen stays as it is.
                    @Override
                    public void onError(Throwable error)
                    {
                        error.printStackTrace();
                        Log.e("EMAIL-VERIFY", "Realm Error: " + error.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Merges h into the list by id. A new id is appended. For a matching id, visibility only moves
     * toward visible. Existing null with incoming false becomes false. Existing false with
     * incoming true becomes true. Existing true with incoming false stays true. A null incoming
     * value changes nothing.
     */
    private void handleHabitListAddition(RealmList<Habit> existingHabits, Habit h)
    {
        boolean newHabit = true;
        // The loop does not stop at the first match, so every entry with the same id gets the
        // visibility update.
        for (int i = 0; i < existingHabits.size(); i++)
        {
            if (existingHabits.get(i).getId() == h.getId())
            {
                newHabit = false;

                //if the habit in the list is visible, then "leave it be" - but if it's hidden then take this item's visibility
                if (h.getVisible() != null)
                {
                    if (existingHabits.get(i).getVisible() == null || (!existingHabits.get(i).getVisible() && h.getVisible()))
                        existingHabits.get(i).setVisible(h.getVisible());
                }
            }
        }

        if (newHabit)
        {
            existingHabits.add(h);
        }
    }

    /**
     * Plain error dialog showing the given text, with a single OK button that dismisses it.
     */
    private void showError(String networkError)
    {
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        alert.setTitle(R.string.generic_error);
        alert.setMessage(networkError);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Runs while the fragment is resumed. Each tick recomputes the time left from nextResendDate,
     * so changes made elsewhere show up within 250 ms.
     */
    private void setupTimers()
    {
        btnResend.setEnabled(false);

        emailResendCountdown = new Runnable()
        {
            @Override
            public void run()
            {
                long millisUntilFinished = nextResendDate - System.currentTimeMillis();

                // Negative remainders are clamped to 0, so an elapsed deadline falls into the
                // re-enable branch.
                millisUntilFinished = (millisUntilFinished < 0) ? 0 : millisUntilFinished;

                if (millisUntilFinished > 0)
                {
                    //update string, and render button
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                    millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes);
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

                    String timerText = getString(R.string.onboard_email_verify_resend_timer_time, decimalFormat.format(minutes), decimalFormat.format(seconds));
                    String timerContainer = getString(R.string.onboard_email_verify_resend_timer, timerText);

                    btnResend.setText(timerContainer);
                    btnResend.setEnabled(false);
                }
                else
                {
                    //reset text, user may request email resend again
                    btnResend.setText(getString(R.string.onboard_email_verify_resend));
                    btnResend.setEnabled(true);
                }

                // Re-posts itself indefinitely. Only tearDownTimers stops the chain.
                handler.postDelayed(this, 250);
            }
        };
        handler.postDelayed(emailResendCountdown, 250); //kick off countdown
    }

    /**
     * Paired with setupTimers through onPause and onResume, which keeps a single countdown chain
     * running.
     */
    private void tearDownTimers()
    {
        handler.removeCallbacks(emailResendCountdown);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean("firstRun", firstRun);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Closes the Realm instance opened in onCreateView.
        realm.close();
    }

    /**
     * Stops the countdown. In verify mode it also hands user-refresh navigation back to the
     * activity and unregisters the receiver that onResume registered. The two calls must stay
     * paired, since unregistering a receiver that is not registered throws.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        tearDownTimers();

        //allow refresh to be triggered by main activity
        if (mode == MODE_VERIFY)
        {
            ((MainActivity) getActivity()).setPreventUserRefreshNavigation(false);
            getContext().unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Polls the validation status on every resume when both tokens exist, so returning from the
     * email app picks up a verified address.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        //retrigger token checks
        if (clientToken != null && emailToken != null)
        {
            checkEmailTokensOnNetwork();
        }

        setupTimers();

        //prevent refresh from being triggered and listen for user changes
        if (mode == MODE_VERIFY)
        {
            ((MainActivity) getActivity()).setPreventUserRefreshNavigation(true);

            broadcastReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    user = UserUtil.getUser(true);
                    onUserUpdated();
                }
            };
            getContext().registerReceiver(broadcastReceiver, new IntentFilter("com.renlemex.USER_DID_CHANGE"));
        }
    }

    /**
     * A new receiver is created on each onResume, and onPause unregisters that same instance.
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * Acts only in verify mode with a known user. A validated email pops this screen. Otherwise
     * the resend deadline is taken from UserUtil.getNextEmailDate and the time of that update is
     * recorded.
     */
    private void onUserUpdated()
    {
        //navigate back once the email has been validated in verify mode
        if (user != null && mode == MODE_VERIFY)
        {
            if (user.isEmailValidated())
            {
                //got some email validation!
                Navigator.Builder(getActivity())
                        .popLastBackstackTag()
                        .navigate();
            }
            else
            {
                nextResendDate = UserUtil.getNextEmailDate(getContext());
                lastResendDateUpdate = System.currentTimeMillis();
            }
        }
    }

    /**
     * The activity's status bar spacer is hidden while this screen is visible, because
     * vStatusBarSpace supplies the spacing inside the layout. onStop shows it again.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        ((MainActivity) getActivity()).hideStatusBarSpacer();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    /**
     * validationResponse carries token-poll results from the worker thread to the observer.
     * resendNetworkInFlight is cleared after an alternative resend.
     */
    public static class OnboardingVerificationViewModel extends ViewModel
    {
        public MutableLiveData<PreAuthValidationResponse> validationResponse = new MutableLiveData<PreAuthValidationResponse>();
        public MutableLiveData<Boolean> resendNetworkInFlight = new MutableLiveData<Boolean>();
    }

    /**
     * Sizes vStatusBarSpace to the activity's status bar height. It runs at creation and on every
     * statusBarHeight change.
     */
    private void setupStatusBar()
    {
        //get the status bar height and position it at the top
        int height = ((MainActivity) getActivity()).getStatusBarHeight();

        ViewGroup.LayoutParams params = vStatusBarSpace.getLayoutParams();
        params.height = height;
        vStatusBarSpace.setLayoutParams(params);
    }
}
