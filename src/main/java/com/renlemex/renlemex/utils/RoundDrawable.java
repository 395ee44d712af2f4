package com.renlemex.renlemex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * Utility class to generate a rounded image.
 */
public class RoundDrawable extends Drawable {

    private Paint fillPaint, strokePaint;
    private RectF rectF = new RectF();
    private RectF strokeRectF = new RectF();

    private BitmapShader bitmapShader;
    int bitmapSize = 0, bitmapHeight, bitmapWidth;
    private int strokeWidth = 0, strokeColour = 0;

    /**
     * Initialise new RoundDrawable
     *
     * @param bitmap      Image to create a rounded version of
     * @param strokeWidth Width of the stroke surrounding the rounded image
     * @param strokeColor Colour of the surrounding stroke
     */
    public RoundDrawable(Bitmap bitmap, int strokeWidth, int strokeColor) {
        // With a null bitmap no shader is set and the sizes stay 0, so the fill paint draws its
        // default black colour.
        if (bitmap != null) {
            bitmapSize = Math.min(bitmap.getWidth(), bitmap.getHeight());

            bitmapHeight = bitmap.getHeight();
            bitmapWidth = bitmap.getWidth();

            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setShader(bitmapShader);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        this.strokeWidth = strokeWidth;
        strokeColour = strokeColor;
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);

    }

    /**
     * Draw the rounded image to the given canvas and draw the surround stroke
     *
     * @param canvas Destination canvas
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        // Radii of half the width and half the height turn the rectangle into an ellipse, and into
        // a circle when the bounds are square.
        float width = this.rectF.width() / 2.0f;
        float height = this.rectF.height() / 2.0f;
        canvas.drawRoundRect(this.rectF, width, height, this.fillPaint);
        canvas.drawOval(strokeRectF, strokePaint);
    }

    @Override
    public int getOpacity() {
        // Translucent because the area outside the circle is left transparent.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Child method call to obtain the Rectangle that ultimately surrounds the Drawable
     *
     * @param bounds Bounding Rectangle for the Drawable
     */
    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        RectF rectF = new RectF(0, 0, bitmapSize, bitmapSize);

        // Centre the square source area within the bitmap
        rectF.offset((bitmapWidth-bitmapSize)/2, (bitmapHeight-bitmapSize)/2);

        this.rectF.set(bounds);
        strokeRectF.set(bounds);
        // A stroke is centred on its path, so insetting by half its width keeps it inside the
        // bounds. Integer division means a width of 5 insets by 2.
        strokeRectF.inset(strokeWidth / 2, strokeWidth / 2);

        Matrix m = new Matrix();
        // CENTER keeps the square aspect: the cropped square is scaled to fit the bounds and
        // centred if they are not square.
        m.setRectToRect(rectF, this.rectF, Matrix.ScaleToFit.CENTER);

        if (bitmapShader != null) {
            bitmapShader.setLocalMatrix(m);
            fillPaint.setShader(bitmapShader);
        }

        m.mapRect(rectF);
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        fillPaint.setColorFilter(cf);
    }
}
