/*
 * Hosts the here-and-now exercise: on first creation it navigates its own content area to
 * HereAndNowCountFragment, and it offers a share button for the exercise. A firstRun flag is saved
 * and restored through the instance state bundle. That flag keeps the first navigation from
 * happening again when the view is recreated from saved state.
 */
package com.renlemex.renlemex.fragment.support.helpnow.hereandnow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.fragment.shared.NavigableFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ShareUtil;
import com.renlemex.renlemex.utils.UserUtil;

public class HereAndNowContainerFragment extends NavigableFragment {

    private boolean firstRun = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = getLayoutInflater().inflate(R.layout.fragment_here_and_now_container, container, false);

        // Set before the navigation below, which is built on this fragment.
        setContentId(R.id.flHereNowContent);

        // The bundle carries the flag written in onSaveInstanceState; if the key is missing,
        // getBoolean reads it as false.
        if(savedInstanceState != null) {
            firstRun = savedInstanceState.getBoolean("firstRun");
        }

        if(firstRun) {
            Navigator.Builder(this)
                    .setFragment(new HereAndNowCountFragment())
                    .navigate();

            firstRun = false;
        }

        rootView.findViewById(R.id.ibShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = UserUtil.getUser();
                // Stays empty when UserUtil returns no user, so the share call always gets a
                // non-null organisation name.
                String orgName = "";
                if (user != null) {
                    orgName = user.getOrganisationName();
                }

                ShareUtil.shareService(getContext(), 1, 4, getString(R.string.support_help_now_here_now_title), null, orgName);
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("firstRun", firstRun);
    }
}
