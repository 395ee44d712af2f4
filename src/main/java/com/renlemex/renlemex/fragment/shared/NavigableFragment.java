/*
 * Base class for fragments that host a stack of child fragments in one container and carry out
 * Navigator requests. navigate first trims the child back stack, if the navigator asks for it:
 * back to a named tag, all of it for the "__VOIDITALL__" sentinel, or just the top entry. Then, if
 * the navigator carries a fragment, it replaces the container's content in one transaction, with
 * optional animations and an optional back-stack tag. contentId defaults to flContent; a subclass
 * can change it with setContentId before navigating.
 */
package com.renlemex.renlemex.fragment.shared;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.navigator.Navigable;
import com.renlemex.renlemex.navigator.Navigator;

public abstract class NavigableFragment extends Fragment implements Navigable {
    private int contentId = R.id.flContent;

    @Override
    public void navigate(Navigator navigator) {
        // Debug dump of the child back stack, bottom entry first.
        for (int x = 0; x < getChildFragmentManager().getBackStackEntryCount(); x++) {
            Log.d("F-BACKSTACK", "(" + x + ") " + getChildFragmentManager().getBackStackEntryAt(x).getName());
        }

        // A target tag takes precedence over the pop-last flag, so at most one trimming path runs
        // per call.
        if (navigator.getBackstackTagTo() != null) {
            String goTag = null;
            if (navigator.getBackstackTagTo().equals("__VOIDITALL__")) {
                // A null tag clears the whole back stack
            } else {
                goTag = navigator.getBackstackTagTo();
            }
            voidBackstack(goTag);
        } else if (navigator.popLastBackstackTag() && getChildFragmentManager().getBackStackEntryCount() > 0) {
            // The top entry is at index count - 1, and its name is handed to voidBackstack, which
            // pops it inclusively.
            FragmentManager.BackStackEntry backStackEntry = getChildFragmentManager().getBackStackEntryAt(getChildFragmentManager().getBackStackEntryCount() - 1);
            if (backStackEntry != null) {
                String goTag;
                Log.d("BACKSTACK", "Popping Last Tag: " + backStackEntry.getName());
                goTag = backStackEntry.getName();
                voidBackstack(goTag);
            }
        }

        if (navigator.getFragment() != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            boolean hasCloseAnimation = false;
            // The four-argument form, which adds pop animations, is used only when a pop-enter
            // resource is also set. If enter or exit is 0, no custom animation is applied.
            if (navigator.getTransitionPopEnterRes() != 0 && navigator.getTransitionExitRes() != 0) {
                hasCloseAnimation = true;
            }

            if (navigator.getTransitionEnterRes() != 0 && navigator.getTransitionExitRes() != 0) {
                if (!hasCloseAnimation) {
                    ft.setCustomAnimations(navigator.getTransitionEnterRes(), navigator.getTransitionExitRes());
                } else {
                    ft.setCustomAnimations(navigator.getTransitionEnterRes(), navigator.getTransitionExitRes(), navigator.getTransitionPopEnterRes(), navigator.getTransitionPopExitRes());
                }
            }

            // replace removes whatever fragment currently sits in the contentId container.
            ft.replace(contentId, navigator.getFragment());

            // Only tagged navigations are added to the back stack; an untagged replace cannot be
            // undone with back.
            if (navigator.getBackstackTag() != null) {
                ft.addToBackStack(navigator.getBackstackTag());
            }

            // popBackStack and commit both queue work on the child FragmentManager, which runs it
            // in the order queued, so the trim is applied before this replace.
            ft.commit();
        }
    }

    /**
     * Takes effect for navigations made after the call.
     */
    public void setContentId(int id) {
        contentId = id;
    }

    /**
     * Pops the child back stack down to and including the entry named tag. The first loop only
     * checks that the tag exists.
     */
    public void voidBackstack(String tag) {
        boolean backstackTagFound = false;
        for (int x = 0; x < getChildFragmentManager().getBackStackEntryCount(); x++) {
            FragmentManager.BackStackEntry entry = getChildFragmentManager().getBackStackEntryAt(x);
            if (entry.getName().equals(tag)) {
                backstackTagFound = true;
                break;
            }
        }

        // An unknown tag pops the entire back stack
        if (!backstackTagFound) {
            tag = null;
        }

        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so an unknown tag and the
        // null sentinel both end with an empty stack.
        getChildFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
