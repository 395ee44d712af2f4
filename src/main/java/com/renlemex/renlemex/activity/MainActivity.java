/*
 * Hosts every fragment screen of the app in one activity: Navigator requests become fragment
 * transactions on the flContent container, the starting screen is chosen from onboarding flags in
 * the default SharedPreferences and the first Realm User, and notification extras and deep-link
 * URIs are turned into screens. Background threads call Networking for the user, habit logs,
 * schedule logs, wellbeing categories, time zone and push token, write the results into Realm, and
 * post UI work back through a main-looper Handler. A response whose error code is 503 goes through
 * handleRefreshTokenRequest, which runs refreshes one at a time on refreshHandlerThread and
 * re-runs the request after a delay. While updatingToken is true, the start, resume and setup work
 * waits until onTokenUpdated is called. The activity also sizes the status-bar spacer, shows a
 * full-screen blocker, and runs back and key listeners, permission requests, breaktime habit
 * records and sign-out.
 */
package com.renlemex.renlemex.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

import com.google.gson.Gson;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.application.RenleMexApplication;
import com.renlemex.renlemex.data.entity.pomodoro.BreaktimeHabitsCompleted;
import com.renlemex.renlemex.data.entity.support.SupportService;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.entity.user.UserRoleType;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.model.OnboardingDataModel;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.Networking;
import com.renlemex.renlemex.data.network.json.BaseResponse;
import com.renlemex.renlemex.data.network.json.UpdateTokenResponse;
import com.renlemex.renlemex.data.network.json.support.SupportServiceResponse;
import com.renlemex.renlemex.data.network.json.user.AppendScheduleLogsResponse;
import com.renlemex.renlemex.data.network.json.user.MeResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.WellbeingCategoriesResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitLogsResponse;
import com.renlemex.renlemex.fragment.UpdateAuthTokenFragment;
import com.renlemex.renlemex.fragment.dashboard.ProfileAccountDeletionFragment;
import com.renlemex.renlemex.fragment.login.LoginSelectionFragment;
import com.renlemex.renlemex.fragment.onboard.OnboardEmailVerifyFragment;
import com.renlemex.renlemex.fragment.onboard.OnboardingSetupStepOneFragment;
import com.renlemex.renlemex.fragment.onboard.TutorialFragment;
import com.renlemex.renlemex.fragment.shared.NavigationBarHolderFragment;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitDetailFragment;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitDetailQuestionFragment;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitScheduleEditorFragment;
import com.renlemex.renlemex.navigator.Navigable;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.service.AudioPlayerService;
import com.renlemex.renlemex.service.RefreshAuthTokenHandlerThread;
import com.renlemex.renlemex.utils.ColourUtils;
import com.renlemex.renlemex.utils.EncryptionUtils;
import com.renlemex.renlemex.utils.FileUtils;
import com.renlemex.renlemex.utils.PomodoroAlarmNotificationUtil;
import com.renlemex.renlemex.utils.ServiceUtils;
import com.renlemex.renlemex.utils.UserUtil;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements Navigable {
	/**
	 * Milliseconds in one minute (60,000). handleRefreshTokenRequest uses it to decide when a
	 * refresh lock has gone stale.
	 */
	public static final int ONE_MINUTE = 1000 * 60;
	/**
	 * Delay in milliseconds before a request that failed with error code 503 is posted again after
	 * the token refresh task finishes.
	 */
	public static final int REFRESH_DELAY_TIME = 30 * 1000;  // 30 seconds.

	private final String URI_ACTION_AUTHENTICATION = "authentication";
	private final String URI_ACTION_OPEN = "open";
	private View rootContainer;
	private int statusBarHeight;
	private Networking networking;
	private FirebaseAnalytics firebaseAnalytics;
	private Handler handler;
	/**
	 * Set to true when a deep link to a recognised API host is handled. While it is true, getMe
	 * and the offline branch of fetchUpdatesToUser do not navigate to the starting screen, so the
	 * deep-linked screen stays up. fetchUpdatesToUser resets it to false at its end.
	 */
	private boolean handlingIntent;
	/**
	 * Cached observer of rootContainer. actionOnResume fetches it again once it is no longer
	 * alive, and onPause removes the resize listener from it so each resume adds the listener only
	 * once.
	 */
	private ViewTreeObserver resizingViewTreeObserver;
	private View vStatusBarSpacer, vBlockerBack;
	private FrameLayout flBlockerFront;
	/**
	 * Receiver for the push-token change broadcast. It is created in actionOnStart and
	 * unregistered and nulled in onStop, so at most one is registered at a time.
	 */
	private BroadcastReceiver tokenIntentReceiver;
	/**
	 * Holds the status and navigation bar heights published by the insets listener.
	 * resizeChildContentContainer reads the status bar height back from it.
	 */
	private SystemBarViewModel systemBarViewModel;
	/**
	 * Carries the state of a service launch between launchService, the network thread and the
	 * observers set in setupObservers. Because it comes from ViewModelProviders, it outlives
	 * recreation of the activity.
	 */
	private ServiceAcquisitionViewModel serviceAcquisitionViewModel;

	/**
	 * Request code passed to every system permission request. onRequestPermissionsResult forwards
	 * results to the stored listener without looking at the code.
	 */
	private final int INTENT_PERMISSION = 91;

	// The HandlerThread to handle refreshing of auth tokens.
	private RefreshAuthTokenHandlerThread refreshHandlerThread;

	/**
	 * True until finishSetup has done its one-time work. It is saved in onSaveInstanceState, so a
	 * recreated activity does not cancel notifications or navigate to the starting screen again.
	 */
	private boolean firstRun = true;
	/**
	 * System UI visibility flags captured in onCreate. Each colour setter sets or clears its
	 * light-icon flag on this base value, not on the current flags, so each call replaces the
	 * whole flag set.
	 */
	private int defaultUiVisibilityFlags = 0;
	/**
	 * Whether the status bar spacer should show. The insets listener applies it on every dispatch,
	 * and it survives recreation through the saved state.
	 */
	private boolean statusBarShowing = true;

	/**
	 * Listeners asked in order on each back press. Only the return value of the last listener to
	 * run decides whether the back stack pops.
	 */
	private final ArrayList<OnBackPressedListener> onBackPressedListeners = new ArrayList<>();
	/**
	 * Breaktime records kept in memory for the life of this activity instance. Nothing in
	 * onSaveInstanceState stores them.
	 */
	private final ArrayList<BreaktimeHabitsCompleted> breaktimeHabitIds = new ArrayList<>();
	/**
	 * When false, onBackPressed never reaches super, whatever the listeners return. The main
	 * blocker switches it off and back on.
	 */
	private boolean allowBackPress = true;
	/**
	 * Last height written to rootContainer. resizeChildContentContainer only sets the layout when
	 * a new height differs from it, so its own layout pass does not trigger another resize.
	 */
	private int oldContainerHeight = 0;
	/**
	 * Device time zone ID seen at the last check. It is seeded in finishSetup and refreshed in
	 * actionOnResume when the zone changes.
	 */
	private String lastUserTimeZone = null;
	/**
	 * True while the stored auth token must be replaced. It is set in onCreate or onNewIntent, and
	 * onTokenUpdated clears it. While it is true, the HTTP status listener does nothing and
	 * onStart and onResume skip their work.
	 */
	private boolean updatingToken = false;
	/**
	 * When true, a user refreshed by getMe is saved but the app does not navigate to the starting
	 * screen. The value survives recreation under the "preventUserUpdate" key.
	 */
	private boolean preventUserUpdateNavigation = false;
	/**
	 * Set at the end of finishSetup. onTokenUpdated checks it so that setup skipped in onCreate
	 * runs exactly once.
	 */
	private boolean setupFinished = false;

	/**
	 * Listener waiting for a system permission result. Only the most recent request's listener is
	 * kept.
	 */
	private OnPermissionRequestListener onPermissionRequestListener;
	/**
	 * Listener consulted from onKeyDown, not from onKeyUp, despite its name.
	 */
	private OnKeyUpListener onKeyUpListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the layout inflates
		// with it.
		setTheme(R.style.UniTheme);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		rootContainer = findViewById(R.id.clRoot);
		vStatusBarSpacer = findViewById(R.id.vStatusBarSpace);
		vBlockerBack = findViewById(R.id.vBlockerBack);
		flBlockerFront = findViewById(R.id.flBlockerFront);
		// The flags are captured before any colour setter changes them, so they stay the base for
		// every later light-icon change.
		defaultUiVisibilityFlags = getWindow().getDecorView().getSystemUiVisibility();

		// The stored token is decrypted first when "_authTokenEncrypted" is set, so the '.' check
		// below sees the plain token. For example, "aa.bb" leaves setup running normally, while
		// "aabb" sets updatingToken and sends the user to the token update screen.
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String authToken = sp.getString("_authToken", "");
		if (!authToken.isEmpty()) {
			if (sp.getBoolean("_authTokenEncrypted", false)) {
				authToken = EncryptionUtils.decryptAuthToken(authToken, "tokenKey", "_encryptionIv", sp);
			}

			if (authToken != null && !authToken.contains(".")) {
				updatingToken = true;
			}
		}

		// Any 401 or 403 response signs the user out when a token is stored, unless the body
		// parses to an error code of 503. That code only means the token needs a refresh, which
		// the failing request's own caller handles.
		networking = new Networking(this, new Networking.OnHttpStatusCodeListener() {
			@Override
			public void onHttpStatusCode(int statusCode, String json) {
				// If we're already updating the token, don't branch here.
				if (updatingToken) {
					return;
				}

				if ((statusCode == 401 || statusCode == 403) &&  // Unauthorized or Forbidden
						PreferenceManager.getDefaultSharedPreferences(MainActivity.this).contains("_authToken")) {
					// We do in fact have an auth token set. So either, the token was incorrect
					// or the token has been invalidated.
					boolean performSignout = true;

					try {
						// If the response has an error code of 503, the token needs to be refreshed.
						// So don't sign out - just let the error occur and refresh the token instead.
						BaseResponse response = new Gson().fromJson(json, BaseResponse.class);
						// A body that is not JSON, or a response without an error object, throws
						// here. The catch lets performSignout stay true, so such a 401 or 403
						// still signs the user out.
						if (response.getError().getCode() == 503) {
							performSignout = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (performSignout) {
						performSignout();
					}
				}
			}
		});
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Bound to the main looper. Network threads post Realm writes, navigation and delayed
		// re-runs through it so they run on the UI thread.
		handler = new Handler(getMainLooper());

		handlingIntent = false;


		// Installs the insets listener that sizes the status bar spacer and publishes the bar
		// heights.
		setupWindowChrome();

		// A restored bundle brings back the one-time flag, the spacer state and the navigation
		// lock, so recreation does not repeat first-run navigation.
		if (savedInstanceState != null) {
			firstRun = savedInstanceState.getBoolean("firstRun");
			statusBarShowing = savedInstanceState.getBoolean("statusBarShowing");
			preventUserUpdateNavigation = savedInstanceState.getBoolean("preventUserUpdate");
		}

		systemBarViewModel = androidx.lifecycle.ViewModelProviders.of(this).get(SystemBarViewModel.class);
		serviceAcquisitionViewModel = androidx.lifecycle.ViewModelProviders.of(this).get(ServiceAcquisitionViewModel.class);

		// Setup the HandlerThread to handle refreshes.
		refreshHandlerThread = new RefreshAuthTokenHandlerThread();
		// The thread is started before prepareHandler is called. handleRefreshTokenRequest later
		// posts refresh tasks to it, and onDestroy quits it.
		refreshHandlerThread.start();
		refreshHandlerThread.prepareHandler();

		// A token that needs updating replaces the whole back stack with UpdateAuthTokenFragment
		// and defers finishSetup until onTokenUpdated runs. Otherwise setup finishes now.
		if (updatingToken) {
			Navigator.Builder((Navigable) this)
					.setFragment(new UpdateAuthTokenFragment())
					.setPopBackstackTo("__VOIDITALL__")
					.navigate();
		} else {
			finishSetup(savedInstanceState);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("MAIN-ACTIVITY", "OnNewIntent");

		// An intent that arrives while a token update is already running is dropped and never
		// handled.
		if (!updatingToken) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

			String authToken = sp.getString("_authToken", "");
			if (sp.getBoolean("_authTokenEncrypted", false)) {
				authToken = EncryptionUtils.decryptAuthToken(authToken, "tokenKey", "_encryptionIv", sp);
			}

			// Uses the same '.' rule as onCreate. A token that needs updating starts the update
			// screen and passes the intent under "_intent", so it can be handled once the update
			// finishes.
			if (authToken == null || authToken.isEmpty() || authToken.contains(".")) {
				// No token to update. Handle the intent as usual.
				handleIncomingIntent(intent);
			} else {
				// The authToken needs updating. Show the UpdateAuthTokenFragment.
				updatingToken = true;

				Fragment f = new UpdateAuthTokenFragment();
				Bundle args = new Bundle();
				args.putParcelable("_intent", intent);
				f.setArguments(args);

				Navigator.Builder((Navigable) this)
						.setFragment(f)
						.setPopBackstackTo("__VOIDITALL__")
						.navigate();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Skipped while the token is being updated. onTokenUpdated calls actionOnStart itself
		// afterwards.
		if (!updatingToken) {
			actionOnStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Skipped while the token is being updated. onTokenUpdated calls actionOnResume itself
		// afterwards.
		if (!updatingToken) {
			actionOnResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("MAIN_ACTIVITY", "activity onDestroy");

		// Quit the RefreshAuthTokenHandlerThread.
		if (refreshHandlerThread != null) {
			// Stops the refresh thread's looper along with the activity.
			refreshHandlerThread.quit();
		}

		// Pomodoro notifications are cancelled only when the activity is really finishing, not
		// when it is destroyed for a configuration change.
		if (isFinishing()) {
			Log.d("MAIN_ACTIVITY", "activity isFinishing is true");
			cancelPomodoroNotifications();
		}

		// Remove the last feed visible position shared preference.
		PreferenceManager.getDefaultSharedPreferences(this).edit().remove("_feedLastVisiblePosition").apply();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putBoolean("firstRun", firstRun);
		outState.putBoolean("statusBarShowing", statusBarShowing);
		outState.putBoolean("preventUserUpdate", preventUserUpdateNavigation);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Check if user onboarding is completed
        Realm realm = Realm.getDefaultInstance();
        FirebaseAnalytics mAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs the quit-onboarding event on every pause while no user is stored or the stored
        // user's onboarding flag is 0.
        User user = realm.where(User.class).findFirst();
        if(user == null || user.getOnboardingCompleted() == 0){
            mAnalytics.logEvent( "userQuitsOnboarding", (Bundle) null);
        }
        realm.close();

		// fetchUpdatesToUser compares this timestamp against five minutes to decide whether a user
		// refresh may redirect the screen.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("_appLastSuspend", System.currentTimeMillis()).apply();

		// Removing the listener here pairs with actionOnResume adding it again, so no duplicate
		// listeners pile up.
		if (resizingViewTreeObserver != null && resizingViewTreeObserver.isAlive()) {
			resizingViewTreeObserver.removeOnGlobalLayoutListener(resizingGlobalListener);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("MAIN_ACTIVITY", "activity onStop isFinishing: " + isFinishing());

		// commit writes synchronously, so the refresh lock and its timestamp are gone before the
		// next start. The first 503 after returning is then free to refresh.
		PreferenceManager.getDefaultSharedPreferences(this).edit().remove("_refreshTokenLastCall").remove("_authTokenRefreshed").commit();

		//Unregister the receiver
		if (tokenIntentReceiver != null) {
			// Pairs with the registration in actionOnStart.
			unregisterReceiver(tokenIntentReceiver);
			tokenIntentReceiver = null;
		}
	}

	public int getStatusBarHeight() {
		return statusBarHeight;
	}

	private void finishSetup(Bundle savedInstanceState) {
		// One-time work for a fresh launch: cancel pending pomodoro notifications, forget the feed
		// position, reset the bar colours and show the starting screen.
		if (firstRun) {
			// Cancel all current pomodoro notifications.
			cancelPomodoroNotifications();

			// Erase the saved last feed position.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			sp.edit().remove("_feedLastVisiblePosition").apply();

			setStatusBarColour(getResources().getColor(R.color.white), true);
			setNavigationBarColour(getResources().getColor(R.color.white), true);
			// The starting screen is shown before any intent is handled, so a notification or deep
			// link navigates on top of it or replaces it.
			navigateToStartingScreen();

			firstRun = false;

			// Perform networking tasks to ensure the app is up to date.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			Realm realm = Realm.getDefaultInstance();
			User user = realm.where(User.class).findFirst();
			// First-run network sync runs only when a valid user is stored and the
			// onboarding-complete preference is true.
			if (user != null && user.isValid() && preferences.getBoolean("_isOnboardingComplete", false)) {
				runFirstRunNetworking();
			}
			realm.close();
		}

		// The launch intent is handled on every setup, including after recreation and after a
		// token update.
		if (getIntent() != null) {
			handleIncomingIntent(getIntent());
		}

		// Seeds the time zone ID only once, so actionOnResume can compare later zones against it.
		if (lastUserTimeZone == null) {
			lastUserTimeZone = TimeZone.getDefault().getID();
		}

		// Observers are attached once. setupFinished keeps onTokenUpdated from running this a
		// second time.
		setupObservers();
		setupFinished = true;
	}

	public void setUpdatingToken(boolean updatingToken) {
		this.updatingToken = updatingToken;
	}

	/**
	 * Called when the token update finishes. It clears the flag, performs the start and resume
	 * work that was skipped, handles the intent that arrived during the update, then completes
	 * setup if it has not run yet.
	 */
	public void onTokenUpdated(Intent intent) {
		updatingToken = false;

		actionOnStart();
		actionOnResume();

		if (intent != null) {
			handleIncomingIntent(intent);
		}

		if (!setupFinished) {
			finishSetup(null);
		}
	}

	private void setupObservers() {
		serviceAcquisitionViewModel.response.observe(this, new Observer<SupportServiceResponse>() {
			@Override
			public void onChanged(final SupportServiceResponse response) {
				// The acquiring flag is read before it is reset. A null response while the flag is
				// already false is the echo of this observer's own setValue(null), so it returns
				// quietly. A null response while the flag was true is a real failure and shows the
				// error.
				boolean gracefulFailure = true;
				if (serviceAcquisitionViewModel.isAcquiringService.getValue() != null) {
					gracefulFailure = serviceAcquisitionViewModel.isAcquiringService.getValue();
				}

				serviceAcquisitionViewModel.isAcquiringService.setValue(false);

				if (response != null) {
					if (response.getData() != null && response.getData().getService() != null) {
						final Realm realm = Realm.getDefaultInstance();
						// The service is stored asynchronously. Both callbacks close this Realm
						// instance, which must stay open until the transaction reports back.
						// Clearing the response lets the next launch post a fresh value.
						realm.executeTransactionAsync(new Realm.Transaction() {
							@Override
							public void execute(Realm realm) {
								response.getData().getService().initialiseJson();
								realm.insertOrUpdate(response.getData().getService());
							}
						}, new Realm.Transaction.OnSuccess() {
							@Override
							public void onSuccess() {
								launchService(response.getData().getService());
								serviceAcquisitionViewModel.response.setValue(null);
								realm.close();
							}
						}, new Realm.Transaction.OnError() {
							@Override
							public void onError(Throwable error) {
								showBasicErrorMessage(getString(R.string.error_launch_service_generic));
								serviceAcquisitionViewModel.response.setValue(null);
								realm.close();
							}
						});
						return;
					}

					// A response without a service is cleared. Its echo returns early because the
					// flag is now false, and control then falls through to the error dialog.
					serviceAcquisitionViewModel.response.setValue(null);
				} else if (!gracefulFailure) {
					return;
				}

				// If the code reaches here, the data retrieval failed. Show a generic message.
				showBasicErrorMessage(getString(R.string.error_launch_service_generic));
			}
		});

		// The blocker follows the acquiring flag, and passing true also disables back presses
		// until acquisition ends.
		serviceAcquisitionViewModel.isAcquiringService.observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean isAcquiringService) {
				if (isAcquiringService != null) {
					if (isAcquiringService) {
						showMainBlocker(true);
					} else {
						hideMainBlocker(true);
					}
				}
			}
		});
	}

	private void setupWindowChrome() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Every inset dispatch stores the insets in ViewUtils, resizes the spacer to the top
			// inset, publishes both bar heights and then forwards the insets to rootContainer so
			// its children receive them too.
			ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
				@Override
				public androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View view, androidx.core.view.WindowInsetsCompat insets) {
					ViewUtils.setInsets(insets);

					if (insets.getSystemWindowInsetTop() >= 0) {
						// The spacer's visibility follows statusBarShowing on every dispatch, so
						// hideStatusBarSpacer and showStatusBarSpacer keep their effect across
						// later inset changes.
						vStatusBarSpacer.setVisibility(statusBarShowing ? View.VISIBLE : View.GONE);
						statusBarHeight = insets.getSystemWindowInsetTop();
						vStatusBarSpacer.getLayoutParams().height = statusBarHeight;

						systemBarViewModel.statusBarHeight.postValue(statusBarHeight);
					} else {
						vStatusBarSpacer.setVisibility(View.GONE);
					}

					systemBarViewModel.navigationBarHeight.setValue(insets.getSystemWindowInsetBottom());

					// The insets are returned without being consumed.
					ViewCompat.dispatchApplyWindowInsets(rootContainer, insets);
					return insets;
				}
			});
		} else {
			// Before Lollipop the spacer is always hidden.
			vStatusBarSpacer.setVisibility(View.GONE);
		}
	}

	private void actionOnResume() {
		// Check if the user needs updating.
		Realm realm = Realm.getDefaultInstance();
		User user = realm.where(User.class).findFirst();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);


		// Resume work that needs a user runs only when a valid User is stored in Realm.
		if (user != null && user.isValid()) {
			Log.d("MainActivity_Z", "Onboarding Complete: " + sp.getBoolean("_isOnboardingComplete", false));
			// The time zone is uploaded only once the onboarding-complete preference is true.
			if (sp.getBoolean("_isOnboardingComplete", false)) {
				updateUserTimeZone();
			}

			TimeZone currentTime = TimeZone.getDefault();

			// A changed device zone is only recorded here. The upload above already sent the
			// current offset.
			if (!currentTime.getID().equals(lastUserTimeZone)) {
				Log.d("MainActivity_Z", "Timezone change. last user time zone: " + lastUserTimeZone);
				lastUserTimeZone = currentTime.getID();
				Log.d("MainActivity_Z", "Timezone change. last user time zone updated: " + lastUserTimeZone);
			}

			// Passing true also re-runs the schedule and habit log sync on every resume.
			fetchUpdatesToUser(true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			// Above KitKat, add an OnGlobalLayoutListener to the root
			// view to resize all child fragments' root views when the keyboard is
			// shown.
			if (resizingViewTreeObserver == null || !resizingViewTreeObserver.isAlive()) {
				// If it's the first time, retrieve the view tree observer.
				resizingViewTreeObserver = rootContainer.getViewTreeObserver();
			}

			// Pairs with the removal in onPause. The listener resizes the content when the
			// keyboard changes the visible frame.
			resizingViewTreeObserver.addOnGlobalLayoutListener(resizingGlobalListener);
		}

		realm.close();
	}

	private void actionOnStart() {
		// Refreshes the analytics user properties and retries any pending push-token upload each
		// time the activity starts.
		setupAnalytics();
		handleFirebaseTokenUpdate();

		// Setup FCM callback.
		IntentFilter intentFilter = new IntentFilter("com.renlemex.renlemex.FIREBASE_TOKEN_CHANGE");

		// Unregistering any earlier receiver first keeps exactly one receiver registered for the
		// token-change action.
		if (tokenIntentReceiver != null) {
			unregisterReceiver(tokenIntentReceiver);
		}

		tokenIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleFirebaseTokenUpdate();
			}
		};

		registerReceiver(tokenIntentReceiver, intentFilter);
	}

	private void setupAudioPlayerService() {
		// The audio player service lives in the application object, not in this activity.
		RenleMexApplication app = (RenleMexApplication) getApplication();
		app.setupAudioPlayerService();
	}

	public AudioPlayerService getAudioPlayerService() {
		RenleMexApplication app = (RenleMexApplication) getApplication();
		return app.getAudioPlayerService();
	}

	public void addOnBackPressedListener(OnBackPressedListener listener) {
		onBackPressedListeners.add(listener);
	}

	public void removeOnBackPressedListener(OnBackPressedListener listener) {
		onBackPressedListeners.remove(listener);
	}

	private void runFirstRunNetworking() {
		// Both syncs start their own threads and run independently of each other.
		appendScheduleLogs();
		updateHabitLogsForWeek();
	}

	private void appendScheduleLogs() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored token, possibly in its encrypted form, is captured before the request.
		// handleRefreshTokenRequest compares it with the value stored later to tell whether
		// another caller has already refreshed it.
		final String currentAuthToken = sp.getString("_authToken", "");
		Log.d("appendScheduleLogs", "currentAuthToken set: " + !currentAuthToken.isEmpty());

		new Thread(new Runnable() {
			@Override
			public void run() {
				// A blocking network call, so it runs on this background thread.
				final AppendScheduleLogsResponse response = getNetworking().appendScheduleLogs();
				
				if (response != null) {
					if (response.isSuccess()) {
						if (response.getData() != null) {
							// The Realm instance is opened on this thread, and executeTransaction
							// commits synchronously before close.
							final Realm realm = Realm.getDefaultInstance();
							realm.executeTransaction(new Realm.Transaction() {
								@Override
								public void execute(Realm realm) {
									if (response.getData().getLogs() != null) {
										// Inserted and modified logs are merged into one upsert.
										// Deleted entries only supply their ids.
										RealmList<HabitLog> logs = new RealmList<>();
										
										if (response.getData().getLogs().getInserted() != null) {
											logs.addAll(Arrays.asList(response.getData().getLogs().getInserted()));
										}
										
										if (response.getData().getLogs().getModified() != null) {
											logs.addAll(Arrays.asList(response.getData().getLogs().getModified()));
										}
										
										realm.insertOrUpdate(logs);
										
										if (response.getData().getLogs().getDeleted() != null) {
											// The deleted ids are collected into an array for the
											// in() query. For example, deleted logs 4 and 9 give
											// {4, 9}, and both matching HabitLog rows are removed.
											Integer[] ids = new Integer[response.getData().getLogs().getDeleted().length];
											
											for (int i = 0; i < response.getData().getLogs().getDeleted().length; i++) {
												ids[i] = response.getData().getLogs().getDeleted()[i].getId();
											}

											realm.where(HabitLog.class).in("id", ids).findAll().deleteAllFromRealm();
										}
									}
									
									if (response.getData().getHabits() != null) {
										RealmList<Habit> habits = new RealmList<>();
										
										for (int i = 0; i < response.getData().getHabits().length; i++) {
											Habit h = realm.where(Habit.class).equalTo("id", response.getData().getHabits()[i].getId()).findFirst();
											
											// A habit whose visible value comes back null keeps
											// the visible value already stored locally, so the
											// upsert never clears it.
											if (h != null && h.isValid() && response.getData().getHabits()[i].getVisible() == null && h.getVisible() != null) {
												// The API returned a null value, but the local was not null.
												// Ensure the value does not become null by retaining the local value.
												response.getData().getHabits()[i].setVisible(h.getVisible());
											}
											
											habits.add(response.getData().getHabits()[i]);
										}
										
										realm.insertOrUpdate(habits);
									}
								}
							});
							realm.close();
						}
					} else {
						// On error code 503 the token is refreshed, and the whole sync runs again
						// after the delay.
						if (response.getError().getCode() == 503) {
							handleRefreshTokenRequest(currentAuthToken, true, new Runnable() {
								@Override
								public void run() {
									appendScheduleLogs();
								}
							});
						}
					}
				}
			}
		}).start();
	}

	private void updateHabitLogsForWeek() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The token is captured before the requests for the same refresh comparison as in
		// appendScheduleLogs.
		final String currentAuthToken = sp.getString("_authToken", "");

		Log.d("updateHabitLogs", "current auth token set: " + !currentAuthToken.isEmpty());

		new Thread(new Runnable() {
			@Override
			public void run() {
				Calendar today = Calendar.getInstance();
				final ArrayList<HabitLog> habitLogs = new ArrayList<>();

				// Seven requests, one per day, from today back through the six days before it. For
				// example, on a Wednesday the dates run Wednesday, Tuesday and so on back to the
				// previous Thursday.
				for (int i = 0; i > -7; i--) {
					HabitLogsResponse response = getNetworking().getHabitLogs(today.getTime());
					
					// Decrement the date by a single day for the next response.
					today.add(Calendar.DAY_OF_MONTH, -1);

					// The date is stepped back a day before the response is checked, so the first
					// request always covers today.
					if (response != null) {
						if (response.isSuccess()) {
							if (response.getData() != null) {
								habitLogs.addAll(Arrays.asList(response.getData().getHabitLogs()));
							}
						} else if (response.getError().getCode() == 503) {
							// A 503 on any day schedules a refresh and a rerun of the whole week,
							// while this loop keeps going through the remaining days.
							handleRefreshTokenRequest(currentAuthToken, true, new Runnable() {
								@Override
								public void run() {
									updateHabitLogsForWeek();
								}
							});
						}
					}
				}

				// All collected logs are written in one transaction after the loop, even when the
				// list is empty.
				Realm realm = Realm.getDefaultInstance();
				realm.executeTransaction(new Realm.Transaction() {
					@Override
					public void execute(Realm realm) {
						realm.insertOrUpdate(habitLogs);
					}
				});
				realm.close();
			}
		}).start();
	}


	public void getMe() {
		// Defaults to redirecting on the new user state and to no listener.
		getMe(true, null);
	}

	public void getMe(final boolean pRedirectUserOnNewState, final OnUserRefreshedListener listener) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		final String currentAuthToken = sp.getString("_authToken", "");

		new Thread(new Runnable() {
			@Override
			public void run() {
				// A blocking call on this background thread. Realm writes and navigation are
				// posted to the main thread below.
				final MeResponse response = getNetworking().getMe();

				if (response != null) {
					Log.d("ONBOARDING", "response != null");
					if (response.isSuccess()) {
						if (response.getData().getUser() != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									final User user = response.getData().getUser();

									Realm realm = Realm.getDefaultInstance();
									realm.executeTransaction(new Realm.Transaction() {
										@Override
										public void execute(Realm realm) {
											// Save User to Realm and start notifying UI stuff of the user.
											UserUtil.replaceUser(MainActivity.this, realm, user);

											// After the user is replaced, cached user state is
											// invalidated, a user-changed broadcast goes out and
											// the caller's listener receives the new user.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													UserUtil.invalidateUser();

													// Publish broadcast to let the app know that the user changed.
													Intent userDidChangeIntent = new Intent("com.renlemex.USER_DID_CHANGE");
													// Setting the package limits the broadcast to this
													// app's own receivers.
													userDidChangeIntent.setPackage(getPackageName());
													sendBroadcast(userDidChangeIntent);
													
													// Call the listener if it's set.
													if (listener != null) {
														listener.onUserRefreshed(user);
													}
												}
											});
										}
									});
									realm.close();

									// Redirects only when the caller asked for it, no screen has
									// set preventUserUpdateNavigation, and no deep link is being
									// handled.
									if (pRedirectUserOnNewState && !preventUserUpdateNavigation) {
										// The user has been received, and they've been saved to the realm.
										// Make sure to start them on the correct screen for their progress,
										// unless an intent is being handled.
										if (!handlingIntent) {
											navigateToStartingScreen();
										} else {
											Log.d("OBOARDING", "handling intent = true");
										}
									}
								}
							});

						} else {
							Log.d("ONBOARDING", "User = null");
						}
					} else if (response.getError().getCode() == 503) {
						// The retry calls getMe(), so it always redirects and drops the original
						// listener and redirect flag.
						handleRefreshTokenRequest(currentAuthToken, true, new Runnable() {
							@Override
							public void run() {
								// Make a call to getMe() again, once the token has been refreshed.
								getMe();
							}
						});
					}
				}
			}
		}).start();
	}

	private void fetchWellbeingCategories() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		final String currentAuthToken = sp.getString("_authToken", "");

		new Thread(new Runnable() {
			@Override
			public void run() {
				final WellbeingCategoriesResponse response = getNetworking().getWellbeingCategories();

				if (response != null) {
					Log.d("FETCH CATEGORIES", "response != null");
					if (response.isSuccess()) {
						if (response.getData().getWellbeingCategories() != null) {
							// The Realm write is posted to the main thread, and the categories are
							// upserted by primary key.
							handler.post(new Runnable() {
								@Override
								public void run() {
									Realm realm = Realm.getDefaultInstance();
									realm.executeTransaction(new Realm.Transaction() {
										@Override
										public void execute(Realm realm) {
											new RealmList<>().addAll(Arrays.asList(response.getData().getWellbeingCategories()));

											realm.insertOrUpdate(Arrays.asList(response.getData().getWellbeingCategories()));
										}
									});
									realm.close();
								}
							});
						} else {
							Log.d("FETCH CATEGORIES", "Categories = null");
						}
					} else if (response.getError().getCode() == 503) {
						handleRefreshTokenRequest(currentAuthToken, true, new Runnable() {
							@Override
							public void run() {
								fetchWellbeingCategories();
							}
						});
					}
				} else {
					Log.d("FETCH CATEGORIES", "response = null");
				}
			}
		}).start();
	}

	public void fetchUpdatesToUser(final boolean pUpdateUserOnResume) {
		Log.e("MAINACTIVITY", "fetchUpdatesToUser()");
		Thread.dumpStack();

		// fetchUpdatesToUser skips everything for a logged-out user, meaning no "_authToken" key
		// is stored.
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Check if user is logged in first.
		if (!sharedPreferences.contains("_authToken")) {
			return;
		}

		// Check if this is the first API call we're making. If so, make some other ones.
		if (pUpdateUserOnResume) {
			// When the flag is true, the schedule and habit log syncs run again as well.
			runFirstRunNetworking();
		}

		// Check that the device is actually online.
		if (networking.isNetworkAvailable()) {
			// Redirects only after a pause of five minutes or more. For example, at now =
			// 1,000,000 ms and a last suspend of 600,000 ms, the cutoff is 700,000 ms, so the
			// value is true. A missing timestamp reads as 0, which is always true.
			long _appLastSuspend = sharedPreferences.getLong("_appLastSuspend", 0);
			boolean _appSuspendedForFiveOrMoreMinutes = _appLastSuspend < (System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5));
			getMe(_appSuspendedForFiveOrMoreMinutes, null);
			fetchWellbeingCategories();
		} else {
			Log.d("ONBOARDING", "NETWORK NOT AVAILABLE");
			// Offline, the app still shows the starting screen unless a deep link is being
			// handled.
			if (!handlingIntent) {
				navigateToStartingScreen();
			}
		}

		// The deep-link guard is cleared after one refresh, so later refreshes may redirect again.
		handlingIntent = false;
	}

	public void navigateToStartingScreen() {
		Navigator.Builder navigator;
		Log.d("NAVIGATE", "NavigateToStartingScreen");

		setupAnalytics();
		User user;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Onboarding counts as incomplete when the preference is missing or false. A stored user
		// with onboardingCompleted == 1 overrides that.
		boolean onboardingIncomplete = true;
		if (sharedPreferences.contains("_isOnboardingComplete")) {
			onboardingIncomplete = !sharedPreferences.getBoolean("_isOnboardingComplete", false);
		}
		Realm realm = Realm.getDefaultInstance();
		user = realm.where(User.class).findFirst();
		if (user != null) {
			if (user.getOnboardingCompleted() == 1) {
				onboardingIncomplete = false;
			}
		}
		realm.close();

		if (onboardingIncomplete) {
			// Incomplete onboarding branches on progress: no user created goes to login selection,
			// a user created without a token goes to email verification, and a user with a token
			// goes to setup step one.
			if (!sharedPreferences.getBoolean("_onboardingUserCreated", false)) {
				Log.d("NAVIGATE", "NavigateToStartingScreen: loginSelection");
				navigator = Navigator.Builder((Navigable) this)
						.setFragment(new LoginSelectionFragment())
						.setPopBackstackTo("__VOIDITALL__");
			} else {
				if (!sharedPreferences.contains("_authToken")) {
					Log.d("NAVIGATE", "NavigateToStartingScreen: emailVerifyFragment");
					navigator = Navigator.Builder((Navigable) this)
							.setFragment(new OnboardEmailVerifyFragment())
							.setPopBackstackTo("__VOIDITALL__");
				} else {
					Log.d("NAVIGATE", "NavigateToStartingScreen");
					navigator = Navigator.Builder((Navigable) this)
							.setFragment(new OnboardingSetupStepOneFragment())
							.setPopBackstackTo("__VOIDITALL__");
				}
			}
		} else if (!sharedPreferences.getBoolean("_tutorialSeen", false)) {
			// Completed onboarding shows the tutorial until "_tutorialSeen" is set, and the main
			// navigation holder after that.
			Log.d("NAVIGATE", "NavigateToStartingScreen: Tutorial");
			navigator = Navigator.Builder((Navigable) this)
					.setFragment(new TutorialFragment())
					.setPopBackstackTo("__VOIDITALL__")
					.setTransitionPreset(1);
		} else {
			Log.d("NAVIGATE", "NavigateToStartingScreen: navigationBar");

			Fragment fragment;

			Log.d("DEEPLINK", "deeplink is not null. Navigate to NavigationBarHolder()");
			fragment = new NavigationBarHolderFragment();

			navigator = Navigator.Builder((Navigable) this)
					.setFragment(fragment)
					.setPopBackstackTo("__VOIDITALL__");
		}
		// Every branch passes "__VOIDITALL__", so the chosen screen always replaces the whole back
		// stack.
		navigator.navigate();
	}

	public Networking getNetworking() {
		return this.networking;
	}

	@Override
	public void onBackPressed() {
		// Stays true when there are no listeners.
		boolean shouldPop = true;
		if (onBackPressedListeners.size() > 0) {
			for (int i = 0; i < onBackPressedListeners.size(); i++) {
				try {
					// Each listener's result overwrites the previous one. For example, listeners
					// returning false and then true still let the stack pop.
					shouldPop = onBackPressedListeners.get(i).onBackPressed();
				} catch (Exception e) {
					e.printStackTrace();

					// Remove the listener in case of issues.
					onBackPressedListeners.remove(i);
					// A listener that throws is removed. Stepping i back keeps the next listener
					// from being skipped, and shouldPop keeps the previous value.
					i--;
				}
			}
		}

		// A pop needs both the blocker to allow it and the last listener to agree.
		if (allowBackPress && shouldPop) {
			super.onBackPressed();
		}
	}

	@Override
	public void navigate(Navigator navigator) {
		// Check if this is a tagged navigation request.
		if (navigator.getBackstackTagTo() != null) {

			String tagTo = navigator.getBackstackTagTo();
			// "__VOIDITALL__" becomes null. voidBackstack then finds no entry with that name and
			// pops the entire back stack.
			if (navigator.getBackstackTagTo().equals("__VOIDITALL__")) {
				tagTo = null;
			}

			voidBackstack(tagTo);
		} else if (navigator.popLastBackstackTag() && getSupportFragmentManager().getBackStackEntryCount() > 0) {
			// If none is set, use the last backstack entry's tag (if there are any) to pop to.
			FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);

			// With no explicit target, popLastBackstackTag pops the top entry inclusively by its
			// own name.
			if (entry != null) {
				voidBackstack(entry.getName());
			}
		}

		if (navigator.getFragment() != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			// Custom animations apply only when both enter and exit are set. The pop variants are
			// added when pop-enter is also set.
			boolean usingPop = navigator.getTransitionPopEnterRes() != 0 && navigator.getTransitionExitRes() != 0;

			if (navigator.getTransitionEnterRes() != 0 && navigator.getTransitionExitRes() != 0) {
				if (usingPop) {
					ft.setCustomAnimations(navigator.getTransitionEnterRes(), navigator.getTransitionExitRes(),
							navigator.getTransitionPopEnterRes(), navigator.getTransitionPopExitRes());
				} else {
					ft.setCustomAnimations(navigator.getTransitionEnterRes(), navigator.getTransitionExitRes());
				}
			}

			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
			// The analytics screen name is the fragment's simple class name, for both screen name
			// and class.
			firebaseAnalytics.setCurrentScreen(this, navigator.getFragment().getClass().getSimpleName(), navigator.getFragment().getClass().getSimpleName());

			// replace swaps whatever is in flContent. Only a navigator with a back stack tag makes
			// the swap reversible with back.
			ft.replace(R.id.flContent, navigator.getFragment());

			if (navigator.getBackstackTag() != null) {
				ft.addToBackStack(navigator.getBackstackTag());
			}

			ft.commit();
		}
	}

	public void voidBackstack(String tagTo) {
		boolean found_tag = false;
		// Looks for an entry whose name equals tagTo. For example, with a stack of [A, B, C] and
		// tagTo B, the inclusive pop leaves only A. A tag that is absent, or null, pops every
		// entry.
		for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
			if (getSupportFragmentManager().getBackStackEntryAt(i).getName().equals(tagTo)) {
				found_tag = true;
				break;
			}
		}

		String backTagToClear = found_tag ? tagTo : null;

		// 1 = POP_BACK_STACK_INCLUSIVE
		getSupportFragmentManager().popBackStack(backTagToClear, 1);
	}

	public void voidBackstackAndNavigate(final String tagTo, Navigator navigator) {
		// Activate the backstack voiding, and perform navigation.
		// The backstack is only popped to tagTo if it exists; otherwise it is cleared.
		voidBackstack(tagTo);
		// navigate may pop again if the navigator carries its own back stack target.
		navigate(navigator);
	}

	public void launchService(final int serviceId) {
		// Setting the flag to true shows the blocker through the observer before the lookup
		// starts.
		serviceAcquisitionViewModel.isAcquiringService.setValue(true);

		final Realm realm = Realm.getDefaultInstance();
		// The query runs asynchronously, so the Realm instance stays open until the change
		// listener has fired and closes it.
		final SupportService service = realm.where(SupportService.class).equalTo("id", serviceId).findFirstAsync();

		// Once the query completes, launch the stored service if it's valid, otherwise
		// retrieve it from the network. The response will cause a new SupportService
		// to be stored in Realm and launched.
		service.addChangeListener(new RealmChangeListener<RealmModel>() {
			@Override
			public void onChange(RealmModel object) {
				// A stored service launches directly. Otherwise it is fetched from the network,
				// and the response observer stores and launches it.
				if (service != null && service.isValid()) {
					serviceAcquisitionViewModel.isAcquiringService.postValue(false);
					launchService(service);
				} else {
					getServiceFromNetwork(serviceId);
				}

				realm.close();
			}
		});
	}

	private void launchService(SupportService service) {
		// A null action bundle shows the generic error with an E101 suffix. A bundle without a
		// fragment does nothing.
		ServiceUtils.ActionBundle bundle = ServiceUtils.resolveServiceAction(service);
		if (bundle != null) {
			// The "_ACTIVITY_SERVICE_LAUNCH" tag lets back return to the previous screen.
			if (bundle.getFragment() != null) {
				// There's a fragment that needs to be navigated to.
				Navigator.Builder((Activity) this)
						.setFragment(bundle.getFragment())
						.setTransitionPreset(4)
						.setBackstackTag("_ACTIVITY_SERVICE_LAUNCH")
						.navigate();
			}
		} else {
			// Show a generic error message.
			showBasicErrorMessage(getString(R.string.error_launch_service_generic) + " [E101]");
		}
	}

	private void getServiceFromNetwork(final int id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// postValue hands the result from this thread to the main thread. A null result
				// reaches the observer as a failure while the acquiring flag is still true.
				serviceAcquisitionViewModel.response.postValue(networking.getSupportService(id));
			}
		}, "SERVICE_ACQUISITION_THREAD").start();
	}

	public void handleIncomingIntent(Intent intent) {
		// Handles notification and deep link intents.
		if (intent != null) {
			Fragment fragment = null;
			int pomodoroType = 0;
			// Intents with a "type" extra come from notifications. Otherwise the intent's data URI
			// is treated as a deep link.
			if (intent.hasExtra("type")) {
				try {
					// A missing or non-numeric type leaves 0, which the next check rejects.
					pomodoroType = Integer.parseInt(intent.getStringExtra("type"));

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (pomodoroType <= 0) {
					return;
				}

				Navigator.Builder navigatorInstance;

				// Types 2 and 5 open the breaktime question. questionID must parse to a value
				// above 0, while answerID may stay -1.
				if (pomodoroType == 2 || pomodoroType == 5) {
					// Navigate to Breaktime question.
					int questionId = -1;
					int answerId = -1;

					try {
						questionId = Integer.parseInt(intent.getStringExtra("questionID"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						answerId = Integer.parseInt(intent.getStringExtra("answerID"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (questionId <= 0) {
						return;
					}

					Bundle bnd = new Bundle();
					bnd.putInt("_questionId", questionId);
					bnd.putInt("_answerId", answerId);
					fragment = new WellbeingHabitDetailQuestionFragment();
					fragment.setArguments(bnd);
					navigatorInstance = Navigator.Builder((Activity) this)
							.setFragment(fragment);
				} else if (pomodoroType == 3) {
					// Navigate to the habit detail.
					int habit = -1;
					// Type 3 opens the habit detail and needs a positive habitID.
					try {
						habit = Integer.parseInt(intent.getStringExtra("habitID"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (habit <= 0) {
						return;
					}

					Bundle bnd = new Bundle();
					bnd.putInt("_habitId", habit);

					fragment = new WellbeingHabitDetailFragment();
					fragment.setArguments(bnd);

					navigatorInstance = Navigator.Builder((Activity) this)
							.setFragment(fragment);
				} else if (pomodoroType == 4) {
					// Navigate to Account deletion page.
					fragment = new ProfileAccountDeletionFragment();
					// Type 4 opens account deletion and needs no extra.
					navigatorInstance = Navigator.Builder((Activity) this)
							.setFragment(fragment);

				} else if (pomodoroType == 7) {
					// Navigate to the habit schedule editor.

					int habitID = -1;
					// Type 7 opens the schedule editor and needs a positive habitID.
					try {
						habitID = Integer.parseInt(intent.getStringExtra("habitID"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (habitID <= 0) {
						return;
					}

					Bundle bnd = new Bundle();
					bnd.putInt("_habitId", habitID);

					fragment = new WellbeingHabitScheduleEditorFragment();
					fragment.setArguments(bnd);

					navigatorInstance = Navigator.Builder((Activity) this)
							.setFragment(fragment);
				} else {
					// Any other type is ignored.
					return;
				}

				// These navigations set no back stack target or tag, so the new screen replaces
				// the current content without adding a back stack entry.
				navigatorInstance.navigate();

			} else if (intent != null && intent.getData() != null) {
				// Deep links are accepted from a fixed list of API hosts or from the host of
				// Networking.getWellbeingUri().
				Log.d("DEEPLINK", "Intent is not null. data: " + intent.getData().toString());

				Uri uri = Uri.parse(intent.getData().toString());
				final String host = uri.getHost();
				Log.d("DEEPLINK", "Host url: " + host);
				final String type;
				int itemId = 0;
				final List<String> pathSegments = uri.getPathSegments();

				Uri uri_wellbeing_production_host = Networking.getWellbeingUri();
				if (host.equals("api-qa.campus-health.example") || host.equals("api.campus-health.example") || host.equals("api-au.campus-health.example") ||
						uri_wellbeing_production_host.getHost().equals(host)) {
					// Marks a deep link as in progress, so the next user refresh does not move the
					// user away from it.
					handlingIntent = true;

					String organisationBundleID = "";
					// The path is organisation, type, then optional id. For example, /org/habit/42
					// gives type "habit" and id 42. /org/habit gives id 0, and a single segment
					// gives a null type, which is rejected below.
					if (pathSegments.size() >= 2) {

						if (pathSegments.get(0) != null) {
							organisationBundleID = pathSegments.get(0);
							Log.d("DEEPLINK", "organisationBundleID: " + organisationBundleID);
						}

						if (pathSegments.get(1) != null) {
							type = pathSegments.get(1);
						} else {
							type = null;
						}

						if (pathSegments.size() > 2) {

							try {
								itemId = Integer.parseInt(pathSegments.get(2));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					} else {
						type = null;
					}

					// Now navigate.
					boolean onboardingIncomplete = true;

					// Uses the same onboarding test as navigateToStartingScreen: the preference,
					// overridden by a stored user with onboardingCompleted == 1.
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
					if (preferences.contains("_isOnboardingComplete")) {
						onboardingIncomplete = !preferences.getBoolean("_isOnboardingComplete", false);
					}

					Realm realm = Realm.getDefaultInstance();
					User user = realm.where(User.class).findFirst();
					if (user != null) {
						if (user.getOnboardingCompleted() == 1) {
							onboardingIncomplete = false;
						}

					}
					realm.close();


					boolean typeAccepted = false;
					// Only these path types are routed. Anything else, including a null type,
					// shows a snackbar and stops.
					String[] accepted = {"wellbeing", "service", "post", "podcast", "challenge", "award", "habit"};
					for (String info : accepted) {
						if (info.equals(type)) {
							typeAccepted = true;
							break;
						}
					}

					if (!typeAccepted) {
						Snackbar snackbar = Snackbar.make(rootContainer, "Deeplink type not accepted", 0 /* LENGTH_LONG */);
						snackbar.show();
						return;
					}


					// Only users who have finished onboarding are routed. The holder fragment
					// receives the type and id in its arguments and replaces the whole back stack.
					if (!onboardingIncomplete) {

						fragment = new NavigationBarHolderFragment();

						Bundle bnd = new Bundle();
						bnd.putString("_deepLink", type);
						bnd.putInt("_deepLinkId", itemId);

						fragment.setArguments(bnd);

						Navigator.Builder((Navigable) this)
								.setFragment(fragment)
								.setPopBackstackTo("__VOIDITALL__")
								.setBackstackTag("_DEEPLINK_IN")
								.navigate();
					}
				} else if (Objects.requireNonNull(intent.getAction()).equals(Intent.ACTION_VIEW) &&
						getString(R.string.uri_launch_scheme).equals(uri.getScheme())) {

					// The intent corresponds to a URI scheme that isn't the HTTPS formatted as the intents above.
					// Handle the link, offline mode.
					// This is to ensure that the user is able to continue onboarding if they do so offline.
					if ("authentication".equals(uri.getHost())) {
						// The app can recognise this hostname scheme as a valid route.
						// It's probably an email verification link.
						// If the user hasn't been created yet, do nothing.

						SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
						// The custom scheme branch needs ACTION_VIEW; an intent with data but no
						// action makes requireNonNull throw. For the "authentication" host, the
						// token is saved only when a user has been created but no auth token is
						// stored yet, and the email verification screen then opens. This works
						// offline.
						if (sharedPreferences.getBoolean("_onboardingUserCreated", false) &&
								!sharedPreferences.contains("_authToken")) {
							String token = uri.getQueryParameter("token");

							// Save the token.
							sharedPreferences.edit().putString("_onboardingActualEmailVerificationToken", token).apply();

							// Navigate to the OnboardEmailVerifyFragment.
							Navigator.Builder((Navigable) this)
									.setFragment(new OnboardEmailVerifyFragment())
									.setPopBackstackTo("__VOIDITALL__")
									.navigate();
						}
					}
				}
			}
		}
	}

	public void setAllowBackPress(boolean allowBackPress) {
		this.allowBackPress = allowBackPress;
	}

	public void hideStatusBarSpacer() {
		// Below Lollipop the spacer is always hidden and the flag is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			statusBarShowing = false;
			vStatusBarSpacer.setVisibility(View.GONE);
		}
	}

	public void showStatusBarSpacer() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			statusBarShowing = true;
			vStatusBarSpacer.setVisibility(View.VISIBLE);
		}
	}

	public void requestPermissions(final String[] permissions, String rationale, final OnPermissionRequestListener onPermissionRequestListener) {
		// First check whether the permissions have been granted.
		boolean requiresAttention = false;
		// Each denied permission overwrites this value, so only the last denied permission decides
		// whether the rationale shows.
		boolean shouldShowRequestRationale = false;
		// Holds the current check results in the same order as permissions. It is handed back
		// directly when no system prompt runs.
		final int[] permissionGrantResults = new int[permissions.length];

		for (int i = 0; i < permissions.length; i++) {
			String permission = permissions[i];
			int checkResult = androidx.core.content.ContextCompat.checkSelfPermission(this, permission);

			if (checkResult != PackageManager.PERMISSION_GRANTED) {
				// The permission was denied. Check whether to display a rationale.
				requiresAttention = true;
				shouldShowRequestRationale = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
			}

			permissionGrantResults[i] = checkResult;
		}

		// When every permission is already granted, the listener runs synchronously with the
		// granted results.
		if (!requiresAttention) {
			// All permissions had previously been granted. Immediately call the
			// onPermissionRequestListener.
			onPermissionRequestListener.onRequestPermissionsResult(permissions, permissionGrantResults);
		} else {
			// There are permissions that are ungranted. At least one needs to be shown.
			// Store the listener, and return to it from onRequestPermissionsResult().
			this.onPermissionRequestListener = onPermissionRequestListener;

			// A denied set with a rationale shows a dialog first. Continue opens the system
			// prompt, while Cancel reports the pre-check results, which include the denials.
			if (shouldShowRequestRationale && rationale != null) {
				// We should show a rationale.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.common_permission_request_title);
				builder.setMessage(rationale);
				builder.setPositiveButton(R.string.common_permission_request_continue, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// Show the permission request.
						androidx.core.app.ActivityCompat.requestPermissions(MainActivity.this, permissions, INTENT_PERMISSION);
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// Immediately call the onPermissionRequestListener.
						onPermissionRequestListener.onRequestPermissionsResult(permissions, permissionGrantResults);
					}
				});
				builder.create().show();
			} else {
				// The result arrives later in onRequestPermissionsResult, which forwards it to the
				// stored listener.
				androidx.core.app.ActivityCompat.requestPermissions(this, permissions, INTENT_PERMISSION);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The stored listener is called on the UI thread and stays stored afterwards.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (onPermissionRequestListener != null) {
					onPermissionRequestListener.onRequestPermissionsResult(permissions, grantResults);
				}
			}
		});
	}

	public void showMainBlocker(boolean allowBack) {
		// Waits 1000 ms before fading in the blocker.
		showMainBlocker(allowBack, 1000);
	}

	public void showMainBlocker(boolean allowBack, long delayBeforeFill) {
		// Passing true disables back presses while the blocker is up.
		if (allowBack) {
			setAllowBackPress(false);
		}

		// Make the blocker views visible.
		vBlockerBack.setAlpha(0);
		// Both layers become visible at alpha 0 at once. After delayBeforeFill they fade to full
		// opacity over 200 ms, so with the default they are fully shown about 1200 ms after the
		// call.
		vBlockerBack.setVisibility(View.VISIBLE);
		flBlockerFront.setAlpha(0);
		flBlockerFront.setVisibility(View.VISIBLE);

		// Post a delayed task to make the main blocker visible.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				vBlockerBack.animate()
						.setDuration(200)
						.alpha(1.0f)
						.start();

				flBlockerFront.animate()
						.setDuration(200)
						.alpha(1.0f)
						.start();
			}
		}, delayBeforeFill);
	}

	public void hideMainBlocker(final boolean allowBack) {
		// Passing true re-enables back presses. The views are hidden at once, without animation.
		if (allowBack) {
			setAllowBackPress(true);
		}

		vBlockerBack.setVisibility(View.GONE);
		flBlockerFront.setVisibility(View.GONE);
	}

	public void setStatusBarColour(int colour) {
		setStatusBarColour(colour, true);
	}

	public void setStatusBarColour(int colour, boolean darkIcons) {
		View decorView = getWindow().getDecorView();
		// From Marshmallow on, darkIcons sets or clears the light status bar flag on the base
		// flags. Below that, the colour is passed through ColourUtils.manipulateColor with 0.4
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			decorView.setSystemUiVisibility(darkIcons
					? defaultUiVisibilityFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
					: defaultUiVisibilityFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		} else {
			colour = ColourUtils.manipulateColor(colour, 0.4f);
		}

		// The colour goes to the spacer view, which sits in the status bar area, not to the
		// window.
		vStatusBarSpacer.setBackgroundColor(colour);
	}

	public void setNavigationBarColour(int colour, boolean darkIcons) {
		View decorView = getWindow().getDecorView();
		// Below Oreo this method has no effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			decorView.setSystemUiVisibility(darkIcons
					? defaultUiVisibilityFlags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
					: defaultUiVisibilityFlags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
			getWindow().setNavigationBarColor(colour);
		}
	}

	public void hideKeyboard() {
		// The keyboard is hidden using the content container's window token.
		View view = findViewById(R.id.flContent);

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void setupAnalytics() {
		Log.d("ACTIVITY", "setup analytics");

		// User properties come from the stored user. An empty or missing gender is reported as
		// "Unknown".
		Realm realm = Realm.getDefaultInstance();
		User user = realm.where(User.class).findFirst();
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		if (user != null) {
			firebaseAnalytics.setUserProperty("Campus_Name", user.getCampusName());
			firebaseAnalytics.setUserProperty("User_Role", UserRoleType.getRoleName(user.getRoleId()));
			firebaseAnalytics.setUserProperty("Department", user.getDepartmentName());
			firebaseAnalytics.setUserProperty("User_Gender", (user.getGenderName() == null || user.getGenderName().isEmpty()) ? "Unknown" : user.getGenderName());

			// Course names
			if (user.getCourseName() != null) {
				firebaseAnalytics.setUserProperty("Course_Name", user.getCourseName());
			}

			//Course Start year
			if (user.getCourseStartYear() > 0) {
				// The start year is only sent when it is above 0.
				firebaseAnalytics.setUserProperty("Course_Start_Year", String.valueOf(user.getCourseStartYear()));
			}
		} else {
			// With no stored user, the analytics data is reset.
			firebaseAnalytics.resetAnalyticsData();
		}
		realm.close();
	}

	public void handleFirebaseTokenUpdate() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// An upload needs both an auth token and a push token. A missing
		// "_firebaseTokenRequiresUpload" counts as true, so a new or cleared preference file
		// triggers an upload.
		if (sp.contains("_authToken") && sp.contains("_firebaseToken")) {
			if (sp.getBoolean("_firebaseTokenRequiresUpload", true)) {
				final String token = sp.getString("_firebaseToken", null);

				if (token != null) {
					// The Firebase token hasn't been uploaded to the server.
					// Upload it now.

					final String currentAuthToken = PreferenceManager.getDefaultSharedPreferences(this).getString("_authToken", "");
					Log.d("FB_TOKEN_UPDATE", "current token set: " + !currentAuthToken.isEmpty());

					// The upload runs on its own named thread. On error code 503 the token is
					// refreshed and the whole method is retried.
					new Thread(new Runnable() {
						@Override
						public void run() {
							BaseResponse response = networking.submitFirebaseToken(token);

							if (response != null) {
								if (response.isSuccess()) {
									// Clearing the flag makes later starts and token broadcasts
									// skip the upload.
									sp.edit().putBoolean("_firebaseTokenRequiresUpload", false).apply();
								} else {
									if (response.getError().getCode() == 503) {
										handleRefreshTokenRequest(currentAuthToken, true, new Runnable() {
											@Override
											public void run() {
												handleFirebaseTokenUpdate();
											}
										});
									}
								}
							}
						}
					}, "FCM_TOKEN_UPLOAD_THREAD").start();
				}
			}
		}
	}

	public void handleRefreshTokenRequest(final String currentAuthToken, boolean rerunRequestOnceCompleted, final Runnable rerunRequestRunnable) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The refresh lock is "_authTokenRefreshed". It is reset to false when it is missing or
		// when the last refresh started over a minute ago. A missing timestamp defaults to now, so
		// it never counts as expired.
		final long lastRefreshCall = sp.getLong("_refreshTokenLastCall", System.currentTimeMillis());

		// Check whether we should clear the refresh lock.
		if (!sp.contains("_authTokenRefreshed") || (System.currentTimeMillis() - ONE_MINUTE) > lastRefreshCall) {
			// Clear it, and make it false. This means that the call can go ahead.
			Log.d("REFRESH_TOKEN", "authTokenRefreshed set to false");
			sp.edit().putBoolean("_authTokenRefreshed", false).commit();
		}

		// Tasks run one at a time on the refresh thread, so several 503 failures are handled in
		// turn rather than in parallel.
		refreshHandlerThread.postTask(new Runnable() {
			@Override
			public void run() {
				String newToken = sp.getString("_authToken", "");
				// An empty stored token means signed out, and then nothing is re-run.
				boolean rerun = newToken.isEmpty() ? false : true;

				if (rerun) {
					// The new token is not empty. However, that doesn't mean it's
					// necessarily registered as a new one.
					boolean isAuthTokenRefreshed = sp.getBoolean("_authTokenRefreshed", true);
					Log.d("REFRESH_TOKEN", "isAuthTokenRefreshed: " + isAuthTokenRefreshed);

					Log.d("REFRESH_TOKEN", "currentAuthToken set: " + (currentAuthToken != null && !currentAuthToken.isEmpty()));
					Log.d("REFRESH_TOKEN", "new authToken matches current: " + newToken.equals(currentAuthToken));

					// Only the first task whose captured token still matches the stored one, with
					// the lock off, refreshes. For example, three requests fail with token T: the
					// first stores T2, and the other two see T2 ≠ T and simply re-run.
					if (newToken.equals(currentAuthToken) && !isAuthTokenRefreshed) {
						// This device instance has handled this refresh failure.
						// Make a request now for a new token.
						// Update the last attempted refresh timestamp.
						// This will prevent other instances on this device
						// from pre-emptively making another token refresh request.
						sp.edit()
								.putLong("_refreshTokenLastCall", System.currentTimeMillis())
								.putBoolean("_authTokenRefreshed", true)
								.commit();

						// The lock and timestamp are committed before this blocking call, so tasks
						// queued behind it and other instances see the lock already taken.
						UpdateTokenResponse response = getNetworking().refreshAuthToken();

						if (response != null && response.isSuccess() && response.getData() != null) {
							// Save the new token into shared preferences.
							String encryptedToken = EncryptionUtils.encryptAuthToken(
									response.getData().getAuthToken(),
									"tokenKey",
									"_encryptionIv",
									PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
							);

							// The new token is always stored encrypted.
							if (encryptedToken != null) {
								sp.edit()
										.putString("_authToken", encryptedToken)
										.putBoolean("_authTokenEncrypted", true)
										.commit();
							} else {
								rerun = false;
							}
						} else {
							// A failed refresh response or a failed encryption means the request
							// is not re-run.
							rerun = false;
						}
					}
				}

				// The re-run is posted to the main-thread handler. Each re-run method starts its
				// own background thread again.
				if (rerun) {
					// Re-run the request on the UI thread after a delay.
					handler.postDelayed(rerunRequestRunnable, REFRESH_DELAY_TIME);
				}
			}
		});
	}

	public void updateUserTimeZone() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
		Date gmtTime = calendar.getTime();
		// The pattern "Z" formats the instant in the device's default zone, so the result is the
		// local offset even though the calendar uses GMT.
		SimpleDateFormat formatter = new SimpleDateFormat("Z");
		String currentTimezoneOffset = formatter.format(gmtTime);
		String firstHalfTimeZone = currentTimezoneOffset.substring(0, 3);
		String secondHalfTimeZone = currentTimezoneOffset.substring(3);
		// A colon goes between hours and minutes. For example, "+1030" becomes "+10:30" and
		// "-0500" becomes "-05:00".
		final String tz = firstHalfTimeZone + ":" + secondHalfTimeZone;
		Log.d("TimeZone", "tz: " + tz);

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		final String currentAuthToken = sp.getString("_authToken", "");
		Log.d("updateUserTimezone", "current auth token set: " + !currentAuthToken.isEmpty());

		new Thread(new Runnable() {
			@Override
			public void run() {
				BaseResponse response = getNetworking().updateUserTimeZone(tz);

				// Only a failure with error code 503 leads to a refresh and a retry.
				if (response != null && !response.isSuccess()) {
					if (response.getError().getCode() == 503) {
						handleRefreshTokenRequest(currentAuthToken, true, new Runnable() {
							@Override
							public void run() {
								updateUserTimeZone();
							}
						});
					}
				}
			}
		}).start();
	}

	public RefreshAuthTokenHandlerThread getRefreshHandlerThread() {
		return refreshHandlerThread;
	}

	public void cancelPomodoroNotifications() {
		PomodoroAlarmNotificationUtil.cancelNotifications(this);
	}

	public void createPomodoroNotifications(long triggerMillis, int type, String habit) {
		// Type codes 87 to 90 each pick one notification helper, and only the two non-warning
		// helpers take the habit. Any other code schedules nothing.
		if (type == 87) {
			PomodoroAlarmNotificationUtil.addPomodoroWorkEndNotifications(this, triggerMillis, habit);
		} else if (type == 88) {
			PomodoroAlarmNotificationUtil.addPomodoroWorkWarningNotification(this, triggerMillis);
		} else if (type == 89) {
			PomodoroAlarmNotificationUtil.addPomodoroBreakEndNotification(this, triggerMillis, habit);
		} else if (type == 90) {
			PomodoroAlarmNotificationUtil.addPomodoroBreakWarningNotification(this, triggerMillis);
		}
	}

	/**
	 * Callback for requestPermissions. It receives either the immediate check results or the
	 * system's results.
	 */
	public abstract static class OnPermissionRequestListener {
		public abstract void onRequestPermissionsResult(String[] permissions, int[] grantResults);
	}

	/**
	 * Returning false from the last listener asked stops the back stack from popping.
	 */
	public abstract static class OnBackPressedListener {
		public abstract boolean onBackPressed();
	}

	public ArrayList<BreaktimeHabitsCompleted> getBreaktimeHabitIds() {
		return this.breaktimeHabitIds;
	}

	public void addBraktimeHabit(int log, int habit) {
		// Appends a record even when the same log and habit pair is already present.
		breaktimeHabitIds.add(new BreaktimeHabitsCompleted(log, habit));
	}

	public void removeBreaktimeHabit(int logId) {
		// Remove every entry with that log id.
		try {
			int length = breaktimeHabitIds.size();
			// Walking backwards keeps each removal from shifting entries not yet checked. For
			// example, logs [5, 7, 5] with logId 5 leave [7].
			for (int i = length - 1; i >= 0; i--) {
				if (breaktimeHabitIds.get(i).getLogId() == logId) {
					breaktimeHabitIds.remove(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearBreaktimeHabits() {
		breaktimeHabitIds.clear();
	}

	/**
	 * A single instance is kept in a field, so onPause can remove exactly the listener that
	 * actionOnResume added.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener resizingGlobalListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			resizeChildContentContainer();
		}
	};

	private void resizeChildContentContainer() {
		View contentView = findViewById(android.R.id.content);
		Rect r = new Rect();

		// The visible frame shrinks when the soft keyboard covers part of the window.
		contentView.getWindowVisibleDisplayFrame(r);

		int statusBarHeight = 0;
		if (systemBarViewModel.statusBarHeight.getValue() != null) {
			statusBarHeight = systemBarViewModel.statusBarHeight.getValue();
		}
		// Adds the published status bar height to the visible height. For example, a status bar of
		// 72 and a visible frame of 1128 give 1200.
		int heightSq = statusBarHeight + r.height();

		// Sets the layout only when the height has changed. Otherwise every global layout pass
		// would trigger another layout.
		if (heightSq != oldContainerHeight) {
			ViewGroup.LayoutParams layoutParams = rootContainer.getLayoutParams();
			layoutParams.height = heightSq;
			rootContainer.setLayoutParams(layoutParams);
			rootContainer.layout(r.left, r.top, r.right, r.top + r.bottom);
			rootContainer.requestLayout();
			oldContainerHeight = heightSq;
		}
	}

	private void showBasicErrorMessage(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.generic_error);
		alertDialog.setMessage(message);

		alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialog.create().show();
	}

	public void setPreventUserRefreshNavigation(boolean preventUserRefreshNavigation) {
		// Also saved in onSaveInstanceState, so the lock survives recreation.
		preventUserUpdateNavigation = preventUserRefreshNavigation;
	}

	public void setKeepScreenAwake(boolean keepScreenAwake) {
		if (keepScreenAwake) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// Key-down events go to the listener first. A listener that throws is dropped for good.
		if (onKeyUpListener != null) {
			try {
				isHandled = onKeyUpListener.onKeyUp(keyCode, event);
			} catch (Exception e) {
				e.printStackTrace();

				// Remove the listener if an exception occurs when running it.
				Log.e("MAINACTIVITY", "OnKeyUpListener was set, but caused exception. Nulling Listener.");
				onKeyUpListener = null;
			}
		}

		// A handled event is consumed. Otherwise the default key handling runs.
		return isHandled ? isHandled : super.onKeyDown(keyCode, event);
	}

	public void setOnKeyUpListener(OnKeyUpListener listener) {
		onKeyUpListener = listener;
	}

	public abstract static class OnKeyUpListener {
		public abstract boolean onKeyUp(int keyCode, KeyEvent event);
	}

	public abstract static class OnUserRefreshedListener {
		public abstract void onUserRefreshed(User user);
	}

	public static class ServiceAcquisitionViewModel extends ViewModel {
		/**
		 * The service response from the network thread, set to null again after each launch so
		 * that the next value is fresh.
		 */
		public MutableLiveData<SupportServiceResponse> response;
		/**
		 * Null until the first launch. True while a service is being fetched, which drives the
		 * blocker.
		 */
		public MutableLiveData<Boolean> isAcquiringService;

		public ServiceAcquisitionViewModel() {
			super();

			this.response = new MutableLiveData<>();
			this.isAcquiringService = new MutableLiveData<>();
		}
	}

	public void performSignout() {

		final Realm realm = Realm.getDefaultInstance();
		
		// Invalidates the cached user before the rest of the sign-out runs.
		UserUtil.invalidateUser();

		//-----------------------UNREGISTER FIREBASE TOKEN.------------------------------
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The push token is read before the preferences are cleared, so it can be unregistered and
		// then put back.
		final String firebaseToken = sp.getString("_firebaseToken", null);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// This thread runs alongside the navigation and Realm deletion below. The key
				// aliases are deleted and every preference is cleared here, including the upload
				// flag, so the next login uploads the push token again.
				networking.unregisterFirebaseToken(firebaseToken);

				// Delete authToken encryption keys.
				EncryptionUtils.deleteEncryptionKey("tokenKey");
				EncryptionUtils.deleteEncryptionKey("refreshKey");

				// Reset the shared preferences.
				sp.edit().clear().commit();

				//------------------------RESTORE FIREBASE TOKEN INTO PREFERENCES--------------
				if (firebaseToken != null) {
					// Only the push token survives the cleared preferences.
					sp.edit().putString("_firebaseToken", firebaseToken).apply();
				}
			}
		}, "UNREGISTER_TOKEN_THREAD").start();

		// Clear onboarding data.
		OnboardingDataModel onboardingDataModel = androidx.lifecycle.ViewModelProviders.of(this).get(OnboardingDataModel.class);
		// Onboarding answers held in the activity's view model are discarded.
		onboardingDataModel.clear();

		//----------------------DELETE FEED CACHE----------------------------

		File cacheFile = new File(FileUtils.getFeedCacheFileLocation(this));
		try {
			// The feed cache file is removed if it exists, and the outcome is only logged.
			if (cacheFile.exists()) {
				if (cacheFile.delete()) {
					Log.d("MAINACTIVITY", "Removed Feed Cache file");
				} else {
					Log.d("MAINACTIVITY", "Did not remove Feed Cache file!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The cached user is invalidated a second time before login selection replaces the whole
		// back stack.
		UserUtil.invalidateUser();

		//----------------------OPEN SIGN-IN FRAGMENT-------------------------------

		Navigator.Builder((Activity) this)
				.setFragment(new LoginSelectionFragment())
				.setPopBackstackTo("__VOIDITALL__")
				.navigate();

		//-----------------------CLEAR REALM DATABASE--------------------------

		realm.executeTransactionAsync(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				// Empties the entire Realm database in an asynchronous transaction.
				realm.deleteAll();
			}
		});
		realm.close();
	}
}
