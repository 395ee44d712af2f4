/*
 * Keeps only the bottom system-window inset when insets are applied to this CoordinatorLayout,
 * zeroing the left, top and right ones. On the WindowInsets path, dispatchApplyWindowInsets and
 * onApplyWindowInsets both pass the parent class's onApplyWindowInsets a copy that carries only
 * the bottom inset. On the older fitSystemWindows path, the insets are recorded into mInsets and
 * cleared before the parent sees them.
 */
package com.renlemex.renlemex.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class InsetFixingCoordinatorLayout extends CoordinatorLayout {

  /**
   * Last insets seen by fitSystemWindows, in left, top, right, bottom order; all zero until it
   * runs.
   */
  private int[] mInsets = new int[4];

  public InsetFixingCoordinatorLayout(Context context) {
    super(context);
  }


  public InsetFixingCoordinatorLayout(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }


  public InsetFixingCoordinatorLayout(Context context, AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
  }


  @Override
  public WindowInsets dispatchApplyWindowInsets(WindowInsets windowInsets) {
    // WindowInsets is available from KITKAT_WATCH on; below that the insets are returned
    // untouched.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
      return super.onApplyWindowInsets(windowInsets.replaceSystemWindowInsets(0, 0, 0, windowInsets.getSystemWindowInsetBottom()));
    }

    return windowInsets;
  }


  /**
   * Stores the given insets and clears them before passing them on.
   */
  @Override
  protected boolean fitSystemWindows(Rect insets) {
    if (Build.VERSION.SDK_INT > 19) {
      mInsets[0] = insets.left;
      mInsets[1] = insets.top;
      mInsets[2] = insets.right;
      mInsets[3] = insets.bottom;
      insets.left = 0;
      insets.top = 0;
      insets.right = 0;
      insets.bottom = 0;
    }

    return super.fitSystemWindows(insets);
  }


  /**
   * Returns the field itself rather than a copy, so callers see later updates.
   */
  public final int[] getInsets() {
    return mInsets;
  }


  @Override
  public final WindowInsets onApplyWindowInsets(WindowInsets windowInsets) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
      return super.onApplyWindowInsets(windowInsets.replaceSystemWindowInsets(0, 0, 0, windowInsets.getSystemWindowInsetBottom()));
    }

    return windowInsets;
  }

}
