/*
 * Static view helpers. They build GradientDrawable shapes, convert sizes by display density, tint
 * drawables and resize views. They also drive a pull-to-stretch parallax image together with a
 * status-bar alpha callback. Window insets are held in a static field that stays null until
 * setInsets is called and is read back through getInsets.
 */
package com.renlemex.renlemex.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import com.renlemex.renlemex.R;

public class ViewUtils {

    private static WindowInsetsCompat insets;

    /**
     * Scales the body text dimension by size/15. For example, text_body at 45 px and size 20 give
     * 45 * 20 / 15 = 60 px.
     */
    public static float convertRelativeFontSize(Context cx, float size){
        return (cx.getResources().getDimensionPixelSize(R.dimen.text_body) * (size / 15f));
    }

    /**
     * Draws a left-to-right linear gradient; the centre values go to setGradientCenter unchanged.
     */
    public static Drawable createGradientRectangle(int[] colors, float relativeCenterX, float relativeCenterY){
        float centerX = relativeCenterX;
        float centerY = relativeCenterY;

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gd.setGradientCenter(centerX, centerY);
        gd.setColors(colors);
        return gd;
    }

    public static Drawable createHollowOval(int strokeColor, int strokeWidth) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setStroke(strokeWidth, strokeColor);
        return gd;
    }

    /**
     * Copies one radius into all eight slots, an x and y radius for each of the four corners.
     */
    public static Drawable createRectangleWithCornerRadius(int backgroundColor, int strokeWidth, int strokeColor, float cornerRadius){
        float[] corners = new float[8];
        for(int iii = 0; iii < corners.length; iii++){
            corners[iii] = cornerRadius;
        }
        return createRectangleWithCornerRadius(backgroundColor, strokeWidth, strokeColor, corners);
    }
    /**
     * A stroke is added only when strokeWidth is above 0. A null radius array leaves square
     * corners.
     */
    public static Drawable createRectangleWithCornerRadius(int backgroundColor, int strokeWidth, int strokeColor, float[] cornerRadius){
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(backgroundColor);
        if(strokeWidth > 0) {
            gd.setStroke(strokeWidth, strokeColor);
        }
        if(cornerRadius != null) {
            gd.setCornerRadii(cornerRadius);
        }
        return gd;
    }

    public static Drawable createRoundedOutlineRectangle(int strokeColor, int strokeWidth, float cornerRadius){
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(strokeWidth, strokeColor);
        gd.setCornerRadius(cornerRadius);
        return gd;
    }

    public static Drawable createRoundedRectangle(int backgroundColor, float cornerRadius){
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(backgroundColor);
        gd.setCornerRadius(cornerRadius);
        return gd;
    }

    public static Drawable createSolidOval(int backgroundColor) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(backgroundColor);
        return gd;
    }

    /**
     * With cross-fade enabled, Glide fades the old image out while the new one fades in.
     */
    public static DrawableCrossFadeFactory getGlideCrossFade(){
        DrawableCrossFadeFactory.Builder builder = new DrawableCrossFadeFactory.Builder();
        builder.setCrossFadeEnabled(true);
        return builder.build();
    }

    public static WindowInsetsCompat getInsets(){
        return insets;
    }

    /**
     * The size a measure spec allows, or Integer.MAX_VALUE when it is unspecified, so the sizes of
     * two specs can be compared.
     */
    public static int getMeasureSpecLimit(int measureSpec){
        return View.MeasureSpec.getMode(measureSpec) == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : View.MeasureSpec.getSize(measureSpec);
    }

    public static float pixelsToDP(Context cx, float pixels){
        // Multiplies by display density; for example, 10 at density 2.0 gives 20.
        return pixels * cx.getResources().getDisplayMetrics().density;
    }

    /**
     * Applies a factor of 1 + density/50; for example, density 3.0 gives 1.06, so 100 becomes 106.
     */
    public static float scalePixelsToDisplay(Context cx, float pixels){
        float density = cx.getResources().getDisplayMetrics().density;
        return pixels * (1f + (density / 50f));
    }

    public static void setInsets(WindowInsetsCompat windowInsetsCompat){
        insets = windowInsetsCompat;
    }

    /**
     * The view must already have layout params. Setting them again makes the view lay out with the
     * new height.
     */
    public static void setViewHeight(View v, int height){
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = height;
        v.setLayoutParams(params);
    }

    /**
     * The image's layout params must be MarginLayoutParams, or the cast fails.
     */
    public static void sizeParallaxImageView(ImageView image, int maxDistance, int distance, int scaleWidth, StatusBarAlphaListener statusBarAlphaListener){
        //Calculate pull - alpha - scale image
        ViewGroup.MarginLayoutParams imageParams = (ViewGroup.MarginLayoutParams)image.getLayoutParams();

        // Below half of maxDistance, negative side margins widen the image by up to 10% of
        // scaleWidth on each side, shrinking to 0 at the half point. For example, with scaleWidth
        // 1000, maxDistance 400 and distance 100: extra 100, ratio 0.5, so both margins are -50.
        int halfCellHeight = (maxDistance / 2);
        if(distance < halfCellHeight){
            float extraWidth = scaleWidth * .1f;
            float ratio = (float)distance / (float)halfCellHeight;
            imageParams.leftMargin = imageParams.rightMargin = -(int)(extraWidth - (ratio * extraWidth));
            imageParams.topMargin = 0;
            image.setAlpha(1f);

            if(statusBarAlphaListener != null){
                statusBarAlphaListener.onStatusBarAlpha(0.5f);
            }
        } else {
            imageParams.leftMargin = imageParams.rightMargin = 0;
            imageParams.topMargin = -(int)((float)(distance - halfCellHeight) / 3f);
            image.setAlpha((float)halfCellHeight / (float)distance);

            if(statusBarAlphaListener != null){
                // The status-bar alpha is clamped to at least 0.5 but has no upper limit. For
                // example, with maxDistance 400, distance 300 gives 0.25, raised to 0.5; distance
                // 600 gives 1.0; distance 800 gives 1.5.
                float alpha = 0.5f + (((float)distance - (float)maxDistance) / (float)maxDistance);
                if(alpha <= 0.5f){
                    alpha = 0.5f;
                }
                statusBarAlphaListener.onStatusBarAlpha(alpha);
            }
        }
        image.setLayoutParams(imageParams);
    }

    /**
     * Receives the status-bar alpha computed in sizeParallaxImageView on each call.
     */
    public static abstract class StatusBarAlphaListener {
        public abstract void onStatusBarAlpha(float alpha);
    }

    /**
     * mutate() gives the drawable its own state, so the tint does not spread to other drawables
     * loaded from the same resource. Android Lollipop and later use DrawableCompat.setTint; older
     * versions use a SRC_ATOP colour filter. A null drawable is returned unchanged.
     */
    public static Drawable tintDrawable(Drawable drawable, int color){
        Drawable tinted = drawable;
        if(tinted != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DrawableCompat.wrap(tinted);
                tinted = tinted.mutate();
                DrawableCompat.setTint(tinted, color);
            } else {
                tinted = tinted.mutate();
                tinted.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                tinted.invalidateSelf();
            }
        }
        return tinted;
    }
}
