/*
 * Final screen of the here-and-now exercise. The done and close buttons both go back through the
 * activity's back handling. On resume the status bar takes the same colour the count stages use.
 */
package com.renlemex.renlemex.fragment.support.helpnow.hereandnow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;

public class HereAndNowFinishFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_support_here_and_now_finish, container, false);

        // Done and close do exactly the same thing.
        rootView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        rootView.findViewById(R.id.ibClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    /**
     * Reapplied on every resume, so returning to this screen restores the colour.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).setStatusBarColour(getResources().getColor(R.color.support_here_now_gradient_end), false);
    }
}
