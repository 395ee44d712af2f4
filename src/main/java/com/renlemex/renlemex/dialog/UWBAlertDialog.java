/*
 * Shows a dialog with a title and one action button. newInstance puts the title and action text in
 * the arguments bundle and keeps the click listener in a field. onCreateView reads those strings
 * into the views and wires the buttons: the action button calls the listener and then dismisses,
 * and the close button only dismisses.
 */
package com.renlemex.renlemex.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.renlemex.renlemex.R;

public class UWBAlertDialog extends DialogFragment {

    public static final String ARG_TITLE = "_title";
    public static final String ARG_ACTION = "_action";

    private TextView tvTitle;
    private Button btnAction;

    private String title;
    private String action;

    private OnDialogClickListener onDialogClickListener;

    public static UWBAlertDialog newInstance(String title, String action, OnDialogClickListener onDialogClickListener) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_ACTION, action);

        UWBAlertDialog fragment = new UWBAlertDialog();
        fragment.setArguments(args);
        // Only the two strings go into the arguments, so the listener exists only in this field.
        fragment.setOnDialogClickListener(onDialogClickListener);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_uwb_alert, container, false);

        tvTitle = view.findViewById(R.id.tvTitle);
        btnAction = view.findViewById(R.id.btnAction);

        // Fetch arguments from bundle and set title
        if (getArguments() != null) {
            // If a key is missing, the field's current value is kept; on first creation that value
            // is null.
            title = getArguments().getString(ARG_TITLE, title);
            action = getArguments().getString(ARG_ACTION, action);

        }

        tvTitle.setText(title);
        btnAction.setText(action);

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The null check lets a dialog built without a listener still close. The listener
              // sees the dialog before dismiss() runs.
              if (onDialogClickListener != null) { onDialogClickListener.onDialogClicked(UWBAlertDialog.this); }
              dismiss();
            }
        });

        view.findViewById(R.id.ibClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    /**
     * Because this is an abstract class and not an interface, callers must subclass it.
     */
    public static abstract class OnDialogClickListener {
        public abstract void onDialogClicked(DialogFragment dialogFragment);
    }
}
