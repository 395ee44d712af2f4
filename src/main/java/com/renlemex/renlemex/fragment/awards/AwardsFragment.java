/*
 * Shows a scrolling list of awards: one row per wellbeing category with 7, 21, 50 and 100 day
 * milestones, then a limited edition and a challenge sticker section. onCreateView builds a fixed
 * skeleton of rows in items. It then either fetches awards on a background thread when the network
 * is up, or reads the Realm cache. A fetched response arrives through the ViewModel's LiveData: a
 * success replaces the list and rewrites the cache, error code 503 refreshes the token and fetches
 * again, and other failures fall back to the cache. setAwards spreads the flat awards list into
 * the skeleton rows by type id, and the adapter draws each row by its view type and opens a detail
 * screen on tap.
 */
package com.renlemex.renlemex.fragment.awards;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.awards.Award;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.network.json.awards.AwardsResponse;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.AwardStickerAdapter;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class AwardsFragment extends Fragment {

  /**
   * View type ids returned by each row item's getViewType; onCreateViewHolder and onBindViewHolder
   * branch on the same values, so a new row type needs all three places changed.
   */
  private static final int TYPE_LOADING = 0;
  private static final int TYPE_TITLE = 1;
  private static final int TYPE_HABIT_AWARDS = 2;
  private static final int TYPE_STICKER_LIST = 3;
  private static final int TYPE_TEXT = 4;

  private static final String BE_ACTIVE = "Be Active";
  private static final String CONNECT = "Connect";
  private static final String TAKE_NOTICE = "Take Notice";
  private static final String KEEP_LEARNING = "Keep Learning";
  private static final String GIVE = "Give";

  /**
   * Back stack tag given to the detail screens opened from this list, and also handed to
   * AwardStickerAdapter.
   */
  public static final String BACKSTACK_TAG = "_awardsFragment";

  /**
   * Rows in display order. setupView fixes the layout: index 0 is the habit title, then one row
   * per category, then the limited edition title and slot, then the challenge title and slot.
   * setAwards finds rows by these positions.
   */
  private ArrayList<ListItem> items = new ArrayList<>();
  /**
   * Flat list of every award from the last load, sorted by setAwards and also the source written
   * to the cache.
   */
  private ArrayList<Award> awards = new ArrayList<>();

  private AwardsAdapter adapter;

  private Handler handler;
  private Realm realm;
  private SharedPreferences sp;
  private AwardsViewModel awardsViewModel;

  private RecyclerView rvItems;
  private LinearLayoutManager layoutManager;
  private Toolbar tbToolbar;

  private int limitedEditionTitlePosition;
  private int challengeTitlePosition;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {

    super.onCreateView(inflater, container, savedInstanceState);
    // The view can be created again while the fragment lives on, for example on return from the
    // back stack, so the earlier Realm instance is closed first and only one stays open for
    // onDestroy to close.
    if (realm != null) {
      realm.close();
    }
    realm = Realm.getDefaultInstance();

    View view = inflater.inflate(R.layout.fragment_common_recycler, container, false);

    // Init class dependencies
    handler = new Handler(Looper.getMainLooper());
    // Default preferences hold the auth token and the high contrast flag that are read later.
    sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

    // Get view references
    tbToolbar = view.findViewById(R.id.tbToolbar);
    rvItems = view.findViewById(R.id.rvItems);

    // Set up the toolbar
    tbToolbar.setNavigationIcon(R.drawable.ic_back);
    tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
    tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().onBackPressed();
      }
    });
    tbToolbar.setTitle("Awards");

    // ViewModels
    awardsViewModel = ViewModelProviders.of(this).get(AwardsFragment.AwardsViewModel.class);

    // Init adapter and recyclerview
    adapter = new AwardsAdapter();
    layoutManager = new LinearLayoutManager(getContext());
    rvItems.setAdapter(adapter);
    rvItems.setLayoutManager(layoutManager);
    // setupView must run before any load, because setAwards places awards into the rows it
    // creates.
    setupView();

    // Observers are attached only on the online path, since only getAwards posts to the LiveData;
    // offline, the cache is read at once on the main thread.
    if (((MainActivity) getActivity()).getNetworking().isNetworkAvailable()) {
      setupObservers();
      getAwards();
    } else {
      getAwardsFromRealm();
    }

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Closes the instance opened by the latest onCreateView.
    realm.close();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // No state is saved; the list is rebuilt from the network or the cache each time the view is
    // created.
    super.onSaveInstanceState(outState);
  }

  /**
   * Empties each row's award list in place, so rows keep their positions; without this a reload
   * would add every award a second time. A slot already turned into a sticker list stays a sticker
   * list, only emptied, rather than going back to its text.
   */
  private void clearAllAwards() {

    for (ListItem item : items) {

      if (item instanceof HabitAwardsItem) {
        HabitAwardsItem currItem = ((HabitAwardsItem) item);
        ArrayList<Award> awards = currItem.getAwards();
        awards.clear();
        currItem.setAwards(awards);

      } else if (item instanceof StickerListItem) {
        StickerListItem currItem = ((StickerListItem) item);
        ArrayList<Award> awards = currItem.getStickers();
        awards.clear();
        currItem.setStickers(awards);
      }
    }
  }

  /**
   * Fetches awards off the main thread and hands the result over with postValue, which delivers it
   * to the observer on the main thread. The activity is captured before the thread starts so the
   * thread does not call getActivity itself.
   */
  private void getAwards() {

    // Returns when detached, for example when the token refresh callback runs after the fragment
    // was removed.
    if (!isAdded()) {
      return;
    }

    // Run this on the background thread
    final MainActivity activity = (MainActivity) getActivity();
    new Thread(new Runnable() {
      @Override
      public void run() {
        awardsViewModel.awardsResponse.postValue(activity.getNetworking().getAwards());
      }
    }, "AWARDS_DATA_THREAD").start();
  }

  /**
   * Loads every cached award in ascending id order, replaces the current awards and spreads them
   * into the rows. It runs on the main thread with the fragment's Realm instance, both on the
   * offline path and as the observer's fallback.
   */
  private void getAwardsFromRealm() {

    RealmResults<Award> cachedAwards = realm
        .where(Award.class)
        .sort("id", Sort.ASCENDING)
        .findAll();
    awards.clear();
    clearAllAwards();
    // The query results are added as they are, so they stay tied to the open Realm instance.
    awards.addAll(cachedAwards);
    setAwards();
  }

  /**
   * Sorts the flat list by Award's own ordering, then places each award by type id: 1 goes to the
   * habit row whose index equals its category id, 2 to the challenge slot, and 3, 4 or 5 to the
   * limited edition slot. An award whose target row is missing or of another kind is skipped.
   * Adding in sorted order sets the order within each row and sticker list.
   */
  private void setAwards() {

    Collections.sort(awards);

    // Go over the new awards
    for (Award award : awards) {

      // It's a habit award
      if (award.getTypeId() == 1) {

        // Add it to the right habit
        if (award.getCategoryId() < items.size() && items.get(award.getCategoryId()) instanceof HabitAwardsItem) {

          // Store the award
          HabitAwardsItem currItem = ((HabitAwardsItem) items.get(award.getCategoryId()));
          ArrayList<Award> awards = currItem.getAwards();
          awards.add(award);
          currItem.setAwards(awards);
          continue;
        }

      } else if (award.getTypeId() == 2) { // Awards for the challenge section

        // First award in this section, so we replace the empty text with a list item
        if (WellbeingCategory.getNumberOfCategories() + 4 < items.size()
            && items.get(WellbeingCategory.getNumberOfCategories() + 4) instanceof TextItem) {
          ArrayList<Award> award_wrapper = new ArrayList<>();
          award_wrapper.add(award);
          items.remove(WellbeingCategory.getNumberOfCategories() + 4);
          items.add(new StickerListItem(award_wrapper));
          continue;

        }

        // The list item exists, just add them to it
        else if (WellbeingCategory.getNumberOfCategories() + 4 < items.size()
            && items.get(WellbeingCategory.getNumberOfCategories() + 4) instanceof StickerListItem) {

          StickerListItem currItem = ((StickerListItem) items.get(WellbeingCategory.getNumberOfCategories() + 4));
          ArrayList<Award> awardList = currItem.getStickers();
          awardList.add(award);
          currItem.setStickers(awardList);
          continue;
        }

      } else if (award.getTypeId() == 3
          || award.getTypeId() == 4
          || award.getTypeId() == 5) { // Awards for the limited edition section

        // First award in this section, so we replace the empty text with a list item
        if (WellbeingCategory.getNumberOfCategories() + 2 < items.size()
            && items.get(WellbeingCategory.getNumberOfCategories() + 2) instanceof TextItem) {
          ArrayList<Award> award_wrapper = new ArrayList<>();
          award_wrapper.add(award);
          items.remove(WellbeingCategory.getNumberOfCategories() + 2);
          items.add(WellbeingCategory.getNumberOfCategories() + 2, new StickerListItem(award_wrapper));
          continue;
        }

        // The list item exists, just add them to it
        else if (WellbeingCategory.getNumberOfCategories() + 2 < items.size()
            && items.get(WellbeingCategory.getNumberOfCategories() + 2) instanceof StickerListItem) {
          StickerListItem currItem = ((StickerListItem) items.get(WellbeingCategory.getNumberOfCategories() + 2));
          ArrayList<Award> awardList = currItem.getStickers();
          awardList.add(award);
          currItem.setStickers(awardList);
          continue;
        }
      }
    }

    // Update the UI
    adapter.notifyDataSetChanged();
  }

  /**
   * Reacts to each awards response on the main thread. It is tied to the view's lifecycle owner,
   * so responses stop arriving once the view is destroyed, and a recreated view observes again
   * through its own call.
   */
  private void setupObservers() {

    // Observe awards
    awardsViewModel.awardsResponse.observe(getViewLifecycleOwner(), new Observer<AwardsResponse>() {
      @Override public void onChanged(AwardsResponse awardsResponse) {

        // Check to see if there is a response
        boolean responseSuccessful = awardsResponse != null;
        if (responseSuccessful) {

          // Check if the response was a success
          if (awardsResponse.isSuccess()) {

            // Check that the data exists
            boolean dataReceived =
                awardsResponse.getData() != null && awardsResponse.getData().getAwards() != null;
            // A success without data returns below without touching the list or the cache.
            if (dataReceived) {

              // Update the list
              awards.clear();
              // Both lists are cleared before refilling so repeated responses replace awards
              // rather than add to them.
              clearAllAwards();
              awards.addAll(Arrays.asList(awardsResponse.getData().getAwards()));
              setAwards();

              // Cache the new awards
              realm.executeTransaction(new Realm.Transaction() {
                @Override public void execute(Realm realm) {
                  RealmList<Award> awards_cached = new RealmList();
                  awards_cached.addAll(awards);
                  realm.delete(Award.class);
                  realm.insertOrUpdate(awards_cached);
                }
              });

            }
            return;
          } else {

            // If the token has expired refresh it
            if (awardsResponse.getError().getCode() == 503) {

              String authToken = sp.getString("_authToken", "");

              if (isAdded()) {
                ((MainActivity) getActivity()).handleRefreshTokenRequest(authToken, false, new Runnable() {
                  @Override public void run() {
                    getAwards();
                  }
                });
              }
              // The cache is not read here; the list stays as it is while the refresh is handled.
              return;
            }
          }
        }

        // Otherwise load awards from the cache
        getAwardsFromRealm();
      }
    });
  }

  /**
   * Prepare the layout
   */
  private void setupView() {

    // Make sure the fragment is attached to a context
    if (!isAdded()) {
      // getString and the preference lookups below need an attached fragment.
      return;
    }

    // If there are existing items then clear them
    if (items.size() > 0) {
      // Clearing first lets a repeated call rebuild the skeleton without duplicate rows.
      items.clear();
    }

    // Habit award section title
    items.add(new TitleItem(getString(R.string.awards_habit_awards)));

    // An item per category
    for (WellbeingCategory wellbeingCategory : WellbeingCategory.getWellbeingCategories()) {
      // The colour follows the high contrast preference at build time; a later change shows only
      // when the rows are rebuilt.
      items.add(
          new HabitAwardsItem(
              wellbeingCategory.getName(),
              wellbeingCategory.getColor(sp.getBoolean("_highContrastEnabled", false)),
              wellbeingCategory.getId()
          )
      );
    }

    // Limited edition section title
    limitedEditionTitlePosition = items.size();
    items.add(new TitleItem(getString(R.string.awards_limited_edition)));

    // Placeholder text holding the limited edition slot at N + 2 until setAwards replaces it with
    // a sticker list.
    items.add(new TextItem(getString(R.string.awards_empty_section, "limited edition")));

    // Challenge section title
    challengeTitlePosition = items.size();
    items.add(new TitleItem(getString(R.string.awards_challenge)));

    // Placeholder for the challenge slot at N + 4, the last row.
    items.add(new TextItem(getString(R.string.awards_empty_section, "challenge")));

    // Update the adapter
    adapter.notifyDataSetChanged();
  }

  /**
   * Opens the detail screen for a milestone not yet won, passing only the day count and category
   * because there is no award to show.
   */
  private void showAwardDetailInfo(int daysInARow, int categoryId) {
    Bundle bundle = new Bundle();
    bundle.putInt("_dayNumber", daysInARow);
    bundle.putInt("_categoryId", categoryId);

    Fragment awardStickerFrag = new AwardDetailFragment();
    awardStickerFrag.setArguments(bundle);
    Navigator.Builder(getActivity())
        .setFragment(awardStickerFrag)
        .setBackstackTag(BACKSTACK_TAG)
        .setTransitionPreset(4)
        .navigate();
  }

  /**
   * Finds the latest dated award for the given milestone in this row and opens its detail screen
   * with the number of times it was won. Callers pass a counter above zero only after counting
   * matches in the same row, so at least one award matches and mostRecent is set before the bundle
   * is filled.
   */
  private void showAwardDetailWon(int daysInARow, int counter, HabitAwardsItem item) {

    // Calculate the most recent award of this type
    Award mostRecent = null;
    // Award dates are expected as year-month-day strings. A date that fails to parse is logged and
    // that award is skipped.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    // The first match is taken as it is. After that, an undated candidate is skipped, an undated
    // pick is replaced by any later match, and two dated awards are compared by time. For example,
    // with an undated award followed by two dated ones, the first dated one replaces the undated
    // pick, and the second wins only if its date is later.
    for (Award currAward : item.getAwards()) {
      if (currAward.getDaysInRow() == daysInARow) {

        // If no most recent yet
        if (mostRecent == null) {
          mostRecent = currAward;

        } else {

          // Awards without a date can't be compared
          if (currAward.getDate() == null) {
            continue;
          }
          if (mostRecent.getDate() == null) {
            mostRecent = currAward;
            continue;
          }

          // Check if the new one is more recent
          try {

            // Cache the dates
            Date first_date = format.parse(currAward.getDate());
            Date second_date = format.parse(mostRecent.getDate());

            // A tie keeps the earlier pick, which is the one that came first in the sorted row.
            if (first_date.getTime() > second_date.getTime()) {
              mostRecent = currAward;
            }
          } catch (ParseException e) {
            e.printStackTrace();
          }
        }
      }
    }

    Bundle bundle = new Bundle();
    // The category comes from the chosen award rather than from the row.
    bundle.putInt("_awardId", mostRecent.getId());
    bundle.putInt("_counter", counter);
    bundle.putInt("_categoryId", mostRecent.getCategoryId());

    Fragment awardStickerFrag = new AwardDetailFragment();
    awardStickerFrag.setArguments(bundle);
    Navigator.Builder(getActivity())
        .setFragment(awardStickerFrag)
        .setBackstackTag(BACKSTACK_TAG)
        .setTransitionPreset(4)
        .navigate();
  }

  /**
   * Adapter for the awards list.
   */
  private class AwardsAdapter extends RecyclerView.Adapter {

    /**
     * items is read live, so any change to it must be followed by a notify call, as setAwards and
     * setupView do.
     */
    @Override public int getItemCount() {
      return items.size();
    }

    @Override public int getItemViewType(int position) {
      return items.get(position).getViewType();
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

      int viewType = items.get(position).getViewType();

      // Section title
      if (viewType == TYPE_TITLE) {
        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
        TitleItem item = (TitleItem) items.get(position);
        titleViewHolder.tvSectionTitle.setText(item.getTitle());
      }

      // Habit award section
      else if (viewType == TYPE_HABIT_AWARDS) {

        final HabitAwardsItem currItem = (HabitAwardsItem) items.get(position);
        final HabitAwardsViewHolder habitAwardsViewHolder = (HabitAwardsViewHolder) holder;

        habitAwardsViewHolder.tvTitle.setText(currItem.getTitle());
        habitAwardsViewHolder.flUnderline.setBackgroundColor(currItem.getColour());

        // Update the award number
        int day_7_counter = 0;
        int day_21_counter = 0;
        int day_50_counter = 0;
        int day_100_counter = 0;

        // If there are awards, highlight each type won, and add the counter
        if (currItem.getAwards().size() > 0) {

          for (Award award: currItem.getAwards()) {

            // Count the award
            if (award.getDaysInRow() == 7) {
              day_7_counter++;

              if (day_7_counter == 1) { // update the image

                habitAwardsViewHolder.ivAwardStar7
                    .setImageDrawable(ViewUtils.tintDrawable(
                        getResources().getDrawable(R.drawable.ic_favourite),
                        Habit.getHabitCategoryColour(getContext(), award.getCategoryId())));

                habitAwardsViewHolder.ivInnerStar7
                        .setImageDrawable(ViewUtils.tintDrawable(
                                getResources().getDrawable(R.drawable.ic_favourite),
                                Habit.getHabitCategoryColour(getContext(), award.getCategoryId())));

                // Padding is in pixels and applied only once a milestone is won, setting the inner
                // image inside the outer star.
                habitAwardsViewHolder.ivInnerStar7.setPadding(15, 5, 15, 15);
              }

            // Count the award
            } else if (award.getDaysInRow() == 21) {
              day_21_counter++;

              if (day_21_counter == 1) { // update the image

                habitAwardsViewHolder.ivAwardStar21
                        .setImageDrawable(ViewUtils.tintDrawable(
                                getResources().getDrawable(R.drawable.ic_favourite),
                                Habit.getHabitCategoryColour(getContext(), award.getCategoryId())));

                habitAwardsViewHolder.ivInnerStar21
                        .setImageDrawable(getResources().getDrawable(R.drawable.ic_bronze_star));

                habitAwardsViewHolder.ivInnerStar21.setPadding(15, 5, 15, 15);

              }

            // Count the award
            } else if (award.getDaysInRow() == 50) {
              day_50_counter++;

              if (day_50_counter == 1) { // update the image

                habitAwardsViewHolder.ivAwardStar50
                        .setImageDrawable(ViewUtils.tintDrawable(
                                getResources().getDrawable(R.drawable.ic_favourite),
                                Habit.getHabitCategoryColour(getContext(), award.getCategoryId())));

                habitAwardsViewHolder.ivInnerStar50
                        .setImageDrawable(getResources().getDrawable(R.drawable.ic_silver_star));

                habitAwardsViewHolder.ivInnerStar50.setPadding(15, 5, 15, 15);
              }

            // Count the award
            } else if (award.getDaysInRow() == 100) {
              day_100_counter++;

              if (day_100_counter == 1) { // update the image

                habitAwardsViewHolder.ivAwardStar100
                        .setImageDrawable(ViewUtils.tintDrawable(
                            getResources().getDrawable(R.drawable.ic_favourite),
                            Habit.getHabitCategoryColour(getContext(), award.getCategoryId())));

                habitAwardsViewHolder.ivInnerStar100
                        .setImageDrawable(getResources().getDrawable(R.drawable.ic_gold_star));

                habitAwardsViewHolder.ivInnerStar100.setPadding(15, 5, 15, 15);
              }
            }
          }

          // One win shows the singular caption; more, for example 3, fill the plural string with
          // "3". A milestone never won keeps the layout's caption.
          if (day_7_counter > 0) {
            habitAwardsViewHolder.tvAwardCaption7.setText(
                day_7_counter == 1 ?
                    getString(R.string.awards_time)
                    : getString(R.string.awards_times, String.valueOf(day_7_counter)));
          }

          if (day_21_counter > 0) {
            habitAwardsViewHolder.tvAwardCaption21.setText(
                day_21_counter == 1 ?
                    getString(R.string.awards_time)
                    : getString(R.string.awards_times, String.valueOf(day_21_counter)));
          }

          if (day_50_counter > 0) {
            habitAwardsViewHolder.tvAwardCaption50.setText(
                day_50_counter == 1 ?
                    getString(R.string.awards_time)
                    : getString(R.string.awards_times, String.valueOf(day_50_counter)));
          }

          if (day_100_counter > 0) {
            habitAwardsViewHolder.tvAwardCaption100.setText(
                day_100_counter == 1 ?
                    getString(R.string.awards_time)
                    : getString(R.string.awards_times, String.valueOf(day_100_counter)));
          }
        }

        // Tapping on the 7 day award
        final int finalDay7Counter = day_7_counter;
        // The counts are copied into final locals so the click listeners can capture them. A won
        // milestone opens its latest award, otherwise the general info for that milestone.
        habitAwardsViewHolder.llAward7.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (finalDay7Counter > 0) {
              showAwardDetailWon(7, finalDay7Counter, currItem);
            } else {
              showAwardDetailInfo(7, currItem.getCategoryId());
            }
          }
        });

        // Tapping on the 21 day award
        final int finalDay21Counter = day_21_counter;
        habitAwardsViewHolder.llAward21.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (finalDay21Counter > 0) {
              showAwardDetailWon(21, finalDay21Counter, currItem);
            } else {
              showAwardDetailInfo(21, currItem.getCategoryId());
            }
          }
        });

        // Tapping on the 50 day award
        final int finalDay50Counter = day_50_counter;
        habitAwardsViewHolder.llAward50.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (finalDay50Counter > 0) {
              showAwardDetailWon(50, finalDay50Counter, currItem);
            } else {
              showAwardDetailInfo(50, currItem.getCategoryId());
            }
          }
        });

        // Tapping on the 100 day award
        final int finalDay100Counter = day_100_counter;
        habitAwardsViewHolder.llAward100.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (finalDay100Counter > 0) {
              showAwardDetailWon(100, finalDay100Counter, currItem);
            } else {
              showAwardDetailInfo(100, currItem.getCategoryId());
            }
          }
        });

      // Sticker list section
      } else if (viewType == TYPE_STICKER_LIST) {
        StickerListViewHolder stickerListViewHolder = (StickerListViewHolder) holder;
        StickerListItem item = (StickerListItem) items.get(position);

        // A new sticker adapter and a horizontal layout manager, where 0 is
        // LinearLayoutManager.HORIZONTAL, are built on every bind. This local adapter shadows the
        // fragment's list adapter.
        AwardStickerAdapter adapter = new AwardStickerAdapter(item.getStickers(),
            getActivity(), BACKSTACK_TAG);
        LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(getContext(), 0 /* horizontal */, false);
        stickerListViewHolder.rvStickers.setLayoutManager(stickerLayoutManager);
        stickerListViewHolder.rvStickers.setAdapter(adapter);

      // Empty section message
      } else if (viewType == TYPE_TEXT) {
        TextViewHolder textViewHolder = (TextViewHolder) holder;
        TextItem item = (TextItem) items.get(position);
        textViewHolder.tvText.setText(item.getText());
      }
    }

    @NonNull @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

      // Each view type constant gets its own layout; a view type with no branch falls through to
      // null.
      if (viewType == TYPE_LOADING) {
        View view = getLayoutInflater()
            .inflate(R.layout.listitem_generic_loading, parent, false);
        return new LoadingViewHolder(view);

        } else if (viewType == TYPE_TITLE) {
        View view = getLayoutInflater()
            .inflate(R.layout.listitem_awards_section_title, parent, false);
        return new TitleViewHolder(view);

      } else if (viewType == TYPE_HABIT_AWARDS) {
        View view = getLayoutInflater()
            .inflate(R.layout.listitem_habit_awards_section, parent, false);
        return new HabitAwardsViewHolder(view);

      } else if (viewType == TYPE_STICKER_LIST) {
        View view = getLayoutInflater()
            .inflate(R.layout.listitem_awards_recycler, parent, false);
        return new StickerListViewHolder(view);

      } else if (viewType == TYPE_TEXT) {
        View view = getLayoutInflater()
            .inflate(R.layout.listitem_empty_awards_text, parent, false);
        return new TextViewHolder(view);
      }

      return null;
    }
  }

  /**
   * An item that represents the loading view.
   */
  private class LoadingItem extends ListItem {

    public LoadingItem() {
      super();
    }

    @Override public int getViewType() {
      return TYPE_LOADING;
    }
  }

  private class LoadingViewHolder extends RecyclerView.ViewHolder {

    public LoadingViewHolder(View itemView) {
      super(itemView);
    }
  }

  private class TitleItem extends ListItem {

    private String title;

    /**
     * Section heading row whose text comes from a string resource in setupView.
     */
    public TitleItem(String title) {
      this.title = title;
    }

    public String getTitle() {
      return title;
    }

    @Override public int getViewType() {
      return TYPE_TITLE;
    }
  }

  private class TitleViewHolder extends RecyclerView.ViewHolder {

    public TextView tvSectionTitle;

    public TitleViewHolder(View itemView) {
      super(itemView);
      this.tvSectionTitle = (TextView) itemView.findViewById(R.id.tvSectionTitle);
    }
  }

  /**
   * One row per wellbeing category, holding the category's name, display colour and id plus the
   * awards won in it. getAwards hands out the live list, which clearAllAwards and setAwards change
   * in place before storing it back.
   */
  private class HabitAwardsItem extends ListItem {

    private String title;
    private int colour;
    private int categoryId;
    private ArrayList<Award> awards = new ArrayList<>();

    public HabitAwardsItem(String title, int colour, int categoryId) {
      this.title = title;
      this.colour = colour;
      this.categoryId = categoryId;
    }

    public ArrayList<Award> getAwards() {
      return awards;
    }

    public int getCategoryId() {
      return categoryId;
    }

    public int getColour() {
      return colour;
    }

    public String getTitle() {
      return title;
    }

    public void setAwards(ArrayList<Award> awards) {
      this.awards = awards;
    }

    @Override public int getViewType() {
      return TYPE_HABIT_AWARDS;
    }
  }

  private class HabitAwardsViewHolder extends RecyclerView.ViewHolder {

    private ImageView ivAwardStar7;
    private ImageView ivAwardStar21;
    private ImageView ivAwardStar50;
    private ImageView ivAwardStar100;
    private ImageView ivInnerStar7;
    private ImageView ivInnerStar21;
    private ImageView ivInnerStar50;
    private ImageView ivInnerStar100;

    private TextView tvTitle;
    private TextView tvInner7;
    private TextView tvInner21;
    private TextView tvInner50;
    private TextView tvInner100;
    private TextView tvAwardCaption7;
    private TextView tvAwardCaption21;
    private TextView tvAwardCaption50;
    private TextView tvAwardCaption100;

    private LinearLayout llAward7;
    private LinearLayout llAward21;
    private LinearLayout llAward50;
    private LinearLayout llAward100;

    private FrameLayout flUnderline;

    public HabitAwardsViewHolder(View itemView) {
      super(itemView);
      // Binding only marks the awards won and never clears them, so a row is not reused for
      // another category: each keeps the layout's unwon look until its own awards are marked.
      setIsRecyclable(false);
      this.tvTitle = itemView.findViewById(R.id.tvTitle);
      this.tvAwardCaption7 = itemView.findViewById(R.id.tvAwardCaption7);
      this.tvAwardCaption21 = itemView.findViewById(R.id.tvAwardCaption21);
      this.tvAwardCaption50 = itemView.findViewById(R.id.tvAwardCaption50);
      this.tvAwardCaption100 = itemView.findViewById(R.id.tvAwardCaption100);
      this.tvInner7 = itemView.findViewById(R.id.tvInner7);
      this.tvInner21 = itemView.findViewById(R.id.tvInner21);
      this.tvInner50 = itemView.findViewById(R.id.tvInner50);
      this.tvInner100 = itemView.findViewById(R.id.tvInner100);
      this.flUnderline = itemView.findViewById(R.id.flUnderline);
      this.ivAwardStar7 = itemView.findViewById(R.id.ivAwardStar7);
      this.ivAwardStar21 = itemView.findViewById(R.id.ivAwardStar21);
      this.ivAwardStar50 = itemView.findViewById(R.id.ivAwardStar50);
      this.ivAwardStar100 = itemView.findViewById(R.id.ivAwardStar100);
      this.ivInnerStar7 = itemView.findViewById(R.id.ivInnerStar7);
      this.ivInnerStar21 = itemView.findViewById(R.id.ivInnerStar21);
      this.ivInnerStar50 = itemView.findViewById(R.id.ivInnerStar50);
      this.ivInnerStar100 = itemView.findViewById(R.id.ivInnerStar100);
      this.llAward7 = itemView.findViewById(R.id.llAward7);
      this.llAward21 = itemView.findViewById(R.id.llAward21);
      this.llAward50 = itemView.findViewById(R.id.llAward50);
      this.llAward100 = itemView.findViewById(R.id.llAward100);
    }
  }

  /**
   * Row for the limited edition or challenge slot, showing its awards as a horizontal sticker
   * strip. setAwards creates it with a one-award list and then grows that list in place.
   */
  private class StickerListItem extends ListItem {

    private ArrayList<Award> stickers = new ArrayList<>();

    public StickerListItem(ArrayList<Award> stickers) {
      this.stickers = stickers;
    }

    public ArrayList<Award> getStickers() {
      return stickers;
    }

    @Override public int getViewType() {
      return TYPE_STICKER_LIST;
    }

    public void setStickers(ArrayList<Award> stickers) {
      this.stickers = stickers;
    }
  }

  private class StickerListViewHolder extends RecyclerView.ViewHolder {

    public RecyclerView rvStickers;

    public StickerListViewHolder(View itemView) {
      super(itemView);
      this.rvStickers = itemView.findViewById(R.id.rvStickers);
    }
  }

  /**
   * Placeholder row for a sticker section with no awards.
   */
  private class TextItem extends ListItem {

    private String text;

    public TextItem(String text) {
      this.text = text;
    }

    public String getText() {
      return text;
    }

    @Override public int getViewType() {
      return TYPE_TEXT;
    }
  }

  private class TextViewHolder extends RecyclerView.ViewHolder {

    public TextView tvText;

    public TextViewHolder(View itemView) {
      super(itemView);
      this.tvText = itemView.findViewById(R.id.tvText);
    }
  }

  /**
   * Scoped to the fragment, so it survives view recreation. The background fetch posts into
   * awardsResponse, and observers read it on the main thread.
   */
  public static class AwardsViewModel extends ViewModel {

    public MutableLiveData<AwardsResponse> awardsResponse = new MutableLiveData<>();
  }
}
