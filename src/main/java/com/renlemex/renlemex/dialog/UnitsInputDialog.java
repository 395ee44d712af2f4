package com.renlemex.renlemex.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.renlemex.renlemex.R;

@SuppressWarnings("ALL")
public class UnitsInputDialog extends AppCompatDialogFragment {

    // These are the key arguments to be supplied into the dialog
    public static final String TAG = "_unitsInputDialog";
    /**
     * Only the title and primary unit are always read; the other keys are checked or defaulted.
     */
    public static final String ARG_TITLE = "_title";
    public static final String ARG_PRIMARY_UNIT = "_primaryUnit";
    // required if you want a secondary unit
    public static final String ARG_SECONDARY_UNIT = "_secondaryUnit";
    // required if you're entering a secondary unit. this is the unit ratio between the primary and secondary units
    public static final String ARG_RATIO = "_ratio";
    // can be provided here to restrict the input from being > max value. if you don't use this argument, there will be no limit
    public static final String ARG_MAX_VALUE = "_maxValue";
    public static final String ARG_MINI_HABIT_TARGET = "_miniHabitTarget";
    // Views
    private TextView tvTitle;
    private TextView tvPrimaryUnit;
    private TextView tvSecondaryUnit;
    private TextView tvError;
    private LinearLayout llPrimaryUnit;
    private LinearLayout llSecondaryUnit;
    private EditText etPrimaryUnit;
    private EditText etSecondaryUnit;
    private Button btnComplete;
    private ImageView ivClose;
    // Callback
    public OnInputSelected onInputSelected;
    // Strings to be supplied, and/or editable
    private String title;
    private String primaryUnit;
    private String secondaryUnit;
    private int primary; // contains the current entered value in the primary input field
    private int secondary; // contains the current entered value in the secondary input field
    private int miniTarget;
    private double ratio;
    private int maxValue;
    private Handler handler;

    // guards against recursive updates between the two text watchers
    private boolean waiting = false;

    // Watch the EditText for user input and update the other to correspond properly in terms of the ratio
    private TextWatcher primaryWatcher;
    private TextWatcher secondaryWatcher;
    // This function basically will fetch the current input, then set the value of the appropriate EditText (secondary if true, primary if false)
    private void updateWithRatio(final boolean isPrimary) {
        // A zero ratio (also what a missing ratio reads as) disables conversion. The waiting flag
        // must still be cleared here, or both watchers would ignore every later edit.
        if (ratio == 0d) { waiting = false; return; }

        if (isPrimary) {
            String primaryInput = String.valueOf(etPrimaryUnit.getText());

            try {
                primary = Integer.valueOf(primaryInput);
                // The watcher is detached while its field is set from code, so the conversion does
                // not feed back into updateWithRatio; it is reattached afterwards.
                etSecondaryUnit.removeTextChangedListener(secondaryWatcher);
                etSecondaryUnit.setText(String.valueOf(getRatio(true, primary)));

                if (maxValue != -1) {
                    // The maximum is always checked against the primary value, whichever field was
                    // edited.
                    if (maxValue < primary) {
                        tvError.setText(getString(R.string.habit_log_input_exceeded_max, String.valueOf(maxValue), primaryUnit));
                        tvError.setVisibility(View.VISIBLE);
                        btnComplete.setEnabled(false);
                    } else {
                        tvError.setVisibility(View.GONE);
                        btnComplete.setEnabled(true);
                    }
                } else {
                    tvError.setVisibility(View.GONE);
                    btnComplete.setEnabled(true);
                }

                etSecondaryUnit.addTextChangedListener(secondaryWatcher);

            } catch (NumberFormatException e) {
                etSecondaryUnit.removeTextChangedListener(secondaryWatcher);
                etSecondaryUnit.setText(String.valueOf(0));
                etSecondaryUnit.addTextChangedListener(secondaryWatcher);
            }

        } else {
            String secondaryInput = String.valueOf(etSecondaryUnit.getText());

            try {
                secondary = Integer.valueOf(secondaryInput);
                // This local shadows the field, so the primary field is not updated from secondary
                // edits; the complete button rereads the primary text instead.
                int primary = getRatio(false, secondary);

                etPrimaryUnit.removeTextChangedListener(primaryWatcher);
                etPrimaryUnit.setText(String.valueOf(primary));

                if (maxValue != -1) {
                    if (maxValue < primary) {
                        // The limit is shown in secondary units: a max of 10 with a ratio of 2.5
                        // shows "25.0".
                        tvError.setText(getString(R.string.habit_log_input_exceeded_max, String.valueOf(maxValue * ratio), secondaryUnit));
                        tvError.setVisibility(View.VISIBLE);
                        btnComplete.setEnabled(false);
                    } else {
                        tvError.setVisibility(View.GONE);
                        btnComplete.setEnabled(true);
                    }
                } else {
                    tvError.setVisibility(View.GONE);
                    btnComplete.setEnabled(true);
                }

                etPrimaryUnit.addTextChangedListener(primaryWatcher);

            } catch (NumberFormatException e) {
                etPrimaryUnit.removeTextChangedListener(primaryWatcher);
                etPrimaryUnit.setText(String.valueOf(0));
                etPrimaryUnit.addTextChangedListener(primaryWatcher);
            }
        }

        waiting = false;
    }

    // This function validates the primary input against the maximum value
    private void updateWithoutRatio() {
        String primaryInput = String.valueOf(etPrimaryUnit.getText());

        try {
            primary = Integer.valueOf(primaryInput);
            if (maxValue != -1) {
                if (maxValue < primary) {
                    tvError.setText(getString(R.string.habit_log_input_exceeded_max, String.valueOf(maxValue), primaryUnit));
                    tvError.setVisibility(View.VISIBLE);
                    btnComplete.setEnabled(false);
                } else {
                    tvError.setVisibility(View.GONE);
                    btnComplete.setEnabled(true);
                }
            } else {
                tvError.setVisibility(View.GONE);
                btnComplete.setEnabled(true);
            }
        } catch (NumberFormatException e) {
            // Non-numeric input is only logged; the error and button keep their previous state.
            e.printStackTrace();
        }

        // Cleared on every path, so the watcher accepts the next edit.
        waiting = false;
    }

    /**
     * Converts between units, rounding to the nearest integer. A nonzero input whose result rounds
     * below 1 becomes 1: with ratio 0.1, 3 gives round(0.3) = 0, so 1 is returned; 0 stays 0.
     */
    private int getRatio(boolean toSecondary, int primary) {
        if (toSecondary) {
            int conversion = (int) (Math.round(primary * ratio));

            if (primary == 0 || conversion >= 1) { return conversion; } else { return 1; }
        } else {
            int conversion = (int) (Math.round(primary / ratio));

            if (primary == 0 || conversion >= 1) { return conversion; } else { return 1; }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Need to ensure successful communication between this Dialog and the fragment that instantiated it
        onInputSelected = (OnInputSelected) getTargetFragment();
        handler = new Handler(Looper.getMainLooper());

        View view = inflater.inflate(R.layout.dialog_units_input, container, false);

        primary = 0;
        secondary = 0;
        miniTarget = 0; // default value
        // -1 means no maximum; every check tests for it before comparing.
        maxValue = -1;

        // Initialize fields
        tvTitle = view.findViewById(R.id.tvTitle);
        tvPrimaryUnit = view.findViewById(R.id.tvPrimaryUnit);
        tvSecondaryUnit = view.findViewById(R.id.tvSecondaryUnit);
        tvError = view.findViewById(R.id.tvError);
        llPrimaryUnit = view.findViewById(R.id.llPrimaryUnit);
        llSecondaryUnit = view.findViewById(R.id.llSecondaryUnit);
        etPrimaryUnit = view.findViewById(R.id.etPrimaryUnit);
        etSecondaryUnit = view.findViewById(R.id.etSecondaryUnit);
        btnComplete = view.findViewById(R.id.btnComplete);
        ivClose = view.findViewById(R.id.ivClose);

        // Fetch arguments from bundle and set title
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            primaryUnit = getArguments().getString(ARG_PRIMARY_UNIT);
            // Whether a secondary unit exists depends on the key being present, not on its value.
            // The ratio is read only then, and a missing ratio reads as 0.
            if (getArguments().containsKey(ARG_SECONDARY_UNIT)) {
                secondaryUnit = getArguments().getString(ARG_SECONDARY_UNIT);
                if (secondaryUnit != null) { tvSecondaryUnit.setText(secondaryUnit); }
                ratio = getArguments().getDouble(ARG_RATIO);
            } else {
                // INVISIBLE keeps the row's space in the layout.
                llSecondaryUnit.setVisibility(View.INVISIBLE);
            }
            if (getArguments().containsKey(ARG_MAX_VALUE)) {
                maxValue = getArguments().getInt(ARG_MAX_VALUE);
            }

            // 0 means no prefill.
            miniTarget = getArguments().getInt(ARG_MINI_HABIT_TARGET, 0);
        }

        // Bind other relevant listeners (except for EditText watchers, which we will define later)
        if (title != null) { tvTitle.setText(title); }
        if (primaryUnit != null) { tvPrimaryUnit.setText("How many " + primaryUnit + "?"); }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the displayed primary text, so a value converted from the secondary field
                // is sent too.
                try {
                    primary = Integer.valueOf(String.valueOf(etPrimaryUnit.getText()));
                } catch (NumberFormatException e) {
                    return;
                }
                onInputSelected.sendInput(primary);
                dismiss();
            }
        });

        // Here we watch the fields for changes in the input.
        // If the input is valid, we update the corresponding other value so that the user can see the unit conversion, and check it against the maximum value
        primaryWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence sequence, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence sequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!waiting) { // skip while an update is already in progress
                    // Set before updating; both update methods clear it on every exit.
                    waiting = true;

                    // The path is chosen by secondary unit presence; updateWithRatio itself
                    // returns early when the ratio is 0.
                    if (secondaryUnit != null) {
                        updateWithRatio(true);
                    } else {
                        updateWithoutRatio();
                    }
                }
            }
        };

        secondaryWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence sequence, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence sequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!waiting) { // skip while an update is already in progress
                    waiting = true;
                    updateWithRatio(false);
                }
            }
        };

        // Watchers are attached after the arguments are read, so the prefill below goes through
        // them.
        etPrimaryUnit.addTextChangedListener(primaryWatcher);
        etSecondaryUnit.addTextChangedListener(secondaryWatcher);

        // special case for the miniHabit: pre-fill the target
        // we actually change the value of primary here, because of the logic in complete for returning it to the fragment
        if (miniTarget > 0) {
            // This setText fires primaryWatcher, which checks the maximum and fills the secondary
            // field.
            etPrimaryUnit.setText(String.valueOf(miniTarget));
            // take the input out of focus
            if (etPrimaryUnit.hasFocus()) { etPrimaryUnit.clearFocus(); }
        }

        return view;
    }

    public interface OnInputSelected {
        public abstract void sendInput(int input);
    }

}
