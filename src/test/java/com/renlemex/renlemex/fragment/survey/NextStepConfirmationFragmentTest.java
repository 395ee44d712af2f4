/*
 * Checks that NextStepConfirmationFragment loads the image whose file path it receives as an
 * argument. The test writes a small solid red PNG into the cache directory and passes its absolute
 * path under ARG_IMAGE. It attaches the fragment to a plain FragmentActivity. It then polls the
 * main looper until the ImageView has a drawable, and checks that the final bitmap's corner pixel
 * is red.
 */
package com.renlemex.renlemex.fragment.survey;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.renlemex.renlemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NextStepConfirmationFragmentTest {

    @Test
    public void loadsTheImageArgumentIntoTheImageView() throws Exception {
        // A bare FragmentActivity hosts the fragment, so no sign-in or server is needed for this
        // test.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A solid color means any pixel of the result can be checked. Because PNG is lossless, the
        // red channel stays exactly 255 and green stays 0.
        source.eraseColor(Color.RED);
        File file = new File(activity.getCacheDir(), "next_step.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        NextStepConfirmationFragment fragment = new NextStepConfirmationFragment();
        Bundle args = new Bundle();
        args.putString(NextStepConfirmationFragment.ARG_IMAGE, file.getAbsolutePath());
        fragment.setArguments(args);
        // commitNow runs the transaction at once, so getView below already returns the inflated
        // layout.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ImageView ivImage = fragment.getView().findViewById(R.id.ivImage);
        // Glide decodes on its own threads and sets the result on the main looper.
        Drawable drawable = null;
        // The loop is bounded at 200 rounds with a 25 ms sleep, which is about 5 seconds of real
        // time before the null check fails.
        for (int i = 0; i < 200 && drawable == null; i++) {
            // Idling runs whatever the image loader has posted to the main looper by now,
            // including the step that sets the drawable.
            shadowOf(Looper.getMainLooper()).idle();
            drawable = ivImage.getDrawable();
            if (drawable == null) {
                Thread.sleep(25);
            }
        }
        assertNotNull(drawable);
        // The cross-fade ends on the loaded bitmap.
        if (drawable instanceof TransitionDrawable) {
            // Layer 1 is the layer the transition fades to.
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        assertTrue(drawable instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        assertTrue(shown.getWidth() > 0);
        // Pixel (0, 0) is enough because the source has the same color everywhere.
        assertTrue(Color.red(shown.getPixel(0, 0)) == 255 && Color.green(shown.getPixel(0, 0)) == 0);
    }
}
