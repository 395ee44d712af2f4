/*
 * Makes a piece of text clickable. On a click it passes the clicked view and its stored URL to a
 * listener instead of opening the URL itself. The listener may be null at construction and can be
 * set or replaced later through setClickListener; with no listener a click is only logged.
 */
package com.renlemex.renlemex.utils;

import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

public class ClickableURLSpan extends ClickableSpan {

    /**
     * Not final: setClickListener may replace it at any time, and it may be null.
     */
    private OnClickListener clickListener;
    private String url;

    /*********************************************************************
     *
     *                               Constructors
     *
     ********************************************************************/

    public ClickableURLSpan(String url, OnClickListener clickListener) {
        this.url = url;
        this.clickListener = clickListener;
    }

    /*********************************************************************
     *
     *                               Getters & Setters
     *
     ********************************************************************/

    public String getUrl() {
        return url;
    }

    /*********************************************************************
     *
     *                               Overrides
     *
     ********************************************************************/

    @Override
    public void onClick(View widget) {
        Log.d("URLSPAN", "Click! Null? " + (clickListener == null));
        if (clickListener != null) {
            clickListener.onClick(widget, url);
        }
    }

    /*********************************************************************
     *
     *                               Interface Methods
     *
     ********************************************************************/

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /*********************************************************************
     *
     *                             Inner Classes
     *
     ********************************************************************/

    public static abstract class OnClickListener {
        /**
         * Receives the clicked view together with the URL stored in this span.
         */
        public abstract void onClick(View v, String url);
    }
}
