/*
 * Shows one habit question as a list of a habit header, the question, an actions row and its
 * answers. Stored Realm data is shown first and then refreshed from the network. Each network call
 * runs on its own worker thread and posts its result into a LiveData on a fragment-scoped
 * ViewModel. Observers registered in setupObservers write those results into Realm and then
 * rebuild or patch the `items` list that the adapter renders. If the question is not stored yet,
 * onCreateView shows a loading row and fetches it, and setupList builds the rows once it arrives.
 * A 503 error refreshes the auth token through MainActivity and then repeats the same call. Report
 * details come back from ReportOptionFragment through an activity-scoped ViewModel that onResume
 * reads.
 */
package com.renlemex.renlemex.fragment.wellbeing.habit;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.google.android.material.snackbar.Snackbar;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitAnswer;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitQuestion;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitQuestionAnswerReportResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitQuestionDeleteResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.WellbeingHabitQuestionResponse;
import com.renlemex.renlemex.dialog.SelectionBottomSheetDialog;
import com.renlemex.renlemex.dialog.UWBAlertDialog;
import com.renlemex.renlemex.fragment.dashboard.ProfileChangeEmailFragment;
import com.renlemex.renlemex.fragment.onboard.OnboardEmailVerifyFragment;
import com.renlemex.renlemex.fragment.shared.ReportOptionFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ColourUtils;
import com.renlemex.renlemex.utils.DateUtil;
import com.renlemex.renlemex.utils.UserUtil;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;

public class WellbeingHabitDetailQuestionFragment extends Fragment
{
    /**
     * Back stack tag passed to Navigator for every screen opened from here: the report, compose
     * and email screens.
     */
    public static final String BACKSTACK_TAG = "_wellbeingHabitDetailQuestionFragment";

    /**
     * Argument keys read in onCreateView; if a key is absent, the matching field keeps its current
     * default.
     */
    public static final String ARG_QUESTION_ID = "_questionId";
    public static final String ARG_ANSWER_ID = "_answerId";

    private Toolbar tbToolbar;
    private RecyclerView rvItems;
    /**
     * Full-screen blocker, visible while networkInFlight holds true.
     */
    private FrameLayout flBlocker;

    private SharedPreferences sp;
    /**
     * Opened in onCreateView only when still null and closed in onDestroy; every query in this
     * class runs on this instance on the main thread.
     */
    private Realm realm;

    /**
     * This ViewModel is scoped to the fragment; the next two are scoped to the activity so the
     * bottom sheet dialog and the report fragment can hand values back through them.
     */
    private HabitQuestionAnswerViewModel habitQuestionAnswerViewModel;
    private SelectionBottomSheetDialog.SelectionBottomSheetViewModel selectionBottomSheetViewModel;
    private ReportOptionFragment.ReportOptionViewModel reportOptionViewModel;

    private LinearLayoutManager layoutManager;
    private QuestionAnswerAdapter adapter;

    /**
     * Large padding in pixels, read in onCreateView and used by AnswersDecoration for the space
     * under the last row.
     */
    private int paddingLarge;

    /**
     * Realm-managed objects: habitQuestion is checked with isValid before use; currentAnswer is
     * the answer whose like button was tapped last, kept so a 503 retry can resend the like.
     */
    private HabitQuestion habitQuestion;
    private HabitAnswer currentAnswer;
    private Habit habit;
    private User user;

    /**
     * These strings are also the values of the sort bottom sheet items, and the selection observer
     * accepts only these two.
     */
    private final String ANSWER_SORT_MODE_RECENT = "RECENT";
    private final String ANSWER_SORT_MODE_LIKES = "LIKES";
    /**
     * Request codes handed to ReportOptionFragment and compared with
     * reportOptionViewModel.requestCode to decide whether the question or an answer is reported.
     */
    private final int REQUEST_REPORT_QUESTION = 131;
    private final int REQUEST_REPORT_ANSWER = 132;

    /**
     * Row types returned by the ListItem subclasses below; TYPE_QUESTION and TYPE_ANSWER share one
     * layout and holder, and TYPE_LOADING stands in for the type it wraps.
     */
    private final int TYPE_HEADER = 1;
    private final int TYPE_QUESTION = 2;
    private final int TYPE_ACTIONS = 3;
    private final int TYPE_ANSWER = 4;
    private final int TYPE_LOADING = 5;

    /**
     * Rows the adapter renders, in the order header, question, actions, then answer rows or one
     * loading row in their place.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    private int habitQuestionId;
    /**
     * Stays -1 when the arguments carry no answer id.
     */
    private int habitQuestionAnswerId = -1;

    private String answerSortMode = ANSWER_SORT_MODE_RECENT;

    /**
     * Id of the answer picked for reporting, set when its report button is tapped and saved in
     * instance state so it survives recreation while the report screen is open; reportAnswer is
     * only started while it is above zero.
     */
    private int reportingAnswerId = -1;

    /**
     * Each field receives the result of one kind of request; worker threads fill them with
     * postValue, and the observers in setupObservers react on the main thread. networkInFlight
     * drives the blocker.
     */
    public static class HabitQuestionAnswerViewModel extends ViewModel
    {
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();

        public MutableLiveData<WellbeingHabitQuestionResponse> habitAnswersResponse = new MutableLiveData<>();
        public MutableLiveData<WellbeingHabitQuestionResponse> likeUpdateResponse = new MutableLiveData<>();
        /**
         * Set after a like update so every bound answer holder's observer can check whether the
         * change is for its answer.
         */
        public MutableLiveData<HabitAnswer> habitAnswer = new MutableLiveData<>();
        public MutableLiveData<HabitQuestionAnswerReportResponse> questionAnswerReportResponse = new MutableLiveData<>();
        public MutableLiveData<HabitQuestionDeleteResponse> questionDeleteResponse = new MutableLiveData<>();
        public MutableLiveData<WellbeingHabitQuestionResponse> questionResponse = new MutableLiveData<>();
    }

    /**
     * Shows the blocker and deletes the question on the server from a worker thread; the
     * questionDeleteResponse observer hides the blocker, removes the stored question and leaves
     * the screen.
     */
    private void deleteQuestion()
    {
        // getActivity can be null once detached, so the activity is captured here, before the
        // thread starts, and the thread never calls getActivity itself.
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        habitQuestionAnswerViewModel.networkInFlight.postValue(true);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                habitQuestionAnswerViewModel.questionDeleteResponse.postValue(activity.getNetworking().deleteQuestion(habitQuestionId));
            }
        }).start();
    }

    /**
     * Returns the index of the first row of the given type, or of a loading row standing in for
     * that type, or -1 when neither exists. For example, with rows [header, question, actions,
     * loading(answer)] and TYPE_ANSWER it returns 3.
     */
    private int findFirstItemForType(int type)
    {
        for(int i = 0; i < items.size(); i++)
        {
            if(items.get(i).getViewType() == type)
            {
                return i;
            }
            else if(items.get(i).getViewType() == TYPE_LOADING && ((LoadingItem) items.get(i)).getForType() == type)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Reads this question's stored answers sorted newest first or by most likes, removes the
     * current answer and loading rows from the tail of the list and appends one row per stored
     * answer. It runs after setupList, after network answers are saved and after a sort change.
     */
    private void getAnswersFromDatabase()
    {
        // Any mode other than LIKES sorts by creation time.
        String field = answerSortMode.equals(ANSWER_SORT_MODE_LIKES) ? "totalLikes" : "createdAt";

        RealmQuery<HabitAnswer> query = realm.where(HabitAnswer.class);
        query.equalTo("questionId", habitQuestionId);
        query.sort(field, Sort.DESCENDING);

        RealmResults<HabitAnswer> results = query.findAll();

        // An index of -1 (no answer slot) or 0 becomes the list size, so nothing is removed and
        // new rows go at the end. For example, rows [header, question, actions] give -1, so
        // answerIndex becomes 3 and the removal loop does not run.
        int answerIndex = findFirstItemForType(TYPE_ANSWER);

        if(answerIndex <= 0)
        {
            answerIndex = items.size();
        }

        // Walks backwards so removing a row never shifts a position still to be visited, and each
        // removal is reported to the adapter at its own index so positions stay in step.
        for(int i = items.size() - 1; i >= answerIndex; i--)
        {
            if(items.get(i).getViewType() == TYPE_ANSWER || items.get(i).getViewType() == TYPE_LOADING)
            {
                items.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }

        // After the removals the list holds only the fixed rows, so the new answers start right
        // after them.
        int insertStart = items.size();

        for(int i = 0; i < results.size(); i++)
        {
            // Marks whether the signed-in user wrote this answer.
            boolean me = results.get(i).getUserId() == user.getId();
            items.add(new AnswerItem(results.get(i), me));
        }

        // With zero stored answers this reports an empty range and the list ends at the actions
        // row.
        adapter.notifyItemRangeInserted(insertStart, results.size());
    }

    /**
     * Fetches the question's answers on a worker thread and posts them to habitAnswersResponse;
     * unlike reports and deletes, it does not show the blocker.
     */
    private void getAnswersFromNetwork()
    {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                habitQuestionAnswerViewModel.habitAnswersResponse.postValue(activity.getNetworking().getHabitAnswers(habitQuestionId));
            }
        }, "ANSWER_GET_THREAD").start();

    }

    /**
     * Fetches the question on a worker thread; the questionResponse observer stores it and then
     * builds the list.
     */
    private void getQuestionFromNetwork()
    {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                habitQuestionAnswerViewModel.questionResponse.postValue(activity.getNetworking().getHabitQuestion(habitQuestionId));
            }
        }, "HABIT_QUESTION_NETWORK_THREAD").start();
    }

    /**
     * Opens the report screen with the request code under "_requestCode"; the details entered
     * there come back through reportOptionViewModel and are acted on in onResume when this screen
     * shows again.
     */
    private void launchReportUI(int requestCode)
    {
        Bundle args = new Bundle();
        args.putInt("_requestCode", requestCode);

        Fragment fragment = new ReportOptionFragment();
        fragment.setArguments(args);

        Navigator.Builder(getActivity())
                .setFragment(fragment)
                .setBackstackTag(BACKSTACK_TAG)
                .setTransitionPreset(4)
                .navigate();
    }

    /**
     * Finds the stored Habit that the question belongs to; the header row and the compose screens
     * read `habit`, so it must be found before those rows are bound or tapped.
     */
    private void onHabitAcquired()
    {
        if(habitQuestion != null && habitQuestion.isValid())
        {
            RealmQuery<Habit> query = realm.where(Habit.class);
            query.equalTo("id", habitQuestion.getHabitId());

            habit = query.findFirst();
        }
    }

    /**
     * Sends a report for reportingAnswerId, which is read on the worker thread when the thread
     * runs; the result shares questionAnswerReportResponse with question reports.
     */
    private void reportAnswer(final String details)
    {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        habitQuestionAnswerViewModel.networkInFlight.postValue(true);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                habitQuestionAnswerViewModel.questionAnswerReportResponse.postValue(activity.getNetworking().reportAnswer(reportingAnswerId, details));
            }
        }, "REPORT_ANSWER_THREAD").start();
    }

    /**
     * Sends a report for the question itself; the blocker stays up until the report observer posts
     * false.
     */
    private void reportQuestion(final String details)
    {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        habitQuestionAnswerViewModel.networkInFlight.postValue(true);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                habitQuestionAnswerViewModel.questionAnswerReportResponse.postValue(activity.getNetworking().reportQuestion(habitQuestionId, details));
            }
        }, "REPORT_QUESTION_THREAD").start();
    }

    /**
     * Rebuilds the whole list. It stops with the list left empty when the user or the question is
     * missing or no longer valid, because the question row, the actions row and the answer rows
     * all read them.
     */
    private void setupList()
    {
        items.clear();

        // Reloaded on each build so the ownership checks use the current user.
        user = UserUtil.getUser();

        if(user == null || !user.isValid())
        {
            return;
        }

        if(habitQuestion == null || !habitQuestion.isValid())
        {
            return;
        }

        // The fixed rows come first, and the loading row marks the answer slot.
        // getAnswersFromDatabase then finds that slot at index 3, removes the loading row and
        // appends the stored answers.
        items.add(new HabitHeaderItem());
        // The question row learns here whether the user wrote it, which decides between edit and
        // delete or report buttons.
        items.add(new QuestionItem(user.getId() == habitQuestion.getUserId()));
        items.add(new ActionItem());
        items.add(new LoadingItem(TYPE_ANSWER));

        adapter.notifyDataSetChanged();

        getAnswersFromDatabase();
        getAnswersFromNetwork();
    }

    /**
     * Registers every observer against the view lifecycle, so they stop with the view and are
     * registered again on the next onCreateView.
     */
    private void setupObservers()
    {
        habitQuestionAnswerViewModel.networkInFlight.observe(getViewLifecycleOwner(), new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean inFlight)
            {
                // Null means no value has been posted yet, so the blocker is left as it is.
                if(inFlight != null)
                {
                    flBlocker.setVisibility(inFlight ? View.VISIBLE : View.GONE);
                }
            }
        });

        // Saves a fetched question in a background transaction, then reloads it and builds the
        // list; until then the loading header row added in onCreateView is shown.
        habitQuestionAnswerViewModel.questionResponse.observe(getViewLifecycleOwner(), new Observer<WellbeingHabitQuestionResponse>()
        {
            @Override
            public void onChanged(final WellbeingHabitQuestionResponse response)
            {
                if(response != null)
                {
                    if(response.isSuccess())
                    {
                        if(response.getData() != null && response.getData().getQuestion() != null)
                        {
                            realm.executeTransactionAsync(new Realm.Transaction()
                            {
                                @Override
                                public void execute(Realm realm)
                                {
                                    // This `realm` is the transaction's own background instance,
                                    // which shadows the fragment field.
                                    realm.insertOrUpdate(response.getData().getQuestion());
                                }
                            }, new Realm.Transaction.OnSuccess()
                            {
                                @Override
                                public void onSuccess()
                                {
                                    // The success callback runs back on the calling thread, so the
                                    // question is read again through the field instance; objects
                                    // from the background instance could not be used here.
                                    RealmQuery<HabitQuestion> storedQuery = realm.where(HabitQuestion.class);
                                    storedQuery.equalTo("id", habitQuestionId);
                                    habitQuestion = storedQuery.findFirst();
                                    onHabitAcquired();
                                    // setupList clears the list first, so the loading header row
                                    // is replaced by the real rows.
                                    setupList();
                                }
                            });


                        }
                    }
                    else
                    {
                        // A 503 is handled as an expired session: the stored "_authToken" (empty
                        // when absent) is handed to MainActivity to refresh, and the runnable
                        // repeats the fetch afterwards. Other errors are ignored.
                        if(response.getError().getCode() == 503)
                        {
                            final String authToken = sp.getString("_authToken", "");

                            if(isAdded())
                            {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        getQuestionFromNetwork();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

        // Saves the fetched answers in a synchronous transaction on the main thread and then
        // rebuilds the answer rows from the database, so the current sort applies to the merged
        // data.
        habitQuestionAnswerViewModel.habitAnswersResponse.observe(getViewLifecycleOwner(), new Observer<WellbeingHabitQuestionResponse>()
        {
            @Override
            public void onChanged(final WellbeingHabitQuestionResponse response)
            {
                if(response != null)
                {
                    if(response.isSuccess())
                    {
                        if(response.getData() != null && response.getData().getAnswers() != null)
                        {
                            realm.executeTransaction(new Realm.Transaction()
                            {
                                @Override
                                public void execute(Realm realm)
                                {
                                    // The array is wrapped as a list for insertOrUpdate, which
                                    // updates stored answers that have the same primary key and
                                    // inserts the rest.
                                    realm.insertOrUpdate(Arrays.asList(response.getData().getAnswers()));
                                }
                            });

                            getAnswersFromDatabase();
                        }
                    }
                    else
                    {
                        if(response.getError().getCode() == 503)
                        {
                            final String authToken = sp.getString("_authToken", "");

                            if(isAdded())
                            {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        getAnswersFromNetwork();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

        // A like update saves the returned answer, swaps it into the matching answer row and then
        // sets habitAnswer so the bound holder redraws its count and button without an adapter
        // notification.
        habitQuestionAnswerViewModel.likeUpdateResponse.observe(getViewLifecycleOwner(), new Observer<WellbeingHabitQuestionResponse>()
        {
            @Override
            public void onChanged(WellbeingHabitQuestionResponse response)
            {
                if(response != null)
                {
                    if(response.isSuccess())
                    {
                        if(response.getData() != null && response.getData().getAnswer() != null)
                        {
                            // The answer from the response replaces the stored copy, and the loop
                            // below matches rows by id rather than by object.
                            final HabitAnswer answer = response.getData().getAnswer();

                            realm.executeTransaction(new Realm.Transaction()
                            {
                                @Override
                                public void execute(Realm realm)
                                {
                                    realm.insertOrUpdate(answer);
                                }
                            });

                            for(int i = 0; i < items.size(); i++)
                            {
                                if(items.get(i).getViewType() == TYPE_ANSWER)
                                {
                                    AnswerItem answerItem = (AnswerItem) items.get(i);

                                    if(answerItem.getAnswer().getId() == answer.getId())
                                    {
                                        answerItem.setAnswer(answer);
                                    }
                                }
                            }

                            // Forces an update on any observers
                            habitQuestionAnswerViewModel.habitAnswer.setValue(answer);
                        }
                    }
                    else
                    {
                        if(response.getError().getCode() == 503)
                        {
                            final String authToken = sp.getString("_authToken", "");

                            if(isAdded())
                            {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The retry resends the like for the last tapped answer;
                                        // updateAnswerLike works out the direction again from that
                                        // answer's current state.
                                        if(currentAnswer != null)
                                        {
                                            updateAnswerLike(currentAnswer);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

        // Any report result, even null, hides the blocker first; on success a snackbar is shown.
        habitQuestionAnswerViewModel.questionAnswerReportResponse.observe(getViewLifecycleOwner(), new Observer<HabitQuestionAnswerReportResponse>()
        {
            @Override
            public void onChanged(HabitQuestionAnswerReportResponse response)
            {
                habitQuestionAnswerViewModel.networkInFlight.postValue(false);

                if(response != null)
                {
                    if(response.isSuccess())
                    {
                        String text = getString(R.string.wellbeing_habit_detail_question_report_report_success);
                        Snackbar.make(getView(), text, Snackbar.LENGTH_LONG).show();

                        // Setting to null to prevent this being fired again
                        habitQuestionAnswerViewModel.questionAnswerReportResponse.setValue(null);
                    }
                    else
                    {
                        if(response.getError().getCode() == 503)
                        {
                            final String authToken = sp.getString("_authToken", "");

                            if(isAdded())
                            {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // After a token refresh the report is sent again with the
                                        // details still held by the report ViewModel, using the
                                        // same rules as onResume: skipped while a call is in
                                        // flight, and answers only when reportingAnswerId is above
                                        // zero.
                                        String details = reportOptionViewModel.value.getValue();

                                        if(details != null)
                                        {
                                            if(habitQuestionAnswerViewModel.networkInFlight.getValue() != null && habitQuestionAnswerViewModel.networkInFlight.getValue())
                                            {
                                                return;
                                            }

                                            if(reportOptionViewModel.requestCode == REQUEST_REPORT_QUESTION)
                                            {
                                                reportQuestion(details);
                                            }
                                            else if(reportOptionViewModel.requestCode == REQUEST_REPORT_ANSWER)
                                            {
                                                if(reportingAnswerId > 0)
                                                {
                                                    reportAnswer(details);
                                                }
                                            }
                                        }

                                        // Called whether or not a report was sent from this
                                        // runnable.
                                        reportOptionViewModel.clearRequestCode();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

        // On success the stored question is deleted, a snackbar confirms it and the screen goes
        // back; a 503 refreshes the token and deletes again.
        habitQuestionAnswerViewModel.questionDeleteResponse.observe(getViewLifecycleOwner(), new Observer<HabitQuestionDeleteResponse>()
        {
            @Override
            public void onChanged(HabitQuestionDeleteResponse response)
            {
                habitQuestionAnswerViewModel.networkInFlight.postValue(false);

                if(response != null)
                {
                    if(response.isSuccess())
                    {
                        realm.executeTransaction(new Realm.Transaction()
                        {
                            @Override
                            public void execute(Realm realm)
                            {
                                // habitQuestion must still be a valid managed object here, which
                                // holds because the delete button only exists on a bound question
                                // row.
                                habitQuestion.deleteFromRealm();
                            }
                        });

                        Snackbar.make(getView(), R.string.wellbeing_habit_detail_question_delete_success, Snackbar.LENGTH_LONG).show();

                        // Back navigation leaves this screen once the local copy is gone.
                        getActivity().onBackPressed();
                    }
                    else
                    {
                        if(response.getError().getCode() == 503)
                        {
                            final String authToken = sp.getString("_authToken", "");

                            if(isAdded())
                            {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        deleteQuestion();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

        // Applies the sort picked in the bottom sheet: only the two known values are taken, any
        // other value leaves the mode unchanged, and a change reloads the answer rows from the
        // database. The LiveData is activity-scoped, so a value it already holds is delivered
        // again once the view starts.
        selectionBottomSheetViewModel.selectedItem.observe(getViewLifecycleOwner(), new Observer<SelectionBottomSheetDialog.SelectionItem>()
        {
            @Override
            public void onChanged(SelectionBottomSheetDialog.SelectionItem item)
            {
                String mode = null;

                if(item.getValue() != null)
                {
                    if(item.getValue().equals(ANSWER_SORT_MODE_RECENT) || item.getValue().equals(ANSWER_SORT_MODE_LIKES))
                    {
                        mode = item.getValue();
                    }
                }

                if(mode != null)
                {
                    answerSortMode = mode;

                    getAnswersFromDatabase();
                }
            }
        });
    }

    /**
     * Toggles the like for one answer: a userLiked of 1 sends false (unlike), any other value
     * sends true. The id and the direction are read here on the main thread, because managed Realm
     * objects cannot be read from the worker thread.
     */
    private void updateAnswerLike(HabitAnswer answer)
    {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        final int answerId = answer.getId();
        final boolean isLiked = answer.getUserLiked() != 1;

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                habitQuestionAnswerViewModel.likeUpdateResponse.postValue(activity.getNetworking().updateAnswerLike(answerId, isLiked));
            }
        }, "SUBMIT_ANSWER_LIKE").start();
    }

    /**
     * Order matters: ViewModels and arguments come before the question lookup, the adapter must
     * exist before setupList notifies it, and setupList runs only when the question is already
     * stored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.fragment_common_recycler, container, false);

        tbToolbar = view.findViewById(R.id.tbToolbar);
        rvItems = view.findViewById(R.id.rvItems);
        flBlocker = view.findViewById(R.id.flBlocker);

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The null check reuses the instance when the view is recreated while the fragment lives
        // on the back stack; onDestroy closes it once per fragment.
        if(realm == null)
        {
            realm = Realm.getDefaultInstance();
        }

        // The fragment-scoped ViewModel holds this screen's results; the activity-scoped ones are
        // shared with the dialog and the report screen so their selections reach this fragment.
        habitQuestionAnswerViewModel = ViewModelProviders.of(this).get(HabitQuestionAnswerViewModel.class);
        selectionBottomSheetViewModel = ViewModelProviders.of(getActivity())
                .get(SelectionBottomSheetDialog.SelectionBottomSheetViewModel.class);
        reportOptionViewModel = ViewModelProviders.of(getActivity()).get(ReportOptionFragment.ReportOptionViewModel.class);

        if(getArguments() != null)
        {
            // The current field values act as defaults, so a missing question id stays 0 and a
            // missing answer id stays -1.
            habitQuestionId = getArguments().getInt(ARG_QUESTION_ID, habitQuestionId);
            habitQuestionAnswerId = getArguments().getInt(ARG_ANSWER_ID, habitQuestionAnswerId);
        }

        if(savedInstanceState != null)
        {
            // Restores the answer chosen for reporting so onResume can still report it after
            // recreation.
            reportingAnswerId = savedInstanceState.getInt("reportingAnswerId", reportingAnswerId);
        }

        RealmQuery<HabitQuestion> habitQuestionQuery = realm.where(HabitQuestion.class);
        habitQuestionQuery.equalTo("id", habitQuestionId);

        habitQuestion = habitQuestionQuery.findFirst();

        // With no usable local question, a loading row stands in for the header while the question
        // is fetched; the questionResponse observer later replaces it through setupList.
        if(habitQuestion == null || !habitQuestion.isValid())
        {
            items.add(new LoadingItem(TYPE_HEADER));
            getQuestionFromNetwork();
        }
        else
        {
            // The question is stored, so its habit can be looked up now for the header.
            onHabitAcquired();
        }

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        adapter = new QuestionAnswerAdapter();

        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);
        // Adds extra bottom space below the last row only.
        rvItems.addItemDecoration(new AnswersDecoration());

        // getDimension returns pixels as a float; the cast truncates the fraction.
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        tbToolbar.setTitle(R.string.wellbeing_habit_detail_question_title);
        tbToolbar.setNavigationIcon(R.drawable.ic_back);
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });

        // setupList also checks that the question is valid and the user exists, and leaves the
        // list empty otherwise.
        if(habitQuestion != null)
        {
            setupList();
        }

        setupObservers();

        return view;
    }

    /**
     * Closes the Realm opened in onCreateView; managed objects still held in the rows are no
     * longer usable after this.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        realm.close();
    }

    /**
     * Resets the status bar colour, then sends a report if the report screen left details behind.
     * Question or answer is chosen by the request code, and an answer only when one was picked.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);

        if(reportOptionViewModel != null)
        {
            String details = reportOptionViewModel.value.getValue();

            if(details != null)
            {
                // The early return also skips clearRequestCode, so the pending report is still
                // there on the next resume once the current call has finished.
                if(habitQuestionAnswerViewModel.networkInFlight.getValue() != null && habitQuestionAnswerViewModel.networkInFlight.getValue())
                {
                    return;
                }

                if(reportOptionViewModel.requestCode == REQUEST_REPORT_QUESTION)
                {
                    reportQuestion(details);
                }
                else if(reportOptionViewModel.requestCode == REQUEST_REPORT_ANSWER)
                {
                    if(reportingAnswerId > 0)
                    {
                        reportAnswer(details);
                    }
                }
            }

            // Runs after a report starts and also when no details were left.
            reportOptionViewModel.clearRequestCode();
        }
    }

    /**
     * Saves only reportingAnswerId; the question id comes back from the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt("reportingAnswerId", reportingAnswerId);
    }

    /**
     * Header row marker; its content comes from the `habit` field when bound.
     */
    private class HabitHeaderItem extends ListItem
    {
        @Override
        public int getViewType()
        {
            return TYPE_HEADER;
        }
    }

    /**
     * Holds the header image, title and gradient overlay.
     */
    private class HabitHeaderViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;
        public TextView title;
        public View overlay;

        public HabitHeaderViewHolder(View view)
        {
            super(view);

            image = view.findViewById(R.id.ivImage);
            title = view.findViewById(R.id.tvTitle);
            overlay = view.findViewById(R.id.vOverlay);
        }
    }

    /**
     * Question row; isMe tells the binder whether to show edit and delete or report.
     */
    private class QuestionItem extends ListItem
    {
        private boolean isMe;

        public QuestionItem(boolean isMe)
        {
            this.isMe = isMe;
        }

        public boolean isMe()
        {
            return isMe;
        }

        @Override
        public int getViewType()
        {
            return TYPE_QUESTION;
        }
    }

    /**
     * Marker for the row holding the answer, favourite and sort controls.
     */
    private class ActionItem extends ListItem
    {
        @Override
        public int getViewType()
        {
            return TYPE_ACTIONS;
        }
    }

    /**
     * sortObserver keeps the observer registered at the last bind so it can be removed when the
     * holder is bound again.
     */
    private class ActionViewHolder extends RecyclerView.ViewHolder
    {
        public Button answer;
        public LinearLayout favourite;
        public LinearLayout sort;

        public Observer<SelectionBottomSheetDialog.SelectionItem> sortObserver;

        public ActionViewHolder(View view)
        {
            super(view);

            answer = view.findViewById(R.id.btnAnswer);
            favourite = view.findViewById(R.id.llFavourite);
            sort = view.findViewById(R.id.llSort);
        }
    }

    /**
     * Answer row; the answer is replaced when a like update returns a newer copy.
     */
    private class AnswerItem extends ListItem
    {
        private HabitAnswer answer;
        private boolean isMe;

        public AnswerItem(HabitAnswer answer, boolean isMe)
        {
            this.answer = answer;
            this.isMe = isMe;
        }

        public HabitAnswer getAnswer()
        {
            return answer;
        }

        public boolean isMe()
        {
            return isMe;
        }

        public void setAnswer(HabitAnswer answer)
        {
            this.answer = answer;
        }

        @Override
        public int getViewType()
        {
            return TYPE_ANSWER;
        }
    }

    /**
     * One holder serves both question and answer rows, so every bind sets the visibility of each
     * control explicitly. answerUpdateObserver keeps the observer from the last answer bind so it
     * can be removed.
     */
    private class QuestionAnswerViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;
        public TextView body;
        public TextView name;
        public TextView university;
        public TextView date;
        public TextView you;
        public TextView likeCount;

        public ImageButton like;
        public ImageButton report;
        public ImageButton edit;
        public ImageButton delete;

        public ImageView verified;

        public Observer<HabitAnswer> answerUpdateObserver;

        public QuestionAnswerViewHolder(View view)
        {
            super(view);

            image = view.findViewById(R.id.ivImage);
            body = view.findViewById(R.id.tvTitle);
            name = view.findViewById(R.id.tvName);
            university = view.findViewById(R.id.tvSubtitle);
            date = view.findViewById(R.id.tvDate);
            you = view.findViewById(R.id.tvYou);
            likeCount = view.findViewById(R.id.tvLikes);

            like = view.findViewById(R.id.ibLike);
            report = view.findViewById(R.id.ibReport);
            edit = view.findViewById(R.id.ibEdit);
            delete = view.findViewById(R.id.ibDelete);

            verified = view.findViewById(R.id.ivVerified);

            // The shared layout's indicator and answer count are not used on this screen.
            view.findViewById(R.id.ivIndicator).setVisibility(View.GONE);
            view.findViewById(R.id.tvAnswerCount).setVisibility(View.GONE);
        }
    }

    /**
     * Placeholder row; forType lets findFirstItemForType treat it as the slot of the type it
     * stands in for.
     */
    private class LoadingItem extends ListItem
    {
        private int forType;

        public LoadingItem(int forType)
        {
            this.forType = forType;
        }

        public int getForType()
        {
            return forType;
        }

        @Override
        public int getViewType()
        {
            return TYPE_LOADING;
        }
    }

    /**
     * Holder for the loading layout, which needs no binding.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder
    {
        public LoadingViewHolder(View view)
        {
            super(view);
        }
    }

    /**
     * Reads the fragment's items list directly, so every change to that list must be followed by
     * the matching adapter notification.
     */
    private class QuestionAnswerAdapter extends RecyclerView.Adapter
    {
        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            return items.get(position).getViewType();
        }

        /**
         * Inflates one layout per row type; question and answer rows share a layout, and an
         * unknown type returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if(viewType == TYPE_HEADER)
            {
                View view = getLayoutInflater().inflate(R.layout.listitem_habit_detail_header, parent, false);
                return new HabitHeaderViewHolder(view);
            }
            else if(viewType == TYPE_QUESTION ||
                    viewType == TYPE_ANSWER)
            {
                View view = getLayoutInflater().inflate(R.layout.listitem_habit_detail_question, parent, false);
                return new QuestionAnswerViewHolder(view);
            }
            else if(viewType == TYPE_ACTIONS)
            {
                View view = getLayoutInflater().inflate(R.layout.listitem_habit_detail_question_actions, parent, false);
                return new ActionViewHolder(view);
            }
            else if(viewType == TYPE_LOADING)
            {
                View view = getLayoutInflater().inflate(R.layout.listitem_generic_loading, parent, false);
                return new LoadingViewHolder(view);
            }

            return null;
        }

        /**
         * The header and question or answer branches prepare a Glide request and its target image,
         * which is loaded at the end; the actions branch and unknown types return early because
         * they load no image.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderBase, int position)
        {
            final int viewType = items.get(position).getViewType();
            RequestBuilder<Drawable> glide;
            ImageView image;

            if(viewType == TYPE_HEADER)
            {
                final HabitHeaderItem item = (HabitHeaderItem) items.get(position);
                final HabitHeaderViewHolder holder = (HabitHeaderViewHolder) holderBase;

                // Relies on onHabitAcquired having found the habit before the header row is bound.
                holder.title.setText(habit.getName());

                // The category colour tints the row, and the overlay fades from a fully
                // transparent copy of that colour to the colour itself.
                int colour = Habit.getHabitCategoryColour(getContext(), habit.getCategoryId());

                int[] gradientValues = { ColourUtils.modifyColourAlpha(colour, 0f), colour };
                Drawable overlayDrawable = ViewUtils.createGradientRectangle(gradientValues, 0.5f, 0.5f);

                holder.overlay.setBackground(overlayDrawable);
                holder.itemView.setBackgroundColor(colour);

                glide = Glide.with(getContext()).load(habit.getImageUrl());
                glide.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                image = holder.image;
            }
            else if(viewType == TYPE_QUESTION ||
                    viewType == TYPE_ANSWER)
            {
                final QuestionAnswerViewHolder holder = (QuestionAnswerViewHolder) holderBase;

                String body, name, university, profileImageUrl;
                long timestamp;

                if(viewType == TYPE_QUESTION)
                {
                    final QuestionItem item = (QuestionItem) items.get(position);

                    // Questions cannot be liked, so the like controls are hidden for this row.
                    holder.like.setVisibility(View.GONE);
                    holder.likeCount.setVisibility(View.GONE);

                    int you = item.isMe() ? View.VISIBLE : View.GONE;

                    // Handle verified indicator
                    if(habitQuestion.getQaAdvisor() == 1)
                    {
                        holder.verified.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.verified.setVisibility(View.GONE);
                    }

                    holder.you.setVisibility(you);

                    body = habitQuestion.getText();
                    name = habitQuestion.getName();
                    university = habitQuestion.getOrganisationName();
                    // createdAt is taken as milliseconds for the date formatter.
                    timestamp = habitQuestion.getCreatedAt().getTime();
                    profileImageUrl = habitQuestion.getProfileImageUrl();

                    // The author gets edit and delete; everyone else gets report. All three are
                    // set both ways because this holder may last have shown an answer.
                    if(item.isMe())
                    {
                        holder.report.setVisibility(View.GONE);

                        holder.edit.setVisibility(View.VISIBLE);
                        holder.delete.setVisibility(View.VISIBLE);

                        holder.edit.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Bundle args = new Bundle();
                                // Mode 1 is passed when editing the question, while the answer
                                // button passes mode 2; the compose screen reads both ids.
                                args.putInt("_mode", 1);
                                args.putInt("_habitId", habit.getId());
                                args.putInt("_habitQuestionId", habitQuestionId);

                                Fragment fragment = new WellbeingHabitDetailQuestionComposeFragment();
                                fragment.setArguments(args);

                                Navigator.Builder(getActivity())
                                        .setFragment(fragment)
                                        .setBackstackTag(BACKSTACK_TAG)
                                        .setTransitionPreset(4)
                                        .navigate();
                            }
                        });

                        holder.delete.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Asks for confirmation; only the positive button starts
                                // deleteQuestion, and cancel just dismisses.
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                                builder.setTitle(R.string.generic_delete_title);
                                builder.setMessage(R.string.generic_delete_message);
                                builder.setPositiveButton(R.string.generic_delete, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                        deleteQuestion();
                                    }
                                });
                                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });

                                builder.create().show();
                            }
                        });
                    }
                    else
                    {
                        holder.report.setVisibility(View.VISIBLE);

                        holder.edit.setVisibility(View.GONE);
                        holder.delete.setVisibility(View.GONE);

                        holder.report.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                launchReportUI(REQUEST_REPORT_QUESTION);
                            }
                        });
                    }
                }
                else
                {
                    final AnswerItem item = (AnswerItem) items.get(position);

                    // Answer rows always show the like controls and never the "you" label.
                    holder.like.setVisibility(View.VISIBLE);
                    holder.likeCount.setVisibility(View.VISIBLE);
                    holder.you.setVisibility(View.GONE);

                    body = item.getAnswer().getText();
                    name = item.getAnswer().getName();
                    university = item.getAnswer().getOrganisationName();
                    profileImageUrl = item.getAnswer().getProfileImageUrl();
                    timestamp = item.getAnswer().getCreatedAt().getTime();

                    holder.likeCount.setText(String.valueOf(item.getAnswer().getTotalLikes()));

                    // Sets the like button's filled or outline style from the answer's userLiked
                    // value.
                    setAnswerLikeButtonStyle(holder, item);

                    holder.like.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Keeps the tapped answer so a 503 retry can repeat the like.
                            currentAnswer = item.getAnswer();
                            updateAnswerLike(currentAnswer);
                        }
                    });

                    // Handle verified indicator
                    if(item.getAnswer().getQaAdvisor() == 1)
                    {
                        holder.verified.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.verified.setVisibility(View.GONE);
                    }

                    // Holders are reused for different answers. The observer from the previous
                    // bind is removed from habitAnswer before a new one is made, since it still
                    // matches the earlier answer's id and would write into this holder's views.
                    if(holder.answerUpdateObserver != null)
                    {
                        habitQuestionAnswerViewModel.habitAnswer.removeObserver(holder.answerUpdateObserver);
                    }

                    // Updates this holder in place when a like response returns this row's answer,
                    // matched by id, by replacing the row's answer and redrawing the count and
                    // button style.
                    holder.answerUpdateObserver = new Observer<HabitAnswer>()
                    {
                        @Override
                        public void onChanged(HabitAnswer answer)
                        {
                            if(answer != null && answer.getId() == item.getAnswer().getId())
                            {
                                item.setAnswer(answer);

                                holder.likeCount.setText(String.valueOf(item.getAnswer().getTotalLikes()));

                                setAnswerLikeButtonStyle(holder, item);
                            }
                        }
                    };

                    holder.report.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Remembered before the report screen opens, so onResume and the retry
                            // know which answer to report.
                            reportingAnswerId = item.getAnswer().getId();
                            launchReportUI(REQUEST_REPORT_ANSWER);
                        }
                    });

                    // Tied to the view lifecycle; because habitAnswer keeps its last value, a new
                    // observer may receive an older answer right away, and the id check makes that
                    // a no-op for other rows.
                    habitQuestionAnswerViewModel.habitAnswer.observe(getViewLifecycleOwner(), holder.answerUpdateObserver);
                }

                holder.body.setText(body);
                holder.name.setText(name);
                holder.university.setText(university);
                // Formats the creation time for display.
                holder.date.setText(DateUtil.fancyFormatDate(getContext(), new DateUtil.FancyFormatBundle.Builder(timestamp).build()));

                // Glide shows the no-photo image when the profile URL is null.
                glide = Glide.with(getActivity()).load(profileImageUrl);
                glide.apply(new com.bumptech.glide.request.RequestOptions().fallback(R.drawable.im_profile_no_photo));
                glide.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                image = holder.image;
            }
            else if(viewType == TYPE_ACTIONS)
            {
                final ActionViewHolder holder = (ActionViewHolder) holderBase;
                
                // The question's author gets no answer button.
                if(habitQuestion.getUserId() == user.getId())
                {
                    holder.answer.setVisibility(View.GONE);
                }

                // Styles the favourite pill from the stored question.
                updateFavouriteButtonDisplay(holder);

                holder.favourite.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Toggles the favourite flag only in the local Realm, in a synchronous
                        // transaction, and then restyles the pill.
                        realm.executeTransaction(new Realm.Transaction()
                        {
                            @Override
                            public void execute(Realm realm)
                            {
                                habitQuestion.setFavourite(!habitQuestion.isFavourite());
                            }
                        });

                        updateFavouriteButtonDisplay(holder);
                    }
                });

                holder.answer.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A pending QA alert on the user is shown instead of the compose screen.
                        // Its action opens email verification for "verifyEmail" or the
                        // change-email screen for "provideEmail", and does nothing for any other
                        // type.
                        if(user.getQaAlert() != null)
                        {
                            UWBAlertDialog.newInstance(user.getQaAlert().getMessage(), user.getQaAlert().getTitle(), new UWBAlertDialog.OnDialogClickListener()
                            {
                                @Override
                                public void onDialogClicked(androidx.fragment.app.DialogFragment dialog)
                                {
                                    // Checked again because the alert is read when the dialog is
                                    // clicked, not when it was built.
                                    if(user.getQaAlert() != null)
                                    {
                                        Fragment fragment = null;

                                        if("verifyEmail".equals(user.getQaAlert().getType()))
                                        {
                                            Bundle args = new Bundle();
                                            args.putInt("_mode", 2);

                                            fragment = new OnboardEmailVerifyFragment();
                                            fragment.setArguments(args);
                                        }
                                        else if("provideEmail".equals(user.getQaAlert().getType()))
                                        {
                                            fragment = new ProfileChangeEmailFragment();
                                        }

                                        if(fragment != null)
                                        {
                                            Navigator.Builder(getActivity())
                                                    .setFragment(fragment)
                                                    .setBackstackTag(BACKSTACK_TAG)
                                                    .setTransitionPreset(4)
                                                    .navigate();
                                        }
                                    }
                                }
                            }).show(getChildFragmentManager(), "_QA_ALERT_DIALOG");
                        }
                        else
                        {
                            // With no alert, opens the compose screen in mode 2 for this habit and
                            // question.
                            Bundle args = new Bundle();
                            args.putInt("_mode", 2);
                            args.putInt("_habitId", habit.getId());
                            args.putInt("_habitQuestionId", habitQuestionId);

                            Fragment fragment = new WellbeingHabitDetailQuestionComposeFragment();
                            fragment.setArguments(args);

                            Navigator.Builder(getActivity())
                                    .setFragment(fragment)
                                    .setBackstackTag(BACKSTACK_TAG)
                                    .setTransitionPreset(4)
                                    .navigate();
                        }
                    }
                });

                // Labels the sort control with the current mode.
                updateAnswerSortDisplay(holder);

                holder.sort.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // This local list shadows the fragment's items field and only feeds the
                        // bottom sheet's two choices.
                        ArrayList<SelectionBottomSheetDialog.SelectionItem> items = new ArrayList<>();
                        items.add(new SelectionBottomSheetDialog.SelectionItem(ANSWER_SORT_MODE_RECENT, getString(R.string.habit_question_detail_answer_sort_recent)));
                        items.add(new SelectionBottomSheetDialog.SelectionItem(ANSWER_SORT_MODE_LIKES, getString(R.string.habit_question_detail_answer_sort_likes)));

                        SelectionBottomSheetDialog.newInstance(items).show(getChildFragmentManager(), "_SELECTION_BOTTOM_SHEET_DIALOG");
                    }
                });

                // Removes the observer from the previous bind before adding a new one, so a reused
                // holder does not pile up observers. This observer only relabels the control; the
                // one in setupObservers reloads the answers.
                if(holder.sortObserver != null)
                {
                    selectionBottomSheetViewModel.selectedItem.removeObserver(holder.sortObserver);
                }

                holder.sortObserver = new Observer<SelectionBottomSheetDialog.SelectionItem>()
                {
                    @Override
                    public void onChanged(SelectionBottomSheetDialog.SelectionItem item)
                    {
                        updateAnswerSortDisplay(holder);
                    }
                };

                selectionBottomSheetViewModel.selectedItem.observe(getViewLifecycleOwner(), holder.sortObserver);

                // The actions row loads no image, so it skips the Glide call below.
                return;
            }
            else
            {
                return;
            }

            glide.into(image);
        }

        /**
         * A userLiked of 1 gives a filled background and a white icon; any other value gives the
         * outline background and a dark grey icon. The holder's current icon drawable is tinted
         * and set back.
         */
        private void setAnswerLikeButtonStyle(QuestionAnswerViewHolder holder, AnswerItem item)
        {
            int background;
            int colour;

            if(item.getAnswer().getUserLiked() == 1)
            {
                background = R.drawable.bg_pill_squared_dark_filled;
                colour = R.color.white;
            }
            else
            {
                background = R.drawable.bg_pill_squared_dark;
                colour = R.color.greyDark;
            }

            holder.like.setBackgroundResource(background);
            holder.like.setImageDrawable(ViewUtils.tintDrawable(holder.like.getDrawable(), getResources().getColor(colour)));
        }

        /**
         * Writes the label to every TextView child of the sort control; any mode other than LIKES
         * is labelled as recent.
         */
        private void updateAnswerSortDisplay(ActionViewHolder holder)
        {
            String label = getString(R.string.habit_question_detail_answer_sort_recent);

            if(answerSortMode.equals(ANSWER_SORT_MODE_LIKES))
            {
                label = getString(R.string.habit_question_detail_answer_sort_likes);
            }

            for(int i = 0; i < holder.sort.getChildCount(); i++)
            {
                if(holder.sort.getChildAt(i) instanceof TextView)
                {
                    ((TextView) holder.sort.getChildAt(i)).setText(label);
                }
            }
        }

        /**
         * A favourited question gets a filled pill with white icon and text; otherwise an outline
         * pill in dark grey. Images are tinted and text recoloured for each direct child of the
         * pill.
         */
        private void updateFavouriteButtonDisplay(ActionViewHolder holder)
        {
            int textColour;
            int background;

            if(habitQuestion.isFavourite())
            {
                textColour = R.color.white;
                background = R.drawable.bg_pill_outline_filled;
            }
            else
            {
                textColour = R.color.greyDark;
                background = R.drawable.bg_pill_outline;
            }

            int colour = getResources().getColor(textColour);

            for(int i = 0; i < holder.favourite.getChildCount(); i++)
            {
                if(holder.favourite.getChildAt(i) instanceof ImageView)
                {
                    ImageView imageView = (ImageView) holder.favourite.getChildAt(i);
                    imageView.setImageDrawable(ViewUtils.tintDrawable(imageView.getDrawable(), colour));
                }
                else if(holder.favourite.getChildAt(i) instanceof TextView)
                {
                    ((TextView) holder.favourite.getChildAt(i)).setTextColor(colour);
                }
            }

            holder.favourite.setBackgroundResource(background);
        }
    }

    /**
     * Adds bottom space only under the last row: 1.5 times paddingLarge, truncated to whole
     * pixels. For example, a paddingLarge of 25 px gives 37 px.
     */
    private class AnswersDecoration extends RecyclerView.ItemDecoration
    {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            super.getItemOffsets(outRect, view, parent, state);

            // Compares the view's adapter position with the last index of items; all other rows
            // keep the default zero offsets.
            if(parent.getLayoutManager().getPosition(view) == items.size() - 1)
            {
                outRect.bottom = (int) (1.5 * paddingLarge);
            }
        }
    }
}
