/*
 * Shows the habits of one wellbeing category as a grid, lets the user pick one, and offers a form
 * for creating a custom habit from a name and a photo. onCreateView reads the mode, category id
 * and date from the arguments and registers LiveData observers on the view model. It then calls
 * setupList, which builds a title row, fills habit rows from Realm and starts a background fetch.
 * Each fetch or creation response is written to Realm, and a successful write re-reads the habit
 * rows into the shared items list, which the adapter, span lookup and decoration all index by
 * position. A 503 error on either request refreshes the token through MainActivity and then
 * repeats that request.
 */
package com.renlemex.renlemex.fragment.wellbeing.habit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitSchedule;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitResponse;
import com.renlemex.renlemex.data.network.json.wellbeing.habit.HabitsResponse;
import com.renlemex.renlemex.dialog.HabitActionBottomSheetDialog;
import com.renlemex.renlemex.dialog.PhotoPickerDialog;
import com.renlemex.renlemex.fragment.shared.NavigableFragment;
import com.renlemex.renlemex.fragment.wellbeing.stats.MonthlyCategoryStatsFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.PhotoUtils;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class WellbeingHabitSelectionFragment extends Fragment {

    /**
     * View-type codes returned by the ListItem subclasses below; the adapter, the span lookup and
     * HabitDecoration all branch on these values.
     */
    private final int TYPE_TITLE = 1;
    private final int TYPE_HABIT = 2;
    private final int TYPE_CUSTOM = 3;
    private final int TYPE_CUSTOM_EXPANDED = 4;

    /**
     * Values read from ARG_MODE. Scheduling hides habits that already have a HabitSchedule and
     * opens the action sheet with completion off. Detailing opens the sheet with completion on.
     * Stats selection opens MonthlyCategoryStatsFragment and adds no custom row.
     */
    public static final int MODE_SCHEDULING = 1;
    public static final int MODE_DETAILING = 2;
    public static final int MODE_STATS_SELECTION = 3;

    /**
     * Request codes for the camera and gallery activities, matched again in onActivityResult.
     */
    public static final int REQUEST_TAKE_PHOTO = 119;
    public static final int REQUEST_GALLERY = 120;

    public static final String ARG_MODE = "_mode";
    public static final String ARG_HABIT_CATEGORY_ID = "_habitCategoryId";
    public static final String ARG_DATE = "_date";

    public static final String BACKSTACK_TAG = "_wellbeingHabitScheduleSelectionFragment";

    /**
     * Byte limit for the compressed JPEG uploaded by createCustomHabit: 512 * 1024 = 524288 bytes.
     */
    final int maximumUploadSize = 512 * 1024;

    private Toolbar tbToolbar;
    private RecyclerView rvItems;
    private FrameLayout flBlocker;

    private SelectionAdapter adapter;
    /**
     * Replaced in onCreateView by the habits_selection_column_count integer resource.
     */
    private int columnCount = 2;
    private GridLayoutManager layoutManager;
    /**
     * Rows in display order: the title at index 0, then the habit rows, then at most one custom
     * row, collapsed or expanded, at the end.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    private Realm realm;
    private Handler handler;
    private SharedPreferences sp;
    /**
     * File path that the camera intent writes to. It is saved in onSaveInstanceState, so a
     * REQUEST_TAKE_PHOTO result delivered after the fragment is recreated can still post it.
     */
    private String photoUrl = null;
    /**
     * Path of the image chosen for the custom habit. The camera, gallery or picker sets it,
     * collapse or cancel clears it, and confirm reads it.
     */
    private MutableLiveData<String> imageUrl = new MutableLiveData<>();
    /**
     * The last submitted name and image path, kept so the 503 retry can resend the same creation
     * request.
     */
    private String habitName;
    private String habitFilePath;

    private int mode = MODE_SCHEDULING;
    /**
     * Stays 1 when the fragment has no arguments.
     */
    private int habitCategoryId = 1;
    /**
     * Passed on to the action sheet under "_date".
     */
    private long date;

    private int paddingMedium;
    private int paddingLarge;

    private WellbeingCategory[] categories;

    private WellbeingHabitSelectionViewModel wellbeingHabitSelectionViewModel;

    /**
     * Cache directory where createCustomHabit writes the compressed JPEG.
     */
    private String temporaryHabitImageLocation;

    /**
     * Guards that keep the view-model observers and the imageUrl observer from being added twice
     * to the same fragment instance.
     */
    private boolean observersRegistered = false;
    private boolean imageUrlObserved = false;
    /**
     * The expanded holder bound most recently; the imageUrl observer loads the preview into it.
     */
    private CustomExpandedViewHolder expandedViewHolder;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A gallery result is resolved to a file path and dropped when
        // that path is null. A camera result reuses photoUrl, set when the intent was launched.
        // postValue lets the imageUrl observer show the preview.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == REQUEST_GALLERY) {
                final String path = PhotoUtils.getPhotoFilePathFromChooseIntent(getContext(), data);

                if(path != null) {
                    imageUrl.postValue(path);
                }
            } else if(requestCode == REQUEST_TAKE_PHOTO) {
                imageUrl.postValue(photoUrl);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Both the layout and its blocker overlay are shared with other list screens through
        // fragment_common_recycler.
        View rootView = inflater.inflate(R.layout.fragment_common_recycler, container, false);

        tbToolbar = rootView.findViewById(R.id.tbToolbar);
        rvItems = rootView.findViewById(R.id.rvItems);
        flBlocker = rootView.findViewById(R.id.flBlocker);

        // Realm is opened once per fragment instance and closed in onDestroy, so a recreated view
        // reuses the open instance.
        if(realm == null) {
            realm = Realm.getDefaultInstance();
        }
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        wellbeingHabitSelectionViewModel = ViewModelProviders.of(this).get(WellbeingHabitSelectionViewModel.class);

        // Compressed uploads are written under the app cache directory.
        temporaryHabitImageLocation = getContext().getCacheDir().getAbsolutePath();

        // Without arguments the defaults stay in force: scheduling mode, category 1 and date 0.
        if(getArguments() != null) {
            mode = getArguments().getInt(ARG_MODE);
            habitCategoryId = getArguments().getInt(ARG_HABIT_CATEGORY_ID);
            date = getArguments().getLong(ARG_DATE);
        }

        if(savedInstanceState != null) {
            // Restores the camera target path saved in onSaveInstanceState.
            photoUrl = savedInstanceState.getString("photoUrl");
        }

        tbToolbar.setTitle(R.string.habits_title);
        tbToolbar.setNavigationIcon(R.drawable.ic_back);
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        handler = new Handler(Looper.getMainLooper());

        columnCount = getResources().getInteger(R.integer.habits_selection_column_count);
        adapter = new SelectionAdapter();
        layoutManager = new GridLayoutManager(getContext(), columnCount);
        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);

        HabitDecoration decoration = new HabitDecoration();
        rvItems.addItemDecoration(decoration);
        // A habit row takes one span and every other row takes the full width. With 2 columns,
        // habits sit in pairs while the title and custom rows stand alone.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return items.get(i).getViewType() == TYPE_HABIT ? 1 : columnCount;
            }
        });

        // Categories must be loaded before setupList, which looks up the category name for the
        // title.
        fetchCategories();

        // Observers are registered once, before the first setupList starts the network fetch, so
        // its response has a listener.
        if(!observersRegistered) {
            setupObservers();
            observersRegistered = true;
        }
        setupList();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Closes the Realm opened in onCreateView.
        super.onDestroy();
        realm.close();
    }

    @Override
    public void onResume() {
        // The cast requires the host to be MainActivity.
        super.onResume();
        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera path across recreation; it is read back in onCreateView.
        outState.putString("photoUrl", photoUrl);
    }

    private void getHabitsFromDatabase() {
        // In scheduling mode this holds the habit id of every existing HabitSchedule, so those
        // habits are excluded; in other modes it stays empty.
        Integer[] ids = new Integer[0];
        if(mode == MODE_SCHEDULING) {
            RealmResults<HabitSchedule> existingHabits = realm.where(HabitSchedule.class).findAll();
            ids = new Integer[existingHabits.size()];
            for(int i = 0; i < existingHabits.size(); i++) {
                ids[i] = existingHabits.get(i).getHabitId();
            }
        }

        // Selects visible habits of this category whose id is not in ids, sorted by name
        // ascending.
        RealmQuery query = realm.where(Habit.class);
        query.equalTo("categoryId", Integer.valueOf(habitCategoryId));
        query.equalTo("visible", Boolean.valueOf(true));
        query.not();
        query.in("id", ids);
        query.sort("name", Sort.ASCENDING);
        RealmResults<Habit> habits = query.findAll();

        // Finds where the current habit rows start so the title above them is kept.
        int existingHabitsInList = getFirstOccurrenceOfType(TYPE_HABIT);
        // When no habit row exists yet (-1), every row after the title is removed and the new rows
        // go right after it. Index 0 is never a habit row because the title is there.
        if (existingHabitsInList <= 0) {
            existingHabitsInList = 1;
        }

        // Rows are removed from the end backwards so the remaining indexes stay valid. This also
        // drops the custom row, so an expanded form comes back collapsed.
        for(int i = items.size() - 1; i >= existingHabitsInList; i--) {
            items.remove(i);
            adapter.notifyItemRemoved(i);
        }

        // Inserts the query results in order, directly after the title, and reports them as one
        // range.
        for (int i = 0; i < habits.size(); i++) {
            items.add(existingHabitsInList + i, new HabitItem(habits.get(i)));
        }
        adapter.notifyItemRangeInserted(existingHabitsInList, habits.size());

        if(mode != MODE_STATS_SELECTION) {
            // The custom row always goes last, after the habits.
            items.add(new CustomItem());
            adapter.notifyItemInserted(items.size() - 1);
        }
    }

    private void fetchCategories() {
        // Copies the categories into an array for Habit.getHabitCategoryName.
        categories = realm.where(WellbeingCategory.class).findAll().toArray(new WellbeingCategory[0]);
    }

    /**
     * Linear scan that returns the index of the first row with the given view type, or -1 if none
     * exists.
     */
    private int getFirstOccurrenceOfType(int type) {
        int typeIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).getViewType() == type) {
                typeIndex = i;
                break;
            }
        }

        return typeIndex;
    }

    private void setupObservers() {
        // All observers use the fragment as lifecycle owner, so they run on the main thread while
        // it is started. The in-flight flag toggles the blocker overlay over the list.
        wellbeingHabitSelectionViewModel.networkInFlight.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean networkInFlight) {
                if(networkInFlight != null) {
                    flBlocker.setVisibility(networkInFlight ? View.VISIBLE : View.GONE);
                }
            }
        });

        wellbeingHabitSelectionViewModel.habitsResponse.observe(this, new Observer<HabitsResponse>() {
            @Override
            public void onChanged(@Nullable final HabitsResponse response) {
                // Any response, success or failure, clears the blocker.
                wellbeingHabitSelectionViewModel.networkInFlight.setValue(false);
                if(response != null) {
                    if(response.isSuccess()) {
                        if(response.getData() != null) {
                            // The async transaction runs off the main thread. It marks every
                            // returned habit visible, marks the habits of this category that the
                            // server left out as hidden, and writes both. onSuccess then re-reads
                            // the rows, so hidden habits drop out of the list.
                            realm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    Integer[] habitIds = new Integer[response.getData().getHabits().length];

                                    for(int i = 0; i < response.getData().getHabits().length; i++) {
                                        response.getData().getHabits()[i].setVisible(true);
                                        habitIds[i] = response.getData().getHabits()[i].getId();
                                    }

                                    // Matches habits of the same category whose id is not among
                                    // the ids the server returned.
                                    RealmQuery query = realm.where(Habit.class);
                                    query.equalTo("categoryId", Integer.valueOf(habitCategoryId));
                                    query.not();
                                    query.in("id", habitIds);

                                    RealmResults<Habit> hiddenHabits = query.findAll();

                                    for(int j = 0; j < hiddenHabits.size(); j++) {
                                        hiddenHabits.get(j).setVisible(false);
                                    }
                                    realm.insertOrUpdate(hiddenHabits);

                                    realm.insertOrUpdate(Arrays.asList(response.getData().getHabits()));
                                }
                            }, new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {
                                    getHabitsFromDatabase();
                                }
                            });
                        }
                    } else {
                        // A 503 code triggers a token refresh using the value stored under
                        // "_authToken" (empty if missing), then fetches again. The refresh needs
                        // the fragment attached to MainActivity. Any other failure leaves the list
                        // as loaded from the database.
                        if(response.getError().getCode() == 503) {
                            final String refreshToken = sp.getString("_authToken", "");
                            if(isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(refreshToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        getHabitsFromNetwork();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

        wellbeingHabitSelectionViewModel.habitCreationResponse.observe(this, new Observer<HabitResponse>() {
            @Override
            public void onChanged(@Nullable final HabitResponse response) {
                wellbeingHabitSelectionViewModel.networkInFlight.setValue(false);

                if(response != null) {
                    if(response.isSuccess()) {
                        if(response.getData() != null && response.getData().getHabit() != null) {
                            // Good to go
                            realm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.insertOrUpdate(response.getData().getHabit());
                                }
                            }, new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {
                                    getHabitsFromDatabase();
                                }
                            });
                        }
                    } else {
                        // Retries with the name and path saved when confirm was pressed.
                        if(response.getError().getCode() == 503) {
                            final String refreshToken = sp.getString("_authToken", "");
                            if(isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(refreshToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        createCustomHabit(habitName, habitFilePath);
                                    }
                                });
                            }
                        } else {
                            // Other errors show the server's description in an alert.
                            showError(response.getError().getDesc());
                        }
                    }
                }
            }
        });
    }

    private void setupList() {
        // The title row is rebuilt along with the rest; the final notifyDataSetChanged resyncs the
        // adapter, because clear() sent no notification.
        items.clear();

        String habitCategoryName = Habit.getHabitCategoryName(habitCategoryId, categories);

        int titleRes;
        // Both title strings take the category name as their format argument.
        if(mode == MODE_SCHEDULING) {
            titleRes = R.string.wellbeing_habit_selection_schedule_title;
        } else {
            titleRes = R.string.wellbeing_habit_selection_title_new;
        }

        items.add(new TitleItem(getString(titleRes, habitCategoryName)));
        getHabitsFromDatabase();
        // The fetch result arrives later through habitsResponse, whose observer is already
        // registered.
        getHabitsFromNetwork();

        adapter.notifyDataSetChanged();
    }

    private void getHabitsFromNetwork() {
        // Returns without fetching when the fragment is detached. Otherwise the activity is
        // captured for use on the worker thread.
        final MainActivity activity = (MainActivity) getActivity();
        if(activity == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getHabits blocks, so it runs on its own thread; postValue hands the response to
                // the main-thread observer.
                wellbeingHabitSelectionViewModel.habitsResponse.postValue(activity.getNetworking().getHabits(habitCategoryId));
            }
        }, "GET_HABITS_THREAD").start();
    }

    /**
     * Shows the blocker, loads the image at bounds capped by the 1000 argument, re-encodes it as
     * JPEG within maximumUploadSize, and uploads it as a new habit on a background thread. If the
     * bounds come back null or the load fails, the blocker is cleared and nothing further happens.
     */
    private void createCustomHabit(final String name, final String imageUrl) {
        // Uses setValue, so it must be called on the main thread, as both the confirm click and
        // the retry runnable are.
        wellbeingHabitSelectionViewModel.networkInFlight.setValue(true);
        // Captured now for the worker thread, which calls getNetworking on it.
        final MainActivity activity = (MainActivity) getActivity();

        PhotoUtils.getCalculatedImageBoundsAsync(imageUrl, 1000, new PhotoUtils.ImageBoundCallback() {
            @Override
            public void onImageBoundCalculated(PhotoUtils.ImageBounds imageBounds) {
                if (imageBounds != null) {
                    // Glide decodes the image at the computed bounds instead of its full size.
                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().override(imageBounds.getWidth(), imageBounds.getHeight());
                    RequestBuilder<Drawable> requester = Glide.with(getActivity()).load(imageUrl);

                    requester.apply(options);

                    requester.into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            wellbeingHabitSelectionViewModel.networkInFlight.postValue(false);
                        }

                        @Override
                        public void onResourceReady(@NonNull final Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            // Compression and the blocking upload run off the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The current time in milliseconds gives each attempt its own
                                    // file name in the cache directory.
                                    final String photoCompressLocation = temporaryHabitImageLocation + "/temp_" + System.currentTimeMillis() + ".jpg";
                                    final File photoCompressFile = new File(photoCompressLocation);
                                    if(!photoCompressFile.exists()) {
                                        try {
                                            photoCompressFile.createNewFile();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Lower the JPEG quality step by step until the file fits the upload limit.
                                    boolean done = false;
                                    boolean failed = false;
                                    // Trace: a file that stays over the limit is written at
                                    // qualities 90, 80, …, 20, 10, then 9 down to 1. At 10 the
                                    // check `quality > 10` fails, so the step becomes 1. That is
                                    // at most 18 writes before quality reaches 0 and ends the
                                    // loop.
                                    int quality = 90;
                                    while(!done) {
                                        try {
                                            // Each attempt opens a new stream, which truncates the
                                            // file, so only the latest encoding remains.
                                            FileOutputStream fos = new FileOutputStream(photoCompressFile);
                                            try {
                                                ((BitmapDrawable) resource).getBitmap().compress(Bitmap.CompressFormat.JPEG, quality, fos);
                                                fos.flush();
                                            } finally {
                                                fos.close();
                                            }

                                            // The size is read only after the stream is closed, so
                                            // it covers the whole encoded image.
                                            File f = new File(photoCompressLocation);
                                            if(f.length() > maximumUploadSize) {
                                                if(quality > 10) {
                                                    quality -= 10;
                                                } else {
                                                    quality--;
                                                }
                                                done = quality <= 0;
                                                if(done) {
                                                    Log.e("HABIT", "Could not reduce quality to bring file below file size. Welp...");
                                                }
                                            } else {
                                                done = true;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            done = true;
                                            failed = true;
                                            Log.e("HABIT", "Failure to create temporary file of required size.");
                                        }
                                    }
                                    // The upload runs when the loop ended under the limit or at
                                    // quality 0. After an exception the blocker is cleared instead.
                                    if(failed) {
                                        wellbeingHabitSelectionViewModel.networkInFlight.postValue(false);
                                        return;
                                    }
                                    // createUserHabit blocks. Its response goes to the
                                    // habitCreationResponse observer, which clears the blocker and
                                    // stores the habit.
                                    wellbeingHabitSelectionViewModel.habitCreationResponse.postValue(activity.getNetworking().createUserHabit(habitCategoryId, name, photoCompressLocation, true));
                                }
                            }, "CUSTOM_HABIT_CREATE_THREAD").start();
                        }
                    });
                } else {
                    // No bounds means nothing is loaded, so only the blocker is cleared.
                    wellbeingHabitSelectionViewModel.networkInFlight.postValue(false);
                }
            }
        });

    }

    private void showError(String message) {
        // Plain alert with a generic title; OK only dismisses it.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.generic_error));
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Holds the three LiveData fields; the worker threads post to them and the fragment observes
     * them on the main thread.
     */
    public static class WellbeingHabitSelectionViewModel extends ViewModel {
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();
        public MutableLiveData<HabitsResponse> habitsResponse = new MutableLiveData<>();
        public MutableLiveData<HabitResponse> habitCreationResponse = new MutableLiveData<>();
    }

    /**
     * Reads the fragment's items list directly; each row's ListItem decides its view type.
     */
    private class SelectionAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                View v = getLayoutInflater().inflate(R.layout.listitem_onboarding_generic_title_centre, parent, false);
                return new TitleViewHolder(v);
            } else if (viewType == TYPE_HABIT) {
                View v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_selection, parent, false);
                return new HabitViewHolder(v);
            } else if (viewType == TYPE_CUSTOM) {
                View v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_custom, parent, false);
                return new CustomViewHolder(v);
            } else if (viewType == TYPE_CUSTOM_EXPANDED) {
                View v = getLayoutInflater().inflate(R.layout.listitem_wellbeing_habit_custom_expanded, parent, false);
                return new CustomExpandedViewHolder(v);
            }

            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Branches on the row's view type and casts both the item and the holder to the
            // matching classes.
            int viewType = items.get(position).getViewType();
            if (viewType == TYPE_TITLE) {
                TitleItem titleItem = (TitleItem) items.get(position);
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;

                titleViewHolder.title.setText(titleItem.getTitle());
            } else if (viewType == TYPE_HABIT) {
                final HabitItem item = (HabitItem) items.get(position);
                final HabitViewHolder habitViewHolder = (HabitViewHolder) holder;

                habitViewHolder.title.setText(item.getHabit().getName());
                habitViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragmentToShow = null;

                        // Both modes open the action sheet with the habit id and date.
                        // "_canComplete" starts true and is overwritten with false for scheduling.
                        if(mode == MODE_SCHEDULING || mode == MODE_DETAILING) {
                            Bundle dialogArgs = new Bundle();
                            dialogArgs.putInt("_habitId", item.getHabit().getId());
                            dialogArgs.putBoolean("_canComplete", true);
                            dialogArgs.putLong("_date", date);

                            if(mode == MODE_SCHEDULING) {
                                dialogArgs.putBoolean("_canComplete", false);
                            }

                            HabitActionBottomSheetDialog habitActionBottomSheetDialog = new HabitActionBottomSheetDialog();
                            habitActionBottomSheetDialog.setArguments(dialogArgs);
                            habitActionBottomSheetDialog.show(getChildFragmentManager(), "_HABIT_ACTION_BOTTOM_SHEET");
                        } else if(mode == MODE_STATS_SELECTION) {
                            Bundle detailArgs = new Bundle();
                            detailArgs.putInt("_wellbeingCategoryId", habitCategoryId);
                            detailArgs.putInt("_habitId", item.getHabit().getId());

                            fragmentToShow = new MonthlyCategoryStatsFragment();
                            fragmentToShow.setArguments(detailArgs);
                        }

                        if(fragmentToShow != null) {
                            // Navigation goes through the parent fragment, so the parent must be a
                            // NavigableFragment.
                            Navigator.Builder((NavigableFragment) getParentFragment())
                                    .setFragment(fragmentToShow)
                                    .setBackstackTag(BACKSTACK_TAG)
                                    .setTransitionPreset(1)
                                    .navigate();
                        }
                    }
                });

                // Habits without an image URL have the recycled holder's image cleared.
                if(item.getHabit().getImageUrl() != null) {
                    // The cross-fade makes the image appear smoothly when a recycled cell gets a
                    // new picture.
                    RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(getContext()).load(item.getHabit().getImageUrl());
                    drawableRequestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                    drawableRequestBuilder.into(habitViewHolder.image);
                } else {
                    Glide.with(getContext()).load((String) null).into(habitViewHolder.image);
                }
            } else if (viewType == TYPE_CUSTOM) {
                CustomItem customItem = (CustomItem) items.get(position);
                final CustomViewHolder cHolder = (CustomViewHolder) holder;

                // A CustomItem built with no arguments has a null title and icon 0, so it shows
                // the add label and add icon.
                if(customItem.getTitle() != null) {
                    cHolder.title.setText(customItem.getTitle());
                } else {
                    cHolder.title.setText(R.string.wellbeing_habits_add_a_custom_activity);
                }

                if(customItem.getIconRes() > 0) {
                    cHolder.icon.setImageResource(customItem.getIconRes());
                } else {
                    cHolder.icon.setImageResource(R.drawable.ic_add_small);
                }

                cHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Replaces the collapsed row in place with the expanded form.
                        // getAdapterPosition gives the row's current index even if rows shifted
                        // since binding.
                        items.set(cHolder.getAdapterPosition(), new CustomExpandedItem(getString(R.string.wellbeing_habit_selection_custom_activity_title), getString(R.string.wellbeing_habit_selection_custom_activity_description)));
                        adapter.notifyDataSetChanged();
                    }
                });
            } else if (viewType == TYPE_CUSTOM_EXPANDED) {
                CustomExpandedItem customExpandedItem = (CustomExpandedItem) items.get(position);
                final CustomExpandedViewHolder cHolder = (CustomExpandedViewHolder) holder;

                cHolder.title.setText(customExpandedItem.getTitle());
                cHolder.description.setHint(customExpandedItem.getDescriptionHint());
                cHolder.imageSelection.setText(customExpandedItem.getUploadButtonLabel());
                cHolder.confirm.setText(customExpandedItem.getConfirmLabel());
                cHolder.cancel.setText(customExpandedItem.getCancelLabel());

                // Shared by the collapse icon and the cancel button. It clears the typed name, the
                // pending camera path and the chosen image, then puts back the collapsed row.
                View.OnClickListener clearListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cHolder.description.setText("");
                        photoUrl = null;
                        imageUrl.setValue(null);
                        items.set(cHolder.getAdapterPosition(), new CustomItem());
                        adapter.notifyDataSetChanged();
                    }
                };

                cHolder.collapseIcon.setOnClickListener(clearListener);

                if(imageUrl != null) {
                    // On rebind, shows an image already chosen before this holder was bound.
                    if(imageUrl.getValue() != null) {
                        RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(getActivity()).load(imageUrl.getValue());
                        drawableRequestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                        drawableRequestBuilder.into(cHolder.image);
                    }

                    // Subscribes once, and a camera or gallery result loads into the holder bound
                    // most recently.
                    expandedViewHolder = cHolder;
                    if(!imageUrlObserved) {
                        imageUrlObserved = true;
                        imageUrl.observe(WellbeingHabitSelectionFragment.this, new Observer<String>() {
                            @Override
                            public void onChanged(@Nullable String s) {
                                if(s != null && expandedViewHolder != null && expandedViewHolder.image != null) {
                                    RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(getActivity()).load(s);
                                    drawableRequestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                                    drawableRequestBuilder.into(expandedViewHolder.image);
                                }
                            }
                        });
                    }
                }

                cHolder.imageSelection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker reports camera, gallery or a direct file path; each route
                        // ends by posting a path to imageUrl, for the camera only once the result
                        // comes back.
                        PhotoPickerDialog photoPickerDialog = new PhotoPickerDialog();
                        photoPickerDialog.setListener(new PhotoPickerDialog.OnImageOptionSelectedListener() {
                            @Override
                            public void onTakePhotoSelected() {
                                PhotoUtils.PhotoHelperBundle bundle = PhotoUtils.getPhotoIntent(getContext(), 0);
                                // The camera path is kept so onActivityResult can post it once the
                                // photo is taken.
                                photoUrl = bundle.getFilePath();
                                startActivityForResult(bundle.getIntent(), REQUEST_TAKE_PHOTO);
                            }

                            @Override
                            public void onGallerySelected() {
                                PhotoUtils.PhotoHelperBundle bundle = PhotoUtils.getPhotoIntent(getContext(), 1);
                                startActivityForResult(bundle.getIntent(), REQUEST_GALLERY);
                            }

                            @Override
                            public void onImageSelected(String filepath) {
                                // A path supplied by the dialog itself needs no activity result.
                                imageUrl.postValue(filepath);
                            }
                        });
                        photoPickerDialog.show(getChildFragmentManager(), "_PHOTO_PICKER_DIALOG");
                    }
                });

                cHolder.confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The name and path are stored in fields before validation so a 503 retry
                        // can reuse them. An empty name is reported first, then a missing image.
                        habitName = cHolder.description.getText().toString();
                        habitFilePath = imageUrl.getValue();

                        if(habitName.isEmpty()) {
                            showError(getString(R.string.wellbeing_habit_selection_custom_error_no_name));
                        } else if(habitFilePath == null || habitFilePath.isEmpty()) {
                            showError(getString(R.string.wellbeing_habit_selection_custom_error_no_image));
                        } else {
                            createCustomHabit(habitName, habitFilePath);
                        }
                    }
                });

                cHolder.cancel.setOnClickListener(clearListener);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Row holding a fixed, already formatted title string.
     */
    private class TitleItem extends ListItem {

        private String title;

        public TitleItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_TITLE;
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            // The layout root is the TextView itself, with no child lookup.
            title = (TextView) itemView;
        }
    }

    /**
     * Wraps a Habit read from Realm; its name and image URL are read at bind time.
     */
    private class HabitItem extends ListItem {
        private Habit habit;

        public HabitItem(Habit habit) {
            this.habit = habit;
        }

        public Habit getHabit() {
            return habit;
        }


        @Override
        public int getViewType() {
            return TYPE_HABIT;
        }
    }

    private class HabitViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView image;

        public HabitViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.ivImage);
            title = itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * The no-argument constructor leaves the title null and the icon 0, so binding uses the
     * defaults.
     */
    private class CustomItem extends ListItem {
        private String title;
        private int iconRes;

        public CustomItem() {

        }

        public CustomItem(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_CUSTOM;
        }
    }

    private class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public CustomViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.ivIcon);
            title = itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Labels for the expanded custom-habit form. The two-argument constructor fills the button
     * labels with getString, so the fragment must be attached when it is built.
     */
    private class CustomExpandedItem extends ListItem {
        private String title;
        private String descriptionHint;
        private String uploadButtonLabel;

        private String confirmLabel;
        private String cancelLabel;

        public CustomExpandedItem(String title, String descriptionHint) {
            this.title = title;
            this.descriptionHint = descriptionHint;

            uploadButtonLabel = getString(R.string.wellbeing_habit_selection_custom_activity_upload);
            confirmLabel = getString(R.string.generic_confirm);
            cancelLabel = getString(android.R.string.cancel);
        }

        public CustomExpandedItem(String title, String descriptionHint, String uploadButtonLabel, String confirmLabel, String cancelLabel) {
            this.title = title;
            this.descriptionHint = descriptionHint;

            this.uploadButtonLabel = uploadButtonLabel;
            this.confirmLabel = confirmLabel;
            this.cancelLabel = cancelLabel;
        }

        public String getCancelLabel() {
            return cancelLabel;
        }

        public String getConfirmLabel() {
            return confirmLabel;
        }

        public String getDescriptionHint() {
            return descriptionHint;
        }

        public String getTitle() {
            return title;
        }

        public String getUploadButtonLabel() {
            return uploadButtonLabel;
        }

        @Override
        public int getViewType() {
            return TYPE_CUSTOM_EXPANDED;
        }
    }

    private class CustomExpandedViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView collapseIcon;
        public EditText description;
        public ImageView image;
        public Button imageSelection;
        public Button confirm;
        public Button cancel;

        public CustomExpandedViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
            // The ivIcon view in the expanded layout acts as the collapse control.
            collapseIcon = itemView.findViewById(R.id.ivIcon);
            description = itemView.findViewById(R.id.etDescription);
            image = itemView.findViewById(R.id.ivImage);
            imageSelection = itemView.findViewById(R.id.btnPhoto);
            confirm = itemView.findViewById(R.id.btnSubmit);
            cancel = itemView.findViewById(R.id.btnCancel);
        }
    }

    /**
     * Sets spacing per row type. Title rows get only the default offsets.
     */
    private class HabitDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // The position is made relative to the first habit row, so that column counting starts
            // at the first habit and not at the title.
            int viewType = parent.getChildViewHolder(view).getItemViewType();
            int position = parent.getChildAdapterPosition(view);

            if(viewType == TYPE_HABIT) {
                int firstpos = getFirstOccurrenceOfType(TYPE_HABIT);
                if(firstpos >= 0) {
                    position -= firstpos;
                }

                // Example with 2 columns and habits starting at index 1: adapter position 4
                // becomes 3, and 3 % 2 = 1, the last column. Outer edges get paddingLarge and
                // inner edges get half of paddingMedium, so two neighbouring cells are
                // paddingMedium apart.
                int xPosInGrid = position % columnCount;

                if (xPosInGrid == 0) {
                    outRect.left = paddingLarge;
                    outRect.right = paddingMedium / 2;
                } else if (xPosInGrid == columnCount - 1) {
                    outRect.left = paddingMedium / 2;
                    outRect.right = paddingLarge;
                } else {
                    outRect.left = paddingMedium / 2;
                    outRect.right = paddingMedium / 2;
                }

                outRect.top = paddingMedium;
            } else if (viewType == TYPE_CUSTOM) {

                // The collapsed custom row spans the width with large side margins and twice the
                // large padding below, leaving space at the end of the list.
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.top = paddingMedium;
                outRect.bottom = paddingLarge * 2;

            } else if(viewType == TYPE_CUSTOM_EXPANDED) {
                // The expanded form gets large padding on three sides and large plus medium below.
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.top = paddingLarge;
                outRect.bottom = paddingLarge + paddingMedium;
            }
        }
    }
}
