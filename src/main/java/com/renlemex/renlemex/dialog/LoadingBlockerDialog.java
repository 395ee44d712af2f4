/*
 * Shows a progress dialog with an optional message. It cannot be cancelled unless the arguments
 * set ARG_CANCELLABLE to true.
 */
package com.renlemex.renlemex.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.renlemex.renlemex.R;

public class LoadingBlockerDialog extends AppCompatDialogFragment {

    public static final String ARG_MESSAGE = "_message";
    public static final String ARG_CANCELLABLE = "_cancellable";

    private ProgressBar pbProgress;
    private TextView tvTitle;

    private String message;
    private boolean cancellable = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_loading_blocker, container, false);

        pbProgress = (ProgressBar) rootView.findViewById(R.id.pbProgress);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);

        if (getArguments() != null) {
            // A missing message stays null, which hides the title view below.
            message = getArguments().getString(ARG_MESSAGE, null);
            cancellable = getArguments().getBoolean(ARG_CANCELLABLE, cancellable);
        }

        // Decides whether a back press or an outside tap can dismiss the dialog; with no
        // arguments, cancellable stays false.
        setCancelable(cancellable);

        // An empty string still counts as a message and shows an empty, visible title; only null
        // hides it.
        if (message != null) {
            tvTitle.setText(message);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        return rootView;
    }
}
