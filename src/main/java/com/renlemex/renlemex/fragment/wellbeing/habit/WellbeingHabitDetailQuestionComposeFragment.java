/*
 * Editor screen for writing a habit question or an answer to one; the mode comes from the
 * arguments. In question mode it edits the stored question matching the given id, or creates a new
 * one under the habit when none is found. A text watcher allows submission only for 1 to 500
 * characters, and the toolbar's submit action checks that flag. Submission runs on a worker thread
 * and posts its result to a LiveData. The observer hides the blocking overlay, writes the returned
 * question and answers to Realm, then navigates back. A 503 error refreshes the token and
 * resubmits, and other errors show a dialog. The Realm instance lives from onCreateView until
 * onDestroy.
 */
package com.renlemex.renlemex.fragment.wellbeing.habit;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitQuestion;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.WellbeingHabitQuestionResponse;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.util.Arrays;

public class WellbeingHabitDetailQuestionComposeFragment extends Fragment {
    /**
     * Argument keys read in onCreateView; any key that is missing keeps the field's default.
     */
    public static final String ARG_MODE = "_mode";
    public static final String ARG_HABIT_ID = "_habitId";
    public static final String ARG_HABIT_QUESTION_ID = "_habitQuestionId";
    public static final String ARG_ANSWER_ID = "_answerId";

    /**
     * networkInFlight drives the blocking overlay, and submissionResponse carries the result
     * posted by the worker threads.
     */
    public static class WellbeingQuestionEditorViewModel extends ViewModel {
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();
        public MutableLiveData<WellbeingHabitQuestionResponse> submissionResponse = new MutableLiveData<>();
    }

    public static final int MODE_SUBMIT_QUESTION = 1;
    public static final int MODE_SUBMIT_ANSWER = 2;

    /**
     * Upper bound enforced by the text watcher; the shown remaining count can go negative.
     */
    private final int MAX_CHARACTER_COUNT = 500;
    /**
     * Set only by the text watcher. Text pre-filled before the watcher is attached does not change
     * it, so an unedited pre-filled question is refused.
     */
    private boolean allowSubmission = false;

    private int mode = MODE_SUBMIT_QUESTION;

    private Toolbar tbToolbar;
    private TextView tvTitle;
    private TextView tvCount;
    private EditText etInput;
    private FrameLayout flBlocker;

    private SharedPreferences sp;

    private Handler handler;
    private Realm realm;

    private WellbeingQuestionEditorViewModel wellbeingQuestionEditorViewModel;

    private int habitId;
    private HabitQuestion habitQuestion;
    private int habitQuestionId;
    private int answerId;

    private void setupObservers() {
        // Null values are ignored; true shows the overlay that blocks the form while a request
        // runs.
        wellbeingQuestionEditorViewModel.networkInFlight.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading != null) {
                    if (isLoading) {
                        flBlocker.setVisibility(View.VISIBLE);
                    } else {
                        flBlocker.setVisibility(View.GONE);
                    }
                }
            }
        });

        wellbeingQuestionEditorViewModel.submissionResponse.observe(getViewLifecycleOwner(), new Observer<WellbeingHabitQuestionResponse>() {
            @Override
            public void onChanged(final WellbeingHabitQuestionResponse response) {
                // Clears the in-flight state first, for every response including null, so the
                // overlay is hidden whatever the outcome.
                wellbeingQuestionEditorViewModel.networkInFlight.postValue(false);
                if (response != null) {
                    if (response.isSuccess()) {
                        if (response.getData() != null) {
                            // Runs synchronously on this thread's Realm. The question is always
                            // written, and the single answer and the answer array are written only
                            // when present.
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(@NonNull Realm realm) {
                                    realm.insertOrUpdate(response.getData().getQuestion());
                                    if (response.getData().getAnswer() != null) {
                                        realm.insertOrUpdate(response.getData().getAnswer());
                                    }
                                    if (response.getData().getAnswers() != null) {
                                        realm.insertOrUpdate(Arrays.asList(response.getData().getAnswers()));
                                    }
                                }
                            });
                            // Goes back only after a successful write; a success without data
                            // leaves the editor open.
                            getActivity().onBackPressed();
                        }
                    } else {
                        // On 503 the retry reads the field's current text rather than the string
                        // first submitted, and it calls the submit methods directly, without the
                        // allowSubmission check.
                        if (response.getError().getCode() == 503) {
                            final String notRefreshed = sp.getString("_authToken", "");
                            if (isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(notRefreshed, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mode == MODE_SUBMIT_QUESTION) {
                                            submitQuestion(etInput.getText().toString());
                                        } else {
                                            submitAnswer(etInput.getText().toString());
                                        }
                                    }
                                });
                            }
                        } else {
                            // Any other failure code gets the same generic dialog.
                            showError(getString(R.string.generic_error));
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a one-button dialog that uses the generic error title with the given message; OK only
     * dismisses it.
     */
    private void showError(final String error) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(getContext());

        dialog.setTitle(getString(R.string.generic_error));
        dialog.setMessage(error);

        dialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        dialog.create().show();
    }

    /**
     * Posts an answer to the question given by the habitQuestionId argument. The activity is
     * captured before the thread starts, and the overlay is shown at once.
     */
    private void submitAnswer(final String response) {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        wellbeingQuestionEditorViewModel.networkInFlight.postValue(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                wellbeingQuestionEditorViewModel.submissionResponse.postValue(activity
                        .getNetworking().submitHabitAnswer(habitQuestionId, response));
            }
        }, "SUBMIT_ANSWER").start();
    }

    /**
     * Gate for the toolbar action: the current text is sent only while the watcher allows it,
     * otherwise an error dialog explains the rule.
     */
    private void submitForm() {
        if (allowSubmission) {
            String response = etInput.getText().toString();

            if (mode == MODE_SUBMIT_QUESTION) {
                submitQuestion(response);
            } else {
                submitAnswer(response);
            }
        } else {
            showError(getString(R.string.wellbeing_habit_question_editor_error_text));
        }
    }

    /**
     * With no stored question this creates one under habitId; otherwise it updates the stored
     * question.
     */
    private void submitQuestion(final String response) {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        wellbeingQuestionEditorViewModel.networkInFlight.postValue(true);

        if (habitQuestion == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    wellbeingQuestionEditorViewModel.submissionResponse.postValue(activity
                            .getNetworking().submitHabitQuestion(habitId, response));
                }
            }, "HABIT_QUESTION_SUBMISSION_THREAD").start();
        } else {
            // The id is read on the main thread because a Realm object cannot be accessed from the
            // worker thread.
            final int id = habitQuestion.getId();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    wellbeingQuestionEditorViewModel.submissionResponse.postValue(activity
                            .getNetworking().updateHabitQuestion(id, response));
                }
            }, "HABIT_QUESTION_UPDATE_THREAD").start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = getLayoutInflater().inflate(R.layout.fragment_wellbeing_detail_question_compose, container, false);

        handler = new Handler(Looper.getMainLooper());
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        tbToolbar = view.findViewById(R.id.tbToolbar);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvCount = view.findViewById(R.id.tvCount);
        etInput = view.findViewById(R.id.etInput);
        flBlocker = view.findViewById(R.id.flBlocker);

        // Fields keep their defaults when the argument bundle is absent: question mode and zero
        // ids.
        if (getArguments() != null) {
            mode = getArguments().getInt(ARG_MODE, mode);
            habitId = getArguments().getInt(ARG_HABIT_ID, habitId);
            habitQuestionId = getArguments().getInt(ARG_HABIT_QUESTION_ID, habitQuestionId);
            answerId = getArguments().getInt(ARG_ANSWER_ID, answerId);
        }

        wellbeingQuestionEditorViewModel = ViewModelProviders.of(this).get(WellbeingQuestionEditorViewModel.class);
        // Opened once per fragment and closed in onDestroy.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }

        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);

        // The listener handles only action_submit and returns false for every item.
        tbToolbar.inflateMenu(R.menu.wellbeing_question_menu);
        tbToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_submit) {
                    submitForm();
                }
                return false;
            }
        });

        // Looks up the question by the habitQuestionId argument; with the default id 0 the lookup
        // normally finds nothing, which selects create rather than update.
        RealmQuery<HabitQuestion> query = realm.where(HabitQuestion.class);
        query.equalTo("id", habitQuestionId);
        habitQuestion = query.findFirst();

        // Pre-fills the text only when editing a question; answer mode always starts empty.
        if (habitQuestion != null && mode == MODE_SUBMIT_QUESTION) {
            etInput.setText(habitQuestion.getText());
        }

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                allowSubmission = true;
                int remainingCharacters = MAX_CHARACTER_COUNT - charSequence.length();

                tvCount.setTextColor(getResources().getColor(R.color.black));
                if (charSequence.length() > 0) {
                    if (remainingCharacters < 0) {
                        allowSubmission = false;
                        tvCount.setTextColor(getResources().getColor(R.color.red));
                    }
                } else {
                    allowSubmission = false;
                }
                tvCount.setText(String.valueOf(remainingCharacters));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Only answer mode changes the title, the heading and the hint; question mode keeps the
        // layout's own texts.
        if (mode == MODE_SUBMIT_ANSWER) {
            tbToolbar.setTitle(R.string.wellbeing_question_editor_title_answer);
            tvTitle.setText(R.string.wellbeing_question_type_answer);
            etInput.setHint(R.string.wellbeing_question_type_answer);
        }

        setupObservers();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance opened in onCreateView.
        realm.close();
    }
}
