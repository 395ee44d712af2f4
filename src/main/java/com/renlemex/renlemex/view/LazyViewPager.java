/*
 * Delays handing an adapter to ViewPager until the view is attached. setAdapter only stores the
 * adapter, and onAttachedToWindow passes the stored adapter to the parent class on every attach.
 */
package com.renlemex.renlemex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class LazyViewPager extends ViewPager
{
  private PagerAdapter mPagerAdapter;


  public LazyViewPager(Context context)
  {
    super(context);
  }

  public LazyViewPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }


  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();

    if (this.mPagerAdapter != null)
      super.setAdapter(this.mPagerAdapter);
  }


  /**
   * An adapter set while the view is already attached takes effect only at the next attach.
   */
  @Override
  public void setAdapter(PagerAdapter adapter)
  {
    this.storeAdapter(adapter);
  }


  public void storeAdapter(PagerAdapter adapter)
  {
    this.mPagerAdapter = adapter;
  }
}
