/*
 * A square, ring-shaped view that fills a circle with a blue gradient, cuts a centred hole in it,
 * places six item images on an orbit around that hole and optionally writes wrapped text in the
 * middle. onDraw recomputes all geometry from the canvas size each time and stores the item
 * rectangles in itemRegions. onTouchEvent then hit-tests those rectangles when the finger is
 * released to report the pressed index. Each item shows a drawable supplied through setItemImage
 * or falls back to the add icon. Until the first draw every region is an empty rectangle at the
 * origin.
 */
package com.renlemex.renlemex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.utils.ViewUtils;

public class FriendCircleView extends View {

    private Paint ringPaint, ringStroke, textPaint, innerPaint, imagePaint;
    private RectF ringRect = new RectF(0, 0, 0, 0);
    private RectF innerRect = new RectF(0, 0, 0, 0);
    private Drawable defaultDrawable;

    private int[] colourArray;
    private Path path = new Path();

    /**
     * itemCount fixes the size of both arrays built in the constructors and the angular spacing in
     * onDraw; with 6 the items sit 60 degrees apart.
     */
    private int itemCount = 6;
    /**
     * Each constructor allocates these arrays before setupView, which fills itemRegions with empty
     * rectangles that onDraw later updates in place.
     */
    private RectF[] itemRegions;
    private Drawable[] itemImages;

    private String innerText;

    /**
     * Loaded from a dimension in setupView but overwritten in every onDraw with half the smallest
     * side; onDraw uses it as the width of innerRect, so the hole's radius is half of it.
     */
    private float innerRadius;

    private OnCirclePressedListener onCirclePressedListener;

    public FriendCircleView(Context context)
    {
        super(context);
        itemRegions = new RectF[itemCount];
        itemImages = new Drawable[itemCount];
        setupView(context, null);
    }
    
    public FriendCircleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        itemRegions = new RectF[itemCount];
        itemImages = new Drawable[itemCount];
        setupView(context, attrs);
    }
    
    public FriendCircleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        itemRegions = new RectF[itemCount];
        itemImages = new Drawable[itemCount];
        setupView(context, attrs);
    }

    private void setupView(Context context, AttributeSet attrs)
    {
        if(attrs != null) {
            TypedArray array = context.obtainStyledAttributes (attrs, R.styleable.FriendCircleView, 0, 0);
            innerText = array.getString(R.styleable.FriendCircleView_text);
            array.recycle();
        }

        // The fallback image for any item slot whose drawable is null.
        defaultDrawable = context.getResources().getDrawable(R.drawable.ic_add);

        innerRadius = context.getResources().getDimensionPixelSize(R.dimen.lrg_touch_area);

        colourArray = new int[2];
        colourArray[0] = context.getResources().getColor(R.color.uiGradientBlueStart);
        colourArray[1] = context.getResources().getColor(R.color.uiGradientBlueEnd);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);

        // Draws a white outline along both the outer edge and the hole, since it strokes the same
        // path as the gradient fill.
        ringStroke = new Paint();
        ringStroke.setAntiAlias(true);
        ringStroke.setStyle(Paint.Style.STROKE);
        ringStroke.setColor(Color.WHITE);
        ringStroke.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.common_stroke_size));

        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(Color.BLACK);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        textPaint = new Paint();
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_subheading));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(context.getResources().getColor(R.color.greyDark));

        imagePaint = new Paint();
        imagePaint.setFilterBitmap(true);
        imagePaint.setStyle(Paint.Style.FILL);

        for(int i = 0; i < itemCount; i++) {
            itemRegions[i] = new RectF(0, 0, 0, 0);
        }

    }

    /**
     * Wraps text to the given pixel width using a copy of textPaint, so its size, bold and centre
     * alignment carry over. API 23 and later use the builder; older versions use the constructor
     * with normal alignment, a 1.0 spacing multiplier and no extra spacing.
     */
    private StaticLayout createStaticLayoutText(String text, int width)
    {
        TextPaint myTextPaint = new TextPaint(textPaint);
        StaticLayout myStaticLayout;

        if(Build.VERSION.SDK_INT >= 23) {
            myStaticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), myTextPaint, width)
                    .build();
        }
        else {
            myStaticLayout = new StaticLayout(text, myTextPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        }

        return myStaticLayout;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        path.reset();

        int smallestDimension = Math.min(canvas.getWidth(), canvas.getHeight());

        // When the canvas is not square the ring is pushed to the bottom-right: in a 300x400
        // canvas the smallest side is 300 and the ring spans y 100..400.
        int topOffset = canvas.getHeight() - smallestDimension;
        int leftOffset = canvas.getWidth() - smallestDimension;
        topOffset = topOffset < 0 ? 0 : topOffset;
        leftOffset = leftOffset < 0 ? 0 : leftOffset;

        // Update ring
        ringRect.top = topOffset;
        ringRect.bottom = topOffset + smallestDimension;
        ringRect.left = leftOffset;
        ringRect.right = leftOffset + smallestDimension;

        // Create gradient
        LinearGradient gradient = new LinearGradient(0, 0, canvas.getWidth(), canvas.getHeight(), colourArray, null, Shader.TileMode.CLAMP);
        ringPaint.setShader(gradient);

        // Update path
        path.addCircle(ringRect.left + smallestDimension / 2, ringRect.top + smallestDimension / 2, smallestDimension / 2, Path.Direction.CW);

        // Update inner radius and rect
        innerRadius = (float)(smallestDimension / 2);

        innerRect.left = (int)((canvas.getWidth() / 2) - innerRadius / 2);
        innerRect.right = innerRect.left + innerRadius;
        innerRect.top = ((canvas.getHeight() / 2) - innerRadius / 2);
        innerRect.bottom = innerRect.top + innerRadius;

        // Update inner path
        path.addCircle(innerRect.left + innerRadius / 2, innerRect.top + innerRadius / 2, innerRadius / 2, Path.Direction.CCW);

        // Draw circle
        canvas.drawPath(path, ringPaint);
        canvas.drawPath(path, ringStroke);

        // Draw images
        int radius = (int)(smallestDimension - innerRadius) / 2;
        double orbitRadius = innerRadius;

        orbitRadius = orbitRadius / 1.3;

        for(int i = 0; i < itemCount; i++) {
            // Angles start at -π/2 so item 0 is at the top, and because screen y grows downward,
            // increasing index moves clockwise.
            double angle = (2 * Math.PI / itemCount) * i;
            angle -= Math.PI / 2;

            int imageXPos = (int)(orbitRadius * Math.cos(angle));
            int imageYPos = (int)(orbitRadius * Math.sin(angle));

            // Subtracting radius / 4 centres the box on the orbit point, measured from the view's
            // top-left corner. In the example item 0 gets x 0 + 150 - 18 = 132 and y -115 + 150 -
            // 18 = 17, so its box spans 132..169 by 17..54.
            imageXPos = (int)(imageXPos + (smallestDimension / 2.0) - (radius / 4));
            imageYPos = (int)((smallestDimension / 2.0) + imageYPos - (radius / 4));

            itemRegions[i].left = imageXPos;
            itemRegions[i].right = imageXPos+(radius/2);
            itemRegions[i].top = imageYPos;
            itemRegions[i].bottom = imageYPos+(radius/2);

            if(itemImages[i] != null) {
                itemImages[i].setBounds((int)itemRegions[i].left, (int)itemRegions[i].top, (int)itemRegions[i].right, (int)itemRegions[i].bottom);
                itemImages[i].draw(canvas);
            }
            else {
                // The single default drawable is re-bounded for each empty slot just before
                // drawing it, so every slot gets its own position.
                defaultDrawable.setBounds((int)itemRegions[i].left, (int)itemRegions[i].top, (int)itemRegions[i].right, (int)itemRegions[i].bottom);
                defaultDrawable.draw(canvas);
            }
        }

        if(innerText != null) {
            // Text wraps to the width of the hole.
            int textWidth = (int)(innerRect.right - innerRect.left);

            StaticLayout staticLayout = createStaticLayoutText(innerText, textWidth);

            canvas.save();
            // The layout's left edge is placed at the horizontal centre, and textPaint's CENTER
            // alignment draws each line centred on that x; the vertical shift centres the whole
            // text block on the view.
            canvas.translate(canvas.getWidth() / 2, (canvas.getHeight() / 2) - (staticLayout.getHeight()/2));
            staticLayout.draw(canvas);
            canvas.restore();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Sizes are compared, an unspecified side counting as unbounded, so the square fits the
        // smaller side.
        int widthSize = ViewUtils.getMeasureSpecLimit(widthMeasureSpec);
        int heightSize = ViewUtils.getMeasureSpecLimit(heightMeasureSpec);
        // Example: width AT_MOST 400 and height EXACTLY 300 makes both dimensions use the height
        // spec, giving a 300x300 view.
        if(widthSize < heightSize) heightMeasureSpec = widthMeasureSpec;
        else if(widthSize > heightSize) widthMeasureSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        super.onTouchEvent(ev);

        // Only finger release is examined, and only when a listener is set. The first region in
        // index order that contains the point wins, with edges inclusive, and listener exceptions
        // are printed rather than propagated.
        if(onCirclePressedListener != null) {
            if(ev.getAction() == MotionEvent.ACTION_UP) {
                MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
                ev.getPointerCoords(0, coords);
                float x = coords.getAxisValue(MotionEvent.AXIS_X);
                float y = coords.getAxisValue(MotionEvent.AXIS_Y);
                for(int i = 0; i < itemRegions.length; i++) {
                    if(x >= itemRegions[i].left &&
                       x <= itemRegions[i].right &&
                       y >= itemRegions[i].top &&
                       y <= itemRegions[i].bottom)
                    {
                        try{
                            onCirclePressedListener.onCirclePressed(i);
                        }
                        catch(Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
        // Returning true consumes the down event, which the view needs in order to receive the
        // matching up.
        return true;
    }

    public void setItemImage(int index, Drawable drawable) {
        // Indexes outside 0..itemCount-1 are ignored, and passing null returns the slot to the
        // default icon.
        if(itemImages.length > index && index >= 0) {
            itemImages[index] = drawable;
            invalidate();
        }
    }

    public void setOnCirclePressedListener(OnCirclePressedListener listener) {
        onCirclePressedListener = listener;
    }

    /**
     * Called with the index of the tapped item, 0 being the top one and indexes increasing
     * clockwise.
     */
    public abstract static class OnCirclePressedListener {
        public abstract void onCirclePressed(int index);
    }

}
