/*
 * Shows an introduction to the pomodoro timer as a RecyclerView of four rows built in setupView:
 * two text paragraphs, a start-timer button and an explanation row. The adapter picks each row's
 * layout from the item's view type. The start button deletes every stored TimerSession in an
 * asynchronous Realm transaction; once that succeeds, it clears break-time habits and navigates to
 * PomodoroTimerFragment. While no support service is held, onResume fetches one on a background
 * thread. The share button uses that service if present and fixed arguments otherwise. Background
 * results return to the main thread through handler.
 */
package com.renlemex.renlemex.fragment.support.helpnow.pomodoro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.pomodoro.TimerSession;
import com.renlemex.renlemex.data.entity.support.SupportService;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.network.json.support.SupportServiceResponse;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ShareUtil;
import com.renlemex.renlemex.utils.UserUtil;

import io.realm.Realm;

import java.util.ArrayList;

public class PomodoroIntroFragment extends Fragment {

    public static final String BACKSTACK_TAG = "_pomodoroIntroFragment";

    /**
     * View-type ids: each ListItem subclass below returns one of these from getViewType, and the
     * adapter switches on it both when creating and when binding rows.
     */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_START_TIMER = 2;
    private static final int TYPE_HOW = 3;

    /**
     * Main-looper handler created in onCreateView. The network thread and the Realm success
     * callback post their UI work through it, so it must exist before onResume can start a fetch.
     */
    private Handler handler;

    private LinearLayoutManager layoutManager;
    private PomodoroIntroAdapter adapter;
    /**
     * Backing list that the adapter reads directly; setupView rebuilds it and then notifies the
     * adapter.
     */
    private ArrayList<ListItem> items = new ArrayList<ListItem>();

    private TextView tvTitle;
    private ImageButton ibClose;
    private RecyclerView rvItems;

    /**
     * Stays null until a fetch succeeds and is written only on the main thread, inside the posted
     * runnable.
     */
    private SupportService service;

    private class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView tvText;

        public TextViewHolder(View itemView) {
            super(itemView);

            tvText = (TextView) itemView.findViewById(R.id.tvText);
        }
    }

    /**
     * Row holding one paragraph of already formatted text.
     */
    private class TextItem extends ListItem {
        private String text;

        public TextItem(String text) {
            super();

            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public int getViewType() {
            return TYPE_TEXT;
        }
    }

    private class StartTimerViewHolder extends RecyclerView.ViewHolder {
        private Button btnStartTimer;

        public StartTimerViewHolder(View itemView) {
            super(itemView);

            btnStartTimer = (Button) itemView.findViewById(R.id.btnStartTimer);
        }
    }

    /**
     * Row whose button click action is supplied by setupView.
     */
    private class StartTimerItem extends ListItem {
        private View.OnClickListener onClickListener;

        public StartTimerItem(View.OnClickListener onClickListener) {
            super();

            this.onClickListener = onClickListener;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        @Override
        public int getViewType() {
            return TYPE_START_TIMER;
        }
    }

    private class HowViewHolder extends RecyclerView.ViewHolder {
        public HowViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Row with a fixed layout and no bound data.
     */
    private class HowItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_HOW;
        }
    }

    /**
     * Reads the fragment's items list directly, so positions and view types always follow its
     * current contents.
     */
    private class PomodoroIntroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            super.getItemViewType(position);

            ListItem item = items.get(position);
            return item.getViewType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = items.get(position).getViewType();

            if(viewType == TYPE_TEXT) {
                TextViewHolder textViewHolder = (TextViewHolder) holder;

                PomodoroIntroFragment.TextItem item = (PomodoroIntroFragment.TextItem) items.get(position);

                if(item.getText() != null) {
                    textViewHolder.tvText.setText(item.getText());
                }
            } else if(viewType == TYPE_START_TIMER) {
                StartTimerViewHolder startTimerViewHolder = (StartTimerViewHolder) holder;

                StartTimerItem item = (StartTimerItem) items.get(position);
                // A null listener leaves the button without a click action.
                if(item.getOnClickListener() != null) {
                    startTimerViewHolder.btnStartTimer.setOnClickListener(item.getOnClickListener());
                }
            } else if(viewType == TYPE_HOW) {
                HowViewHolder howViewHolder = (HowViewHolder) holder;

                HowItem item = (HowItem) items.get(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == TYPE_TEXT) {
                View view = getLayoutInflater().inflate(R.layout.listitem_pomodoro_text, parent, false);
                return new TextViewHolder(view);
            } else if(viewType == TYPE_START_TIMER) {
                View view = getLayoutInflater().inflate(R.layout.listitem_pomodoro_start_timer, parent, false);
                return new StartTimerViewHolder(view);
            } else if(viewType == TYPE_HOW) {
                View view = getLayoutInflater().inflate(R.layout.listitem_pomodoro_how, parent, false);
                return new HowViewHolder(view);
            }

            return null;
        }
    }

    /**
     * Runs the blocking network call on a named worker thread, using the activity captured on the
     * calling thread. The result is handed back to the main thread through handler. There it is
     * dropped if the fragment is no longer added.
     */
    private void fetchServiceFromNetwork() {
        final MainActivity activity = (MainActivity)getActivity();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final SupportServiceResponse response = activity.getNetworking().getSupportService(2);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!isAdded()) {
                            return;
                        }

                        // A null, failed or data-less response leaves service null, so the next
                        // onResume tries again.
                        if(response != null && response.isSuccess() && response.getData() != null) {
                            service = response.getData().getService();
                        }
                    }
                });
            }
        }, "FETCH_POMODORO_SERVICE");
        thread.start();
    }

    /**
     * Clears the list before adding rows, so calling this again never duplicates them.
     */
    private void setupView() {
        items.clear();

        // The technique text is formatted with the number of wellbeing categories.
        items.add(new TextItem(getString(R.string.pomodoro_technique, WellbeingCategory.getNumberOfCategories())));
        items.add(new TextItem(getString(R.string.pomodoro_proven)));
        items.add(new StartTimerItem(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear any previous timer sessions before starting a new timer
                final Realm defaultRealm = Realm.getDefaultInstance();
                // The delete runs off the calling thread. The success callback closes the Realm
                // instance opened here before posting the navigation.
                defaultRealm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.delete(TimerSession.class);
                    }
                }, new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        defaultRealm.close();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been detached while the delete ran.
                                if(!isAdded()) {
                                    return;
                                }

                                ((MainActivity)getActivity()).clearBreaktimeHabits();

                                // Opens the timer under this screen's backstack tag with the same
                                // transition preset used by the here-and-now stages.
                                Navigator.Builder(getActivity())
                                        .setFragment(new PomodoroTimerFragment())
                                        .setBackstackTag(PomodoroIntroFragment.BACKSTACK_TAG)
                                        .setTransitionPreset(1)
                                        .navigate();
                            }
                        });
                    }
                });
            }
        }));
        items.add(new HowItem());

        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_pomodoro_intro, container, false);

        // Created before setupView and before onResume can start a fetch that posts to it.
        handler = new Handler(Looper.getMainLooper());

        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        ibClose = (ImageButton) rootView.findViewById(R.id.ibClose);
        rvItems = (RecyclerView) rootView.findViewById(R.id.rvItems);

        // The adapter is attached before setupView fills the list and notifies it.
        adapter = new PomodoroIntroAdapter();
        layoutManager = new LinearLayoutManager(getContext());
        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);

        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).onBackPressed();
            }
        });

        rootView.findViewById(R.id.ibShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = UserUtil.getUser();
                String orgName = "";
                if (user != null) {
                    orgName = user.getOrganisationName();
                }

                // Until a fetch has succeeded, shares with fixed arguments and the pomodoro title;
                // after that, shares the fetched service itself.
                if(service == null) {
                    ShareUtil.shareService(getContext(), 1, 2, getString(R.string.pomodoro_title), null, orgName);
                } else {
                    ShareUtil.shareService(getContext(), service, orgName);
                }
            }
        });

        setupView();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).setStatusBarColour(getResources().getColor(R.color.pomodoro_red_light), false);

        // Repeats the fetch on each resume until one succeeds; after that this instance makes no
        // further requests.
        if(service == null) {
            fetchServiceFromNetwork();
        }
    }
}
