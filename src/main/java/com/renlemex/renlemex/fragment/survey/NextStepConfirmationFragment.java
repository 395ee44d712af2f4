/*
 * Shows a confirmation screen with an optional image, heading and body text taken from the
 * fragment's arguments. When an argument is missing, the matching view keeps the content from its
 * layout. Image strings are loaded through Glide with a crossfade. The Done button triggers the
 * activity's back handling through a main-thread Handler.
 */
package com.renlemex.renlemex.fragment.survey;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.renlemex.renlemex.R;

public class NextStepConfirmationFragment extends Fragment{

    /**
     * Argument keys read in onCreateView. Each one is optional.
     */
    public static final String ARG_IMAGE = "_image";
    public static final String ARG_MESSAGE = "_message";
    public static final String ARG_MESSAGE_BODY = "_messageBody";

    private ImageView ivImage;
    private TextView tvMessage, tvMessageBody;

    private String image, message, messageBody;

    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_confirm_next_step, container, false);

        ivImage = (ImageView) view.findViewById(R.id.ivImage);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvMessageBody = (TextView) view.findViewById(R.id.tvMessageBody);
        handler = new Handler(Looper.getMainLooper());

        // Without arguments, all three fields stay null and every setter below is skipped.
        if(getArguments()!=null){
            image = getArguments().getString(ARG_IMAGE);
            message = getArguments().getString(ARG_MESSAGE);
            messageBody = getArguments().getString(ARG_MESSAGE_BODY);
        }

        if(message!=null){
            tvMessage.setText(message);
        }

        if(messageBody!=null){
            tvMessageBody.setText(messageBody);
        }

        if(image!=null){
            // Load the image into ivImage with the library's transition options
            RequestBuilder<Drawable> requestBuilder = Glide.with(getActivity()).load(image);
            // Applied before into, which starts the request, so the loaded drawable fades in.
            requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
            requestBuilder.into(ivImage);
        }

        view.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting to the main looper runs the back press on a later pass of the message
                // loop, after the click listener has returned, rather than inside it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                });
            }
        });

        return view;
    }



}
