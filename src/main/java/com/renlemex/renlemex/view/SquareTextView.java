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
		// Measure normally with the specs given by the parent first.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Use the larger of the measured sides for both dimensions.
		int max = java.lang.Math.max(getMeasuredWidth(), getMeasuredHeight());
		// setMeasuredDimension then forces max by max whatever super measured.
		setMeasuredDimension(max, max);
	}
}
