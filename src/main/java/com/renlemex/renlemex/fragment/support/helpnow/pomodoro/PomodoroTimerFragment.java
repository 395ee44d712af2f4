/*
 * Runs a Pomodoro countdown that alternates work and break sessions and saves each session to
 * Realm, so a resumed screen can work out the current session by stepping forward from the last
 * stored one. onCreateView wires the views, ViewModel observers and buttons, and creates a first
 * 25-minute work session when no session came in the arguments. onResume then decides whether to
 * reuse, recompute or restore that session. updateTimer and startTimer derive the remaining time
 * from the session's start timestamp and length and start a new CountDownTimer; when it finishes,
 * changeBetweenTimers builds the next session, recolours the layout and, for breaks, fetches
 * suggested habits on a background thread that posts into PomodoroViewModel. A pause is recorded
 * in pauseTimestamp, and resuming moves the session start forward by the paused interval, while
 * sound, alarm and volume choices arrive through an activity-scoped VolumeViewModel.
 */
package com.renlemex.renlemex.fragment.support.helpnow.pomodoro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ramijemli.percentagechartview.PercentageChartView;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.pomodoro.BreaktimeHabitsCompleted;
import com.renlemex.renlemex.data.entity.pomodoro.TimerSession;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitsResponse;
import com.renlemex.renlemex.dialog.LogDistractionDialog;
import com.renlemex.renlemex.dialog.PomodoroSoundControlDialog;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitDetailFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.DateUtil;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Implements LogDistractionDialog.OnDistractionLogged so the distraction dialog, which is given
 * this fragment as its target, can hand back the text it collected through sendDistraction.
 */
public class PomodoroTimerFragment extends Fragment implements LogDistractionDialog.OnDistractionLogged {

    public static final String BACKSTACK_TAG = "_pomodoroTimerFragment";
    public static final String ARG_TIMER_SESSION = "_timerSession";
    public static final String ARG_BREAKTIME_HABITS = "_breaktimeHabitsCompleted";
    private static final int TYPE_DISTRACTION = 1;
    private static final int TYPE_HABIT = 2;
    private static final int TYPE_LOADING = 3;
    /**
     * Session lengths in milliseconds; for example 25 * 60 * 1000 = 1,500,000 ms. A work session
     * whose length reaches TIME_50 (25 minutes plus the 25-minute extension) earns a 10-minute
     * break in changeBetweenTimers.
     */
    private static final long TIME_25 = 25 * 60 * 1000;
    private static final long TIME_10 = 10 * 60 * 1000;
    private static final long TIME_5 = 5 * 60 * 1000;
    private static final long TIME_50 = 50 * 60 * 1000;
    /**
     * Values stored as the TimerSession type; every branch in this class tests a session only
     * against SESSION_WORK, so any type that is not work is handled as a break.
     */
    private static final int SESSION_WORK = 1;
    private static final int SESSION_BREAK = 2;
    private static final int SESSION_END_NOTIFICATION = 110;
    private static final int SESSION_END_WARNING_NOTIFICATION = 111;
    /**
     * player ticks during work sessions and breakPlayer during break sessions; onTick calls
     * start() on the one that matches the session type once a sound has been loaded. Both are
     * released in onDestroyView and recreated in onCreateView.
     */
    private MediaPlayer player;
    private MediaPlayer breakPlayer;
    private LinearLayout llBackground;
    private LinearLayout llBreaktime;
    private LinearLayout llExtend;
    private LinearLayout llDistractions;
    private Button btn5Mins, btn10Mins, btn25Mins;
    private Button btnLogDistraction, btnClear;
    private ImageButton ibPlayPause;
    private ImageButton ibVolume;
    private ImageButton ibBack;
    private TextView tvTimer, tvDisturb, tvTimerText;
    private TextView tvTitle;
    private ImageView ivDisturb;
    private RecyclerView rvHabits;
    private RecyclerView rvLogs;

    private LinearLayoutManager habitLayoutManager;
    private LinearLayoutManager distractionLayoutManager;

    private HabitsAdapter habitsAdapter;
    private LoggedDistractionsAdapter distractionsAdapter;

    /**
     * habits backs HabitsAdapter and holds ScheduleItem, LoadingItem or a DistractoinItem
     * placeholder; distractions backs LoggedDistractionsAdapter and holds only DistractoinItem
     * entries.
     */
    private ArrayList<ListItem> habits = new ArrayList<>();
    private ArrayList<ListItem> distractions = new ArrayList<>();

    private CountDownTimer countDownTimer;
    /**
     * timerSession is the session being counted. It is changed in place (start timestamp, length)
     * and written back to Realm by updateTimer. currentRealmSession is the stored session with the
     * highest sessionNumber and is read only while recomputing the current session.
     */
    private TimerSession timerSession;
    private TimerSession currentRealmSession;
    private long extension = 0;
    /**
     * Wall-clock time at which the timer was paused, or 0 while it is not paused. updateTimer
     * measures elapsed time up to this instant so the display freezes, and resuming uses it to
     * shift the session start.
     */
    private long pauseTimestamp = 0;

    //flag for playing or pausing timer
    private boolean isCounting;
    /**
     * Opened in onCreateView and closed in onDestroy; the async transactions below run against
     * their own Realm instance, not this one.
     */
    private Realm realm;
    private SharedPreferences sp;

    /**
     * Read from dimension resources in onCreateView and used to draw the habit cards in
     * setScheduleItemCheckState.
     */
    private int scheduleStrokeWidth;
    private float scheduleCornerRadius;

    /**
     * pomodoroModel is scoped to this fragment, while the two models below are scoped to the
     * activity so the volume dialog and the activity's key handling see the same instances.
     */
    private PomodoroViewModel pomodoroModel;
    private SoundControlKeyPressViewModel soundControlKeyPressViewModel;

    private PomodoroSoundControlDialog.VolumeViewModel volumeViewModel;
    private AudioManager audioManager;
    /**
     * Bound to the main looper so posted work runs on the UI thread after the current callback
     * returns.
     */
    private Handler handler;
    /**
     * Kept across calls so showVolumeDialog can check isAdded() and avoid showing a second copy of
     * the dialog.
     */
    private PomodoroSoundControlDialog volumeDialog = null;
    private MainActivity.OnBackPressedListener onBackPressedListener;

    /**
     * workSound and breakSound hold the loaded asset path, or null when no tick should play;
     * workAlarm and breakAlarm hold the alarm names passed when notifications are scheduled.
     */
    private String workSound;
    private String breakSound;
    private String workAlarm;
    private String breakAlarm;

    private SharedPreferences preferences;

    private PercentageChartView pChart;

    /**
     * Remembers the arguments of the last getHabits call so the retry after a token refresh can
     * repeat the same request.
     */
    private int currentBreakCount;
    private int currentLength;


    /**
     * Wraps a volume key-up so it can travel through LiveData from the activity's key listener to
     * the observer in setupObservers.
     */
    public static class KeyPress {

        private int keyCode;
        private KeyEvent keyEvent;

        public KeyPress(int keyCode, KeyEvent keyEvent) {
            this.keyCode = keyCode;
            this.keyEvent = keyEvent;
        }

        public int getKeyCode() {
            return keyCode;
        }

        public KeyEvent getKeyEvent() {
            return keyEvent;
        }

    }

    /**
     * handlingKeyPress is set in onKeyUp before a press is posted and cleared by the observer once
     * it has adjusted the volume, so further key-ups are dropped while one press is still waiting
     * to be handled.
     */
    public static class SoundControlKeyPressViewModel extends ViewModel {

        public MutableLiveData<KeyPress> keyPress = new MutableLiveData<>();
        public boolean handlingKeyPress = false;

    }

    /**
     * Receives the habit suggestions response that getHabits posts from its background thread; the
     * observer in setupObservers rebuilds the habits list from it.
     */
    public static class PomodoroViewModel extends ViewModel {

        public MutableLiveData<HabitsResponse> BreaktimeResponse = new MutableLiveData<>();

    }

    /**
     * Builds the view, restores or creates the timer session, and registers every observer and
     * click listener; the countdown itself is started later by onResume through
     * setupViewFromResume or figureOutCurrentSession.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        realm = Realm.getDefaultInstance();
        handler = new Handler(Looper.getMainLooper());

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        scheduleCornerRadius = getResources().getDimension(R.dimen.corner_radius_large);
        scheduleStrokeWidth = (int) (getResources().getDimension(R.dimen.common_stroke_size));


        View v = inflater.inflate(R.layout.fragment_pomodoro_timer, container, false);

        // Which ViewModel owner is used decides sharing: this fragment for the habit response, the
        // activity for the volume and key-press models.
        pomodoroModel = ViewModelProviders.of(this).get(PomodoroViewModel.class);
        volumeViewModel = ViewModelProviders.of(getActivity()).get(PomodoroSoundControlDialog.VolumeViewModel.class);
        soundControlKeyPressViewModel = ViewModelProviders.of(getActivity()).get(SoundControlKeyPressViewModel.class);

        //get audiomanager to control system volume
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        isCounting = false;
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        tvTitle = v.findViewById(R.id.tvTitle);
        tvDisturb = v.findViewById(R.id.tvDoNotDisturb);
        tvTimer = v.findViewById(R.id.tvTimer);
        tvTimerText = v.findViewById(R.id.tvTimerText);
        ivDisturb = v.findViewById(R.id.ivDoNotDisturb);
        ibPlayPause = v.findViewById(R.id.ibPlayPause);
        ibVolume = v.findViewById(R.id.ibVolume);
        ibBack = v.findViewById(R.id.ibBack);
        btnLogDistraction = v.findViewById(R.id.btnLogDistraction);
        btn5Mins = v.findViewById(R.id.btnExtend5);
        btn10Mins = v.findViewById(R.id.btnExtend10);
        btn25Mins = v.findViewById(R.id.btnExtend25);
        btnClear = v.findViewById(R.id.btnClear);
        llBackground = v.findViewById(R.id.llPomodoroBackground);
        llBreaktime = v.findViewById(R.id.llBreaktimeSuggestions);
        llDistractions = v.findViewById(R.id.llLoggedDistractions);
        llExtend = v.findViewById(R.id.llExtendSection);
        rvHabits = v.findViewById(R.id.rvHabits);
        rvLogs = v.findViewById(R.id.rvLoggedDistractions);
        pChart = v.findViewById(R.id.pChart);

        // A session passed in the arguments is reused as the current one; otherwise a new one is
        // created further down.
        if (getArguments() != null) {

            timerSession = getArguments().getParcelable(ARG_TIMER_SESSION);
        }

        habitsAdapter = new HabitsAdapter();
        distractionsAdapter = new LoggedDistractionsAdapter();
        habitLayoutManager = new LinearLayoutManager(getContext());
        distractionLayoutManager = new LinearLayoutManager(getContext());

        rvHabits.setAdapter(habitsAdapter);
        rvHabits.setLayoutManager(habitLayoutManager);

        // Adds 8 px above and below each habit card.
        rvHabits.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = 8;
                outRect.top = 8;
            }
        });

        rvLogs.setAdapter(distractionsAdapter);
        rvLogs.setLayoutManager(distractionLayoutManager);


        // New players are created for every view, matching the release in onDestroyView.
        player = new MediaPlayer();
        breakPlayer = new MediaPlayer();

        // Starts session number 1 as a 25-minute work session beginning now and stores it right
        // away, so onResume can find a stored session.
        if (timerSession == null) {
            //Timer has just started
            //create new timer session
            long timestamp = Calendar.getInstance().getTimeInMillis();
            timerSession = new TimerSession(SESSION_WORK, 1, timestamp, TIME_25, false, true);

            addTimerSessionToRealm(timerSession);

        }

        // Posted rather than called directly, so it runs after onCreateView has returned and the
        // volume observer registered below is already in place.
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (audioManager != null) {

                    setSystemVolumeToControlVolume();
                }
            }
        });


        // Turns the 0..1 fraction from the dialog into a system stream level by scaling it to the
        // stream maximum and rounding down; for example 0.5 with a maximum of 15 gives 7.
        volumeViewModel.volume.observe(getViewLifecycleOwner(), new Observer<Float>() {
            @Override
            public void onChanged(Float volume) {

                //change system volume
                float percent = volume * 100;
                Log.d("POMODORO", "Volume changed: " + volume + " :: " + percent + "%");

                int systemVolume = (int) Math.floor(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, systemVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        });
        // Each sound or alarm name from the shared model is handed to its setter, which loads the
        // matching asset or stores the alarm name; startTimer posts the saved preferences here
        // every time it runs.
        volumeViewModel.sound.observe(getViewLifecycleOwner(), new Observer<String>() {

            @Override
            public void onChanged(String sound) {

                Log.d("POMODORO", "Sound changed: " + sound);
                setSounds(sound);
            }
        });
        volumeViewModel.alarm.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String alarm) {
                Log.d("POMODORO", "Alarm changed: " + alarm);
                setAlarm(alarm);
            }
        });
        volumeViewModel.breakAlarm.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String breakAlarm) {

                Log.d("POMODORO", "Break Alarm changed: " + breakAlarm);
                setBreakAlarm(breakAlarm);
            }
        });
        volumeViewModel.breakSound.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String breakSound) {

                Log.d("POMODRO", "Break sound changed: " + breakSound);
                setBreakSound(breakSound);
            }
        });
        // Asks for confirmation before leaving. The positive button has the "no" label and only
        // dismisses; the negative button has the "yes" label, cancels pending Pomodoro
        // notifications and pops the back stack to the intro fragment's tag.
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder ad = new AlertDialog.Builder(getContext());

                ad.setTitle(getString(R.string.pomodoro_exit_message)).setPositiveButton(R.string.generic_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        ((MainActivity) getActivity()).cancelPomodoroNotifications();

                        Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                                .setPopBackstackTo("_pomodoroIntroFragment")
                                .navigate();

                    }
                }).create().show();

            }
        });

        // Same confirmation as the back button, registered with the activity in onStart and
        // removed in onStop; it always returns false after showing the dialog.
        onBackPressedListener = new MainActivity.OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {

                AlertDialog.Builder ad = new AlertDialog.Builder(getContext());

                ad.setTitle(getString(R.string.pomodoro_exit_message)).setPositiveButton(R.string.generic_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        ((MainActivity) getActivity()).cancelPomodoroNotifications();

                        Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                                .setPopBackstackTo("_pomodoroIntroFragment")
                                .navigate();
                    }
                }).create().show();

                return false;
            }
        };

        ibVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showVolumeDialog();
            }
        });

        // Toggles between counting and paused; the drawable on the button switches between the
        // play and pause icons to match.
        ibPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The scheduled notifications are based on the old end time, so they are cancelled
                // before the countdown stops; startTimer schedules them again on resume.
                if (isCounting) {
                    //stop counting timer
                    ((MainActivity) getActivity()).cancelPomodoroNotifications();

                    Calendar rightNow = Calendar.getInstance();
                    pauseTimestamp = rightNow.getTimeInMillis();

                    countDownTimer.cancel();
                    isCounting = false;
                    ibPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pomodoro_play));
                } else {
                    //start counting timer
                    long timestamp = Calendar.getInstance().getTimeInMillis();

                    if (timerSession == null) {

                        timerSession = new TimerSession(SESSION_WORK, 1, timestamp, TIME_25, false, true);
                        addTimerSessionToRealm(timerSession);
                    } else {

                        // Moves the start forward by the paused interval so elapsed time leaves
                        // out the pause; for example, pausing for 120,000 ms moves the start
                        // 120,000 ms later and the remaining time is the same as when paused.
                        if (pauseTimestamp > 0) {

                            long offset = timestamp - pauseTimestamp;

                            timerSession.setStartTimestamp(timerSession.getStartTimestamp() + offset);
                            pauseTimestamp = 0;
                        }
                    }

                    // startTimer works out the remaining time from the shifted start and schedules
                    // new notifications.
                    startTimer();
                    isCounting = true;
                    ibPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                }
            }
        });

        // Extensions stay disabled until changeBetweenTimers enables them again, which allows one
        // extension per session. The new length is saved and the timer restarted by updateTimer;
        // for example, 20 minutes into a 25-minute session, the length becomes 30 minutes and 10
        // minutes remain.
        btn5Mins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                disableExtendButtons();

                if (countDownTimer != null) countDownTimer.cancel();

                if (timerSession != null) {

                    long time = timerSession.getLength();
                    time += TIME_5;
                    timerSession.setLength(time);

                    updateTimer();
                } else {

                    // Without a session only the label changes, showing 25 + 5 minutes; the value
                    // in extension is not read again by the code here.
                    extension = TIME_5;
                    tvTimer.setText("30:00");
                }
            }
        });

        // Same flow as the 5-minute extension with 10 minutes added; reaching TIME_50 is possible
        // only with the 25-minute extension, so this one still leads to a 5-minute break unless
        // the session number rule applies.
        btn10Mins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                disableExtendButtons();

                if (countDownTimer != null) countDownTimer.cancel();

                if (timerSession != null) {

                    long time = timerSession.getLength();

                    time += TIME_10;
                    timerSession.setLength(time);

                    updateTimer();
                } else {

                    extension = TIME_10;
                    tvTimer.setText("35:00");
                }

            }
        });

        // Adds 25 minutes; a 25-minute session then reaches TIME_50, so the next break in
        // changeBetweenTimers lasts 10 minutes instead of 5.
        btn25Mins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                disableExtendButtons();

                if (countDownTimer != null) countDownTimer.cancel();

                if (timerSession != null) {

                    long time = timerSession.getLength();

                    time += TIME_25;
                    timerSession.setLength(time);

                    updateTimer();
                } else {

                    extension = TIME_25;
                    tvTimer.setText("50:00");
                }
            }
        });

        // Request code 1 and this fragment as target let the dialog call sendDistraction on this
        // instance.
        btnLogDistraction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogDistractionDialog dialog = new LogDistractionDialog();
                dialog.setTargetFragment(PomodoroTimerFragment.this, 1);
                dialog.show(getFragmentManager(), "_LOG_DISTRACTION");
            }
        });

        // Only the in-memory list is cleared; distractions are never written to Realm.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //remove all distractions
                distractions.clear();
                distractionsAdapter.notifyDataSetChanged();
            }
        });


        // Only acts once a countdown object exists. updateTimer saves the shortened session and
        // restarts the countdown while counting, so onFinish, and with it changeBetweenTimers,
        // follows within a few seconds.
        tvDisturb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (countDownTimer != null) {
                    //restart the current session with a length of 5 seconds
                    countDownTimer.cancel();
                    Calendar rightNow = Calendar.getInstance();

                    timerSession.setStartTimestamp(rightNow.getTimeInMillis());
                    timerSession.setLength(5000);

                    updateTimer();
                }
            }
        });

        // Like the tap on the do-not-disturb text, but leaves 70 seconds, enough for the
        // notifications scheduled 60 s (work) or 30 s (break) before the end to be set. Returning
        // false means the long click is not reported as consumed.
        tvTimer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (countDownTimer != null) {
                    //restart the current session with a length of 70 seconds
                    countDownTimer.cancel();
                    Calendar rightNow = Calendar.getInstance();

                    timerSession.setStartTimestamp(rightNow.getTimeInMillis());
                    timerSession.setLength(70000);

                    updateTimer();
                }
                return false;
            }
        });

        // Must run after the view exists, because one observer uses getViewLifecycleOwner().
        setupObservers();

        return v;
    }

    /**
     * Disabled after any extension and enabled again when a session ends.
     */
    private void disableExtendButtons() {

        btn5Mins.setEnabled(false);
        btn10Mins.setEnabled(false);
        btn25Mins.setEnabled(false);
    }

    private void enableExtendButtons() {

        btn5Mins.setEnabled(true);
        btn10Mins.setEnabled(true);
        btn25Mins.setEnabled(true);
    }

    /**
     * Clears observers from an earlier instance of this fragment and resets the activity-scoped
     * key press to null. LiveData hands its last value to a new observer, so without the reset an
     * old press would be replayed; the null check below skips the reset value.
     */
    private void setupObservers() {

        soundControlKeyPressViewModel.keyPress.removeObservers(this);
        soundControlKeyPressViewModel.keyPress.setValue(null);

        // Observes with the fragment itself as owner, not the view lifecycle, which is why earlier
        // observers are removed explicitly above.
        soundControlKeyPressViewModel.keyPress.observe(PomodoroTimerFragment.this, new Observer<KeyPress>() {
            @Override
            public void onChanged(KeyPress keyPress) {

                if (keyPress == null) return;

                // onKeyUp posts only volume up or volume down, so anything that is not volume down
                // counts as a raise.
                int direction = AudioManager.ADJUST_RAISE;

                if (keyPress.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {

                    direction = AudioManager.ADJUST_LOWER;
                }

                // After adjusting the system stream, the new level is read back into the shared
                // model so the dialog's control matches, then the dialog is shown and the
                // key-press gate opened again.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_PLAY_SOUND);
                setSystemVolumeToControlVolume();

                showVolumeDialog();

                soundControlKeyPressViewModel.handlingKeyPress = false;
            }
        });

        // Only a successful response whose habits array is not empty replaces the list. An empty
        // array leaves the list unchanged, so a loading item or earlier suggestions stay on
        // screen.
        pomodoroModel.BreaktimeResponse.observe(getViewLifecycleOwner(), new Observer<HabitsResponse>() {
            @Override
            public void onChanged(HabitsResponse response) {

                if (response != null) {
                    if (response.isSuccess()) {
                        if (response.getData() != null) {

                            if (response.getData().getHabits().length > 0) {

                                habits.clear();
                                Log.d("POMODORO", "habits length: " + response.getData().getHabits().length);
                                for (Habit habit : response.getData().getHabits()) {

                                    // A habit counts as completed when the activity's list of
                                    // breaktime habits has an entry with the same habit id; if
                                    // several match, the last one's log id is kept.
                                    int categoryColour = Habit.getHabitCategoryColour(getContext(), habit.getCategoryId());
                                    boolean complete = false;
                                    int id = 0;
                                    for (BreaktimeHabitsCompleted breaktimeHabit : ((MainActivity) getActivity()).getBreaktimeHabitIds()) {

                                        if (breaktimeHabit.getHabitId() == habit.getId()) {

                                            id = breaktimeHabit.getLogId();
                                            complete = true;
                                        }
                                    }

                                    ScheduleItem item = new ScheduleItem(habit, categoryColour, complete, id);

                                    habits.add(item);
                                }

                                Log.d("POMODORO", "habits size: " + habits.size());

                                if (habits.size() == 0) {
                                    //No habits are currently scheduled for this breaktime
                                    habits.add(new DistractoinItem(null));
                                }

                                habitsAdapter.notifyDataSetChanged();
                            }

                        }

                    } else {

                        // An error with code 503 starts a token refresh with the stored auth
                        // token, and the callback repeats getHabits with the remembered break
                        // count and length. Any other error is ignored and the list is left as it
                        // was.
                        if (response.getError().getCode() == 503) {

                            //token has run out
                            //set it to refresh
                            String authToken = sp.getString("_authToken", "");

                            if (isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable() {
                                    @Override
                                    public void run() {

                                        getHabits(currentBreakCount, currentLength);
                                    }
                                });
                            }

                        }

                    }
                }
            }
        });
    }

    /**
     * Remaining time is length minus the time elapsed since the session start, but an elapsed time
     * of 1000 ms or less is ignored so a session started just now runs its full length. For
     * example, a length of 1,500,000 ms started 600,000 ms ago leaves 900,000 ms. Unlike
     * updateTimer, elapsed time is always measured to the current time.
     */
    private void startTimer() {

        Log.d("POMODORO", "Session: " + timerSession.getSessionNumber());

        //restart timer
        long start = Calendar.getInstance().getTimeInMillis() - timerSession.getStartTimestamp();
        long end = timerSession.getLength();
        long timeToRun = end;

        if (start > 1000) {

            timeToRun = end - start;
        }

        // postValue defers the observers, so the sounds load and setAlarm or setBreakAlarm
        // schedule their notification after this method has already scheduled its own ones below.
        volumeViewModel.sound.postValue(preferences.getString("_pomodoroSound", "Drum"));
        volumeViewModel.alarm.postValue(preferences.getString("_pomodoroAlarm", "Horn"));
        volumeViewModel.breakSound.postValue(preferences.getString("_pomodoroBreakSound", "Ticking Sound"));
        volumeViewModel.breakAlarm.postValue(preferences.getString("_pomodoroBreakAlarm", "Horn"));

        ibPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));

        ((MainActivity) getActivity()).cancelPomodoroNotifications();

        // Schedules a notification 3 s before the end carrying the alarm, plus a second one
        // without an alarm 60 s (work) or 30 s (break) before the end, each only when the
        // remaining time exceeds its offset. With 900,000 ms left in a work session the calls use
        // 897,000 and 840,000.
        if (timerSession.getType() == SESSION_WORK) {

            Log.d("POMODORO_TIMER", "workAlarm: " + workAlarm);
            if (timeToRun > 3000)
                ((MainActivity) getActivity()).createPomodoroNotifications(timeToRun - 3000, 87, workAlarm);

            if (timeToRun > 60000)
                ((MainActivity) getActivity()).createPomodoroNotifications(timeToRun - 60000, 88, null);
        } else {

            Log.d("POMODORO_TIMER", "breakAlarm: " + breakAlarm);
            if (timeToRun > 3000)
                ((MainActivity) getActivity()).createPomodoroNotifications(timeToRun - 3000, 89, breakAlarm);

            if (timeToRun > 30000)
                ((MainActivity) getActivity()).createPomodoroNotifications(timeToRun - 30000, 90, null);
        }

        // One hundredth of the full session length is used as the chart's animation duration; a
        // 25-minute session gives 15,000.
        int noticks = (int) (timerSession.getLength() / 100L);

        pChart.setAnimationDuration(noticks);
        // Ticks every 1000 ms; each tick plays the sound for the session type, if one is loaded,
        // and updates the chart and the text.
        countDownTimer = new CountDownTimer(timeToRun, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (timerSession.getType() == SESSION_WORK) {
                    //Play tick sound
                    if (workSound != null)
                        player.start();
                } else {
                    //break timer
                    //play break sound
                    if (breakSound != null)
                        breakPlayer.start();
                }

                //percentage of the session still remaining
                int percentage = (int) ((millisUntilFinished * 100) / timerSession.getLength());

                // Converts the remaining milliseconds to whole seconds and then to minutes and
                // seconds; for example 899,400 ms gives 899 s, shown as 14:59.
                long currentSecondsLeftInMinute = (millisUntilFinished / 1000);
                int minutes = (int) (currentSecondsLeftInMinute / 60);
                int seconds = (int) (currentSecondsLeftInMinute % 60);

                // The timer can keep ticking after the fragment is detached, so views and
                // resources are only touched while it is added.
                if (isAdded()) {
                    pChart.setProgress(percentage, true);
                    tvTimer.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                }
            }

            @Override
            public void onFinish() {

                Log.d("POMODORO", "Timer onFinish");
                //check what session we are on
                //figure out which timer to display
                changeBetweenTimers();
            }
        }.start();
    }

    /**
     * Resets the break player first, because MediaPlayer accepts a new data source only after
     * reset. "No Sound" clears the break sound only when a session exists, and names not listed
     * here just leave the player reset.
     */
    private void setBreakSound(String breakSound) {

        switch (breakSound) {
            case "No Sound":
                breakPlayer.reset();

                if (timerSession != null)
                    this.breakSound = null;
                break;
            case "Drum":

                breakPlayer.reset();
                if (timerSession == null) return;
                setupBreakSound("audio/sound81.wav");
                break;
            case "Ticking Sound":
                breakPlayer.reset();
                if (timerSession == null) return;

                setupBreakSound("audio/clock_tick.wav");
                break;
        }

    }

    /**
     * Ends the finished session and starts the next one right away. A break is followed by a
     * 25-minute work session with the next number, and the activity's breaktime habit record is
     * cleared. A work session is followed by a break whose length is chosen below.
     */
    private void changeBetweenTimers() {

        if (!isAdded()) return;

        enableExtendButtons();


        if (timerSession.getType() == SESSION_BREAK) {
            //end of a break session
            ((MainActivity) getActivity()).clearBreaktimeHabits();

            //switch it to work mode
            Calendar rightNow = Calendar.getInstance();
            long nowInMillis = rightNow.getTimeInMillis();
            int numberOfSessions = timerSession.getSessionNumber();

            timerSession = new TimerSession(SESSION_WORK, numberOfSessions + 1, nowInMillis, TIME_25, false, true);
            addTimerSessionToRealm(timerSession);

            updateTimer();

            llBackground.setBackground(getResources().getDrawable(R.drawable.bg_pomodoro_red_gradient));
            pChart.setBackgroundBarColor(getResources().getColor(R.color.pomodoro_white_transparent));
            ibPlayPause.setBackground(getResources().getDrawable(R.drawable.bg_pomodoro_timer_control));
            ibVolume.setBackground(getResources().getDrawable(R.drawable.bg_pomodoro_timer_control));
            tvDisturb.setText(getString(R.string.pomodoro_do_not_disturb));

            tvTimerText.setVisibility(View.VISIBLE);
            ivDisturb.setVisibility(View.VISIBLE);
            llExtend.setVisibility(View.VISIBLE);
            llBreaktime.setVisibility(View.GONE);
            llDistractions.setVisibility(View.GONE);
        } else {
            //end of a work session
            Calendar rightNow = Calendar.getInstance();
            long nowInMillis = rightNow.getTimeInMillis();
            int numberOfSessions = timerSession.getSessionNumber();

            // Break length: 5 minutes by default, 10 when the work session reached TIME_50, and 25
            // when the session number modulo 8 is 7 (sessions 7, 15, 23 …). The last rule is
            // checked second, so session 7 extended to 50 minutes still gets 25.
            long timerLength = TIME_5;
            int mins = 5;

            if (timerSession != null) {

                if (timerSession.getLength() >= TIME_50) {
                    mins = 10;
                    timerLength = TIME_10;
                }

                if (timerSession.getSessionNumber() % 8 == 7) {
                    mins = 25;
                    timerLength = TIME_25;
                }
            }

            // The break takes the next session number, and suggestions are requested for break
            // number sessionCount / 2; for example, finishing work session 3 gives break session 4
            // and break count 2.
            int sessionCount = numberOfSessions + 1;

            // A loading row is added only when the list is empty, so suggestions from an earlier
            // break stay visible until the new response arrives.
            if (habits.size() < 1) {
                habits.add(new LoadingItem());
                habitsAdapter.notifyDataSetChanged();
            }

            currentBreakCount = sessionCount / 2;
            currentLength = mins;

            getHabits(currentBreakCount, currentLength);

            // The new break is stored and updateTimer restarts the countdown, since the finished
            // timer is still set and counting.
            timerSession = new TimerSession(SESSION_BREAK, sessionCount, nowInMillis, timerLength, false, true);
            addTimerSessionToRealm(timerSession);

            updateTimer();

            llBackground.setBackground(getResources().getDrawable(R.drawable.bg_pomodoro_blue_gradient));
            pChart.setBackgroundBarColor(getResources().getColor(R.color.pomodoro_blue_transparent));
            ibPlayPause.setBackground(getResources().getDrawable(R.drawable.bg_pomodoro_timer_control_blue));
            ibVolume.setBackground(getResources().getDrawable(R.drawable.bg_pomodoro_timer_control_blue));
            tvDisturb.setText(getString(R.string.pomodoro_break_text));

            tvTimerText.setVisibility(View.GONE);
            ivDisturb.setVisibility(View.GONE);
            llExtend.setVisibility(View.GONE);
            llBreaktime.setVisibility(View.VISIBLE);
            llDistractions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the stored session with the highest sessionNumber; when none is stored it only logs,
     * and timerSession and the view are left as they were.
     */
    private void getCurrentSessionFromRealm() {

        currentRealmSession = null;

        RealmQuery<TimerSession> query = realm.where(TimerSession.class);
        query.sort("sessionNumber", Sort.DESCENDING);

        currentRealmSession = query.findFirst();

        if (currentRealmSession != null) {

            Log.d("POMODORO", "Figure out current session");
            figureOutCurrentSession();
        } else {

            Log.d("POMODORO", "SESSION[0] == NULL");
        }
    }

    /**
     * When not paused, walks forward from the newest stored session, one session at a time, until
     * reaching the one that contains the current time, saving each step. Work is followed by a
     * 25-minute break when its number modulo 8 is 7 and a 5-minute break otherwise, and every
     * break is followed by 25 minutes of work. While paused nothing is stepped and isCounting is
     * not changed.
     */
    private void figureOutCurrentSession() {

        //figure out what session we are on
        //get current time
        long current = Calendar.getInstance().getTimeInMillis();
        long nextSessionStart = currentRealmSession.getStartTimestamp() + currentRealmSession.getLength();
        int currentSessionType = currentRealmSession.getType();
        int currentSessionNumber = currentRealmSession.getSessionNumber();

        if (pauseTimestamp == 0) {

            isCounting = true;

            // Example: work session 1 started at T with 25 minutes and the current time is T+40
            // min. The loop creates break 2 from T+25 to T+30 and work 3 from T+30 to T+55, then
            // stops with 15 minutes of work 3 left. If the stored session has not ended,
            // timerSession is left unchanged.
            if (current > nextSessionStart) {

                Log.d("POMODORO", "Current session had finished");
                //step through the sessions that have passed since
                while (current > nextSessionStart) {

                    if (currentSessionType == SESSION_WORK) {
                        //change to break

                        if (currentSessionNumber % 8 == 7) {

                            timerSession = new TimerSession(SESSION_BREAK, currentSessionNumber + 1, nextSessionStart, TIME_25, false, true);

                        } else {
                            timerSession = new TimerSession(SESSION_BREAK, currentSessionNumber + 1, nextSessionStart, TIME_5, false, true);
                        }

                        nextSessionStart += timerSession.getLength();
                        currentSessionType = SESSION_BREAK;
                        currentSessionNumber += 1;
                    } else {

                        //change to work
                        timerSession = new TimerSession(SESSION_WORK, ++currentSessionNumber, nextSessionStart, TIME_25, false, true);
                        nextSessionStart += timerSession.getLength();

                        currentSessionType = SESSION_WORK;
                    }

                    updateTimerSessionInRealm(timerSession);

                }

            } else {
                //still not finished
                Log.d("POMODORO", "Current session had not ended yet");

            }

        } else {

            Log.d("POMODORO", "was on pause");
        }

        // Applies the colours for the session type and restarts the countdown through updateTimer.
        setupViewFromResume();
    }

    /**
     * Restores the layout for the current session type. For breaks the request length is taken
     * from the stored length: exactly TIME_10 gives 10, exactly TIME_25 gives 25, and any other
     * length gives 5; it is sent with sessionNumber / 2 to fetch suggestions.
     */
    private void setupViewFromResume() {

        if (timerSession.getType() == SESSION_WORK) {

            llBackground.setBackground(getResources().getDrawable(R.drawable.bg_pomodoro_red_gradient));
            pChart.setBackgroundBarColor(getResources().getColor(R.color.pomodoro_white_transparent));
            ibPlayPause.setBackground(getResources().getDrawable(R.drawable.bg_pomodoro_timer_control));
            ibVolume.setBackground(getResources().getDrawable(R.drawable.bg_pomodoro_timer_control));
            tvDisturb.setText(getString(R.string.pomodoro_do_not_disturb));

            tvTimerText.setVisibility(View.VISIBLE);
            ivDisturb.setVisibility(View.VISIBLE);
            llExtend.setVisibility(View.VISIBLE);
            llBreaktime.setVisibility(View.GONE);
            llDistractions.setVisibility(View.GONE);
        } else {

            //load habits
            int mins = 25;

            if (timerSession.getLength() == TIME_10) {
                mins = 10;
            } else if (timerSession.getLength() == TIME_25) {
                mins = 25;
            } else {
                mins = 5;
            }

            currentBreakCount = timerSession.getSessionNumber() / 2;
            currentLength = mins;
            getHabits(currentBreakCount, currentLength);

            habitsAdapter.notifyDataSetChanged();
            llBackground.setBackground(getResources().getDrawable(R.drawable.bg_pomodoro_blue_gradient));
            pChart.setBackgroundBarColor(getResources().getColor(R.color.pomodoro_blue_transparent));
            ibPlayPause.setBackground(getResources().getDrawable(R.drawable.bg_pomodoro_timer_control_blue));
            ibVolume.setBackground(getResources().getDrawable(R.drawable.bg_pomodoro_timer_control_blue));
            tvDisturb.setText(getString(R.string.pomodoro_break_text));

            tvTimerText.setVisibility(View.GONE);
            ivDisturb.setVisibility(View.GONE);
            llExtend.setVisibility(View.GONE);
            llBreaktime.setVisibility(View.VISIBLE);
            llDistractions.setVisibility(View.VISIBLE);
        }

        updateTimer();
    }

    /**
     * Recomputes and shows the remaining time and saves the session. While paused, elapsed time is
     * measured up to pauseTimestamp so the display stays frozen. An existing countdown is
     * restarted only while counting, but when no countdown exists yet startTimer runs whatever
     * isCounting says.
     */
    private void updateTimer() {

        if (!isAdded()) return;

        //change time text
        //restart timer
        long currentSecondsLeftInMinute;
        long start = pauseTimestamp > 0 ? pauseTimestamp : Calendar.getInstance().getTimeInMillis();
        long timeDiff = (start - timerSession.getStartTimestamp());
        long end = (timerSession.getLength());
        long timeToRun = end;

        // The session is saved before the arithmetic, so extensions and shifted starts reach Realm
        // even when the countdown is not restarted.
        updateTimerSessionInRealm(timerSession);

        long timeRanBy = timeDiff;

        if (timeRanBy > 1000) {

            timeToRun = end - timeRanBy;
        }
        Log.d("POMODORO", "current run: " + timeDiff + " :: currentTimeMillis: " + start + " :: timeToRun: " + timeToRun);

        // Example: 300,000 ms elapsed of 1,500,000 leaves 1,200,000 ms, which is 80 %, shown as
        // 20:00. Values outside 1..100, such as an overrun session, leave the chart as it is.
        int percentageLeft = (int) ((timeToRun * 100) / timerSession.getLength());

        if (percentageLeft > 0 && percentageLeft <= 100) {
            pChart.setProgress(percentageLeft, false);
        }

        currentSecondsLeftInMinute = (timeToRun / 1000);
        int minutes = (int) (currentSecondsLeftInMinute / 60);
        int seconds = (int) (currentSecondsLeftInMinute % 60);

        if (countDownTimer != null) {

            if (isCounting) {
                countDownTimer.cancel();
                startTimer();
            }

        } else {
            startTimer();
        }

        tvTimer.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
    }


    /**
     * Tells the dialog whether a break is running and shows it only when it is not already added,
     * so repeated volume-key presses reuse one dialog.
     */
    private void showVolumeDialog() {

        Bundle bundle = new Bundle();
        bundle.putBoolean("_argIsBreaktime", (timerSession.getType() == SESSION_BREAK) ? true : false);

        if (volumeDialog == null) {

            volumeDialog = new PomodoroSoundControlDialog();
        }

        if (!volumeDialog.isAdded()) {
            volumeDialog.setArguments(bundle);
            volumeDialog.show(getChildFragmentManager(), "_VOLUME_CONTROL_DIALOG");
        }
    }

    /**
     * Chooses the tick asset for work sessions. The player is reset first because setDataSource in
     * setupSound requires the idle state; "No Sound" clears workSound only when a session exists,
     * and names not listed only reset the player.
     */
    private void setSounds(String sound) {

        switch (sound) {

            case "No Sound":
                player.reset();

                if (timerSession != null)
                    workSound = null;
                break;
            case "Drum":

                player.reset();
                Log.d("POMODORO", "pomodoro drum");
                if (timerSession == null) return;
                setupSound("audio/sound81.wav");
                break;
            case "Ticking Sound":
                player.reset();
                if (timerSession == null) return;

                setupSound("audio/clock_tick.wav");
                break;
        }
    }

    /**
     * Stores the work alarm name and, during a work session, schedules a notification at the end
     * of the session (without the 3 s offset used in startTimer), passing the same id 87 that
     * startTimer uses for its 3 s call.
     */
    private void setAlarm(String alarm) {

        workAlarm = alarm;

        if (timerSession.getType() == SESSION_WORK) {

            long start = Calendar.getInstance().getTimeInMillis();
            long timeDiff = (start - timerSession.getStartTimestamp());
            long timeToRun = timerSession.getLength() - timeDiff;

            ((MainActivity) getActivity()).createPomodoroNotifications(timeToRun, 87, workAlarm);
        }
    }

    /**
     * Break counterpart of setAlarm: stores the name and, only during a break, schedules a
     * notification at the break's end with id 89, the id startTimer uses for its 3 s break call.
     */
    private void setBreakAlarm(String breakAlarm) {

        this.breakAlarm = breakAlarm;

        if (timerSession.getType() == SESSION_BREAK) {
            long start = Calendar.getInstance().getTimeInMillis();
            long timeDiff = (start - timerSession.getStartTimestamp());
            long timeToRun = timerSession.getLength() - timeDiff;

            ((MainActivity) getActivity()).createPomodoroNotifications(timeToRun, 89, this.breakAlarm);
        }
    }

    /**
     * Loads an asset into the work player: opens its file descriptor, stops any playback, sets the
     * data source with the asset's offset and length, prepares synchronously, closes the
     * descriptor and records the path. The isAdded check comes first because getResources needs an
     * attached fragment.
     */
    private void setupSound(String soundFile) {

        if (!isAdded()) return;

        AssetFileDescriptor afd = null;

        //get the file to play
        try {
            afd = getResources().getAssets().openFd(soundFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {

            if (player.isPlaying()) player.stop();

            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        workSound = soundFile;
    }

    /**
     * Same steps as setupSound, applied to breakPlayer and recording breakSound.
     */
    private void setupBreakSound(String breakSoundFile) {

        if (!isAdded()) return;

        AssetFileDescriptor afd = null;

        try {
            afd = getResources().getAssets().openFd(breakSoundFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {

            if (breakPlayer.isPlaying())
                breakPlayer.stop();

            breakPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {

            breakPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        breakSound = breakSoundFile;
    }

    /**
     * Publishes the current music stream level as a fraction of its maximum; for example 6 of 15
     * gives 0.4. The volume observer then writes floor(15 × 0.4) = 6 back, so the level stays the
     * same.
     */
    private void setSystemVolumeToControlVolume() {

        //get current system volume
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //convert to percentage
        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        float percentageOfMax = (float) currentVolume / maxVol;

        //use this to set it up in the viewModel
        volumeViewModel.volume.setValue(percentageOfMax);
    }

    /**
     * Writes the session in an async transaction, so a read made right after the call may not see
     * it yet.
     */
    private void addTimerSessionToRealm(final TimerSession session) {

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                realm.insertOrUpdate(session);
            }
        });
    }

    /**
     * Deletes every stored row with the same session number before inserting, so after each update
     * at most one row holds that number; this runs asynchronously like the insert above.
     */
    private void updateTimerSessionInRealm(final TimerSession updatedSession) {

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                RealmQuery<TimerSession> query = realm.where(TimerSession.class);
                query.equalTo("sessionNumber", updatedSession.getSessionNumber());

                query.findAll().deleteAllFromRealm();

                realm.insertOrUpdate(updatedSession);
            }
        });
    }

    /**
     * Players belong to the view and are released with it; onCreateView creates new ones for the
     * next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        player.release();
        breakPlayer.release();
    }

    /**
     * Closes the Realm instance opened in onCreateView; the two calls pair over the fragment's
     * life, not the view's.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        realm.close();
    }


    /**
     * Keeps the screen on while shown (cleared in onStop) and decides how to restore the timer.
     * With no session but stored rows, it marks counting unless paused and recomputes from Realm.
     * A session that has run past its length (say started 30 minutes ago with 25 minutes) is
     * recomputed from Realm. A session still running is marked counting unless paused and its view
     * restored.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.pomodoro_red_light), false);

        //stop phone from going to sleep
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        if (timerSession == null) {
            //get last timer session in realm
            Log.d("POMODORO", "Resume timerSession == null");

            if (realm.where(TimerSession.class).findAll().size() > 0) {

                if (pauseTimestamp == 0) {
                    isCounting = true;
                    ibPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                }

                Log.d("POMODORO", "get current session from realm");
            } else {
                return;
            }
        } else {

            //check if timer session has actually expired or not yet
            if (Calendar.getInstance().getTimeInMillis() - timerSession.getStartTimestamp() > timerSession.getLength()) {

                //timerSession has expired and needs to be change to current
                getCurrentSessionFromRealm();

                return;
            } else {
                //has not expired
                Log.d("POMODORO", "Timer session != null");

                if (pauseTimestamp == 0) {
                    isCounting = true;
                    ibPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                }

                setupViewFromResume();

                return;
            }
        }

        getCurrentSessionFromRealm();
    }

    /**
     * Adds nothing to the bundle; session state comes from the arguments and from Realm.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Called by LogDistractionDialog; the entry is kept only in memory and shown in the
     * distractions list.
     */
    @Override
    public void sendDistraction(String distraction) {

        distractions.add(new DistractoinItem(distraction));
        distractionsAdapter.notifyDataSetChanged();
    }

    /**
     * Registers the back-press listener and a key-up listener that consumes both volume keys and
     * posts a KeyPress only when no earlier one is still being handled.
     */
    @Override
    public void onStart() {
        super.onStart();

        ((MainActivity) getActivity()).addOnBackPressedListener(onBackPressedListener);

        ((MainActivity) getActivity()).setOnKeyUpListener(new MainActivity.OnKeyUpListener() {
            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                boolean consume = false;
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    consume = true;
                    if (!soundControlKeyPressViewModel.handlingKeyPress) {
                        soundControlKeyPressViewModel.handlingKeyPress = true;
                        soundControlKeyPressViewModel.keyPress.postValue(new KeyPress(keyCode, event));
                    }
                }
                return consume;
            }
        });
    }

    /**
     * Undoes what onStart and onResume set up and cancels the countdown; countDownTimer keeps its
     * reference, so updateTimer restarts it on the next resume while counting.
     */
    @Override
    public void onStop() {
        super.onStop();

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((MainActivity) getActivity()).setOnKeyUpListener(null);

        if (countDownTimer != null) {
            countDownTimer.cancel();
            Log.d("POMODORO", "Cancel CountDownTimer");
        }

        ((MainActivity) getActivity()).removeOnBackPressedListener(onBackPressedListener);
    }

    /**
     * Fetches suggestions for a break count and length on a new thread and posts the response for
     * the observer in setupObservers. The activity is captured on the main thread while the
     * fragment is added, so the background thread does not call getActivity.
     */
    private void getHabits(int currentBreakCount, int currentLength) {

        Log.d("POMODORO", "Get habits has been called");
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();

        new Thread(new Runnable() {
            @Override
            public void run() {

                pomodoroModel.BreaktimeResponse.postValue(activity.getNetworking().getPomodoroSuggestions(currentBreakCount, currentLength));
            }
        }, "_GET_POMODORO_HABITS").start();
    }

    /**
     * Lists logged distractions; only the distraction view type gets a view holder.
     */
    private class LoggedDistractionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {

            return distractions.size();
        }

        @Override
        public int getItemViewType(int position) {

            super.getItemViewType(position);

            return distractions.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            int type = distractions.get(position).getViewType();


            if (type == TYPE_DISTRACTION) {

                DistractionViewHolder distractionViewHolder = (DistractionViewHolder) holder;
                final DistractoinItem item = (DistractoinItem) distractions.get(position);

                // The logged text is inserted into the pomodoro_distraction format string.
                distractionViewHolder.tvDistraction.setText(getString(R.string.pomodoro_distraction, item.getDistraction()));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            if (viewType == TYPE_DISTRACTION) {

                View v = getLayoutInflater().inflate(R.layout.listitem_logged_distractions, parent, false);

                return new DistractionViewHolder(v);
            }
            return null;
        }
    }

    /**
     * Shows break suggestions with three row types: habit cards, a loading row, and a distraction
     * row whose item carries null text and is used as a placeholder for a failed lookup.
     */
    private class HabitsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {

            return habits.size();
        }

        @Override
        public int getItemViewType(int position) {

            super.getItemViewType(position);

            return habits.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            int type = habits.get(position).getViewType();


            if (type == TYPE_HABIT) {

                ScheduleViewHolder scheduleViewHolder = (ScheduleViewHolder) holder;
                final ScheduleItem item = (ScheduleItem) habits.get(position);

                // A habit that reports itself invalid is skipped, leaving the recycled row as it
                // was.
                if (!item.getHabit().isValid()) return;

                scheduleViewHolder.title.setText(item.getHabit().getName());
                scheduleViewHolder.inARowContainer.setVisibility(View.GONE);
                scheduleViewHolder.subtitle.setVisibility(View.GONE);
                scheduleViewHolder.flTick.setVisibility(View.GONE);


                // Opens the habit's detail screen. Today's date is truncated in UTC before being
                // compared with log dates, and among today's logs for this habit the last one that
                // is scheduled (scheduled == 1) and not completed supplies a log id.
                scheduleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Calendar now = Calendar.getInstance();
                        //has to be utc to truncate
                        now.setTimeZone(TimeZone.getTimeZone("UTC"));
                        DateUtil.stripTimeFromCalendar(now);
                        RealmQuery<HabitLog> query = realm.where(HabitLog.class);
                        query.equalTo("date", now.getTime());
                        query.equalTo("habitId", item.getHabit().getId());
                        RealmResults<HabitLog> logs = query.findAll();
                        int logId = 0;

                        Log.d("POMODORO_TIMER", "logs size: " + logs.size());

                        for (int idx = 0; idx < logs.size(); idx++) {
                            HabitLog log = logs.get(idx);

                            if (log.getScheduled() == 1 && log.getCompletedAt() == null) logId = log.getId();

                            Log.d("POMODORO_TIMER", "logId: " + logId);
                        }

                        Bundle args = new Bundle();
                        args.putBoolean("_fromPomodoroTimer", true);
                        args.putInt("_habitId", item.getHabit().getId());

                        // The item's own log id is passed when it is marked complete; otherwise
                        // the id found above, if any. With neither, no log id is put in the
                        // arguments.
                        if (item.getHabitLogId() != 0 && item.isChecked()) {

                            args.putInt("_habitLogId", item.getHabitLogId());
                        } else if (logId > 0) {

                            args.putInt("_habitLogId", logId);
                        }

                        Fragment fragment = new WellbeingHabitDetailFragment();
                        fragment.setArguments(args);

                        // Adds the detail screen under BACKSTACK_TAG with transition preset 1.
                        Navigator.Builder(getActivity())
                                .setFragment(fragment)
                                .setTransitionPreset(1)
                                .setBackstackTag(BACKSTACK_TAG)
                                .navigate();
                    }
                });

                // Passes 0 for the streak, so no extra streak text is added to the accessibility
                // description.
                setScheduleItemCheckState(scheduleViewHolder, item, 0);


            } else if (type == TYPE_LOADING) {

                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                final LoadingItem item = (LoadingItem) habits.get(position);

            } else if (type == TYPE_DISTRACTION) {


                DistractionViewHolder distractionViewHolder = (DistractionViewHolder) holder;
                final DistractoinItem item = (DistractoinItem) habits.get(position);

                // Fixed text shown for the placeholder row instead of a habit.
                distractionViewHolder.tvDistraction.setText("Could not retrieve habits from server.");
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            if (viewType == TYPE_HABIT) {

                View v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_schedule_item, parent, false);

                return new ScheduleViewHolder(v);
            } else if (viewType == TYPE_LOADING) {

                View v = getLayoutInflater().inflate(R.layout.listitem_generic_loading, parent, false);

                return new LoadingViewHolder(v);
            } else if (viewType == TYPE_DISTRACTION) {

                View v = getLayoutInflater().inflate(R.layout.listitem_logged_distractions, parent, false);
                return new DistractionViewHolder(v);
            }
            return null;
        }

        /**
         * Draws a habit card for its completion state. Unchecked cards are white with a stroke in
         * the habit colour, a hollow oval and grey text, with the tick hidden. Checked cards are
         * filled with the habit colour and have a white oval holding a tick tinted in that colour.
         * The title's content description joins the habit name, the state text and, when inARow is
         * above 0, a streak phrase.
         */
        private void setScheduleItemCheckState(ScheduleViewHolder holder, ScheduleItem item, int inARow) {

            Drawable mainBackground;
            Drawable checkboxBackground;
            int textColour;
            int checkColour;
            int inARowTextColour;
            Drawable inARowDrawable;
            int inARowResId;

            if (!item.isChecked()) {

                mainBackground = ViewUtils.createRectangleWithCornerRadius(getResources().getColor(R.color.white), scheduleStrokeWidth, item.getColour(), scheduleCornerRadius);
                checkboxBackground = ViewUtils.createHollowOval(item.getColour(), scheduleStrokeWidth);
                textColour = getResources().getColor(R.color.greyDark);
                holder.ivTick.setVisibility(View.INVISIBLE);
                checkColour = getResources().getColor(R.color.white);
                inARowTextColour = item.getColour();
                inARowDrawable = ViewUtils.createRoundedRectangle(item.getColour(), scheduleCornerRadius);
                inARowResId = R.string.wellbeing_landing_accessibility_scheduled_item_not_completed;

            } else {

                mainBackground = ViewUtils.createRoundedRectangle(item.getColour(), scheduleCornerRadius);
                checkboxBackground = ViewUtils.createSolidOval(Color.WHITE);
                checkColour = item.getColour();
                textColour = getResources().getColor(R.color.white);
                holder.ivTick.setVisibility(View.VISIBLE);
                inARowTextColour = getResources().getColor(R.color.white);
                inARowDrawable = ViewUtils.createRoundedRectangle(getResources().getColor(R.color.white_transparent), scheduleCornerRadius);
                inARowResId = R.string.wellbeing_landing_accessibility_scheduled_item_completed;
            }

            String checkedStateDescription = getString(inARowResId);
            String inARowDescription = "";

            if (inARow > 0) {
                inARowDescription = getString(R.string.wellbeing_landing_accessibility_scheduled_item_extra_in_a_row, inARow);
            }

            String header = getString(R.string.wellbeing_landing_accessibility_scheduled_item, item.getHabit().getName(), checkedStateDescription, inARowDescription);
            holder.title.setContentDescription(header);

            holder.itemView.setBackground(mainBackground);
            holder.flTick.setBackground(checkboxBackground);
            Drawable tick = ViewUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_tick), checkColour);
            holder.ivTick.setImageDrawable(tick);
            holder.title.setTextColor(textColour);
            holder.subtitle.setTextColor(textColour);
            holder.inARowTitle.setTextColor(getResources().getColor(R.color.white));
            holder.inARow.setTextColor(getResources().getColor(R.color.white));
            holder.inARowContainer.setBackground(inARowDrawable);

            Drawable back = ViewUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_list_arrow), inARowTextColour);

            holder.indicator.setImageDrawable(back);

        }
    }

    /**
     * Holds the views of one habit card; the streak views are hidden in onBindViewHolder but still
     * coloured by setScheduleItemCheckState.
     */
    private class ScheduleViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView subtitle;
        public TextView inARow;
        public ImageView ivTick;
        public FrameLayout flTick;
        public ImageView indicator;
        public TextView inARowTitle;
        public LinearLayout inARowContainer;
        public RealmResults<HabitLog> habitLogs;

        public ScheduleViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
            subtitle = itemView.findViewById(R.id.tvSubtitle);
            inARow = itemView.findViewById(R.id.tvInARow);
            flTick = itemView.findViewById(R.id.flTick);
            ivTick = itemView.findViewById(R.id.ivTick);
            indicator = itemView.findViewById(R.id.ivIndicator);
            inARowTitle = itemView.findViewById(R.id.tvInARowTitle);
            inARowContainer = itemView.findViewById(R.id.llInARow);

            inARow.setContentDescription("\u00A0");
            inARowTitle.setContentDescription("\u00A0");
        }
    }

    private class DistractionViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDistraction;

        public DistractionViewHolder(@NonNull View itemView) {
            super(itemView);

            tvDistraction = itemView.findViewById(R.id.tvDistraction);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Used for logged distractions and, with null text, as the placeholder row in the habits list;
     * both cases return TYPE_DISTRACTION.
     */
    private class DistractoinItem extends ListItem {

        private String distraction;

        public DistractoinItem(String distraction) {

            this.distraction = distraction;
        }

        @Override
        public int getViewType() {

            return TYPE_DISTRACTION;
        }

        public String getDistraction() {

            return distraction;
        }
    }

    /**
     * Carries a suggested habit with its category colour and completion state; a habitLogId of 0
     * means no completed log is known, and onClick then falls back to searching Realm.
     */
    private class ScheduleItem extends ListItem {

        private int colour;
        private int inARow = 0;
        private Habit habit;
        private HabitLog log;
        private boolean completed = false;
        private int habitLogId;

        public ScheduleItem(Habit habit, int colour, boolean completed, int habitLogId) {

            this.habit = habit;
            this.colour = colour;
            this.completed = completed;
            this.habitLogId = habitLogId;
        }

        @Override
        public int getViewType() {

            return TYPE_HABIT;
        }

        public Habit getHabit() {

            return habit;
        }

        public int getColour() {

            return colour;
        }

        public boolean isChecked() {

            return completed;
        }

        public int getInARow() {

            return inARow;
        }

        public void setChecked(boolean completed) {

            this.completed = completed;
        }

        public HabitLog getLog() {
            return log;
        }

        public int getHabitLogId() {

            return habitLogId;
        }
    }

    /**
     * Placeholder row shown while suggestions load; changeBetweenTimers adds it only when the
     * habits list is empty.
     */
    private class LoadingItem extends ListItem {

        public LoadingItem() {

        }

        @Override
        public int getViewType() {

            return TYPE_LOADING;
        }
    }

}
