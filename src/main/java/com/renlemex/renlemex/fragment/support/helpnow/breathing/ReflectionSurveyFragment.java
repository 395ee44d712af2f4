/*
 * Shows a survey loaded over the network as a vertical list of dynamic form rows over an optional
 * background image, and sends the answers back when the user submits. onCreateView binds the
 * views, reads the arguments, sets up the adapter, decoration and scroll fade, registers observers
 * and then starts the fetch. Both network calls block on worker threads and post their results
 * into a fragment-scoped ViewModel, whose observers run on the main thread to toggle the blocker,
 * fill the list, navigate back or show an error. A 503 error code hands the stored token to the
 * activity's refresh handler, which then repeats the same call.
 */
package com.renlemex.renlemex.fragment.support.helpnow.breathing;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.dynamic.DynamicAdapter;
import com.renlemex.renlemex.data.entity.dynamic.DynamicMetadata;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.wellbeing.survey.SurveyResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.survey.SurveySubmissionResponse;
import com.renlemex.renlemex.navigator.Navigator;

public class ReflectionSurveyFragment extends Fragment {
    public static final String ARG_BACKGROUND_URI = "_backgroundUri";
    public static final String ARG_SURVEY_ID      = "_surveyId";

    /**
     * Back stack tag to pop to when leaving; when null, leaving falls back to the activity's own
     * back handling.
     */
    public static final String ARG_BACKSTACK_TAG = "_backstackTo";

    private ImageView ivImage;
    private View      vStatusBarSpace;

    /**
     * Overlay shown while a request is in flight, as driven by networkInFlight.
     */
    private FrameLayout flBlocker;

    private RecyclerView           rvItems;
    private DynamicAdapter         adapter;
    private LinearLayoutManager    layoutManager;
    private SystemBarViewModel     systemBarViewModel;
    private ReflectionSurveyViewModel reflectionSurveyViewModel;

    private int    paddingMedium;
    private int    paddingLarge;
    /**
     * Running total of vertical scroll built by adding each dy from the scroll listener, not read
     * from the list itself.
     */
    private int    scrollY = 0;
    private int    formBackgroundColour;
    private int    surveyId;
    private String backgroundUri;
    private String backstackTo;
    /**
     * Guards setupObservers so a recreated view does not add a second set of observers to the same
     * owner.
     */
    private boolean observersRegistered;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_support_reflection_survey, container, false);

        vStatusBarSpace = view.findViewById(R.id.vStatusBarSpace);
        ivImage = view.findViewById(R.id.ivImage);
        rvItems = view.findViewById(R.id.rvItems);
        flBlocker = view.findViewById(R.id.flBlocker);

        // Scoped to the activity so the status bar height is shared with it, while the survey
        // ViewModel below is scoped to this fragment.
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);
        reflectionSurveyViewModel = ViewModelProviders.of(this).get(ReflectionSurveyViewModel.class);

        if(getArguments() != null) {
            // Each default is the field's current value, so a missing argument leaves surveyId at
            // 0 and the strings null on first creation.
            surveyId = getArguments().getInt(ARG_SURVEY_ID, surveyId);
            backgroundUri = getArguments().getString(ARG_BACKGROUND_URI, backgroundUri);
            backstackTo = getArguments().getString(ARG_BACKSTACK_TAG, backstackTo);
        }

        // getDimension returns pixels as a float; the cast drops the fraction.
        paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);
        formBackgroundColour = getResources().getColor(R.color.white);

        adapter = new DynamicAdapter(getContext());
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);
        rvItems.addItemDecoration(new ReflectionDecoration());

        // Cancel and submit from the form rows route to the same leave and submit paths used
        // elsewhere; custom actions do nothing here.
        adapter.setOnActionSelectedListener(new DynamicAdapter.OnActionSelectedListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public void onSubmit() {
                submitForm();
            }

            @Override
            public void onCustomAction(DynamicMetadata.DynamicRowDataAction action, DynamicMetadata.DynamicRowData row) {

            }
        });

        adapter.setViewHolderCreationListener(new DynamicAdapter.ViewHolderCreationListener() {
            @Override
            public void viewHolderCreated(int viewType, RecyclerView.ViewHolder viewHolder) {

                // View type 101 keeps its own background and padding
                if(viewType != 101) {
                    viewHolder.itemView.setBackgroundColor(formBackgroundColour);

                    // Rows of type 2 get large padding on all four sides; other rows get large
                    // horizontal and medium vertical padding.
                    if(viewType == 2) {
                        viewHolder.itemView.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
                    } else {
                        viewHolder.itemView.setPadding(paddingLarge, paddingMedium, paddingLarge, paddingMedium);
                    }
                }
            }
        });

        rvItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                scrollY = scrollY + dy;

                // Fades the spacer in over twice the large padding, e.g. with paddingLarge 24px,
                // 24px of scroll gives alpha 0.5 and 48px or more gives 1.
                vStatusBarSpace.setAlpha(Math.min(1, (float) scrollY / (paddingLarge * 2)));
            }
        });

        // With no background URI the image view is left empty; otherwise Glide loads it with a
        // cross-fade.
        if(backgroundUri != null) {
            RequestBuilder<Drawable> builder = Glide.with(getActivity()).load(backgroundUri);
            builder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
            builder.into(ivImage);
        }

        // Observers are in place before the fetch starts, so the fetch's result and in-flight flag
        // reach the UI.
        setupObservers();

        getSurveyFromNetwork();

        return view;
    }

    /**
     * Returns early when not attached because it needs the hosting MainActivity. setValue must run
     * on the main thread, so the blocker appears at once, and the list fades out until a
     * successful response fades it back in.
     */
    private void getSurveyFromNetwork() {
        if (!isAdded()) return;
        // Captured before starting the thread so the worker never calls getActivity itself.
        final MainActivity activity = (MainActivity) getActivity();
        reflectionSurveyViewModel.networkInFlight.setValue(true);
        rvItems.animate().setDuration(100).alpha(0).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // getSurvey blocks on this worker thread, and postValue hands the result back to
                // the main thread.
                reflectionSurveyViewModel.surveyResponse.postValue(activity.getNetworking().getSurvey(surveyId));
            }
        }, "_SURVEY_NETWORK_THREAD").start();
    }

    /**
     * With a tag, Navigator pops the back stack to it through the parent fragment; otherwise the
     * activity's back handling runs.
     */
    private void onBackPressed() {
        if(backstackTo != null) {
            Navigator.createFragmentBuilder(getParentFragment(), getActivity()).setPopBackstackTo(backstackTo).navigate();
        } else {
            getActivity().onBackPressed();
        }
    }

    private void setupObservers() {
        // The observers are tied to the fragment and read the current view fields, so they are
        // registered once and serve every recreated view.
        if(observersRegistered) {
            return;
        }
        observersRegistered = true;

        // A new status bar height resizes the spacer and rebinds row 0, whose top offset in
        // ReflectionDecoration depends on that height.
        systemBarViewModel.statusBarHeight.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                setupStatusBarProtector();
                adapter.notifyItemChanged(0);
            }
        });

        reflectionSurveyViewModel.networkInFlight.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean inFlight) {
                if(inFlight != null) {
                    flBlocker.setVisibility(inFlight ? View.VISIBLE : View.GONE);
                }
            }
        });

        reflectionSurveyViewModel.surveyResponse.observe(this, new Observer<SurveyResponse>() {
            @Override
            public void onChanged(SurveyResponse surveyResponse) {
                // Cleared before any branch, so the blocker hides whatever the outcome.
                reflectionSurveyViewModel.networkInFlight.setValue(false);

                if(surveyResponse != null) {
                    if(surveyResponse.isSuccess()) {
                        if (surveyResponse.getData() != null && surveyResponse.getData().getSurvey() != null) {
                            // Rows are built from the survey's elements and style first, then the
                            // title header is put at index 0 so it takes the status bar offset
                            // given to position 0.
                            adapter.setItemsFromRowData(surveyResponse.getData().getSurvey().getData().getElements(),
                                                        surveyResponse.getData().getSurvey().getData().getStyle());

                            adapter.getItems().add(0, new DynamicAdapter.ReflectionHeaderItem(surveyResponse.getData()
                                                                                                            .getSurvey().getTitle(),
                                                                                              surveyResponse.getData()
                                                                                                            .getSurvey().getSubtitle()));
                            adapter.notifyItemInserted(0);

                            rvItems.animate().setDuration(100).alpha(1).start();
                        }
                    } else {
                        // Only error code 503 is acted on here: the token is refreshed and the
                        // callback repeats the fetch.
                        if (surveyResponse.getError() != null && surveyResponse.getError().getCode() == 503) {
                            // The token read is an empty string when the key is missing.
                            String refreshToken = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("_authToken", "");
                            if (isAdded())
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(refreshToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        getSurveyFromNetwork();
                                    }
                                });
                        }
                    }
                }
            }
        });

        reflectionSurveyViewModel.submissionResponse.observe(this, new Observer<SurveySubmissionResponse>() {
            @Override
            public void onChanged(SurveySubmissionResponse submissionResponse) {
                // postValue here queues the change rather than applying it at once, unlike
                // setValue in the survey observer.
                reflectionSurveyViewModel.networkInFlight.postValue(false);

                if(submissionResponse != null) {
                    if(submissionResponse.isSuccess()) {
                        // A successful submission leaves the screen by the same path as cancel.
                        onBackPressed();
                    } else {
                        // A 503 refreshes the token and resubmits; any other error shows its
                        // description, and a failure with no error object shows a generic message.
                        if (submissionResponse.getError() != null && submissionResponse.getError().getCode() == 503) {
                            String refreshToken = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("_authToken", "");
                            if (isAdded())
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(refreshToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        submitForm();
                                    }
                                });
                        } else if (submissionResponse.getError() != null) {
                            showError(submissionResponse.getError().getDesc());
                        } else {
                            showError(getString(R.string.error_generic_unknown));
                        }
                    }
                }
            }
        });
    }

    /**
     * A positive height shows the spacer at exactly that height; zero or less hides it.
     */
    private void setupStatusBarProtector() {
        int statusBarHeight = ((MainActivity) getActivity()).getStatusBarHeight();

        if (statusBarHeight > 0) {
            vStatusBarSpace.setVisibility(View.VISIBLE);
            vStatusBarSpace.getLayoutParams().height = statusBarHeight;
        } else {
            vStatusBarSpace.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a dialog with a generic error title and a single OK button that only dismisses it.
     */
    private void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.generic_error);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Uses postValue so it can be started from the refresh callback as well as from the form; the
     * answers are read from the adapter on the worker thread.
     */
    private void submitForm() {
        if (!isAdded()) return;
        final MainActivity activity = (MainActivity) getActivity();
        reflectionSurveyViewModel.networkInFlight.postValue(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                reflectionSurveyViewModel.submissionResponse.postValue(activity.getNetworking().submitSurvey(surveyId, adapter.getAnswers()));
            }
        }, "SURVEY_SUBMISSION_THREAD").start();
    }

    /**
     * Gives the activity its own status bar spacer back while this screen is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();

        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    /**
     * The status bar becomes transparent and the activity's spacer is hidden, since this screen
     * draws its own spacer over the background image.
     */
    @Override
    public void onResume() {
        super.onResume();

        setupStatusBarProtector();

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(android.R.color.transparent), false);
        ((MainActivity) getActivity()).hideStatusBarSpacer();
    }

    /**
     * Gives every row the large padding on left and right. The first row also gets the status bar
     * height plus large padding on top, and the last row gets 1.5 times the large padding below,
     * e.g. 36px for paddingLarge 24px. A single-row list takes only the first-row branch, so it
     * gets no bottom offset.
     */
    private class ReflectionDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int itemPosition = parent.getChildAdapterPosition(view);

            outRect.left = paddingLarge;
            outRect.right = paddingLarge;

            if (itemPosition == 0) {
                outRect.top = ((MainActivity) getActivity()).getStatusBarHeight() + paddingLarge;
            } else if(itemPosition == adapter.getItems().size() - 1) {
                outRect.bottom = (int) (paddingLarge * 1.5);
            }
        }
    }

    /**
     * Holds request state outside the view so results posted from worker threads reach whichever
     * view is current.
     */
    public static class ReflectionSurveyViewModel extends ViewModel {
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();
        public MutableLiveData<SurveyResponse> surveyResponse = new MutableLiveData<>();
        public MutableLiveData<SurveySubmissionResponse> submissionResponse = new MutableLiveData<>();
    }
}
