/*
 * Shows a one-button prompt dialog. When the button is pressed, it notifies an optional callback
 * and then closes itself. The callback lives in a plain field set through the setter and is not
 * saved in the fragment's state, so it has to be set on the instance being shown.
 */
package com.renlemex.renlemex.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renlemex.renlemex.R;

public class PodcastListenPromptDialog extends DialogFragment {
    private OnPodcastListenButtonPressedListener onPodcastListenButtonPressedListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.dialog_podcast_listen_prompt, container, false);

        // The listener runs first and dismiss comes after, so the callback fires while the dialog
        // is still showing. With no listener set, the button only closes the dialog.
        root.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onPodcastListenButtonPressedListener != null) {
                    onPodcastListenButtonPressedListener.onPodcastListenButtonPressed();
                }
                dismiss();
            }
        });

        return root;
    }

    public void setOnPodcastListenButtonPressedListener(OnPodcastListenButtonPressedListener onPodcastListenButtonPressedListener) {
        this.onPodcastListenButtonPressedListener = onPodcastListenButtonPressedListener;
    }

    public abstract static class OnPodcastListenButtonPressedListener {
        public abstract void onPodcastListenButtonPressed();
    }
}
