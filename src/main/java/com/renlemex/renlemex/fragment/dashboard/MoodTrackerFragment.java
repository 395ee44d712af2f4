/*
 * Shows one month of mood logs as a list grouped by day, with Prev and Next buttons to move
 * between months and pull-to-refresh. A worker thread fetches the month from the network and posts
 * the response to a view model. The observer writes the logs into Realm, then re-queries Realm for
 * the month and rebuilds the list of header and mood rows. scratchCalendar holds the month on
 * screen and is shared by the title, the fetch and the query. onCreateView must run first because
 * it creates the Realm, view models and views that every other method uses.
 */
package com.renlemex.renlemex.fragment.dashboard;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.emotion.EmotionLog;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.emotion.EmotionLogsResponse;
import com.renlemex.renlemex.utils.DateUtil;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class MoodTrackerFragment extends Fragment {

  /**
   * Bundle key read in onCreateView; MODE_NORMAL keeps the toolbar back action, and any other
   * value removes the navigation icon.
   */
  public static final String ARG_MODE = "_mode";
  public static final int MODE_NORMAL = 1;
  public static final int MODE_NAV_ROOT = 2;

  /**
   * View type codes returned by the item classes; the adapter uses them to pick a layout, and
   * TYPE_LOADING falls into the adapter's default branch.
   */
  private final int TYPE_HEADING = 1;
  private final int TYPE_MOOD = 2;
  private final int TYPE_LOADING = 3;

  /**
   * Flat list of header and mood rows shared by the adapter and the decoration, rebuilt from
   * scratch by each getMoodsFromDatabase call.
   */
  private ArrayList<ListItem> items;
  /**
   * today is the fixed reference for disabling Next, while scratchCalendar is the shown month that
   * changeMonth moves.
   */
  private Calendar today;
  private Calendar scratchCalendar;
  /**
   * Row times always use English 24-hour format, while the month title uses the device locale for
   * month names.
   */
  private SimpleDateFormat timeFormatter;
  private SimpleDateFormat titleFormatter;

  private int mode = MODE_NORMAL;
  /**
   * Read once in onCreateView and used by MoodDecoration for the last row's bottom gap.
   */
  private int paddingLarge;

  private Handler handler;
  private Realm realm;
  private SharedPreferences sp;
  private MoodTrackerViewModel moodTrackerViewModel;
  private SystemBarViewModel systemBarViewModel;

  private ProgressBar pbProgress;
  private TextView tvTitle;
  private TextView tvMessage;
  private SwipeRefreshLayout srlRefresh;
  private MoodAdapter adapter;
  private RecyclerView rvItems;
  private LinearLayoutManager layoutManager;
  private ImageButton ibNext;
  private View vStatusBarSpace;

  public MoodTrackerFragment() {
    items = new ArrayList<>();
    today = Calendar.getInstance();
    scratchCalendar = Calendar.getInstance();
    timeFormatter = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    titleFormatter = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
  }

  /**
   * Both calendars have their time stripped, so Next is disabled once the shown month reaches or
   * passes the month of today. Starting equal to today, changeMonth(0) disables it, -1 enables it, and +1
   * disables it again.
   */
  private void changeMonth(final int months) {
    // An offset of 0 leaves the month unchanged, so changeMonth(0) only refreshes the button
    // state, title and data.
    scratchCalendar.add(Calendar.MONTH, months);
    // year*12+month turns each month into a single index so the test also works across a year
    // boundary; month 11 of year Y gives Y*12+11, which is below (Y+1)*12+0.
    if (scratchCalendar.get(Calendar.YEAR) * 12 + scratchCalendar.get(Calendar.MONTH)
        >= today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH)) {
      ibNext.setEnabled(false);
      ibNext.setAlpha(.4f);
    } else {
      ibNext.setEnabled(true);
      ibNext.setAlpha(1f);
    }
    setupTitle();
    getMoodsFromNetwork();
  }

  private void getMoodsFromNetwork() {

    // Calendar.MONTH is zero-based, so 1 is added to pass a 1 to 12 month; MONTH 0 is sent as 1.
    final int year = scratchCalendar.get(Calendar.YEAR);
    final int month = scratchCalendar.get(Calendar.MONTH) + 1;
    // Shown on the main thread here and hidden again by the historyResponse observer.
    moodTrackerViewModel.showSpinner.setValue(true);
    final MainActivity activity = (MainActivity) getActivity();
    // The network call blocks, so it runs on its own thread, and postValue is used because
    // setValue may only be called on the main thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        moodTrackerViewModel.historyResponse.postValue(activity.getNetworking().getEmotionsHistory(year, month));
      }
    }, "MOOD_HISTORY_NETWORK_THREAD").start();
  }

  private void setupObservers() {

    // Observers are bound to the view lifecycle, so they stop delivering once the view is
    // destroyed.
    moodTrackerViewModel.showSpinner.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
      @Override
      public void onChanged(@Nullable Boolean show) {
        if (show != null) {
          pbProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
      }
    });

    moodTrackerViewModel.historyResponse.observe(getViewLifecycleOwner(), new Observer<EmotionLogsResponse>() {
      @Override
      public void onChanged(@Nullable final EmotionLogsResponse emotionLogsResponse) {
        // Both the pull-to-refresh indicator and the spinner are cleared for every response,
        // whether it succeeded or failed.
        srlRefresh.setRefreshing(false);
        moodTrackerViewModel.showSpinner.setValue(false);
        if (emotionLogsResponse != null) {
          if (emotionLogsResponse.isSuccess()) {
            // Only a successful response with a history array is stored; in any other case the
            // list keeps what Realm already showed.
            if (emotionLogsResponse.getData() != null && emotionLogsResponse.getData().getHistory() != null) {
              //success
              realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                  realm.insertOrUpdate(Arrays.asList(emotionLogsResponse.getData().getHistory()));
                }
              }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                  getMoodsFromDatabase();
                }
              });
            }
          } else {
            // On error code 503 the stored token is passed to handleRefreshTokenRequest together
            // with a runnable that repeats the fetch; other error codes are ignored.
            if (emotionLogsResponse.getError().getCode() == 503) {
              final String authToken = sp.getString("_authToken", "");
              // Skips the refresh when the fragment is no longer attached, which also guards the
              // cast of getActivity.
              if (isAdded()) {
                ((MainActivity) (getActivity())).handleRefreshTokenRequest(authToken, false, new Runnable() {
                  @Override
                  public void run() {
                    getMoodsFromNetwork();
                  }
                });
              }
            }
          }
        }
      }
    });

    systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
      @Override
      public void onChanged(@Nullable Integer statusBarHeight) {
        // The spacer view takes the status bar height published by the activity-scoped view model.
        ViewUtils.setViewHeight(vStatusBarSpace, statusBarHeight);
      }
    });
  }

  private void getMoodsFromDatabase() {

    // Rows are cleared and the adapter notified before the async query, so rows from the previous
    // month disappear at once.
    items.clear();
    adapter.notifyDataSetChanged();
    moodTrackerViewModel.showSpinner.setValue(true);

    // The query covers the half-open range from day 1 of the shown month up to day 1 of the next;
    // for the last month of a year, add rolls the end into month 0 of the following year.
    Calendar firstCalendar = Calendar.getInstance();
    firstCalendar.setTime(scratchCalendar.getTime());
    firstCalendar.set(Calendar.DAY_OF_MONTH, 1);

    Calendar lastCalendar = Calendar.getInstance();
    lastCalendar.setTime(firstCalendar.getTime());
    lastCalendar.add(Calendar.MONTH, 1);

    RealmQuery<EmotionLog> query = realm.where(EmotionLog.class);
    query.greaterThanOrEqualTo("createdAt", firstCalendar.getTime());
    query.lessThan("createdAt", lastCalendar.getTime());
    query.sort("createdAt", Sort.ASCENDING);
    // The async query calls the listener on the main thread once results are ready.
    final RealmResults<EmotionLog> resultsSettings = query.findAllAsync();
    resultsSettings.addChangeListener(new RealmChangeListener<RealmResults<EmotionLog>>() {
      @Override
      public void onChange(RealmResults<EmotionLog> userLogs) {

        moodTrackerViewModel.showSpinner.setValue(false);
        Calendar itemCalendar = Calendar.getInstance();
        // An empty result shows the empty message, and the message is hidden only when logs exist.
        if (userLogs != null) {
          if (userLogs.size() > 0) {

            tvMessage.setVisibility(View.GONE);
            // Starting at -1 forces a header before the first log; because logs are sorted
            // ascending within one month, logs on days 3, 3 and 5 give header, mood, mood, header,
            // mood.
            int lastDay = -1;
            for (int i = 0; i < userLogs.size(); i++) {

              itemCalendar.setTime(userLogs.get(i).getCreatedAt());
              if (itemCalendar.get(Calendar.DAY_OF_MONTH) != lastDay) {
                //new header
                DateUtil.FancyFormatBundle bundle = new DateUtil.FancyFormatBundle.Builder(itemCalendar.getTimeInMillis()).setShowToday(false).setBaseFormat("EEEE dd MMMM").setLocale(Locale.getDefault()).build();
                items.add(new HeaderItem(DateUtil.fancyFormatDate(getContext(), bundle)));
                lastDay = itemCalendar.get(Calendar.DAY_OF_MONTH);
              }

              items.add(new MoodItem(userLogs.get(i)));
            }
            adapter.notifyDataSetChanged();
          } else {
            tvMessage.setVisibility(View.VISIBLE);
          }
        }
        // Removing the listener after the first delivery makes the query one-shot, so later Realm
        // writes do not append duplicate rows to items.
        resultsSettings.removeAllChangeListeners();
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View root = inflater.inflate(R.layout.fragment_mood_tracker, container, false);
    handler = new Handler(Looper.getMainLooper());
    sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
    vStatusBarSpace = root.findViewById(R.id.vStatusBarSpace);
    srlRefresh = root.findViewById(R.id.srlRefresh);
    rvItems = root.findViewById(R.id.rvItems);
    tvTitle = root.findViewById(R.id.tvTitle);
    pbProgress = root.findViewById(R.id.pbProgress);
    tvMessage = root.findViewById(R.id.tvMessage);
    ibNext = root.findViewById(R.id.ibNext);

    if (getArguments() != null) {
      mode = getArguments().getInt(ARG_MODE, mode);
    }

    // The Realm is opened only once per fragment instance, even if the view is recreated, and
    // closed in onDestroy.
    if (realm == null) {
      realm = Realm.getDefaultInstance();
    }
    // The mood view model is scoped to this fragment, while the system bar model is scoped to the
    // activity so it is shared with the activity.
    moodTrackerViewModel = ViewModelProviders.of(this).get(MoodTrackerViewModel.class);
    systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

    paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

    Toolbar toolbar = root.findViewById(R.id.tbToolbar);
    if (mode == MODE_NORMAL) {
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getActivity().onBackPressed();
        }
      });
    } else {
      toolbar.setNavigationIcon(null);
    }

    adapter = new MoodAdapter();
    layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    rvItems.setAdapter(adapter);
    rvItems.setLayoutManager(layoutManager);
    rvItems.addItemDecoration(new MoodDecoration());

    // Stripping the time puts both calendars at the start of the day, so the month comparisons and
    // the query start from midnight.
    DateUtil.stripTimeFromCalendar(today);
    DateUtil.stripTimeFromCalendar(scratchCalendar);

    // Observers are registered before changeMonth(0) starts the first network fetch.
    setupObservers();
    ibNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        changeMonth(1);
      }
    });

    root.findViewById(R.id.ibPrev).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        changeMonth(-1);
      }
    });

    srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        getMoodsFromNetwork();
      }
    });
    // Cached Realm rows are shown first; changeMonth(0) then sets the Next state and title and
    // starts the fetch whose success reloads the list.
    getMoodsFromDatabase();
    changeMonth(0);

    return root;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Closes the Realm opened in onCreateView.
    realm.close();
  }

  @Override
  public void onPause() {
    // Restores the status bar spacer that onResume hides while this screen is visible.
    super.onPause();
    ((MainActivity) getActivity()).showStatusBarSpacer();
  }

  @Override
  public void onResume() {
    // While visible, the screen uses its own status bar colour and draws its own spacer view
    // instead of the activity's.
    super.onResume();
    ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
    ((MainActivity) getActivity()).hideStatusBarSpacer();
  }

  private void setupTitle() {
    tvTitle.setText(titleFormatter.format(scratchCalendar.getTime()));
  }

  /**
   * Holds the spinner state and the latest network response for this fragment.
   */
  public static class MoodTrackerViewModel extends ViewModel {
    public MutableLiveData<Boolean> showSpinner = new MutableLiveData<>();
    public MutableLiveData<EmotionLogsResponse> historyResponse = new MutableLiveData<>();
  }

  /**
   * Wraps a Realm EmotionLog, which is read again each time the row is bound.
   */
  private class MoodItem extends ListItem {

    private EmotionLog log;

    public MoodItem(EmotionLog log) {
      this.log = log;
    }

    public EmotionLog getLog() {
      return log;
    }

    @Override
    public int getViewType() {
      return TYPE_MOOD;
    }
  }

  private class HeaderItem extends ListItem {

    private String title;

    public HeaderItem(String title) {
      this.title = title;
    }

    public String getTitle() {
      return title;
    }

    @Override
    public int getViewType() {
      return TYPE_HEADING;
    }
  }

  private class LoadingItem extends ListItem {

    @Override
    public int getViewType() {
      return TYPE_LOADING;
    }
  }

  private class HeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView title;

    public HeaderViewHolder(View itemView) {
      super(itemView);
      // The header layout's root view is itself the TextView, so it is cast directly.
      title = (TextView) itemView;
    }
  }

  private class LoadingViewHolder extends RecyclerView.ViewHolder {

    public LoadingViewHolder(View itemView) {
      super(itemView);
    }
  }

  private class MoodViewHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView mood;
    public TextView description;
    public TextView time;

    public MoodViewHolder(View itemView) {
      super(itemView);
      icon = itemView.findViewById(R.id.ivIcon);
      mood = itemView.findViewById(R.id.tvMood);
      time = itemView.findViewById(R.id.tvTime);
      description = itemView.findViewById(R.id.tvDescription);
    }
  }

  private class MoodAdapter extends RecyclerView.Adapter {

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public int getItemViewType(int position) {
      // The type returned here is passed to onCreateViewHolder to choose the layout for the row.
      return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _vh, int position) {

      // Loading rows have nothing to bind, so only header and mood types are handled.
      int type = items.get(position).getViewType();
      if (type == TYPE_HEADING) {
        HeaderItem item = (HeaderItem) items.get(position);
        HeaderViewHolder vh = (HeaderViewHolder) _vh;
        vh.title.setText(item.getTitle());
      } else if (type == TYPE_MOOD) {
        MoodItem item = (MoodItem) items.get(position);
        MoodViewHolder vh = (MoodViewHolder) _vh;
        vh.mood.setText(item.getLog().getName());
        vh.description.setText(item.getLog().getNote());
        vh.time.setText(timeFormatter.format(item.getLog().getCreatedAt()));

        // Glide loads the icon from the log's image URL with a cross-fade, tied to the activity's
        // lifecycle.
        RequestBuilder<Drawable> builder = Glide.with(getActivity()).load(item.getLog().getImageUrl());
        builder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
        builder.into(vh.icon);
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      if (viewType == TYPE_HEADING) {
        View v = getLayoutInflater().inflate(R.layout.listitem_common_header, parent, false);
        HeaderViewHolder vh = new HeaderViewHolder(v);
        return vh;
      } else if (viewType == TYPE_MOOD) {
        View v = getLayoutInflater().inflate(R.layout.listitem_mood_tracker_mood, parent, false);
        MoodViewHolder vh = new MoodViewHolder(v);
        return vh;
      } else {
        View v = getLayoutInflater().inflate(R.layout.listitem_generic_loading, parent, false);
        LoadingViewHolder vh = new LoadingViewHolder(v);
        return vh;
      }
    }
  }

  private class MoodDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);
      // Only the last row gets extra bottom space of 1.5 times paddingLarge; a paddingLarge of 24
      // pixels gives 36.
      if (parent.getChildAdapterPosition(view) == items.size() - 1) {
        outRect.bottom = (int) (paddingLarge * 1.5);
      }
    }
  }
}
