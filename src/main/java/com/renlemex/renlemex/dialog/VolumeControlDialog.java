package com.renlemex.renlemex.dialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.fragment.audio.PodcastPlayerFragment;
import com.renlemex.renlemex.view.FancySeekBar;

/**
 * Three sliders run from 0 to 100 and map to volumes from 0 to 1.
 */
public class VolumeControlDialog extends AppCompatDialogFragment {

    // Views
    private FancySeekBar fsbOverall;
    private FancySeekBar fsbVoice;
    private FancySeekBar fsbBackground;
    // Misc
    private SharedPreferences preferences;

    private PodcastPlayerFragment.PodcastKeyPressViewModel keyPressViewModel;

    private VolumeViewModel volumeViewModel;

    private boolean triggeredOverallVolumeChange = false; // since setting the progress will kick off the listener, need to keep track of whether the volume change was set from attaching the observer, or from the listener itself
    /**
     * Cleared by the model observer before it moves the overall slider, so the resulting slider
     * callback does not write back into the model.
     */
    private boolean needToUpdateModelOverallVolume = true;

    public static class VolumeViewModel extends ViewModel {
        public MutableLiveData<Float> overallVolume = new MutableLiveData<>();
        public MutableLiveData<Float> voiceVolume = new MutableLiveData<>();
        public MutableLiveData<Float> backgroundVolume = new MutableLiveData<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = getLayoutInflater().inflate(R.layout.dialog_volume_control, container, false);

        fsbOverall = view.findViewById(R.id.fsbOverall);
        fsbVoice = view.findViewById(R.id.fsbVoice);
        fsbBackground = view.findViewById(R.id.fsbBackground);

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        volumeViewModel = ViewModelProviders.of(getActivity()).get(VolumeViewModel.class);

        keyPressViewModel = ViewModelProviders.of(getActivity()).get(PodcastPlayerFragment.PodcastKeyPressViewModel.class);

        fsbOverall.setMax(100);
        fsbVoice.setMax(100);
        fsbVoice.setMax(100);

        // The model value is scaled from 0–1 to slider units: 0.75 shows as 75. The slider is left
        // untouched if the model has no value.
        if (volumeViewModel.overallVolume.getValue() != null) { fsbOverall.setProgress(volumeViewModel.overallVolume.getValue() * 100); }

        // Stored values are read from the same keys the voice and background listeners write. The
        // defaults 0.5 and 0.1 show as 50 and 10 at full overall volume.
        // Stored values are scaled by the overall volume, so the slider position divides that back out.
        Float storedOverall = volumeViewModel.overallVolume.getValue();
        float overallScale = (storedOverall != null && storedOverall > 0f) ? storedOverall : 1f;
        float voiceVolume = preferences.getFloat("_audioVoiceVolume", 0.5f);
        volumeViewModel.voiceVolume.setValue(voiceVolume); // default: 0.5
        fsbVoice.setProgress(voiceVolume / overallScale * 100);

        float backgroundVolume = preferences.getFloat("_audioBackgroundVolume", 0.1f);
        volumeViewModel.backgroundVolume.setValue(backgroundVolume); // default: 0.1
        fsbBackground.setProgress(backgroundVolume / overallScale * 100);

        fsbOverall.setOnProgressChangedListener(new FancySeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(float v) {
                // Set only when this change writes to the model, so the observer skips the model
                // notification this change causes.
                if (needToUpdateModelOverallVolume) { triggeredOverallVolumeChange = true; volumeViewModel.overallVolume.postValue(v / 100f); } else { needToUpdateModelOverallVolume = true; } // skip the model update once when the progress was just set from the model observer
            }
        });

        // The slider volumes are scaled by the overall volume.
        // I.e., at an overall volume of 0.5f, the voice volume would be 0.5f * 0.5f = 0.25f.
        fsbVoice.setOnProgressChangedListener(new FancySeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(float v) {
                // With an overall volume of 0.5, a slider at 40 gives 40 * 0.5 / 100 = 0.2. With
                // no overall value it gives 0.4.
                float volume = (volumeViewModel.overallVolume.getValue() != null ? v * volumeViewModel.overallVolume.getValue() : v) / 100f;
                volumeViewModel.voiceVolume.postValue(volume);

                // The scaled volume is stored, not the raw slider position.
                preferences.edit().putFloat("_audioVoiceVolume", volume).apply();
            }
        });

        fsbBackground.setOnProgressChangedListener(new FancySeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(float v) {
                float volume = (volumeViewModel.overallVolume.getValue() != null ? v * volumeViewModel.overallVolume.getValue() : v) / 100f;
                volumeViewModel.backgroundVolume.postValue( volume);

                preferences.edit().putFloat("_audioBackgroundVolume", volume).apply();
            }
        });

        volumeViewModel.overallVolume.observe(this, new Observer<Float>() {
            @Override
            public void onChanged(Float aFloat) {
                // Skips the one notification caused by the slider itself and clears the flag.
                if (triggeredOverallVolumeChange) { triggeredOverallVolumeChange = false; return; }

                // The next slider callback comes from setProgress below and must not write back
                // into the model.
                needToUpdateModelOverallVolume = false;
                fsbOverall.setProgress(aFloat * 100);
            }
        });

        // Forward hardware volume button presses to the key press view model
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode ==  KeyEvent.KEYCODE_VOLUME_UP) || (keyCode ==  KeyEvent.KEYCODE_VOLUME_DOWN)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // A key press is forwarded only while handlingKeyPress is false. It is set
                        // here and never cleared in this class.
                        if (!keyPressViewModel.handlingKeyPress) { keyPressViewModel.handlingKeyPress = true; keyPressViewModel.keyPress.postValue(new PodcastPlayerFragment.KeyPress(keyCode, event)); }
                        // Volume key-downs are consumed even when no press is forwarded; key-ups
                        // fall through as unhandled.
                        return true; // handle all on keydown
                    }
                }
                return false;
            }
        });

        return view;
    }

}
