/*
 * Lets the user choose a background sound, an alarm sound and a volume for a pomodoro timer, in a
 * work or a break mode picked by a boolean argument. Each choice goes to default SharedPreferences
 * and to LiveData in an activity-scoped view model, so other components of the same activity can
 * react. The mode decides which preference keys and LiveData fields are used. Volume-key presses
 * made while the dialog is open are passed on through a second activity-scoped view model.
 */
package com.renlemex.renlemex.dialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.fragment.support.helpnow.pomodoro.PomodoroTimerFragment;
import com.renlemex.renlemex.view.FancySeekBar;

import java.util.ArrayList;
import java.util.List;

public class PomodoroSoundControlDialog extends AppCompatDialogFragment {
    /**
     * Arguments key; true switches every label, preference key and LiveData field to the break
     * variants.
     */
    public static final String ARG_IS_BREAKTIME = "_argIsBreaktime";

    private FancySeekBar volumeSeekBar;
    private ImageButton ibClose;
    private Spinner spBreakSound;
    private Spinner spEndSound;
    private TextView tvSoundLabel;
    private TextView tvAlarmLabel;
    private SharedPreferences preferences;
    private boolean isBreaktime;
    private VolumeViewModel volumeViewModel;
    private PomodoroTimerFragment.SoundControlKeyPressViewModel keyPressViewModel;

    private int paddingMedium;
    private int paddingLarge;

    private SpinnerAdapter soundAdapter;
    private SpinnerAdapter alarmAdapter;

    /**
     * Holds the current choices at activity scope. Volume is a fraction from 0 to 1, and the
     * strings hold spinner labels such as "Drum" or "Horn", split into work and break pairs.
     */
    public static class VolumeViewModel extends ViewModel {
        public MutableLiveData<Float> volume = new MutableLiveData<>();
        public MutableLiveData<String> sound = new MutableLiveData<>();
        public MutableLiveData<String> alarm = new MutableLiveData<>();
        public MutableLiveData<String> breakSound = new MutableLiveData<>();
        public MutableLiveData<String> breakAlarm = new MutableLiveData<>();
    }

    /**
     * Turns the stored alarm name into a spinner position. It reads _pomodoroBreakAlarm in break
     * mode and _pomodoroAlarm otherwise, both defaulting to "Horn", which is index 1. A name not
     * in the list leaves index 0, "No Alarm".
     */
    private int setAlarm(ArrayList<String> alarm) {
        String String = preferences.getString("_pomodoroAlarm", "Horn");

        if (isBreaktime) {
            String = preferences.getString("_pomodoroBreakAlarm", "Horn");
        }

        int index = 0;
        if (String != null) {
            for (int i = 0; i < alarm.size(); i++) {
                if (String.equals(alarm.get(i))) {
                    index = i;
                }
            }
        }

        return index;
    }

    /**
     * Same lookup for the sound spinner. The work default "Drum" maps to 2 and the break default
     * "Ticking Sound" to 1. An unknown name falls back to 0, "No Sound".
     */
    private int setSound(ArrayList<String> sound) {
        String String = preferences.getString("_pomodoroSound", "Drum");

        if (isBreaktime) {
            String = preferences.getString("_pomodoroBreakSound", "Ticking Sound");
        }

        int index = 0;
        if (String != null) {
            for (int i = 0; i < sound.size(); i++) {
                if (String.equals(sound.get(i))) {
                    index = i;
                }
            }
        }

        return index;
    }

    /**
     * The display labels are also the stored values, so renaming an entry leaves earlier saved
     * names unmatched, and those then select index 0. Each spinner's selection is set from
     * preferences before its listener is attached.
     */
    private void setupSpinners() {
        ArrayList<String> sound = new ArrayList<>();
        sound.add("No Sound");
        sound.add("Ticking Sound");
        sound.add("Drum");

        ArrayList<String> alarm = new ArrayList<>();
        alarm.add("No Alarm");
        alarm.add("Horn");
        alarm.add("Clock Alarm");

        soundAdapter = new SpinnerAdapter(sound);
        alarmAdapter = new SpinnerAdapter(alarm);

        spBreakSound.setAdapter(soundAdapter);
        spEndSound.setAdapter(alarmAdapter);

        spBreakSound.setSelection(setSound(sound));
        spEndSound.setSelection(setAlarm(alarm));

        // A pick posts the label to the LiveData for the current mode and saves it with apply(),
        // which writes asynchronously. postValue delivers to observers later on the main thread.
        spBreakSound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (isBreaktime) {
                    volumeViewModel.breakSound.postValue(sound.get(i));
                    preferences.edit().putString("_pomodoroBreakSound", sound.get(i)).apply();
                } else {
                    volumeViewModel.sound.postValue(sound.get(i));
                    preferences.edit().putString("_pomodoroSound", sound.get(i)).apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spEndSound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (isBreaktime) {
                    volumeViewModel.breakAlarm.postValue(alarm.get(i));
                    preferences.edit().putString("_pomodoroBreakAlarm", alarm.get(i)).apply();
                } else {
                    volumeViewModel.alarm.postValue(alarm.get(i));
                    preferences.edit().putString("_pomodoroAlarm", alarm.get(i)).apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.dialog_pomodoro_sound_control, container, false);
        ibClose = root.findViewById(R.id.ibClose);
        volumeSeekBar = root.findViewById(R.id.volumeSeekBar);
        spBreakSound = root.findViewById(R.id.spBreakSound);
        spEndSound = root.findViewById(R.id.spEndSound);
        tvSoundLabel = root.findViewById(R.id.tvSoundLabel);
        tvAlarmLabel = root.findViewById(R.id.tvAlarmLabel);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The key defaults to work mode when absent, but getArguments() is used without a null
        // check, so the dialog must be shown with an arguments bundle.
        isBreaktime = getArguments().getBoolean(ARG_IS_BREAKTIME, false);
        Log.d("POMO_SOUND", "isBreaktime: " + isBreaktime);

        paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        // Both view models are scoped to the activity rather than the dialog, so their values
        // outlive dismissal and are shared with other fragments of that activity.
        volumeViewModel = ViewModelProviders.of(getActivity()).get(VolumeViewModel.class);
        keyPressViewModel = ViewModelProviders.of(getActivity()).get(PomodoroTimerFragment.SoundControlKeyPressViewModel.class);

        if (isBreaktime) {
            tvSoundLabel.setText(getString(R.string.pomodoro_break_sound));
            tvAlarmLabel.setText(getString(R.string.pomodoro_break_alarm_sound));
        } else {
            tvSoundLabel.setText(getString(R.string.pomodoro_sound));
            tvAlarmLabel.setText(getString(R.string.pomodoro_alarm_when_session_ends));
        }

        // The seek bar runs from 0 to 100 while stored volume runs from 0 to 1, so values are
        // multiplied by 100 on the way in (0.35 becomes 35).
        volumeSeekBar.setMax(100);
        setupSpinners();

        if (volumeViewModel.volume.getValue() != null) {
            volumeSeekBar.setProgress(volumeViewModel.volume.getValue() * 100);
        }

        // Moves the seek bar whenever the volume LiveData changes after this point, including
        // changes made by other components sharing the view model.
        volumeViewModel.volume.observe(this, new Observer<Float>() {
            @Override
            public void onChanged(Float progress) {
                Log.d("SOUND", "Volume set: " + progress * 100);
                volumeSeekBar.setProgress(progress * 100);
            }
        });

        // On open, preferences win over the view model. The stored volume, default 0.5 (progress
        // 50), is pushed in synchronously with setValue.
        float progress = preferences.getFloat("_pomodoroVolume", 0.5f);
        volumeViewModel.volume.setValue(progress);

        volumeSeekBar.setProgress(progress * 100);
        // The reverse conversion: progress 75 becomes 0.75, which is posted to the view model and
        // saved under _pomodoroVolume.
        volumeSeekBar.setOnProgressChangedListener(new FancySeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(float progress) {
                float floatProgress = progress / 100f;
                volumeViewModel.volume.postValue(floatProgress);
                preferences.edit().putFloat("_pomodoroVolume", floatProgress).apply();
            }
        });

        // Volume up/down key-down events are consumed so they do not reach default handling. A
        // press is posted only while handlingKeyPress is false. This dialog sets the flag but
        // never clears it, so later presses are forwarded only after some other code resets it.
        // Key-up events and other keys return false.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!keyPressViewModel.handlingKeyPress) {
                        keyPressViewModel.handlingKeyPress = true;
                        keyPressViewModel.keyPress.postValue(new PomodoroTimerFragment.KeyPress(keyCode, keyEvent));
                    }
                    return true;
                } else {
                    return false;
                }

            }
        });

        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return root;
    }

    /**
     * Adapter over a fixed label list, used for both spinners. BaseAdapter's default
     * getDropDownView calls getView, so the open list uses the same rows.
     */
    private class SpinnerAdapter extends BaseAdapter {
        private List<String> data;

        public SpinnerAdapter(List<String> data) {
            this.data = data;
        }

        public List<String> getData() {
            return data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return getViewInternal(i, view, viewGroup, true);
        }

        /**
         * Inflates only when no recycled view is given; otherwise it takes the ViewHolder stored
         * in the view's tag. Divider visibility is set on every bind because a recycled row may
         * carry the other state.
         */
        private View getViewInternal(int i, View view, ViewGroup viewGroup, boolean enableDivider) {
            ViewHolder viewHolder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.listitem_generic_simple_centre, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            String item = data.get(i);
            viewHolder.title.setText(item);

            View divider = viewHolder.divider;
            if (enableDivider) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Caches the row's views. The title's horizontal margins are set to paddingLarge once at
         * inflation, and recycled rows keep them.
         */
        private class ViewHolder {
            public TextView title;
            public View divider;

            public ViewHolder(View view) {
                title = view.findViewById(R.id.tvTitle);
                divider = view.findViewById(R.id.vDivider);
                title.setGravity(Gravity.CENTER_VERTICAL);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
                lp.leftMargin = paddingLarge;
                lp.rightMargin = paddingLarge;
            }
        }
    }
}
