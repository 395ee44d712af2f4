/*
 * Collects a forename, surname, email and mobile number for a new circle invite and checks them
 * when the submit button is pressed. If the checks pass, it stores a Friend in the activity-scoped
 * FriendViewModel and goes back. onCreateView must run before createRequest, because it binds the
 * four input fields and the view model. Any failed check shows a dialog and leaves the screen
 * open.
 */
package com.renlemex.renlemex.fragment.circle;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.data.entity.friend.Friend;
import com.renlemex.renlemex.data.model.FriendViewModel;

/**
 * Fragment to allow user to invite a new friend to their circle
 */
public class CircleFriendInviteFragment extends Fragment {
    /**
     * Bound in onCreateView, so they are null until the view has been created.
     */
    private EditText etForename, etSurname, etEmail, etMobileNumber;
    /**
     * Obtained through the activity, so other fragments of the same activity that ask for
     * FriendViewModel this way see the same friendTransfer value.
     */
    private FriendViewModel friendViewModel;

    /**
     * Validates the data is okay and creates the request
     */
    private void createRequest() {
        // Checks run in order (forename, surname, then contact), and only the first failure is
        // shown. Only zero-length text fails, so a forename of " " passes.
        if(etForename.getText().toString().isEmpty()) {
            showError(getString(R.string.circle_invite_error_provide_forename));
        } else if(etSurname.getText().toString().isEmpty()) {
            showError(getString(R.string.circle_invite_error_provide_familyname));
        } else {
            final String email = etEmail.getText().toString();
            final String mobileNumber = etMobileNumber.getText().toString();

            // One contact field is enough: email "" with mobile "0123" passes, while both empty
            // shows the mobile/email error.
            if(!email.isEmpty() || !mobileNumber.isEmpty()) {
                // Only the two names go into the Friend, with null as the third argument; the
                // email and mobile strings read above take part only in the check.
                friendViewModel.friendTransfer = new Friend(etForename.getText().toString(), etSurname.getText().toString(), null);
                getActivity().onBackPressed();
            } else {
                showError(getString(R.string.circle_invite_error_provide_mobile_email));
            }
        }
    }

    /**
     * Displays an error dialog with a message
     *
     * @param message the error message
     */
    private void showError(final String message) {
        // The dialog has the generic error title, the given message and a single OK button whose
        // only action is to dismiss it.
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.generic_error));
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_circle_friend_invite, container, false);

        etForename = layout.findViewById(R.id.etForename);
        etSurname = layout.findViewById(R.id.etSurname);
        etEmail = layout.findViewById(R.id.etEmail);
        etMobileNumber = layout.findViewById(R.id.etMobileNumber);
        friendViewModel = ViewModelProviders.of(getActivity()).get(FriendViewModel.class);

        final Toolbar tbToolbar = layout.findViewById(R.id.tbToolbar);
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                getActivity().onBackPressed();
            }
        });

        layout.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                createRequest();
            }
        });

        return layout;
    }
}
