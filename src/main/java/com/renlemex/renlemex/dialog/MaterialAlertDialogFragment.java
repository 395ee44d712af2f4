/*
 * Shows a simple alert dialog whose title and message travel in the fragment's arguments bundle,
 * while its buttons are kept in a plain list field. Builder collects the strings, resolving string
 * resource IDs through the Context it was given, and collects the buttons; build() hands both to
 * one fragment instance. onCreateView then fills in the title and message and inflates one Button
 * per DialogButton, in list order. Each click forwards the dialog and the button view's id to that
 * button's DialogInterface.OnClickListener, and the fragment itself never dismisses on a click, so
 * the listener decides whether to.
 */
package com.renlemex.renlemex.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.renlemex.renlemex.R;

import java.util.ArrayList;

public class MaterialAlertDialogFragment extends AppCompatDialogFragment {

	/**
	 * Bundle keys that Builder writes and onCreateView reads back; they hold already resolved
	 * strings, not resource IDs.
	 */
	public static final String ARG_MESSAGE = "_message";
	public static final String ARG_TITLE = "_title";

	private LinearLayout llButtons;
	private TextView tvMessage;
	private TextView tvTitle;

	/**
	 * Not part of the arguments: a fragment the system recreates gets this empty list and closes.
	 */
	private ArrayList<DialogButton> dialogButtons = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.dialog_material_alert, container, false);

		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		llButtons = (LinearLayout) view.findViewById(R.id.llButtons);


		// Without arguments the layout's own text stays; a missing key passes null, which a
		// TextView shows as empty.
		if (getArguments() != null) {
			tvTitle.setText(getArguments().getString(ARG_TITLE));
			tvMessage.setText(getArguments().getString(ARG_MESSAGE));
		}

		if (dialogButtons.size() > 0) {
			llButtons.setVisibility(View.VISIBLE);
			for (int i = 0; i < dialogButtons.size(); i++) {

				DialogButton dialogButton = dialogButtons.get(i);
				Button button = (Button) getLayoutInflater().inflate(R.layout.include_dialog_button, llButtons, false);
				button.setText(dialogButton.getLabel());
				// Buttons default to primary, so they show black; a button added with
				// isPrimaryColour false shows dark grey.
				int primaryColour = R.color.greyDark;
				if (dialogButton.isPrimaryColour) {
					primaryColour = R.color.black;
				}
				button.setTextColor(getResources().getColor(primaryColour));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The second argument is the inflated button's view id, not a list
						// position; all buttons come from one layout, so every button passes the
						// same value.
						dialogButton.getOnClickListener().onClick(getDialog(), v.getId());
					}
				});
				llButtons.addView(button);
			}
		} else {
			llButtons.setVisibility(View.GONE);
			// The buttons' listeners can't be saved, so a dialog the system recreates closes
			// rather than stay open with no way to answer it.
			if (savedInstanceState != null) dismiss();
		}

		return view;
	}

	/**
	 * Stores the given list itself; it only takes effect if called before the view is created, as
	 * Builder.build does.
	 */
	public void setDialogButtons(ArrayList<DialogButton> dialogButtons) {
		this.dialogButtons = dialogButtons;
	}

	public static class DialogButton {

		/**
		 * Primary unless the three-argument constructor says otherwise.
		 */
		private boolean isPrimaryColour = true;
		private String label;
		private DialogInterface.OnClickListener onClickListener;

		public DialogButton(String label, DialogInterface.OnClickListener onClickListener) {
			this.label = label;
			this.onClickListener = onClickListener;
		}

		public DialogButton(String label, boolean isPrimaryColour, DialogInterface.OnClickListener onClickListener) {
			this.label = label;
			this.isPrimaryColour = isPrimaryColour;
			this.onClickListener = onClickListener;
		}

		public String getLabel() {
			return label;
		}

		public DialogInterface.OnClickListener getOnClickListener() {
			return onClickListener;
		}

		public boolean isPrimaryColour() {
			return isPrimaryColour;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}
	}

	/**
	 * Each Builder creates its fragment up front, so calling build() more than once returns the
	 * same instance with the same button list.
	 */
	public static class Builder {

		private Context context;

		private MaterialAlertDialogFragment dialogFragment;
		private Bundle args;
		private ArrayList<DialogButton> dialogButtons;

		public Builder(Context context) {
			this.context = context;
			dialogFragment = new MaterialAlertDialogFragment();
			args = new Bundle();
			dialogButtons = new ArrayList<>();
		}

		public Builder addButton(String label, DialogInterface.OnClickListener onClickListener) {
			dialogButtons.add(new DialogButton(label, onClickListener));
			return this;
		}

		public Builder addButton(String label, boolean isPrimaryColour, DialogInterface.OnClickListener onClickListener) {
			dialogButtons.add(new DialogButton(label, isPrimaryColour, onClickListener));
			return this;
		}

		public MaterialAlertDialogFragment build() {
			dialogFragment.setArguments(args);
			dialogFragment.setDialogButtons(dialogButtons);
			return dialogFragment;
		}

		/**
		 * Resolves the resource at once with the Builder's Context, so the bundle stores only the
		 * final text; a later setMessage call replaces an earlier one, and setTitle works the same
		 * way.
		 */
		public Builder setMessage(@StringRes int message) {
			args.putString(ARG_MESSAGE, context.getString(message));
			return this;
		}

		public Builder setMessage(String message) {
			args.putString(ARG_MESSAGE, message);
			return this;
		}

		public Builder setTitle(@StringRes int title) {
			args.putString(ARG_TITLE, context.getString(title));
			return this;
		}

		public Builder setTitle(String title) {
			args.putString(ARG_TITLE, title);
			return this;
		}

	}

}
