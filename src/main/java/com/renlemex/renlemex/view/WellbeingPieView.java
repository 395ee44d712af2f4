/*
 * Draws a circular pie of equal wedges, one per wellbeing category, and turns taps on it into
 * slice indexes. The static helpers read Realm data (habit logs, habits and categories) and build
 * the per-slice pending flags and counts that callers pass to the setters. Each setter stores its
 * value and calls invalidate, and draw paints from those arrays: the background circle, the
 * rotated wedges with a darker band for pending slices, optional label pills, and a star once
 * every pending slice has a count. draw refills the pill rectangles and reports them to the focus
 * listener. onTouchEvent turns the touch angle into a slice index on ACTION_DOWN and calls the
 * slice listener on ACTION_UP.
 */
package com.renlemex.renlemex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.graphics.drawable.DrawableCompat;

import androidx.core.content.res.ResourcesCompat;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.utils.ColourUtils;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;

public class WellbeingPieView extends View {
    private float borderSize = 0;
    private int borderColour = Color.GRAY;
    private int circleColour = Color.LTGRAY;
    private Paint backCirclePaint;
    private Paint borderPaint;
    private Paint slicePaint;
    private Paint sliceTextPaint;
    private Paint sliceCirclePaint;
    private Paint sliceCircleStrokePaint;
    private Paint sliceCircleLabelPaint;
    /**
     * Wedge count; each wedge spans 360 / numSections degrees, and every array below is indexed by
     * wedge position 0..numSections-1.
     */
    private int numSections;
    /**
     * Slice picked on the latest ACTION_DOWN, or -1 when none; ACTION_UP reads it to decide
     * whether to call the slice listener.
     */
    private int clickedIndex = -1;
    private RectF circleRect = new RectF();
    private RectF sliceRect = new RectF();
    private RectF sliceCircleRect = new RectF();
    private RectF innerSliceRect = new RectF();
    private RectF sliceCircleIconRect = new RectF();
    private Rect textBounds = new Rect();
    private float sliceMargin = 10;
    /**
     * -1 marks "not set", so setupView falls back to the body text dimension when the layout gives
     * no font size.
     */
    private int textLabelFontSize = -1;
    /**
     * Per-slice fill colours, as filled by setupView or setColours; draw reads colours[i] for
     * every slice without a length check, so the array needs at least numSections entries.
     */
    private int[] colours;
    /**
     * Per-slice numbers: a count above zero switches the wedge to its category colour and the pill
     * to the filled style.
     */
    private int[] counts;
    /**
     * Per-slice flags; a true entry gets the darker pending band and takes part in the star check.
     */
    private boolean[] pending;
    private Drawable plusIcon;
    private String[] labels;
    private float sliceCirclePadding = 0;
    private float sliceCircleHeight = 32;
    Context context;
    AttributeSet attrs;
    /**
     * Receives the pill rectangles at the end of every draw.
     */
    private OnFocusRectsChangedListener onFocusRectsChangedListener;
    private boolean drawSliceBorder = false;
    private int sliceColour = Color.WHITE;
    private boolean sliceBorderRounded = false;
    private boolean showLabels = false;
    private boolean showStar = false;

    // the inset of the darker band drawn on slices with pending habits
    private float sliceWedgeSize = 20;

    // drawPills will draw the label pills on the pie, can be set to false
    // to just draw the text labels
    private boolean drawPills = true;
    /**
     * Hit rectangles for the pills, replaced with fresh copies on each draw while pills are drawn;
     * until then they stay the empty rectangles made in setupView.
     */
    private RectF[] touchRects;
    private Paint starPaint;
    private Path starPath;
    private Drawable plusIconMutated;

    public WellbeingPieView(Context context) {
        super(context);
        this.context = context;
        attrs = null;
        setupView(context, null);
    }

    public WellbeingPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        setupView(context, attrs);
    }

    public WellbeingPieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attrs = attrs;
        setupView(context, attrs);
    }

    /**
     * Looks up the category whose order field equals sliceIndex as given, with no shift applied,
     * and returns its id, or -1 when no category matches.
     */
    public static int getCategoryIdForSliceIndex(int sliceIndex) {
        int id = -1;
        // Select the category with an order (slice array index)
        // that matches the tapped slice index
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<WellbeingCategory> orderQuery = realm.where(WellbeingCategory.class);
        orderQuery.equalTo("order", sliceIndex);
        WellbeingCategory category = orderQuery.findFirst();
        if(category != null){
            id = category.getId();
        }
        realm.close();
        return id;
    }

    /**
     * Walks the logs and groups them by the slice index of each habit's category, giving parallel
     * arrays sized by the number of categories. Worked case: a valid scheduled log whose habit is
     * in the category with order 3 maps to index 2 and sets pending[2], adds 1 to
     * categoryCounts[2] and, if completedAt is set, 1 to completedCounts[2].
     */
    public static PieSliceData getPieSliceData(ArrayList<HabitLog> logs){
        Log.d("PIE", "getSliceData logs.size(): " + logs.size());

        // This Realm serves the habit queries in the loop; getSliceIndexForCategoryId opens and
        // closes a further instance for each log.
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<WellbeingCategory> categories = WellbeingCategory.getWellbeingCategories();
        boolean[] pendingCategories = new boolean[categories.size()];
        int[] categoryCounts = new int[categories.size()];
        int[] completedCounts = new int[categories.size()];

        for (int i = 0; i < logs.size(); i++) {
            final HabitLog log = logs.get(i);
            Log.d("PIE", "isValid: " + log.isValid());

            // Logs that are no longer valid are skipped, so they add to no array.
            if(log.isValid()){
                RealmQuery<Habit> habitRealmQuery = realm.where(Habit.class);
                habitRealmQuery.equalTo("id", log.getHabitId());
                final Habit habit = habitRealmQuery.findFirst();


                // Habits not found, or with a category id of zero or below, add nothing.
                if(habit != null && habit.getCategoryId() > 0){
                    Log.d("PIE", "categoryId: "+ habit.getCategoryId());
                    int sliceIndex = getSliceIndexForCategoryId(habit.getCategoryId());

                    // Scheduled logs mark their slice as pending and add to both the category
                    // count and, once completed, the completed count.
                    if(log.getScheduled() == 1){
                        if(sliceIndex >= 0 && sliceIndex < pendingCategories.length){
                            pendingCategories[sliceIndex] = true;
                            categoryCounts[sliceIndex]++;
                            if(log.getCompletedAt() != null){
                                completedCounts[sliceIndex]++;
                            }
                        }
                    } else if (sliceIndex >= 0 && sliceIndex < completedCounts.length){
                        // Any other log adds only to the completed count; an index of -1 or one
                        // past the category count is dropped here and in the scheduled branch.
                        completedCounts[sliceIndex]++;
                    }
                }
            }
        }

        realm.close();

        return new PieSliceData(pendingCategories, categoryCounts, completedCounts);
    }

    /**
     * Returns the category's order minus one, since orders start at 1 while slice arrays start at
     * 0; an order of 1 gives index 0, and a missing category gives -1.
     */
    public static int getSliceIndexForCategoryId(int categoryId) {
        int id = -1;
        // Select the category with the given id; its order (1-based)
        // gives the slice array index
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<WellbeingCategory> orderQuery = realm.where(WellbeingCategory.class);
        orderQuery.equalTo("id", categoryId);
        WellbeingCategory category = orderQuery.findFirst();
        if(category != null){
            id = category.getOrder() -1;
        }
        realm.close();
        return id;
    }

    /**
     * Builds a star inside a boxSize square whose top-left corner is the origin: outer points lie
     * on a circle of radius boxSize/2 and inner points on half that radius. With 5 edges, outer
     * points fall every 72 degrees and inner points at 36, 108 and so on. The same starPath field
     * is reset and returned on each call.
     */
    private Path createStarBySize(float boxSize, int edges) {
        final float pi = (float) Math.PI;
        final float outerRadius = boxSize / 2f;
        final float innerRadius = outerRadius / 2f;
        final float edgeAngle = (float) Math.toRadians(360f / edges);
        final float halfEdgeAngle = edgeAngle / 2f;
        starPath.reset();
        starPath.setFillType(Path.FillType.EVEN_ODD);
        // Starts at the outer point for angle 0, the right edge of the box at mid-height, which
        // the first lineTo in the loop repeats.
        starPath.moveTo(boxSize, outerRadius);
        double angleFromMiddle = 0;
        // Each pass adds one outer point and then the inner point half an edge angle further on,
        // so the points alternate outer and inner around the circle.
        while (angleFromMiddle < 2f * pi) {
            starPath.lineTo((float) (outerRadius + (Math.cos(angleFromMiddle) * outerRadius)), (float) (outerRadius + (Math.sin(angleFromMiddle) * outerRadius)));
            starPath.lineTo((float) (outerRadius + (Math.cos(angleFromMiddle + halfEdgeAngle) * innerRadius)), (float) (outerRadius + (Math.sin(angleFromMiddle + halfEdgeAngle) * innerRadius)));
            angleFromMiddle += edgeAngle;
        }
        starPath.close();
        return starPath;
    }

    /**
     * Called from every constructor and again from setNumSections, which passes null attributes,
     * so the layout block is skipped then. Arrays already set are kept and only replaced when null
     * or empty, while touchRects and all paints are rebuilt for the current numSections.
     */
    private void setupView(Context context, AttributeSet attrs) {
        String viewClass = "PIE_VIEW";
        circleColour = context.getResources().getColor(R.color.greyLight);
        sliceWedgeSize = context.getResources().getDimensionPixelSize(R.dimen.padding_medium);
        Log.d(viewClass, "setupView sliceWedgeSize: " + sliceWedgeSize);


        // Styled attributes are read by position in the styleable array, each defaulting to the
        // field's current value, and the TypedArray is recycled once all are read.
        if (attrs != null) { // pull any custom attributes out of the layout
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.WellbeingPieView);
            numSections = styledAttrs.getInt(6, numSections);
            sliceMargin = styledAttrs.getDimension(11, sliceMargin);
            plusIcon = styledAttrs.getDrawable(7);
            showLabels = styledAttrs.getBoolean(8, true);

            borderSize = styledAttrs.getDimension(1, borderSize);
            borderColour = styledAttrs.getColor(0, borderColour);
            circleColour = styledAttrs.getColor(2, circleColour);
            drawSliceBorder = styledAttrs.getBoolean(4, drawSliceBorder);
            sliceColour = styledAttrs.getColor(10, sliceColour);
            sliceBorderRounded = styledAttrs.getBoolean(12, sliceBorderRounded);

            showStar = styledAttrs.getBoolean(9, showStar);
            sliceWedgeSize = styledAttrs.getDimensionPixelSize(13, (int) sliceWedgeSize);

            drawPills = styledAttrs.getBoolean(3, drawPills);
            textLabelFontSize = styledAttrs.getDimensionPixelSize(5, textLabelFontSize);
            Log.d(viewClass, "setupView 2 sliceWedgeSize: " + sliceWedgeSize);

            styledAttrs.recycle();
        }

        // Runs after the attribute block so that a font size from the layout wins over the
        // resource default.
        if (textLabelFontSize == -1) {
            textLabelFontSize = context.getResources().getDimensionPixelSize(R.dimen.text_body);
        }
        sliceCirclePadding = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
        sliceCircleHeight = context.getResources().getDimensionPixelSize(R.dimen.wellbeing_circle_height);

        if(plusIcon == null) {
            plusIcon = context.getResources().getDrawable(R.drawable.ic_add_small);
        }
        plusIcon = DrawableCompat.wrap(plusIcon);

        // Default arrays are sized by numSections: white colours, empty labels, zero counts and no
        // pending slices, so draw can index them before any setter runs.
        if (colours == null || colours.length == 0) {
            colours = new int[numSections];
            for (int i = 0; i < colours.length; i++) {
                colours[i] = Color.WHITE;
            }
        }
        if (labels == null || labels.length == 0) {
            labels = new String[numSections];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = "";
            }
        }
        if (counts == null || counts.length == 0) {
            counts = new int[numSections];
            for (int i = 0; i < counts.length; i++) {
                counts[i] = 0;
            }
        }

        if (pending == null || pending.length == 0) {
            pending = new boolean[numSections];
            for (int i = 0; i < pending.length; i++) {
                pending[i] = false;
            }
        }

        // One empty RectF per slice, so getFocusRects and the focus listener never see null
        // entries before the first draw.
        touchRects = new RectF[numSections];
        for (int i = 0; i < touchRects.length; i++) {
            touchRects[i] = new RectF();
        }

        // Set up the paint for the border
        borderPaint = new Paint();
        borderPaint.setStrokeWidth(borderSize);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColour);
        borderPaint.setAntiAlias(true);
        if(sliceBorderRounded){
            borderPaint.setStrokeCap(Paint.Cap.ROUND);
            borderPaint.setStrokeJoin(Paint.Join.ROUND);
        }

        // Set up the paint for the background circle
        backCirclePaint = new Paint();
        backCirclePaint.setStyle(Paint.Style.FILL);
        backCirclePaint.setColor(circleColour);
        backCirclePaint.setAntiAlias(true);

        wedgePath = new Path();

        // Set up the paint for each slice
        slicePaint = new Paint();
        slicePaint.setStyle(Paint.Style.FILL);
        slicePaint.setColor(sliceColour);
        slicePaint.setAntiAlias(true);
        if(sliceBorderRounded){
            slicePaint.setStrokeCap(Paint.Cap.ROUND);
            slicePaint.setStrokeJoin(Paint.Join.ROUND);
        }

        // the slice name label paint
        sliceTextPaint = new Paint();
        sliceTextPaint.setTypeface(ResourcesCompat.getFont(context, R.font.barlowcondensed_bold));
        sliceTextPaint.setAntiAlias(true);
        sliceTextPaint.setTextSize(textLabelFontSize);
        sliceTextPaint.setTextAlign(Paint.Align.CENTER);

        // the pill paint
        sliceCirclePaint = new Paint();
        sliceCirclePaint.setStyle(Paint.Style.FILL);
        sliceCirclePaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.common_stroke_size));
        sliceCirclePaint.setAntiAlias(true);

        // plus paint
        sliceCircleStrokePaint = new Paint();
        sliceCircleStrokePaint.setStyle(Paint.Style.STROKE);
        sliceCircleStrokePaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.common_stroke_size));
        sliceCircleStrokePaint.setAntiAlias(true);

        // the number label paint
        sliceCircleLabelPaint = new Paint();
        sliceCircleLabelPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_subheading));
        sliceCircleLabelPaint.setAntiAlias(true);
        sliceCircleLabelPaint.setFakeBoldText(true);

        starPaint = new Paint();
        // The star takes the background circle colour, so it reads as a cut-out over the coloured
        // wedges.
        starPaint.setColor(backCirclePaint.getColor());
        starPaint.setStyle(Paint.Style.FILL);
        starPaint.setAntiAlias(true);
        starPath = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // get width and height
        float width = Math.min(canvas.getWidth(), canvas.getHeight()) - borderSize;

        // calc circle borders
        float radius = width / 2f - borderSize / 2f;
        // The pie is a square of side min(width, height) minus borderSize, centred on the canvas.
        // For a 400x300 canvas with a border of 4: side 296, radius 146, offsetTop 2 and
        // offsetLeft 52.
        float offsetTop = (canvas.getHeight() - width) / 2f;
        float offsetLeft = (canvas.getWidth() - width) / 2f;

        // create the bounding circleRect on which to draw the arcs
        circleRect.top = offsetTop;
        circleRect.bottom = circleRect.top + width;
        circleRect.left = offsetLeft;
        circleRect.right = circleRect.left + width;
        borderPaint.setColor(borderColour);

        // draw circle background and border
        canvas.drawArc(circleRect, 0F, 360F, true, backCirclePaint);
        canvas.drawArc(circleRect, 0F, 360F, true, borderPaint);

        // get the number of sections and calculate arc sizes
        float sweepAngle = 360F / numSections;

        // sliceRect dimensions
        float offsetBoxTop = (canvas.getHeight() - (width - sliceMargin)) / 2f;
        // The slice box is inset by sliceMargin on each side and then shifted by a further
        // sliceMargin, and the per-wedge translate below pulls the wedges back towards the centre.
        float offsetBoxLeft = (canvas.getWidth() - (width - sliceMargin)) / 2f;
        sliceRect.top = offsetBoxTop + (sliceMargin * 2);
        sliceRect.bottom = sliceRect.top + (width - (sliceMargin * 2));
        sliceRect.left = offsetBoxLeft + (sliceMargin * 2);
        sliceRect.right = sliceRect.left + (width - (sliceMargin * 2));

        // check if all activity is completed
        // to add star in background
        boolean allNotPending = true;
        boolean allComplete = true;
        // allComplete turns false when any pending slice has a zero count, and allNotPending turns
        // false when any pending slice has a nonzero count.
        for (int i = 0; i < numSections; i++) {
            if (pending.length > i && pending[i]) {
                if(counts[i] == 0){
                    allComplete = false;
                } else {
                    allNotPending = false;
                }
            }
        }

        // True only when at least one slice is pending and every pending slice has a count; with
        // no pending slices, or with zero sections, it is false and no star is drawn.
        boolean completeAndNotPending = allComplete && !allNotPending;

        // foreach wedge
        for (int i = 0; i < numSections; i++) {
            // save state and rotate
            canvas.save();
            // Rotating back by 90 degrees plus half a wedge centres wedge 0 on straight up, since
            // each wedge is drawn from 0 to sweepAngle in the rotated frame.
            canvas.rotate(- (90f + (sweepAngle / 2f)), canvas.getWidth()/2f, canvas.getHeight()/2f);
            canvas.translate(-sliceMargin * 1.2f, -sliceMargin * 1.25f);

            // get the required wedge color
            int sliceFillColour = (counts.length > i && counts[i] > 0) ||
                    (showStar && completeAndNotPending) ? colours[i] : sliceColour;
            // A slice takes its category colour when its count is positive, or for every slice
            // when the star is shown; otherwise it takes the plain slice colour.
            slicePaint.setColor(sliceFillColour);
            int sliceBorderColour = borderColour;

            // draw wedge border if true
            // and fill a small block of colour for pending wedges
            boolean isPending = false;
            // The inner rectangle is inset by the wedge size on each side, halved when labels are
            // hidden, so the pending band is that wide.
            if (pending != null && pending.length > i && pending[i]) {
                isPending = true;
                innerSliceRect.set(sliceRect);
                float circleSize = sliceWedgeSize;

                if(!showLabels){
                    // without labels the pending band is drawn at half size
                    circleSize = circleSize / 2;
                }

                Log.d("PIE_VIEW", "circleSizeTenPercent: "+circleSize +" :: color: "+colours[i]);
                innerSliceRect.top = innerSliceRect.top + circleSize;
                innerSliceRect.bottom = innerSliceRect.bottom - circleSize;
                innerSliceRect.left = innerSliceRect.left + circleSize;
                innerSliceRect.right = innerSliceRect.right - circleSize;
                // With borders on, the colour blended 20% towards black goes to the border;
                // without borders it fills the whole wedge first.
                if (drawSliceBorder) {
                    sliceBorderColour = ColourUtils.blendColour(colours[i], 0xff000000, 0.2f);
                } else {
                    slicePaint.setColor(ColourUtils.blendColour(colours[i], 0xff000000, 0.2f));
                }
            }

            // draw the slice
            canvas.drawArc(sliceRect, 0F, sweepAngle, true, slicePaint);

            // draw smaller section in middle for pending
            if (isPending && !drawSliceBorder) {
                // Redrawing the normal colour on the smaller rectangle leaves only the outer ring
                // of the darker fill showing, which forms the pending band.
                slicePaint.setColor(sliceFillColour);
                canvas.drawArc(innerSliceRect, 0F, sweepAngle, true, slicePaint);
            }

            // draw the slice border
            if(drawSliceBorder) {
                if (counts[i] <= 0) {
                    borderPaint.setColor(borderColour);
                } else {
                    borderPaint.setColor(slicePaint.getColor());
                }
            }

            if (drawSliceBorder) {
                // set border colour and draw the border segment
                borderPaint.setColor(sliceBorderColour);
                canvas.drawArc(sliceRect, 0F, sweepAngle, true, borderPaint);
            }

            // restore drops this wedge's rotation and translation, but the rotate that follows is
            // outside any save, so it builds up: wedge i is drawn i * sweepAngle further round.
            // After numSections steps the total is 360 degrees, so the label code starts from the
            // usual orientation.
            canvas.restore();
            // rotate to the next segment
            canvas.rotate(sweepAngle, canvas.getWidth()/2, canvas.getHeight()/2);
        }


        // Labels sit at radius/2 plus radius/8, that is five eighths of the radius; for a radius
        // of 146 that is 91.25.
        float labelRadius = radius / 2f;
        float circleLabelRadius = radius / 4f;
        float labelRadiusFirst = labelRadius + circleLabelRadius / 2f;
        if (showLabels) {
            if (counts.length > 0 && labels.length > 0) {
                for (int i = 0; i < numSections; i++) {
                    // This simplifies to sweepAngle * i - 90, so slice 0's label is straight up.
                    // With 4 sections, slice 1 is at 0 degrees (right), matching the wedge
                    // rotation above.
                    float fromAngle = (sweepAngle * i) + (sweepAngle / 2f) - (90f + (sweepAngle / 2f));
                    double fromAngleRadians = Math.toRadians(fromAngle);
                    float labelRadiusToUse = labelRadiusFirst;

                    float offsetY = (float) ((canvas.getHeight() / 2) + (Math.sin(fromAngleRadians) * labelRadiusToUse));
                    float offsetX = (float) ((canvas.getWidth() / 2) + (Math.cos(fromAngleRadians) * labelRadiusToUse));

                    String label = labels[i];
                    sliceTextPaint.getTextBounds(label, 0, label.length(), textBounds);
                    // textBounds.left and top are ints, so these halves use integer division.
                    offsetX -= textBounds.left / 2;
                    offsetY -= textBounds.top / 2;

                    // draw number next to slice
                    String sliceLabel = String.valueOf(counts[i]);
                    // textBounds is reused here for the count text, so the label's offsets above
                    // must be taken first.
                    sliceCircleLabelPaint.getTextBounds(sliceLabel, 0, sliceLabel.length(), textBounds);

                    float centerX = offsetX;
                    float centerY = offsetY;

                    // the left position to draw the label
                    float labelX = centerX;
                    // the top position to draw the label
                    float labelY = centerY;

                    // the padding for the plus section
                    float plusWidth = 0;

                    float sliceCircleHeightToUse = 0;
                    if (drawPills) {
                        // A pill is twice as wide as it is high, and the label is raised by half
                        // the pill height so that label and pill together centre on the anchor
                        // point.
                        plusWidth = sliceCircleHeight * 2;
                        sliceCircleHeightToUse = sliceCircleHeight;
                        labelY = labelY - (sliceCircleHeightToUse / 2);
                    }

                    // A slice with a count gets a white filled pill with the number and plus icon
                    // in the category colour. Otherwise the pill is outlined and the label, number
                    // and icon all use the category colour.
                    if (counts.length > i && counts[i] > 0) {
                        sliceCirclePaint.setStyle(Paint.Style.FILL);
                        sliceTextPaint.setColor(Color.WHITE);
                        sliceCirclePaint.setColor(Color.WHITE);
                        sliceCircleLabelPaint.setColor(colours[i]);
                        sliceCircleStrokePaint.setColor(colours[i]);
                    } else {
                        sliceCirclePaint.setStyle(Paint.Style.STROKE);
                        sliceTextPaint.setColor(colours[i]);
                        sliceCirclePaint.setColor(colours[i]);
                        sliceCircleLabelPaint.setColor(colours[i]);
                        sliceCircleStrokePaint.setColor(colours[i]);
                    }

                    // The pill is centred on the label x and starts two paddings below the label
                    // baseline. The icon area is a square at the right end of the pill, inset by
                    // one padding.
                    sliceCircleRect.left = labelX - ((plusWidth) / 2);
                    sliceCircleRect.right = sliceCircleRect.left + plusWidth;
                    sliceCircleRect.top = labelY + (2 * sliceCirclePadding);
                    sliceCircleRect.bottom = sliceCircleRect.top + sliceCircleHeightToUse;

                    sliceCircleIconRect.top = (int) (sliceCircleRect.top + sliceCirclePadding);
                    sliceCircleIconRect.bottom = (int) (sliceCircleRect.bottom - sliceCirclePadding);
                    sliceCircleIconRect.right = (int) (sliceCircleRect.right - sliceCirclePadding);
                    sliceCircleIconRect.left = (int) (sliceCircleRect.right - (sliceCircleHeightToUse - (2 * sliceCirclePadding)));

                    // Draw your slice text
                    canvas.drawText(label, labelX, labelY, sliceTextPaint);

                    // if we are drawing the slice pills
                    if (drawPills) {
                        canvas.drawRoundRect(sliceCircleRect, sliceCircleHeightToUse / 2, sliceCircleHeightToUse / 2, sliceCirclePaint);
                        canvas.drawText(sliceLabel, sliceCircleRect.left + (2 * sliceCirclePadding), sliceCircleRect.top + ((sliceCircleRect.bottom - sliceCircleRect.top) / 2) + (sliceCirclePadding + (sliceCirclePadding / 2)), sliceCircleLabelPaint);

                        // The plus sign's arms stop 20% of the icon height short of the circle's
                        // edge; the horizontal arm sits at the pill's vertical midpoint.
                        float iconWidth = (sliceCircleIconRect.bottom - sliceCircleIconRect.top) * 0.2f;
                        canvas.drawOval(sliceCircleIconRect, sliceCircleStrokePaint);
                        canvas.drawLine(
                                sliceCircleIconRect.left + ((sliceCircleIconRect.right - sliceCircleIconRect.left) / 2),
                                sliceCircleIconRect.top + iconWidth,
                                sliceCircleIconRect.left + ((sliceCircleIconRect.right - sliceCircleIconRect.left) / 2),
                                sliceCircleIconRect.bottom - iconWidth,
                                sliceCircleStrokePaint);
                        canvas.drawLine(
                                sliceCircleIconRect.left + iconWidth,
                                sliceCircleRect.top + ((sliceCircleRect.bottom - sliceCircleRect.top) / 2),
                                sliceCircleIconRect.right - iconWidth,
                                sliceCircleRect.top + ((sliceCircleRect.bottom - sliceCircleRect.top) / 2),
                                sliceCircleStrokePaint);

                        // A copy is stored, because sliceCircleRect is reused for every slice and
                        // for every frame.
                        touchRects[i] = new RectF(sliceCircleRect);
                    }
                }
            }
        }


        if(completeAndNotPending && showStar){
            canvas.save();

            canvas.rotate(- (90f + (sweepAngle / 2f)), canvas.getWidth()/2, canvas.getHeight()/2);
            canvas.translate(borderSize, borderSize);
            // The star gets numSections points at the same angular step as the wedges and is drawn
            // in the same starting rotation as wedge 0.
            final Path shape = createStarBySize(width - borderSize,  numSections);
            canvas.drawPath(shape, starPaint);
            canvas.restore();
        }

        // The listener gets the view's own touchRects array after every draw, not a copy.
        if(onFocusRectsChangedListener != null){
            RectF[] rects = touchRects;
            onFocusRectsChangedListener.onFocusRectsChanged(rects);
        }
    }

    public float getBorderSize() {
        return borderSize;
    }

    public int[] getColours() {
        return colours;
    }

    public int[] getCounts() {
        return counts;
    }

    /**
     * Returns the live array that draw refills, so its contents change as the view redraws.
     */
    public RectF[] getFocusRects(){
        return touchRects;
    }

    public String[] getLabels() {
        return labels;
    }

    public int getNumSections() {
        return numSections;
    }

    public boolean[] getPending() {
        return pending;
    }

    public float getSliceMargin() {
        return sliceMargin;
    }
    private Path wedgePath;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        boolean clicked = false;
        // On ACTION_DOWN, when a slice listener is set, the touch angle is matched to a slice, and
        // returning true keeps the ACTION_UP coming to this view.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            clickedIndex = -1;
            if(onSliceClickedListener != null) {
                event.getPointerCoords(0, coords);

                float centerX = getMeasuredWidth() / 2f;
                float centerY = getMeasuredHeight() / 2f;
                float x = coords.x - centerX;
                float y = coords.y - centerY;
                // atan2 on screen coordinates, where y grows downwards, gives angles clockwise
                // from the positive x axis; adding 360 and taking the remainder maps them into
                // 0..360.
                double tempDegree = Math.toDegrees(Math.atan2(y, (double) x));
                double correctDegree = ((tempDegree + 360) % 360);

                float sweepAngle = 360F / numSections;
                // shift the touch angle into the same frame as the rotated slices
                double degree = Math.round(correctDegree) + (90f + (sweepAngle / 2f));
                // The shift adds 90 plus half a wedge, the reverse of the drawing rotation. With 4
                // sections, a touch straight above the centre gives 270 + 135 = 405, reduced to
                // 45, which selects slice 0.
                if (degree > 360) {
                    degree -= 360;
                }

                float offset = 360F / numSections;

                for (int i = 0; i < numSections; i++) {
                    // Both bounds are inclusive, so an angle exactly on a boundary goes to the
                    // lower index because of the break.
                    if (degree >= offset * i && degree <= offset * i + offset) {
                        clickedIndex = i;
                        break;
                    }
                }
                // Set even when no slice matched, so ACTION_DOWN is consumed whenever a slice
                // listener exists.
                clicked = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && (onSliceClickedListener == null)){
            if (onClickListener != null){
                playSoundEffect(SoundEffectConstants.CLICK);
            }
        }
        // ACTION_UP fires the slice callback for the index picked on ACTION_DOWN, and any
        // exception from the listener is caught and printed.
        if(event.getAction() == MotionEvent.ACTION_UP && onSliceClickedListener != null && clickedIndex != -1) {
            try {
                playSoundEffect(SoundEffectConstants.CLICK);
                onSliceClickedListener.onSliceClicked(clickedIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Events not consumed above, including every event when no slice listener is set, go to
        // the standard View handling.
        if(clicked){
            return true;
        }
        return super.onTouchEvent(event);
    }

    private View.OnClickListener onClickListener;
    private OnSliceClickedListener onSliceClickedListener;

    /**
     * Calls the standard View.OnClickListener, unless a slice click
     * listener is set.
     */
    @Override
    public boolean performClick() {
        if(onSliceClickedListener == null){
            if (onClickListener != null) {
                onClickListener.onClick(this);
            }
        }
        return super.performClick();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is kept in this class rather than passed to View, so performClick can hold
        // it back while a slice listener is set.
        onClickListener = l;
    }

    public void setOnFocusRectsChangedListener(OnFocusRectsChangedListener onFocusRectsChangedListener){
        this.onFocusRectsChangedListener = onFocusRectsChangedListener;
    }

    /**
     * Set a listener to receive a callback when a pie slice is clicked.
     *
     * @param listener The listener to receive the callback.
     */
    public void setOnSliceClickedListener(OnSliceClickedListener listener) {
        onSliceClickedListener = listener;
    }
    public void setBorderColour(@ColorInt int colour) {
        borderColour = colour;
        if (borderPaint != null) {
            borderPaint.setColor(borderColour);
        }
        invalidate();
    }

    public void setBorderColourRes(@ColorRes int colourRes) {
        borderColour = getContext().getResources().getColor(colourRes);
        if (borderPaint != null) {
            borderPaint.setColor(borderColour);
        }
        invalidate();
    }

    public void setBorderSize(float size) {
        borderSize = size;
        invalidate();
    }

    /**
     * The array is stored as given, without copying, so later changes by the caller show on the
     * next draw.
     */
    public void setColours(int[] colours) {
        this.colours = colours;
        invalidate();
    }

    /**
     * Stored by reference like the colours; draw reads counts[i] in the border step without
     * checking the length.
     */
    public void setCounts(int[] counts) {
        this.counts = counts;
        invalidate();
    }

    public void setDrawPills(boolean drawPills) {
        this.drawPills = drawPills;
        invalidate();
    }

    /**
     * draw reads labels[i] for every slice and measures it, so each entry must be a non-null
     * string.
     */
    public void setLabels(String[] labels) {
        this.labels = labels;
        invalidate();
    }

    /**
     * Rebuilds the defaults, paints and touchRects through setupView with null attributes; arrays
     * set earlier are kept at their existing length.
     */
    public void setNumSections(int numSections) {
        this.numSections = numSections;
        setupView(context, null);
    }

    public void setPending(boolean[] pending) {
        this.pending = pending;
        invalidate();
    }

    public void setShowStar(boolean showStar) {
        this.showStar = showStar;
        invalidate();
    }

    public void setSliceBorderRounded(boolean rounded) {
        this.sliceBorderRounded = rounded;
        if(this.borderPaint != null) {
            this.borderPaint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        }
        if(this.slicePaint != null) {
            this.slicePaint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        }
        invalidate();
    }

    public void setSliceColour(@ColorInt int colour) {
        sliceColour = colour;
        if (slicePaint != null) {
            slicePaint.setColor(sliceColour);
        }

        invalidate();
    }

    public void setSliceMargin(float sliceMargin) {
        this.sliceMargin = sliceMargin;
        invalidate();
    }

    public static abstract class OnFocusRectsChangedListener {
        public abstract void onFocusRectsChanged(RectF[] focusRects);
    }

    public static abstract class OnSliceClickedListener {
        /**
         * @param index The index of the slice that was clicked.
         */
        public abstract void onSliceClicked(int index);
    }
    /**
     * Holds three parallel arrays produced by getPieSliceData, indexed by slice position and sized
     * by the number of categories.
     */
    public static class PieSliceData {
        private boolean[] pendingCategories;
        private int[] categoryCounts;
        private int[] completedCounts;

        public PieSliceData(boolean[] pendingCategories, int[] categoryCounts, int[] completedCounts) {
            this.pendingCategories = pendingCategories;
            this.categoryCounts = categoryCounts;
            this.completedCounts = completedCounts;
        }

        public int[] getCategoryCounts() {
            return categoryCounts;
        }

        public int[] getCompletedCounts() {
            return completedCounts;
        }

        public boolean[] getPendingCategories() {
            return pendingCategories;
        }

        public void setCategoryCounts(int[] categoryCounts) {
            this.categoryCounts = categoryCounts;
        }

        public void setCompletedCounts(int[] completedCounts) {
            this.completedCounts = completedCounts;
        }

        public void setPendingCategories(boolean[] pendingCategories) {
            this.pendingCategories = pendingCategories;
        }
    }
}
