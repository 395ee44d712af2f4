/*
 * Shows an editor for writing a comment against one emotion, with recommended podcasts listed
 * below it. The emotion is read from Realm by the id passed in the arguments. Once it loads, the
 * list gets its editor row and a background thread fetches recommendations. Background threads
 * post network results to LiveData in the fragment-scoped view model, and observers handle them on
 * the main thread. Submitting validates the text, blocks the UI, posts the reply, then clears the
 * input and stores the returned record. On an error code of 503, the activity refreshes the token
 * and the request is retried.
 */
package com.renlemex.renlemex.fragment.emotion;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.audio.Podcast;
import com.renlemex.renlemex.data.entity.emotion.Emotion;
import com.renlemex.renlemex.data.network.json.audio.PodcastsResponse;
import com.renlemex.renlemex.data.network.json.emotion.UserEmotionResponse;
import com.renlemex.renlemex.fragment.audio.PodcastDetailFragment;
import com.renlemex.renlemex.navigator.Navigator;

import io.realm.RealmQuery;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.Arrays;

public class EmotionLogEditorFragment extends Fragment {

  public static final String BACKSTACK_TAG = "_emotionLogEditorFragment";
  public static final String ARG_EMOTION_ID = "_emotionId";

  /**
   * The limit is compared with the character length of the comment, not a count of words.
   */
  private final int MAX_WORD_COUNT = 1000;

  /**
   * These codes are returned by the list item classes and drive holder creation, binding and
   * decoration.
   */
  private final int TYPE_EDITOR = 1;
  private final int TYPE_HEADING = 2;
  private final int TYPE_PODCAST = 3;

  private EmotionLogViewModel emotionLogViewModel;

  private Toolbar tbToolbar;
  private RecyclerView rvItems;
  private ProgressBar pbProgress;
  private FrameLayout flBlocker;

  /**
   * Opened once per fragment instance and closed in onDestroy, so it outlives any single view.
   */
  private Realm realm;
  private SharedPreferences sp;
  /**
   * Stays -1 when no argument is given; only a positive id triggers the Realm lookup.
   */
  private int emotionId = -1;
  /**
   * A Realm-managed object filled in by an async query, so it may exist before its data is loaded.
   */
  private Emotion emotion;
  private Handler handler;
  private boolean showingRecommendations = false;

  private LinearLayoutManager layoutManager;

  private int paddingMedium;
  private int paddingLarge;

  /**
   * Backing list for the adapter; every change to it is followed by a matching notify call.
   */
  private ArrayList<ListItem> items = new ArrayList<>();
  private EmotionAdapter adapter;

  @Override
  public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(li, container, savedInstanceState);

    View root = li.inflate(R.layout.fragment_emotion_editor, container, false);
    tbToolbar = root.findViewById(R.id.tbToolbar);
    rvItems = root.findViewById(R.id.rvItems);
    pbProgress = root.findViewById(R.id.pbProgress);
    flBlocker = root.findViewById(R.id.flBlocker);

    // The fragment instance can survive its view being destroyed and rebuilt, so an existing Realm
    // and emotion are reused.
    if (realm == null) {
      realm = Realm.getDefaultInstance();
    }
    emotionLogViewModel = ViewModelProviders.of(this).get(EmotionLogViewModel.class);
    handler = new Handler(Looper.getMainLooper());

    sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
    if (getArguments() != null) {
      emotionId = getArguments().getInt(ARG_EMOTION_ID, emotionId);
    }

    // getDimension returns pixels as a float; the cast truncates any fraction.
    paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
    paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

    layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    adapter = new EmotionAdapter();
    rvItems.setLayoutManager(layoutManager);
    rvItems.setAdapter(adapter);
    rvItems.addItemDecoration(new EmotionDecoration());

    // On the first view the emotion is loaded asynchronously; on a rebuilt view it is already
    // present, so the title and list are set up at once.
    if (emotion == null) {
      if (emotionId > 0) {
        RealmQuery<Emotion> query = realm.where(Emotion.class);
        query.equalTo("id", emotionId);
        // findFirstAsync returns at once with an unloaded object; the listener fires when the
        // query completes.
        emotion = query.findFirstAsync();
        emotion.addChangeListener(new RealmChangeListener<RealmModel>() {
          @Override
          public void onChange(RealmModel frozenPodcasts) {
            onPodcastAcquired();
            // Removing the listeners after the first change keeps later Realm writes to this
            // emotion from rebuilding the list and refetching podcasts.
            emotion.removeAllChangeListeners();
          }
        });
      }
    } else {
      onPodcastAcquired();
    }

    root.findViewById(R.id.ibClose).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().onBackPressed();
      }
    });

    // Gives clearInput a non-null value before any observer or toggle reads it. The toggle on
    // success unboxes the stored value, and the editor row's clear observer checks it to skip the
    // first delivery.
    emotionLogViewModel.clearInput.setValue(true);
    setupList();
    setupObservers();

    return root;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    realm.close();

  }

  @Override
  public void onResume() {
    super.onResume();
    ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.white), true);
  }

  /**
   * Runs after the emotion becomes available: sets the title, resets the list to the editor row
   * and starts the recommendation fetch.
   */
  private void onPodcastAcquired() {
    if (emotion != null) {
      tbToolbar.setTitle(getString(R.string.emotion_editor_title, emotion.getName()));
    }

    setupList();
    getRecommendedPodcastsFromNetwork();

  }

  /**
   * Clears every row, including any podcasts, and shows the progress bar until the emotion exists.
   */
  private void setupList() {
    items.clear();

    if (emotion != null) {
      pbProgress.setVisibility(View.GONE);
      items.add(new EditorItem());
    } else {
      pbProgress.setVisibility(View.VISIBLE);
    }

    adapter.notifyDataSetChanged();
  }

  private void setupObservers() {
    emotionLogViewModel.blockUI.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean blockUI) {
        if (blockUI != null && blockUI) {
          flBlocker.setVisibility(View.VISIBLE);
        } else {
          flBlocker.setVisibility(View.GONE);
        }
      }
    });

    emotionLogViewModel.emotionSubmitResponse.observe(getViewLifecycleOwner(), new Observer<UserEmotionResponse>() {
      @Override
      public void onChanged(final UserEmotionResponse response) {
        // Unboxes blockUI, which is set before any response arrives. It distinguishes a real null
        // reply, sent while the UI was blocked, from the null stored below. That stored null is
        // delivered again to this observer after blockUI was set false, so no error dialog
        // appears.
        boolean hasShownUI = emotionLogViewModel.blockUI.getValue();
        emotionLogViewModel.blockUI.setValue(false);

        if (response != null) {
          if (response.isSuccess()) {
            // Empties the stored comment first, so the character count and a later rebind both see
            // empty text.
            emotionLogViewModel.emotionLogComment.setValue("");

            // The clear observer ignores the value itself. Flipping it just makes a change to
            // deliver, which empties the EditText.
            emotionLogViewModel.clearInput.setValue(!emotionLogViewModel.clearInput.getValue());

            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setMessage(R.string.emotion_editor_submission_success);
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });
            alert.create().show();

            if (response.getData() != null && response.getData().getUserEmotion() != null) {
              // The returned user emotion is written off the main thread; only a debug log marks
              // success.
              realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                  realm.insertOrUpdate(response.getData().getUserEmotion());
                }
              }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                  Log.d("EMOTION", "User Emotion saved to DB");
                }
              });
            }

          } else {
            if (response.getError().getCode() == 503) {

              // Reads the stored token and passes it to the activity. After refreshing, the
              // activity runs the callback, which submits the comment again.
              String refreshToken = sp.getString("_authToken", "");

              if (isAdded()) {
                ((MainActivity) getActivity()).handleRefreshTokenRequest(refreshToken, false, new Runnable() {
                  @Override
                  public void run() {
                    submitEmotionLog();
                  }
                });
              }
            }
          }

          // Resetting to null stops a rebuilt view from handling the same reply again and
          // reshowing the dialog.
          emotionLogViewModel.emotionSubmitResponse.setValue(null);

        } else {
          if (hasShownUI) {
            showError(getString(R.string.error_generic_unknown));
          }
        }
      }
    });

    emotionLogViewModel.podcastRecommendationResponse.observe(getViewLifecycleOwner(), new Observer<PodcastsResponse>() {
      @Override
      public void onChanged(final PodcastsResponse response) {

        if (!showingRecommendations && response != null) {
          if (response.isSuccess()) {
            if (response.getData() != null && response.getData().getPodcasts() != null) {
              // The podcasts are saved to Realm in the background while the same array is shown in
              // the list at once.
              realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                  RealmList<Podcast> masterPodcastList = new RealmList<>();
                  masterPodcastList.addAll(Arrays.asList(response.getData().getPodcasts()));
                  realm.insertOrUpdate(masterPodcastList);
                }
              });

              addRecommendationsToList(response.getData().getPodcasts());
            }

          } else {
            if (response.getError().getCode() == 503) {

              // On 503 the token is refreshed the same way, then the recommendation request is
              // repeated.
              final String refreshToken = sp.getString("_authToken", "");

              if (isAdded()) {
                ((MainActivity) getActivity()).handleRefreshTokenRequest(refreshToken, false, new Runnable() {
                  @Override
                  public void run() {
                    getRecommendedPodcastsFromNetwork();
                  }
                });
              }
            }
          }
        }
      }
    });
  }

  /**
   * Replaces any earlier recommendation rows with a heading followed by the given podcasts.
   * Removing stale rows first means a redelivered response does not duplicate them.
   */
  private void addRecommendationsToList(Podcast[] podcasts) {
    if (!showingRecommendations) {

      // Remove all headings and podcasts
      for (int i = items.size() - 1; i >= 0; i--) {
        if (items.get(i).getViewType() == TYPE_HEADING || items.get(i).getViewType() == TYPE_PODCAST) {
          items.remove(i);
          adapter.notifyItemRemoved(i);
        }
      }

      int position = items.size();

      items.add(new HeaderItem(getString(R.string.emotion_editor_recommendation_title)));

      for (Podcast podcast : podcasts) {
        items.add(new PodcastItem(podcast));
      }

      // Counts the heading plus each podcast. With only the editor row and 3 podcasts, position is
      // 1 and 4 rows are inserted at positions 1 to 4.
      adapter.notifyItemRangeInserted(position, podcasts.length + 1);
    }
  }

  private void showError(String message) {
    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
    alert.setTitle(R.string.generic_error);
    alert.setMessage(message);
    alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
      }
    });
    alert.create().show();
  }

  /**
   * The activity is captured on the main thread, because getActivity may return null later.
   * postValue is used because the result comes back off the main thread.
   */
  private void getRecommendedPodcastsFromNetwork() {
    final MainActivity activity = (MainActivity) getActivity();
    new Thread(new Runnable() {
      @Override
      public void run() {
        emotionLogViewModel.podcastRecommendationResponse.postValue(
          activity.getNetworking().getRecommendedEmotionPodcasts(emotionId));
      }
    }, "RECOMMENDATION_NETWORK_THREAD").start();
  }

  /**
   * Does nothing when the comment is null or empty and shows an error when it is too long. For
   * example, 1001 characters fails the check against 1000.
   */
  private void submitEmotionLog() {

    if (emotionLogViewModel.emotionLogComment.getValue() != null) {

      if (emotionLogViewModel.emotionLogComment.getValue().length() > MAX_WORD_COUNT) {
        showError(getString(R.string.emotion_editor_input_exceed_limits));
        return;
      }

      if (emotionLogViewModel.emotionLogComment.getValue().isEmpty()) {
        return;
      }

      // Block UI
      emotionLogViewModel.blockUI.setValue(true);

      // Run in the background
      final MainActivity activity = (MainActivity) getActivity();
      // The thread reads the comment again when it runs, so it sends whatever is stored at that
      // moment.
      new Thread(new Runnable() {
        @Override
        public void run() {
          emotionLogViewModel.emotionSubmitResponse.postValue(
            activity.getNetworking().submitEmotionLog(emotionId, emotionLogViewModel.emotionLogComment.getValue()));
        }
      }, "EMOTION_LOG_SUBMIT_THREAD").start();
    }
  }

  /**
   * Scoped to this fragment by ViewModelProviders.of(this), so the typed comment and pending
   * replies survive view recreation. Both the fragment and the editor row's bindings read and
   * write these fields.
   */
  public static class EmotionLogViewModel extends ViewModel {
    public MutableLiveData<Boolean> blockUI = new MutableLiveData<>();
    public MutableLiveData<String> emotionLogComment = new MutableLiveData<>();
    public MutableLiveData<UserEmotionResponse> emotionSubmitResponse = new MutableLiveData<>();
    public MutableLiveData<Boolean> clearInput = new MutableLiveData<>();
    public MutableLiveData<PodcastsResponse> podcastRecommendationResponse = new MutableLiveData<>();
  }

  private class EmotionAdapter extends RecyclerView.Adapter {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

      // Each of the three view types has its own layout and holder.
      if (viewType == TYPE_EDITOR) {
        View root = getLayoutInflater().inflate(R.layout.listitem_emotion_editor_item, parent, false);
        return new EditorViewHolder(root);
      } else if (viewType == TYPE_HEADING) {
        View root = getLayoutInflater().inflate(R.layout.listitem_common_header, parent, false);
        return new HeaderViewHolder(root);
      } else if (viewType == TYPE_PODCAST) {
        View root = getLayoutInflater().inflate(R.layout.listitem_emotion_editor_podcast, parent, false);
        return new PodcastViewHolder(root);
      }

      return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
      int type = items.get(position).getViewType();

      if (type == TYPE_EDITOR) {
        final EditorViewHolder editorHolder = (EditorViewHolder) viewHolder;

        // The editor row can be bound before the async query fills the emotion; it is left unbound
        // until the object is present and valid.
        if (emotion == null) {
          return;
        }

        if (!emotion.isValid()) {
          return;
        }

        RequestBuilder<Drawable> emotionRequest = Glide.with(getActivity()).load(emotion.getImageUrl());
        emotionRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
        emotionRequest.into(editorHolder.icon);

        editorHolder.description.setText(emotion.getInfo());
        // Posting defers the check until after layout, when the description has a real height. Its
        // pixel height is compared with the collapsed maximum, and "show more" is hidden when the
        // text already fits.
        handler.post(new Runnable() {
          @Override
          public void run() {
            int collapsedHeight = editorHolder.description.getMaxHeight();
            if (collapsedHeight > 0) {
              int lines = editorHolder.description.getBottom() - editorHolder.description.getTop();
              Log.d("EMOTION", "Description Height: " + lines + " :: Max Height: " + collapsedHeight);

              if (lines < collapsedHeight)
                editorHolder.showMore.setVisibility(View.GONE);
            }

          }
        });

        editorHolder.showMore.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Animates the expansion; a max height of Integer.MAX_VALUE removes the collapsed
            // limit.
            TransitionManager.beginDelayedTransition((ViewGroup) editorHolder.itemView);
            editorHolder.description.setMaxHeight(Integer.MAX_VALUE);
            editorHolder.showMore.setVisibility(View.GONE);
          }
        });

        // The old watcher is removed before setText, so restoring the stored comment does not
        // write back to the view model. Replacing it also stops watchers piling up across rebinds.
        if (editorHolder.textWatcher != null) {
          editorHolder.input.removeTextChangedListener(editorHolder.textWatcher);
        }

        editorHolder.input.setText(emotionLogViewModel.emotionLogComment.getValue());
        editorHolder.textWatcher = new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            emotionLogViewModel.emotionLogComment.setValue(s.toString());
          }

          @Override
          public void afterTextChanged(Editable s) {
          }
        };
        editorHolder.input.addTextChangedListener(editorHolder.textWatcher);

        // Observers from an earlier bind are removed first, so LiveData holds one per holder.
        // Using the view lifecycle owner detaches them when the view is destroyed.
        if (editorHolder.viewModelObserver != null) {
          emotionLogViewModel.emotionLogComment.removeObserver(editorHolder.viewModelObserver);
        }

        // Shows the remaining characters. With 1005 characters it shows -5, and the observer below
        // turns that red.
        int wordCount = MAX_WORD_COUNT - editorHolder.input.getText().toString().length();
        editorHolder.count.setText(String.valueOf(wordCount));

        editorHolder.viewModelObserver = new Observer<String>() {
          @Override
          public void onChanged(String s) {
            int wordCount = MAX_WORD_COUNT - (s != null ? s.length() : 0);
            editorHolder.count.setText(String.valueOf(wordCount));

            if (wordCount < 0) {
              editorHolder.count.setTextColor(getResources().getColor(R.color.red));
            } else {
              editorHolder.count.setTextColor(getResources().getColor(R.color.greyDark));
            }
          }
        };
        emotionLogViewModel.emotionLogComment.observe(getViewLifecycleOwner(), editorHolder.viewModelObserver);

        if (editorHolder.clearInputObserver != null) {
          emotionLogViewModel.clearInput.removeObserver(editorHolder.clearInputObserver);
        }
        // Without the skip, every rebind would wipe the text just restored from the view model,
        // because clearInput already holds a value.
        editorHolder.clearInputObserver = new Observer<Boolean>() {
          // The value already stored at registration is delivered at once and is skipped.
          private boolean skipStoredValue = emotionLogViewModel.clearInput.getValue() != null;

          @Override
          public void onChanged(Boolean clearInput) {
            if (skipStoredValue) {
              skipStoredValue = false;
              return;
            }
            // Any later change clears the text, whatever the value.
            editorHolder.input.setText("");
          }
        };
        emotionLogViewModel.clearInput.observe(getViewLifecycleOwner(), editorHolder.clearInputObserver);

        editorHolder.submit.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            submitEmotionLog();
          }
        });

      } else if (type == TYPE_HEADING) {
        // Heading rows take their text from the item, not from the holder.
        HeaderItem headerItem = (HeaderItem) items.get(position);

        HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;
        headerHolder.title.setText(headerItem.getTitle());

      } else if (type == TYPE_PODCAST) {

        final PodcastItem podcastItem = (PodcastItem) items.get(position);

        PodcastViewHolder podcastHolder = (PodcastViewHolder) viewHolder;
        podcastHolder.title.setText(podcastItem.getPodcast().getTitle());

        // The small image is loaded with a cross-fade, as is the emotion icon.
        RequestBuilder<Drawable> request = Glide.with(getContext()).load(podcastItem.getPodcast().getSmallImageUrl());
        request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
        request.into(podcastHolder.image);

        podcastHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            Bundle args = new Bundle();
            // The podcast id is passed under the key the detail fragment reads, and this
            // fragment's tag is used for the back stack.
            args.putInt("_podcastId", podcastItem.getPodcast().getId());

            Fragment frag = new PodcastDetailFragment();
            frag.setArguments(args);

            Navigator.Builder(getActivity())
              .setFragment(frag)
              .setBackstackTag(BACKSTACK_TAG)
              .setTransitionPreset(1)
              .navigate();
          }
        });
      }

    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public int getItemViewType(int position) {
      // Delegates to the item, so the row type always matches the list entry at that position.
      return items.get(position).getViewType();
    }
  }

  private class EditorItem extends ListItem {
    @Override
    public int getViewType() {
      return TYPE_EDITOR;
    }
  }

  private class EditorViewHolder extends RecyclerView.ViewHolder {

    /**
     * Per-holder state kept with the views; the watcher and observers are stored so the next bind
     * can detach them.
     */
    public boolean hasRunShowMoreProcess = false;

    public ImageView icon;
    public TextView description;
    public TextView showMore;
    public TextView caption;
    public TextView count;
    public EditText input;
    public Button submit;

    public Observer<String> viewModelObserver;
    public Observer<Boolean> clearInputObserver;

    public TextWatcher textWatcher;

    public EditorViewHolder(@NonNull View root) {
      super(root);

      icon = root.findViewById(R.id.ivIcon);
      description = root.findViewById(R.id.tvDescription);
      caption = root.findViewById(R.id.tvCaption);
      count = root.findViewById(R.id.tvCount);
      input = root.findViewById(R.id.etInput);
      submit = root.findViewById(R.id.btnSubmit);
      showMore = root.findViewById(R.id.tvShowMore);
    }
  }

  private class HeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView title;

    public HeaderViewHolder(@NonNull View root) {
      super(root);

      // The header layout's root is itself the TextView, so no lookup is needed.
      title = (TextView) root;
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

  private class PodcastViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView title;

    public PodcastViewHolder(@NonNull View root) {
      super(root);

      image = root.findViewById(R.id.ivImage);
      title = root.findViewById(R.id.tvTitle);
    }
  }

  private class PodcastItem extends ListItem {
    private Podcast podcast;

    public PodcastItem(Podcast podcast) {
      this.podcast = podcast;
    }

    public Podcast getPodcast() {
      return podcast;
    }

    @Override
    public int getViewType() {
      return TYPE_PODCAST;
    }
  }

  /**
   * Podcast rows get medium vertical and large horizontal spacing, and the last row gets large
   * bottom spacing.
   */
  private class EmotionDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);

      int type = parent.getChildViewHolder(view).getItemViewType();
      int position = parent.getChildAdapterPosition(view);

      if (type == TYPE_PODCAST) {
        outRect.top = paddingMedium;
        outRect.left = paddingLarge;
        outRect.right = paddingLarge;
        outRect.bottom = paddingMedium;
      }

      // Runs after the podcast case, so it overrides that bottom value. With an editor, a heading
      // and 3 podcasts, the row at position 4 ends with large bottom spacing.
      if (position == items.size() - 1) {
        outRect.bottom = paddingLarge;
      }
    }
  }
}
