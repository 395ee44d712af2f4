/*
 * Builds the signed-in user's profile screen as a vertical list: a photo row at the top, an
 * optional alert row built from the user's alert, then fixed option rows that each open another
 * screen through Navigator. onCreateView sets up the toolbar, list, Realm instance and observers,
 * and onResume asks MainActivity for fresh user data and rebuilds the list. Tapping the photo
 * opens a picker; the camera, gallery and direct-selection paths all end in uploadProfileImage.
 * That method resizes the file, calls the network on a background thread and posts the response to
 * the view model. The response observer stores a returned user in Realm, and on error code 503
 * refreshes the token through MainActivity and retries with currentPhotoPath, while
 * networkInFlight shows or hides a blocking overlay.
 */
package com.renlemex.renlemex.fragment.dashboard;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import com.bumptech.glide.Glide;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.entity.user.UserAlert;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.onboarding.UserRegistrationResponse;
import com.renlemex.renlemex.dialog.PhotoPickerDialog;
import com.renlemex.renlemex.fragment.onboard.OnboardEmailVerifyFragment;
import com.renlemex.renlemex.fragment.shared.UniversityDetailsFragment;
import com.renlemex.renlemex.fragment.shared.UserDetailsFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.PhotoUtils;
import com.renlemex.renlemex.utils.RoundDrawable;
import com.renlemex.renlemex.utils.UserUtil;

import io.realm.Realm;

import java.util.ArrayList;

public class ProfileLandingFragment extends Fragment {
    /**
     * Used as the backstack tag for every screen opened from this list, so all of them share one
     * backstack entry name.
     */
    public static final String BACKSTACK_TAG = "_profileLandingFragment";

    /**
     * The camera and gallery request codes must differ, because onActivityResult tells the two
     * flows apart only by this value.
     */
    private final int REQUEST_PROFILE_IMAGE_CAMERA = 111;
    private final int REQUEST_PROFILE_IMAGE_GALLERY = 112;
    /**
     * Holds the last path passed to uploadProfileImage, so the 503 token-refresh callback can
     * upload the same file again without asking the user.
     */
    private String currentPhotoPath;

    /**
     * Scoped to this fragment in onCreateView; it holds the upload response, the in-flight flag
     * and the pending camera path.
     */
    private ProfileLandingViewModel profileLandingViewModel;
    private SystemBarViewModel systemBarViewModel;

    /**
     * Opened in onCreateView and closed in onDestroy; the profile response observer schedules its
     * async user write through this instance.
     */
    private Realm realm;
    /**
     * Loaded with UserUtil.getUser() in onCreateView and replaced with UserUtil.getUser(true)
     * after each refresh. setupList, the alert click handler and the photo binding all read this
     * field at the time they run.
     */
    private User user;
    private SharedPreferences sp;

    private RecyclerView rvItems;
    private LinearLayoutManager layoutManager;
    private ProfileAdapter adapter;
    private View vStatusBarSpace;
    private Toolbar tbToolbar;
    private View flBlocker;

    private int paddingMedium;
    private int paddingLarge;

    /**
     * Each list item reports one of these two values, and the adapter picks both the layout and
     * the holder class from it.
     */
    private final int TYPE_IMAGE = 1;
    private final int TYPE_OPTION = 2;

    private Handler handler;

    /**
     * Backs the adapter. setupList clears and refills it, and ProfileDecoration uses its size to
     * find the last row.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    /**
     * Being a ViewModel, its fields outlive fragment views recreated by configuration changes.
     * photoUrl carries the camera's target file path from launch to onActivityResult.
     */
    public static class ProfileLandingViewModel extends ViewModel {
        /**
         * Posted from the upload thread and observed in setupObservers. It is reset to null after
         * a successful save, so a newly attached observer that receives the stored value skips it
         * through its null check.
         */
        public MutableLiveData<UserRegistrationResponse> profileUpdateResponse = new MutableLiveData<>();
        /**
         * Starts with no value; its observer ignores null, so the overlay keeps its layout state
         * until the first true or false is set.
         */
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();
        public String photoUrl = null;
    }

    //region RecyclerView Setup
    private void setupList() {
        // The menu is inflated in onCreateView before this first runs, so the signout item can be
        // found here and shown or hidden to match the user.
        boolean canLogout = user.canLogout();
        if (tbToolbar.getMenu() != null) {
            tbToolbar.getMenu().findItem(R.id.action_signout).setVisible(canLogout);
        }

        // The list is cleared before it is refilled, because this method runs on view creation and
        // again after every refresh from onResume; otherwise the rows would be duplicated.
        items.clear();
        // The image row is always at position 0, and only the option rows below it depend on user
        // data.
        items.add(new ImageItem());
        // The alert row is the only one built with showAlert set to true, so it alone shows the
        // alert badge, and it sits directly under the photo.
        if (user.getAlert() != null) {
            UserAlert alert = user.getAlert();
            items.add(new OptionItem(alert.getTitle(), alert.getMessage(), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The alert type is read again when the row is clicked, from whatever user
                    // object is current then. Only "provideEmail" and "verifyEmail" lead anywhere;
                    // any other type makes the click do nothing.
                    if ("provideEmail".equals(user.getAlert().getType())) {
                        Fragment fragment = new ProfileChangeEmailFragment();
                        Navigator.Builder(getActivity())
                                .setFragment(fragment)
                                .setBackstackTag(BACKSTACK_TAG)
                                .setTransitionPreset(4)
                                .navigate();
                    } else if ("verifyEmail".equals(user.getAlert().getType())) {
                        Bundle theArgs = new Bundle();
                        // The email verification screen gets the same "_mode" value that the
                        // university and personal details rows pass to their screens.
                        theArgs.putInt("_mode", 2);

                        Fragment fragment = new OnboardEmailVerifyFragment();
                        fragment.setArguments(theArgs);
                        Navigator.Builder(getActivity())
                                .setFragment(fragment)
                                .setBackstackTag(BACKSTACK_TAG)
                                .setTransitionPreset(4)
                                .navigate();
                    }
                }
            }));
        }
        items.add(new OptionItem(getString(R.string.profile_landing_favourites), getString(R.string.profile_landing_favourites_description), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new FavouriteItemFragment();
                Navigator.Builder(getActivity())
                        .setFragment(fragment)
                        .setBackstackTag(BACKSTACK_TAG)
                        .setTransitionPreset(1)
                        .navigate();
            }
        }));
        items.add(new OptionItem(getString(R.string.profile_landing_privacy_settings), getString(R.string.profile_landing_privacy_settings_description), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new ProfilePrivacyFragment();
                Navigator.Builder(getActivity())
                        .setFragment(fragment)
                        .setBackstackTag(BACKSTACK_TAG)
                        .setTransitionPreset(1)
                        .navigate();
            }
        }));
        // A null subtitle makes the binder hide the subtitle view, so this row shows only its
        // title.
        items.add(new OptionItem(getString(R.string.profile_landing_change_university_details), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle theArgs = new Bundle();
                theArgs.putInt("_mode", 2);

                Fragment fragment = new UniversityDetailsFragment();
                fragment.setArguments(theArgs);
                Navigator.Builder(getActivity())
                        .setFragment(fragment)
                        .setBackstackTag(BACKSTACK_TAG)
                        .setTransitionPreset(1)
                        .navigate();
            }
        }));
        items.add(new OptionItem(getString(R.string.profile_landing_personal_details), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle theArgs = new Bundle();
                theArgs.putInt("_mode", 2);

                Fragment fragment = new UserDetailsFragment();
                fragment.setArguments(theArgs);
                Navigator.Builder(getActivity())
                        .setFragment(fragment)
                        .setBackstackTag(BACKSTACK_TAG)
                        .setTransitionPreset(1)
                        .navigate();
            }
        }));
        items.add(new OptionItem(getString(R.string.notifications_preferences), getString(R.string.notification_preferences_description), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new NotificationPreferencesFragment();
                Navigator.Builder(getActivity())
                        .setFragment(fragment)
                        .setBackstackTag(BACKSTACK_TAG)
                        .setTransitionPreset(1)
                        .navigate();
            }
        }));
        items.add(new OptionItem(getString(R.string.accessibility_title), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new AccessibilitySettingsFragment();
                Navigator.Builder(getActivity())
                        .setFragment(fragment)
                        .setBackstackTag(BACKSTACK_TAG)
                        .setTransitionPreset(1)
                        .navigate();
            }
        }));
        items.add(new OptionItem(getString(R.string.feedback_title), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new FeedbackSubmissionFragment();
                Navigator.Builder(getActivity())
                        .setFragment(fragment)
                        .setBackstackTag(BACKSTACK_TAG)
                        .setTransitionPreset(1)
                        .navigate();
            }
        }));
        // The whole list is rebuilt, so the adapter is told that every row changed rather than
        // being given specific positions.
        adapter.notifyDataSetChanged();
    }
    //endregion

    //region RecyclerView Types
    private class ImageItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_IMAGE;
        }
    }

    /**
     * Row model for one tappable option: title, optional subtitle, optional alert badge and the
     * click action that opens its screen.
     */
    private class OptionItem extends ListItem {
        private String title;
        private String subtitle;
        /**
         * Defaults to false, so only rows made with the four-argument constructor can show the
         * alert badge.
         */
        private boolean showAlert = false;
        private View.OnClickListener onClickListener;

        public OptionItem(String title, String subtitle, View.OnClickListener onClickListener) {
            this.title = title;
            this.subtitle = subtitle;
            this.onClickListener = onClickListener;
        }

        public OptionItem(String title, String subtitle, boolean showAlert, View.OnClickListener onClickListener) {
            this.title = title;
            this.subtitle = subtitle;
            this.showAlert = showAlert;
            this.onClickListener = onClickListener;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public boolean shouldShowAlert() {
            return showAlert;
        }

        @Override
        public int getViewType() {
            return TYPE_OPTION;
        }
    }
    //endregion

    //region RecyclerView Adapters & View Holders
    private class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the item itself, so the order of rows in items decides
            // which layout each position gets.
            return items.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            if (viewType == TYPE_IMAGE) {
                View view = getLayoutInflater().inflate(R.layout.listitem_profile_image, parent, false);
                viewHolder = new ImageViewHolder(view);
            } else if (viewType == TYPE_OPTION) {
                View view = getLayoutInflater().inflate(R.layout.listitem_common_option_item, parent, false);
                viewHolder = new OptionViewHolder(view);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The casts below depend on the rule that only ImageItem returns TYPE_IMAGE and only
            // OptionItem returns TYPE_OPTION.
            int viewType = items.get(position).getViewType();

            if (viewType == TYPE_IMAGE) {
                final ImageItem theItem = (ImageItem) items.get(position);
                final ImageViewHolder iHolder = (ImageViewHolder) holder;

                // When a URL exists, Glide loads it into a plain target. The result is applied
                // only when it is a BitmapDrawable, whose bitmap is wrapped in a RoundDrawable for
                // the round look.
                if (user.getProfileImageUrl() != null) {
                    Glide.with(getActivity())
                            .load(user.getProfileImageUrl())
                            .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable drawableResource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                    if (drawableResource instanceof BitmapDrawable) {
                                        Bitmap bitmap = ((BitmapDrawable) drawableResource).getBitmap();
                                        iHolder.image.setImageDrawable(new RoundDrawable(bitmap, 0, 0));
                                    }
                                }
                            });

                    // The content description is set at once, before the image load completes, so
                    // accessibility text matches whether the user has a photo or not.
                    iHolder.image.setContentDescription(getString(R.string.accessibility_profile_add_image_set));
                } else {
                    iHolder.image.setImageResource(R.drawable.im_profile_no_photo);
                    iHolder.image.setContentDescription(getString(R.string.accessibility_profile_add_image_default));
                }

                iHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new picker dialog and listener are created on each tap, and every one
                        // of the three choices ends in an upload or in the camera or gallery
                        // activity.
                        PhotoPickerDialog dialogFragment = new PhotoPickerDialog();
                        dialogFragment.setListener(new PhotoPickerDialog.OnImageOptionSelectedListener() {
                            @Override
                            public void onTakePhotoSelected() {
                                PhotoUtils.PhotoHelperBundle bundle = PhotoUtils.getPhotoIntent(getContext(), 0);
                                // The target file path is saved before the camera launches,
                                // because onActivityResult reads the photo from photoUrl and not
                                // from the returned intent.
                                profileLandingViewModel.photoUrl = bundle.getFilePath();
                                // A null intent means the camera cannot be started, and the user
                                // sees an error dialog about image permission instead.
                                if (bundle.getIntent() != null) {
                                    startActivityForResult(bundle.getIntent(), REQUEST_PROFILE_IMAGE_CAMERA);
                                } else {
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                                    builder.setTitle(R.string.generic_error);
                                    builder.setMessage(R.string.profile_error_profile_picture_image_permission_failure);
                                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }

                            @Override
                            public void onGallerySelected() {
                                PhotoUtils.PhotoHelperBundle bundle = PhotoUtils.getPhotoIntent(getContext(), 1);
                                startActivityForResult(bundle.getIntent(), REQUEST_PROFILE_IMAGE_GALLERY);
                            }

                            @Override
                            public void onImageSelected(String fileLocation) {
                                currentPhotoPath = fileLocation;
                                uploadProfileImage(currentPhotoPath);
                            }
                        });

                        // The picker is shown through the child fragment manager, so it is tied to
                        // this fragment rather than the activity.
                        dialogFragment.show(getChildFragmentManager(), "_PHOTOPICKER");
                    }
                });
            } else if (viewType == TYPE_OPTION) {
                OptionItem theItem = (OptionItem) items.get(position);
                OptionViewHolder vHolder = (OptionViewHolder) holder;

                vHolder.title.setText(theItem.getTitle());
                // Visibility is set in both directions on every bind, because recycled holders
                // would otherwise keep a badge or subtitle state from an earlier row.
                vHolder.alert.setVisibility((theItem.shouldShowAlert()) ? View.VISIBLE : View.GONE);
                if (theItem.getSubtitle() != null) {
                    vHolder.subtitle.setText(theItem.getSubtitle());
                    vHolder.subtitle.setVisibility(View.VISIBLE);
                } else {
                    vHolder.subtitle.setVisibility(View.GONE);
                }
                // Each row's click action is the listener given to its OptionItem in setupList.
                vHolder.itemView.setOnClickListener(theItem.getOnClickListener());
            }
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.ivImage);
        }
    }

    private class OptionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView alert;
        public TextView subtitle;

        public OptionViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
            subtitle = itemView.findViewById(R.id.tvSubtitle);
            alert = itemView.findViewById(R.id.tvAlert);
        }
    }
    //endregion

    //region RecyclerView Decoration
    private class ProfileDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Only the last row gets extra bottom space. For example, with no alert there are 8
            // rows, so position 7 gets paddingLarge at its bottom; with an alert the last position
            // is 8.
            if (parent.getChildAdapterPosition(view) == items.size() - 1) {
                outRect.bottom = paddingLarge;
            }
        }
    }
    //endregion

    private void refreshUser() {
        // get latest user data from API
        ((MainActivity)getActivity()).getMe(false, new MainActivity.OnUserRefreshedListener() {
            @Override
            public void onUserRefreshed(User theUser) {
                // The refreshed user passed to the callback is not used. The user is read again
                // through UserUtil.getUser(true), and then the list is rebuilt so the alert row
                // and the signout item match the new data.
                user = UserUtil.getUser(true);
                setupList();
            }
        });
    }

    //region Observers
    private void setupObservers() {
       // The spacer height is recalculated each time the shared status bar height changes.
       systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer theInteger) {
               setupStatusBar();
            }
        });

        profileLandingViewModel.profileUpdateResponse.observe(getViewLifecycleOwner(), new Observer<UserRegistrationResponse>() {
            @Override
            public void onChanged(UserRegistrationResponse theResponse) {
                // Any response, successful or not, ends the in-flight state first, so the blocking
                // overlay is removed even on errors.
                profileLandingViewModel.networkInFlight.setValue(false);
                if (theResponse != null) {
                    if (theResponse.isSuccess()) {
                        if (theResponse.getData().getUser() != null) {
                            // The returned user is written in an async Realm transaction. The
                            // write uses the Realm passed to execute, not the field, and the main
                            // thread goes on without waiting.
                            realm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(@NonNull Realm realm) {
                                    realm.insertOrUpdate(theResponse.getData().getUser());
                                }
                            });
                            // Clearing the value means a later view observing the same ViewModel
                            // does not save this user a second time.
                            profileLandingViewModel.profileUpdateResponse.setValue(null);
                        }
                    } else {
                        // Only error code 503 triggers a token refresh, using the stored
                        // "_authToken" with "" when it is absent; the retry then uploads
                        // currentPhotoPath again. Other errors only remove the overlay.
                        if (theResponse.getError().getCode() == 503) {
                            final String theToken = sp.getString("_authToken", "");

                            // getActivity is only cast and used while the fragment is attached.
                            if (isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(theToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadProfileImage(currentPhotoPath);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

        profileLandingViewModel.networkInFlight.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isInFlight) {
                // A null value, such as the initial empty state, leaves the overlay as it is.
                if (isInFlight != null) {
                    flBlocker.setVisibility((isInFlight) ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void setupStatusBar() {
        // A positive height from MainActivity shows the spacer at that exact height; zero or less
        // hides it.
        int statusBarHeight = ((MainActivity)getActivity()).getStatusBarHeight();
        if (statusBarHeight > 0) {
            vStatusBarSpace.setVisibility(View.VISIBLE);
            vStatusBarSpace.getLayoutParams().height = statusBarHeight;
        } else {
            vStatusBarSpace.setVisibility(View.GONE);
        }
    }
    //endregion

    //region Photos Profile Handling
    private void uploadProfileImage(String filePath) {
        // A null path clears the in-flight flag and logs, so nothing is resized or sent.
        if (filePath != null) {
            // The resize aims for at most 512 * 1024 = 524,288 bytes and starts from a resolution
            // setting of 1000.
            PhotoUtils.ResizeBundle resizeBundle = new PhotoUtils.ResizeBundle.Builder(filePath)
                    .setMaximumAllowedFileSize(512 * 1024)
                    .setStartingResolution(1000)
                    .build();

            PhotoUtils.resizeImageAsync(getContext(), resizeBundle, new PhotoUtils.OnImageResizedListener() {
                @Override
                public void onImageResized(final String resizedImagePath) {
                    // The overlay is shown only once resizing has finished, for the duration of
                    // the network call.
                    profileLandingViewModel.networkInFlight.setValue(true);
                    if (resizedImagePath != null) {
                        // The activity is captured before the thread starts, and the thread then
                        // calls it for networking.
                        final MainActivity activity = (MainActivity) getActivity();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // updateProfileImage returns its response directly, so it runs on
                                // a new thread. postValue hands the result back to the main thread
                                // for the observer.
                                profileLandingViewModel.profileUpdateResponse.postValue(activity.getNetworking().updateProfileImage(resizedImagePath));
                            }
                        }).start();

                    } else {
                        profileLandingViewModel.networkInFlight.setValue(false);
                        Log.e("PROFILE", "Resized image was NULL");
                    }
                }

                @Override
                public void onError(String message) {
                    profileLandingViewModel.networkInFlight.setValue(false);
                    Log.e("PROFILE", "Error returned: " + message);
                }
            });
        } else {
            profileLandingViewModel.networkInFlight.setValue(false);
            Log.e("PROFILE", "Could not upload profile image. Image Path was NULL.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelled camera or gallery picks change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PROFILE_IMAGE_CAMERA) {
                // The camera result is located through the path stored in the view model before
                // launch, which is why that field must be set before startActivityForResult.
                if (profileLandingViewModel.photoUrl != null) {
                    currentPhotoPath = profileLandingViewModel.photoUrl;
                    uploadProfileImage(currentPhotoPath);
                } else {
                    Log.e("PROFILE", "Error: Could not handle Camera Request, photo URL was NULL");
                }
            } else if (requestCode == REQUEST_PROFILE_IMAGE_GALLERY) {
                // For the gallery, the file path is taken from the returned intent data through
                // PhotoUtils.
                String filePath = PhotoUtils.getPhotoFilePathFromChooseIntent(getContext(), data);
                if (filePath != null) {
                    currentPhotoPath = filePath;
                    uploadProfileImage(currentPhotoPath);
                } else {
                    Log.e("PROFILE", "Error: Could not handle Gallery Request, returned path was NULL");
                }
            }
        }
    }

    //endregion

    //region Fragment Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_profile_landing, container, false);

        handler = new Handler(Looper.getMainLooper());

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        vStatusBarSpace = rootView.findViewById(R.id.vStatusBarSpace);
        tbToolbar = rootView.findViewById(R.id.tbToolbar);
        rvItems = rootView.findViewById(R.id.rvItems);
        flBlocker = rootView.findViewById(R.id.flBlocker);

        // Scoped to the activity, so its statusBarHeight value is shared with the activity and not
        // tied to this fragment.
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);
        profileLandingViewModel = ViewModelProviders.of(this).get(ProfileLandingViewModel.class);

        // The realm opened here is closed when the view is created again, or in onDestroy. The
        // profile update observer writes the returned user through it.
        if (realm != null) {
            realm.close();
        }
        // A fresh default Realm is opened for each created view, after any earlier instance has
        // been closed.
        realm = Realm.getDefaultInstance();

        // setup Toolbar
        tbToolbar.inflateMenu(R.menu.profile_landing);
        tbToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Signing out first asks for confirmation; returning true marks the click as
                // handled, and any other item returns false.
                if (item.getItemId() == R.id.action_signout) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.profile_log_out_title);
                    builder.setMessage(R.string.profile_log_out_message);
                    builder.setPositiveButton(R.string.profile_log_out_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // log out
                            ((MainActivity) getActivity()).performSignout();
                        }
                    });
                    builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                    return true;
                }

                return false;
            }
        });
        tbToolbar.setNavigationIcon(R.drawable.ic_close);
        tbToolbar.setNavigationContentDescription(R.string.generic_close);
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon acts as the system back action, leaving through the activity's
                // back handling.
                getActivity().onBackPressed();
            }
        });

        // setup RecyclerView
        adapter = new ProfileAdapter();
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);
        // The decoration relies on items, so it must stay in step with the list the adapter shows.
        rvItems.addItemDecoration(new ProfileDecoration());

        // The user must be loaded before setupList, which reads it to decide on the signout item
        // and the alert row.
        user = UserUtil.getUser();

        // dimensions
        paddingMedium = (int)getResources().getDimension(R.dimen.padding_medium);
        paddingLarge= (int)getResources().getDimension(R.dimen.padding_large);

        // The list is built before the observers attach, so any response delivered on attach finds
        // the list and overlay ready.
        setupList();

        setupObservers();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance that onCreateView opened for the latest view.
        realm.close();
    }

    @Override
    public void onPause() {
        // Undoes onResume, which hid the activity's status bar spacer; the spacer shows again
        // while another screen is in front.
        super.onPause();
        ((MainActivity)getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing the spacer again on resume covers a status bar height that changed while this
        // screen was hidden.
        setupStatusBar();

        ((MainActivity)getActivity()).setStatusBarColour(getResources().getColor(android.R.color.transparent), false);
        ((MainActivity)getActivity()).hideStatusBarSpacer();

        // User data is fetched on every resume, so changes made on screens opened from this list
        // show up here when the user comes back.
        refreshUser();
    }
    //endregion
}
