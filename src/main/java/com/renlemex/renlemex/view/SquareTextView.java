package com.renlemex.renlemex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * <p>Sometimes we want a TextView to remain a square, no matter what the value of 'fillParent' is.</p>
 *
 * <p>If we are inside an non-square ViewGroup, this TextView should shrink if necessary to maintain the ratio.<p/>
 */
public class SquareTextView extends AppCompatTextView
{
	public SquareTextView(Context context)
	{
		super(context);
	}

	public SquareTextView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	public SquareTextView(Context context, AttributeSet attributeSet, int defStyle)
	{
		super(context, attributeSet, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Use the larger of the previously measured sides for both dimensions.
		int max = java.lang.Math.max(getMeasuredWidth(), getMeasuredHeight());
		// Sizes from the last pass carry no mode bits, so as specs they read as UNSPECIFIED.
		// setMeasuredDimension then forces max by max whatever super measured.
		super.onMeasure(max, max);
		setMeasuredDimension(max, max);
	}
}
