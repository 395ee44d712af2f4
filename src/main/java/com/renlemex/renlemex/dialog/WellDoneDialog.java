/*
 * Inflates the well-done dialog layout and wires its OK button to dismiss the dialog; it keeps no
 * state and reads no arguments.
 */
package com.renlemex.renlemex.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.renlemex.renlemex.R;

/**
 * Shown straight away when a scheduled habit is marked complete, before the server answers. OK
 * only closes it.
 */
public class WellDoneDialog extends AppCompatDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Passing false leaves attaching to the fragment system, which adds the returned view
        // itself.
        View root = inflater.inflate(R.layout.dialog_well_done, container, false);

        // The button is found on the new root, because the view is not yet in a window at this
        // point.
        root.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return root;
    }
}
