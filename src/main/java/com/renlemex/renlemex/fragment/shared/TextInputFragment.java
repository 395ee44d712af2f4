package com.renlemex.renlemex.fragment.shared;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.renlemex.renlemex.R;

/**
 * A basic fragment for inputting a string.
 *
 * Target fragments which wish to implement a simple text interaction can use this fragment to
 * let the user enter some text. The target should use the TextInputViewModel and observe when a
 * new `input` is submitted (The fragment will automatically navigate back to the target fragment
 * once this has happened).
 */
public class TextInputFragment extends Fragment {
    /**
     * Pass this as ARG_CHARACTER_LIMIT to turn off the remaining-count display. Any other value,
     * including 0, is counted against.
     */
    public static final int CHARACTER_LIMIT_NONE = -1;

    // Argument keys for configuring the content to be displayed
    public static final String ARG_REQUEST_CODE = "_requestCode";
    public static final String ARG_TITLE = "_title";
    public static final String ARG_MESSAGE = "_message";
    public static final String ARG_ACTION_LABEL = "_actionLabel";
    public static final String ARG_INPUT_HINT = "_inputHint";
    public static final String ARG_CHARACTER_LIMIT = "_characterLimit";

    private Toolbar tbToolbar;
    private TextView tvTitle;
    private TextView tvCount;
    private EditText etInput;

    /**
     * -1 matches the view model's cleared value, so a missing ARG_REQUEST_CODE looks the same as
     * no request code.
     */
    private int requestCode = -1;
    private String title;
    private String message;
    private String actionLabel;
    private String inputHint;
    /**
     * Used when ARG_CHARACTER_LIMIT is not supplied.
     */
    private int characterLimit = 500;

    private TextInputViewModel textInputViewModel;

    /**
     * Set the character count text to the right colour and value.
     */
    private void updateRemainingCount() {
        // With no limit, tvCount is left as it is.
        if (this.characterLimit != CHARACTER_LIMIT_NONE) {
            int length = this.etInput.getText().toString().length();
            // Example: with a limit of 500 and 512 typed characters, the count shows -12 in red.
            // The limit only changes this display; longer input is still accepted and submitted.
            int remainingCharacters = this.characterLimit - length;
            int colour = getResources().getColor(R.color.black);

            if (remainingCharacters < 0) {
                colour = getResources().getColor(R.color.red);
            }

            this.tvCount.setText(String.valueOf(remainingCharacters));
            this.tvCount.setTextColor(colour);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = getLayoutInflater().inflate(R.layout.fragment_text_input, container, false);

        // Reference the views
        this.tbToolbar = view.findViewById(R.id.tbToolbar);
        this.tvTitle = view.findViewById(R.id.tvTitle);
        this.tvCount = view.findViewById(R.id.tvCount);
        this.etInput = view.findViewById(R.id.etInput);

        // Get the model required for returning the data to be used by a target fragment
        this.textInputViewModel = ViewModelProviders.of(getActivity()).get(TextInputViewModel.class);
        // Both values are cleared before this request starts, so a code or input left over from an
        // earlier request isn't taken for this one's.
        this.textInputViewModel.clearRequestCode();
        this.textInputViewModel.input.setValue(null);

        // Collect variables from the arguments
        if (getArguments() != null) {
            // Each key falls back to the current field value, so absent keys leave the title,
            // message, action label and hint null.
            this.title = getArguments().getString(ARG_TITLE, this.title);
            this.message = getArguments().getString(ARG_MESSAGE, this.message);
            this.actionLabel = getArguments().getString(ARG_ACTION_LABEL, this.actionLabel);
            this.inputHint = getArguments().getString(ARG_INPUT_HINT, this.inputHint);
            this.characterLimit = getArguments().getInt(ARG_CHARACTER_LIMIT, this.characterLimit);
            this.requestCode = getArguments().getInt(ARG_REQUEST_CODE, this.requestCode);
        }

        // Setup the interactions for the content of the fragment
        this.tbToolbar.setTitle(this.title);
        this.tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        this.tbToolbar.inflateMenu(R.menu.wellbeing_question_menu);

        // Set the update button label
        if (this.actionLabel != null) {
            MenuItem item = this.tbToolbar.getMenu().findItem(R.id.action_submit);
            item.setTitle(this.actionLabel);
        }

        // Handle the submit menu item, which returns the input and closes the fragment
        this.tbToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_submit) {
                    // Create the answer
                    textInputViewModel.requestCode = requestCode;
                    textInputViewModel.input.setValue(etInput.getText().toString());
                    // Pop back to main content fragment
                    getActivity().onBackPressed();
                }

                return false;
            }
        });

        this.tvTitle.setText(this.message);
        this.etInput.setHint(this.inputHint);
        this.etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recalculate the remaining character count for the text in the input field
                updateRemainingCount();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        return view;
    }

    public static class TextInputViewModel extends ViewModel {
        public int requestCode;
        public MutableLiveData<String> input;

        public TextInputViewModel() {
            this.requestCode = -1;
            this.input = new MutableLiveData<>();
        }

        public void clearRequestCode() {
            this.requestCode = -1;
        }
    }
}
