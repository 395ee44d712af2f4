/*
 * Shows a dialog that invites the user to open a named habit and reports the choice back to the
 * fragment set as its target. The habit name arrives in the ARG_HABIT_NAME argument and is
 * formatted into the description text. Open sends true and Later sends false through
 * OnOptionSelected, and each button then dismisses the dialog.
 */
package com.renlemex.renlemex.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.renlemex.renlemex.R;

public class ChallengeHabitDialog extends AppCompatDialogFragment {

    public static final String ARG_HABIT_NAME = "_habitName";

    private TextView tvTitle;
    private TextView tvDescription;
    private Button btnLater;
    private Button btnOpen;

    private String habitName;
    private OnOptionSelected onOptionSelected;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The target fragment must implement OnOptionSelected or this cast throws; if no target is
        // set, the null only fails later, when a button is clicked.
        onOptionSelected = (OnOptionSelected) getTargetFragment();

        View rootView = inflater.inflate(R.layout.dialog_challenge_habit, container, false);

        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvDescription = (TextView) rootView.findViewById(R.id.tvDescription);

        btnLater = (Button) rootView.findViewById(R.id.btnLater);
        btnOpen = (Button) rootView.findViewById(R.id.btnOpen);

        if (getArguments() != null) {
            habitName = getArguments().getString(ARG_HABIT_NAME);
        }

        // With no arguments, habitName stays null when it is formatted into the description.
        tvDescription.setText(getString(R.string.challenge_habit_dialog_text, habitName));

        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionSelected.sendOption(true);
                dismiss();
            }
        });
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionSelected.sendOption(false);
                dismiss();

            }
        });
        return rootView;
    }

    /**
     * Implemented by the target fragment to receive the user's choice.
     */
    public interface OnOptionSelected {
        void sendOption(boolean open);
    }
}
