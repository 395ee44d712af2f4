/*
 * Lets the user type feedback of up to 1000 characters and send it. A text watcher keeps
 * feedbackLength as the characters left and shows that number in tvCounter. The send button runs
 * validateFeedbackAndSend, which calls submitFeedback to post the text on a background thread. The
 * result goes into FeedbackViewModel's LiveData, and the observer set up in onCreateView closes
 * the screen on success, refreshes the auth token and sends again on error code 503, or shows a
 * snackbar otherwise.
 */
package com.renlemex.renlemex.fragment.dashboard;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.snackbar.Snackbar;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class FeedbackSubmissionFragment extends Fragment
{
    private Handler handler;

    private static final String BACKSTACK_TAG = "_feedbackSubmissionFragment";

    private SharedPreferences sp;

    private FeedbackViewModel feedbackViewModel;

    private EditText etFeedback;
    private TextView tvCounter;

    private Button btnCancel;
    private Button btnSend;

    /**
     * Characters left out of 1000; it starts at 1000, meaning nothing typed, and validation reads
     * it.
     */
    private int feedbackLength = 1000;

    private void setupObservers()
    {
        // Observed with the fragment as lifecycle owner, so results are delivered on the main
        // thread only while the fragment is active.
        feedbackViewModel.feedbackResponse.observe(this, new Observer<BaseResponse>()
        {
            @Override
            public void onChanged(BaseResponse baseResponse)
            {
                if (baseResponse != null)
                {
                    if (baseResponse.isSuccess())
                    {
                        ((MainActivity) getActivity()).onBackPressed();
                    }
                    else
                    {
                        if (baseResponse.getError().getCode() == 503)
                        {
                            // The stored auth token, or "" if none is saved, is handed to the
                            // activity's token refresh.
                            String authToken = sp.getString("_authToken", "");

                            if (isAdded())
                            {
                                // Refreshes the token and retries the submission
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The retry re-reads and re-checks the field, so it sends
                                        // whatever text is there when the refresh finishes.
                                        validateFeedbackAndSend();
                                    }
                                });
                            }
                        }
                        else
                        {
                            // A positive duration is read as milliseconds, so the snackbar shows
                            // for three seconds.
                            Snackbar.make(getView(), "Something went wrong", 3000).show();
                        }
                    }
                }
            }
        });
    }

    private void submitFeedback(final String feedback)
    {
        if (!isAdded()) return;
        // The activity is captured on the main thread so the background thread does not call
        // getActivity.
        final MainActivity activity = (MainActivity)getActivity();

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // postValue is used because this runs off the main thread; the value reaches the
                // observer on the main thread.
                feedbackViewModel.feedbackResponse.postValue(activity.getNetworking().submitDeveloperFeedback(feedback));
            }
        }).start();
    }

    private void validateFeedbackAndSend()
    {
        String feedback = String.valueOf(etFeedback.getText());

        // 1000 left means nothing was typed, and below 0 means over the limit: 1200 characters
        // leave -200 and are rejected, while 250 characters leave 750 and are sent.
        if (feedback == null || feedback.equals("") || feedbackLength >= 1000 || feedbackLength < 0)
        {
            Snackbar.make(getView(), "Incorrect feedback message length", 3000).show();
        }
        else
        {
            submitFeedback(feedback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_feedback_submission, container, false);

        handler = new Handler(Looper.getMainLooper());

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        etFeedback = view.findViewById(R.id.etFeedback);
        tvCounter = view.findViewById(R.id.tvCounter);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnSend = view.findViewById(R.id.btnSend);

        // Scoped to this fragment, so the response LiveData is not shared with other screens.
        feedbackViewModel = ViewModelProviders.of(this).get(FeedbackViewModel.class);

        // Registered before any send so a response cannot arrive without an observer.
        setupObservers();

        etFeedback.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable)
            {
                String text = String.valueOf(editable);
                // Typing 1005 characters gives -5, which is shown and turns the counter red.
                feedbackLength = 1000 - text.length();

                tvCounter.setText(String.valueOf(feedbackLength));

                if (feedbackLength < 0)
                {
                    tvCounter.setTextColor(getResources().getColor(R.color.red));
                }
                else
                {
                    tvCounter.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                validateFeedbackAndSend();
            }
        });

        return view;
    }

    @Override
    public void onStart()
    {
        // Sets the status bar colour each time the screen becomes visible.
        super.onStart();

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
    }

    @Override
    public void onStop()
    {
        // Hides the keyboard whenever the screen stops, including after a successful send closes
        // it.
        super.onStop();

        ((MainActivity) getActivity()).hideKeyboard();
    }

    /**
     * Holds the submission result so the background thread can hand it to the observer through
     * LiveData.
     */
    public static class FeedbackViewModel extends ViewModel
    {
        public MutableLiveData<BaseResponse> feedbackResponse = new MutableLiveData<>();

        public MutableLiveData<BaseResponse> testResponse = new MutableLiveData<>();
    }
}
