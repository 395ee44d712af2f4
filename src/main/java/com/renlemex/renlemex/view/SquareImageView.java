package com.renlemex.renlemex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.renlemex.renlemex.utils.ViewUtils;

/**
 * <p>Sometimes we want an ImageView to remain a square, no matter what the value of 'fillParent' is.</p>
 *
 * <p>If we are inside an non-square ViewGroup, this ImageView should shrink if necessary to maintain the ratio.<p/>
 */
public class SquareImageView extends AppCompatImageView
{
	public SquareImageView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	@Override
	protected void onMeasure(int  widthMeasureSpec, int heightMeasureSpec)
	{
		// Compares the specs' sizes, an unspecified side counting as unbounded, and uses the smaller
		// for both sides, except that a positive width over a zero height picks the width.
		int widthSize = ViewUtils.getMeasureSpecLimit(widthMeasureSpec);
		int heightSize = ViewUtils.getMeasureSpecLimit(heightMeasureSpec);
		if (widthSize >= heightSize && ((widthSize > 0) ? heightSize > 0 : true))
		{
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		} else
		{
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
