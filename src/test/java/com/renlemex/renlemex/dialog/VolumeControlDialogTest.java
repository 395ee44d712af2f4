/*
 * Checks that a value posted to the dialog's activity-scoped VolumeViewModel from a worker thread
 * reaches the overall FancySeekBar only once the main looper runs, with 0.6 showing as progress
 * 60.
 */
package com.renlemex.renlemex.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.view.FancySeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VolumeControlDialogTest {

    @Test
    public void overallVolumePostedFromAnotherThreadMovesTheOverallSlider() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so the activity and the dialog inflate with it.
        controller.get().setTheme(R.style.UniTheme);
        AppCompatActivity activity = controller.setup().get();

        VolumeControlDialog dialog = new VolumeControlDialog();
        dialog.show(activity.getSupportFragmentManager(), "volume");
        // Runs the queued fragment transaction so the dialog's view exists before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        FancySeekBar overall = dialog.getView().findViewById(R.id.fsbOverall);

        // The same activity-scoped model the dialog observes; the value is posted off the main thread.
        final VolumeControlDialog.VolumeViewModel model = ViewModelProviders.of(activity).get(VolumeControlDialog.VolumeViewModel.class);
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                model.overallVolume.postValue(0.6f);
            }
        });
        poster.start();
        // join makes sure postValue has been called, but the value still waits as a main-thread
        // task, so progress stays 0 until the looper idles.
        poster.join();
        assertEquals(0f, overall.getProgress(), 0.001f);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60f, overall.getProgress(), 0.001f);
    }
}
