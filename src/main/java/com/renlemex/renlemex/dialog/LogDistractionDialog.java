/*
 * Shows a dialog with a text field and passes the typed text to the target fragment, then closes.
 * The target fragment is cast to OnDistractionLogged when the view is created, so it has to be set
 * and implement that interface before the dialog is shown. Cancel and the close icon only dismiss
 * and never call back.
 */
package com.renlemex.renlemex.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.renlemex.renlemex.R;

public class LogDistractionDialog extends AppCompatDialogFragment {

	public static final String BACKSTACK_TAG = "_logDistractionDialog";

	/**
	 * Reassigned from the target fragment each time the view is created.
	 */
	public OnDistractionLogged onDistractionLogged;

	private EditText etLogDistraction;
	private Button btnDone,btnCancel;
	private ImageButton ibClose;

	public interface OnDistractionLogged {
		public void sendDistraction(String msg);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		onDistractionLogged = (OnDistractionLogged) getTargetFragment();
		View view = inflater.inflate(R.layout.dialog_log_distraction, container, false);

		etLogDistraction = (EditText) view.findViewById(R.id.etLogDistraction);
		btnDone = (Button) view.findViewById(R.id.btnDone);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		ibClose = (ImageButton) view.findViewById(R.id.ibClose);

		//Log Distraction
		btnDone.setOnClickListener(v -> {
            // String.valueOf turns the editable text into a plain string, so an empty field sends
            // an empty string rather than null.
            onDistractionLogged.sendDistraction(String.valueOf(etLogDistraction.getText()));
            dismiss();
        });

		//Cancel
		btnCancel.setOnClickListener(v -> {
            dismiss();
        });

		//Cancel logging the distraction
		ibClose.setOnClickListener(v -> {
            dismiss();
        });

		return view;
	}
}
