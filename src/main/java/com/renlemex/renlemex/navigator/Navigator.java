/*
 * Carries one navigation request: a target fragment, a backstack tag, an optional tag to pop back
 * to, a flag to pop the last tag, and four animation resource ids. Builder fills these fields
 * through chained setters, and navigate() passes the whole Navigator to a Navigable, which
 * performs the actual routing; this class only holds the values. createFragmentBuilder prefers a
 * Navigable parent fragment and otherwise falls back to the activity. Unset values keep their Java
 * defaults: null for the strings and fragment, zero for the animation ids and false for the pop
 * flag.
 */
package com.renlemex.renlemex.navigator;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.renlemex.renlemex.R;

public class Navigator {

    public static final String BACKSTACK_VOID_ALL = "__VOIDITALL__";

    public static class Builder {

        public static final int TRANSITION_PRESET_SLIDE = 1;
        public static final int TRANSITION_PRESET_FADE = 2;
        public static final int TRANSITION_PRESET_ZOOM = 3;
        public static final int TRANSITION_PRESET_SLIDE_OVER = 4;

        private Navigator navigator;

        /**
         * When the activity is not Navigable, only an error is logged and navigator stays null, so
         * build() then returns null.
         */
        public Builder(Activity activity) {
            if (activity instanceof Navigable) {
                navigator = new Navigator((Navigable)activity);
            } else {
                Log.e("NAVIGATOR", "Could not create Navigator from Activity. Activity is not an instance of Navigable.");
            }
        }

        public Builder(Navigable navigable) {
            navigator = new Navigator(navigable);
        }

        public Navigator build() {
            return navigator;
        }

        public void navigate() {
            navigator.navigate();
        }

        /**
         * Only sets the flag; what popping means is decided by the Navigable that receives the
         * Navigator.
         */
        public Builder popLastBackstackTag() {
            navigator.setPopLastBackstackTag(true);
            return this;
        }

        public Builder setBackstackTag(String tag) {
            navigator.setBackstackTag(tag);
            return this;
        }

        public Builder setFragment(Fragment fragment) {
            navigator.setFragment(fragment);
            return this;
        }

        /**
         * Stores the tag in backstackTagTo, which is read back through getBackstackTagTo and kept
         * apart from the tag the new fragment is pushed under.
         */
        public Builder setPopBackstackTo(String tag) {
            navigator.setBackstackTagTo(tag);
            return this;
        }

        public Builder setTransitionEnter(int transitionRes) {
            navigator.setTransitionEnterRes(transitionRes);
            return this;
        }

        public Builder setTransitionExit(int transitionRes) {
            navigator.setTransitionExitRes(transitionRes);
            return this;
        }

        public Builder setTransitionPopEnter(int transitionRes) {
            navigator.setTransitionPopEnterRes(transitionRes);
            return this;
        }

        public Builder setTransitionPopExit(int transitionRes) {
            navigator.setTransitionPopExitRes(transitionRes);
            return this;
        }

        /**
         * Each known preset overwrites all four animation ids, so calling it after the individual
         * setTransition setters discards their values; to override one animation, call those
         * setters afterwards. Unknown values fall to the default branch and leave the ids
         * unchanged. FADE and ZOOM reuse their enter and exit animations for popping, while SLIDE
         * and SLIDE_OVER use separate pop animations.
         */
        public Builder setTransitionPreset(int transitionPreset) {
            switch (transitionPreset) {
                default:
                    break;
                case TRANSITION_PRESET_SLIDE:
                    navigator.setTransitionEnterRes(R.anim.fragment_slide_top_enter);
                    navigator.setTransitionExitRes(R.anim.fragment_slide_bottom_exit);
                    navigator.setTransitionPopEnterRes(R.anim.fragment_slide_bottom_enter);
                    navigator.setTransitionPopExitRes(R.anim.fragment_slide_top_exit);
                    break;
                case TRANSITION_PRESET_FADE:
                    navigator.setTransitionEnterRes(R.anim.fragment_fade_enter);
                    navigator.setTransitionExitRes(R.anim.fragment_fade_exit);
                    navigator.setTransitionPopEnterRes(R.anim.fragment_fade_enter);
                    navigator.setTransitionPopExitRes(R.anim.fragment_fade_exit);
                    break;
                case TRANSITION_PRESET_ZOOM:
                    navigator.setTransitionEnterRes(R.anim.fragment_zoom_enter);
                    navigator.setTransitionExitRes(R.anim.fragment_zoom_exit);
                    navigator.setTransitionPopEnterRes(R.anim.fragment_zoom_enter);
                    navigator.setTransitionPopExitRes(R.anim.fragment_zoom_exit);
                    break;
                case TRANSITION_PRESET_SLIDE_OVER:
                    navigator.setTransitionEnterRes(R.anim.fragment_slide_over_enter);
                    navigator.setTransitionExitRes(R.anim.fragment_slide_over_exit);
                    navigator.setTransitionPopEnterRes(R.anim.fragment_slide_over_pop_enter);
                    navigator.setTransitionPopExitRes(R.anim.fragment_slide_over_pop_exit);
                    break;
            }
            return this;
        }

    }

    /**
     * This factory method shares the nested class's name; Java keeps method and type names apart,
     * so Builder(x) calls this method and new Builder(x) calls the constructor.
     */
    public static Builder Builder(Activity activity) {
        return new Builder(activity);
    }

    public static Builder Builder(Navigable navigable) {
        return new Builder(navigable);
    }

    /**
     * Example: a child fragment whose parent implements Navigable routes through that parent. With
     * a null or non-Navigable parent the activity is used, and if the activity is not Navigable
     * either, the builder holds no Navigator.
     */
    public static Builder createFragmentBuilder(Fragment parent, Activity parentActivity) {
        if (parent != null && parent instanceof Navigable) {
            return Builder((Navigable)parent);
        }

        return Builder(parentActivity);
    }

    public Navigator(Navigable navigable) {
        this.navigable = navigable;
    }

    /**
     * The shorter constructors leave the remaining fields at their defaults, such as 0 for unset
     * animation ids and false for the pop flag.
     */
    public Navigator(Navigable navigable, Fragment fragment, String backstackTag) {
        this.navigable = navigable;
        this.fragment = fragment;
        this.backstackTag = backstackTag;
    }

    public Navigator(Navigable navigable, Fragment fragment, String backstackTag, int transitionEnterRes, int transitionExitRes) {
        this.navigable = navigable;
        this.fragment = fragment;
        this.backstackTag = backstackTag;
        this.transitionEnterRes = transitionEnterRes;
        this.transitionExitRes = transitionExitRes;
    }

    private Navigable navigable;
    private Fragment fragment;
    private String backstackTag;
    private String backstackTagTo;

    private int transitionEnterRes;
    private int transitionExitRes;
    private int transitionPopEnterRes;
    private int transitionPopExitRes;

    private boolean popLastBackstackTag;

    public String getBackstackTag() {
        return backstackTag;
    }

    public String getBackstackTagTo() {
        return backstackTagTo;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getTransitionEnterRes() {
        return transitionEnterRes;
    }

    public int getTransitionExitRes() {
        return transitionExitRes;
    }

    public int getTransitionPopEnterRes() {
        return transitionPopEnterRes;
    }

    public int getTransitionPopExitRes() {
        return transitionPopExitRes;
    }

    /**
     * This getter has no is or get prefix and matches the name of the builder method that sets the
     * flag.
     */
    public boolean popLastBackstackTag() {
        return popLastBackstackTag;
    }

    public void setBackstackTag(String backstackTag) {
        this.backstackTag = backstackTag;
    }

    public void setBackstackTagTo(String backstackTagTo) {
        this.backstackTagTo = backstackTagTo;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setPopLastBackstackTag(boolean popLastBackstackTag) {
        this.popLastBackstackTag = popLastBackstackTag;
    }

    public void setTransitionEnterRes(int transitionEnterRes) {
        this.transitionEnterRes = transitionEnterRes;
    }

    public void setTransitionExitRes(int transitionExitRes) {
        this.transitionExitRes = transitionExitRes;
    }

    public void setTransitionPopEnterRes(int transitionPopEnterRes) {
        this.transitionPopEnterRes = transitionPopEnterRes;
    }

    public void setTransitionPopExitRes(int transitionPopExitRes) {
        this.transitionPopExitRes = transitionPopExitRes;
    }

    /**
     * Hands control to the Navigable. Calling navigate() again from inside that Navigable.navigate
     * implementation would recurse without end.
     */
    public void navigate() {
        navigable.navigate(this);
    }

}
