/*
 * Entry screen with two routes: the register button opens OnboardUserTypeFragment and the login
 * button opens LoginFragment. Both are pushed through Navigator with this fragment's BACKSTACK_TAG
 * and their own transition preset. onResume resets the status bar to white each time the screen
 * returns to the front.
 */
package com.renlemex.renlemex.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.fragment.onboard.OnboardUserTypeFragment;
import com.renlemex.renlemex.navigator.Navigator;

public class LoginSelectionFragment extends Fragment {

    /**
     * Handed to Navigator with both routes started from this screen.
     */
    public static final String BACKSTACK_TAG = "_loginSelectionFragment";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.fragment_login_selection, container, false);

        root.findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh fragment is built on every tap, so no fragment instance is reused
                // between visits to the registration flow.
                Navigator.Builder(getActivity())
                        .setFragment(new OnboardUserTypeFragment())
                        .setBackstackTag(BACKSTACK_TAG)
                        .setTransitionPreset(4)
                        .navigate();
            }
        });

        root.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.Builder(getActivity())
                        .setFragment(new LoginFragment())
                        .setBackstackTag(BACKSTACK_TAG)
                        .setTransitionPreset(1)
                        .navigate();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        // Re-applied whenever this screen resumes, since screens opened from here may change the
        // status bar colour.
        super.onResume();
        ((MainActivity)getActivity()).setStatusBarColour(getResources().getColor(R.color.white), true);
    }

}
