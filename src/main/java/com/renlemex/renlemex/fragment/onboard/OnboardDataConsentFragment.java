/*
 * Onboarding step that asks whether the user permits contact, shown as a RecyclerView under a
 * parallax header image. The list holds a yes/no radio group and a Next button. The answer lives
 * in a fragment-scoped ConsentViewModel that survives view recreation, and the button is enabled
 * once any option is picked. Next sends the answer on a worker thread. The response observer
 * clears networkInFlight, then either stores any returned user in Realm asynchronously and opens
 * DataConsentFragment, or shows an error dialog. Scrolling adds each dy into scrollY, which
 * ViewUtils.sizeParallaxImageView uses to resize the header.
 */
package com.renlemex.renlemex.fragment.onboard;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.json.onboarding.UserRegistrationResponse;
import com.renlemex.renlemex.fragment.shared.DataConsentFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ViewUtils;

import io.realm.Realm;

import java.util.ArrayList;

public class OnboardDataConsentFragment extends Fragment {

    /**
     * privacyState holds the chosen answer and radioGroupSet whether any answer has been picked;
     * as plain fields they keep their values for the life of the ViewModel but notify nobody when
     * changed.
     */
    public static class ConsentViewModel extends ViewModel {
        public MutableLiveData<UserRegistrationResponse> updateResponse = new MutableLiveData<>();
        public MutableLiveData<Boolean> networkInFlight = new MutableLiveData<>();
        public boolean privacyState;
        public boolean radioGroupSet;
    }

    private ConsentViewModel consentViewModel;
    private SystemBarViewModel systemBarViewModel;
    private LinearLayoutManager layoutManager;
    private PrivacyAdapter adapter;
    private RecyclerView rvItems;
    private ImageView ivImage;
    private View vStatusBarSpace;
    private ImageButton ibBack;
    private FrameLayout flBlocker;

    private Realm realm;

    /**
     * View-type ids returned by the list items and switched on by the adapter and the decoration;
     * the decoration gives no offsets to any other type.
     */
    private int TYPE_PRIVACY = 1;
    private int TYPE_BUTTON = 2;

    /**
     * All in pixels: imageHeight is the header height from resources, imageWidthSmallest the image
     * width measured after layout, and scrollY the running total of vertical scroll.
     */
    private int paddingLarge;
    private int imageHeight;
    private int imageWidthSmallest;
    private int scrollY;

    private class ConsentDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            // During layout passes with pending adapter changes this can be NO_POSITION (-1),
            // which simply gets no header offset.
            int pos = viewHolder.getAdapterPosition();
            int itemType = viewHolder.getItemViewType();
            int headerOffset = 0;

            // The first item starts below most of the parallax header image
            if (pos == 0) {
                // With imageHeight 300px the first item is pushed down 240px; the int cast
                // truncates, so 301px also gives 240.
                headerOffset = (int)(imageHeight * 0.8f);
            }

            if (itemType == TYPE_PRIVACY) {
                outRect.top = headerOffset;
            } else if (itemType == TYPE_BUTTON) {
                // With paddingLarge 32px a button at position 1 gets 32px on every side; a button
                // at position 0 would also carry the header offset, 32 + 240 with the numbers
                // above.
                outRect.top = paddingLarge + headerOffset;
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.bottom = paddingLarge;
            }
        }
    }

    private class PrivacyItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_PRIVACY;
        }
    }

    /**
     * Its enabled flag is flipped by checkFormSubmittable and copied onto the Button by
     * onBindViewHolder.
     */
    private class ButtonItem extends ListItem {
        private String title;
        private View.OnClickListener onClickListener;
        private boolean enabled;

        public ButtonItem(String title, boolean enabled, View.OnClickListener onClickListener) {
            this.title = title;
            this.enabled = enabled;
            this.onClickListener = onClickListener;
        }

        @Override
        public int getViewType() {
            return TYPE_BUTTON;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public String getTitle() {
            return title;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    private class PrivacyViewHolder extends RecyclerView.ViewHolder {
        public RadioGroup rgPermission;

        public PrivacyViewHolder(View itemView) {
            super(itemView);
            rgPermission = itemView.findViewById(R.id.rgPermission);
        }
    }

    private class ButtonViewHolder extends RecyclerView.ViewHolder {
        public Button button;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.btnButton);
        }
    }

    /**
     * Reads the fragment's items list and consentViewModel directly, so the ViewModel must be
     * assigned before the first bind, as onCreateView does.
     */
    private class PrivacyAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int viewType = items.get(position).getViewType();
            if (viewType == TYPE_PRIVACY) {
                PrivacyViewHolder vh = (PrivacyViewHolder)holder;

                // Listener removed first so restoring the saved answer, or clearing a recycled
                // group, does not fire it; clearCheck would otherwise report -1 and mark the form
                // as answered with privacyState false.
                vh.rgPermission.setOnCheckedChangeListener(null);
                if (consentViewModel.radioGroupSet) {
                    vh.rgPermission.check(consentViewModel.privacyState ? R.id.rbPermissionYes : R.id.rbPermissionNo);
                } else {
                    vh.rgPermission.clearCheck();
                }
                vh.rgPermission.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        consentViewModel.radioGroupSet = true;
                        // Any checked id other than rbPermissionYes records false.
                        consentViewModel.privacyState = (i == R.id.rbPermissionYes);
                        checkFormSubmittable();
                    }
                });

            } else if (viewType == TYPE_BUTTON) {
                ButtonViewHolder vh = (ButtonViewHolder)holder;
                ButtonItem item = (ButtonItem)items.get(position);
                vh.button.setText(item.getTitle());
                // Listener and enabled state are taken from the item on every bind, so
                // notifyItemChanged after setEnabled is enough to refresh the button.
                vh.button.setOnClickListener(item.getOnClickListener());
                vh.button.setEnabled(item.isEnabled());
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_PRIVACY) {
                View view = getLayoutInflater().inflate(R.layout.listitem_onboard_privacy_permission, parent, false);
                return new PrivacyViewHolder(view);
            } else if (viewType == TYPE_BUTTON) {
                View view = getLayoutInflater().inflate(R.layout.listitem_generic_pill_button, parent, false);
                return new ButtonViewHolder(view);
            }
            return null;
        }
    }

    /**
     * Filled by setupItems: index 0 is the privacy item, index 1 the Next button.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    /**
     * Only ever enables: once radioGroupSet is true it enables every ButtonItem and rebinds that
     * row; with no answer yet it does nothing, leaving buttons as setupItems built them.
     */
    private void checkFormSubmittable() {
        if (consentViewModel.radioGroupSet) {
            for (int i=0; i<items.size(); i++) {
                if (items.get(i).getViewType() == TYPE_BUTTON) {
                    ((ButtonItem)items.get(i)).setEnabled(true);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    private void moveToNextScreen() {
        // Passes the consent title under "_title" and true under "_launchStartingScreen"; the pop
        // target string goes to Navigator as it is.
        Bundle args = new Bundle();
        args.putString("_title", getString(R.string.onboard_consent_title));
        args.putBoolean("_launchStartingScreen", true);
        Fragment fragment = new DataConsentFragment();
        fragment.setArguments(args);
        Navigator.Builder(getActivity())
                .setFragment(fragment)
                .setPopBackstackTo("__VOIDITALL__")
                .setTransitionPreset(1)
                .navigate();
    }

    private void performSubmission() {
        // setValue runs synchronously on the main thread, so the overlay is shown before the
        // worker starts.
        consentViewModel.networkInFlight.setValue(true);
        final MainActivity activity = (MainActivity)getActivity();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // privacyState is read on the worker when it runs; the response is posted because
                // setValue cannot be called off the main thread.
                consentViewModel.updateResponse.postValue(activity.getNetworking().updateContactPermission(consentViewModel.privacyState));
            }
        }, "CONTACT_PERMISSION_UPDATE");
        thread.start();
    }

    private void setupItems() {
        items.clear();
        items.add(new PrivacyItem());
        // Enabled from radioGroupSet so a view recreated after an answer shows Next as usable
        // straight away; the click checks the flag again before submitting.
        items.add(new ButtonItem(getString(R.string.generic_next), consentViewModel.radioGroupSet, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (consentViewModel.radioGroupSet) {
                    performSubmission();
                }
            }
        }));
        // setupItems runs on each onCreateView, and the earlier clear keeps the list at exactly
        // these two items.
        adapter.notifyDataSetChanged();
    }

    private void setupObservers() {
        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Values of zero or less are ignored, leaving the spacer at its layout height.
                if (integer > 0) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) vStatusBarSpace.getLayoutParams();
                    layoutParams.height = integer;
                    vStatusBarSpace.setLayoutParams(layoutParams);
                }
            }
        });
        // This observer uses the fragment's own lifecycle, which outlasts its view, while
        // onCreateView runs again for every new view; earlier registrations from this fragment are
        // removed first so only one observer remains.
        consentViewModel.updateResponse.removeObservers(this);
        consentViewModel.updateResponse.observe(this, new Observer<UserRegistrationResponse>() {
            @Override
            public void onChanged(final UserRegistrationResponse userRegistrationResponse) {
                // Read before clearing so the failure branches below can tell whether a request
                // was pending.
                boolean networkInFlight = consentViewModel.networkInFlight.getValue();
                consentViewModel.networkInFlight.setValue(false);

                if (userRegistrationResponse != null) {
                    if (userRegistrationResponse.isSuccess()) {
                        // A success with no user object leaves the screen as it is, with the
                        // overlay already hidden.
                        if (userRegistrationResponse.getData() != null && userRegistrationResponse.getData().getUser() != null) {

                            // Store the returned user, then continue whether or not the write succeeded
                            realm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // Runs on a Realm background thread against the realm passed
                                    // in as the parameter, not the fragment's field.
                                    realm.insertOrUpdate(userRegistrationResponse.getData().getUser());
                                }
                            }, new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {
                                    // Realm delivers both callbacks on the looper thread that
                                    // started the transaction, here the main thread, so navigating
                                    // from them is allowed.
                                    moveToNextScreen();
                                }
                            }, new Realm.Transaction.OnError() {
                                @Override
                                public void onError(Throwable error) {
                                    moveToNextScreen();
                                }
                            });

                        }
                    } else {
                        // Like a null response, a failure response only shows its error if a
                        // request was pending.
                        if (networkInFlight) {
                            showError(userRegistrationResponse.getError().getDesc());
                        }
                    }
                } else {
                    if (networkInFlight) {
                        // A null response, which only the worker posts, gets the generic
                        // unknown-error message.
                        showError(getString(R.string.error_generic_unknown));
                    }
                }

            }
        });
        // Tied to the view lifecycle, unlike updateResponse, so the overlay is only touched while
        // a view exists.
        consentViewModel.networkInFlight.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean networkInFlight) {
                if (networkInFlight != null) {
                    flBlocker.setVisibility((networkInFlight ? View.VISIBLE : View.GONE));
                }
            }
        });
    }

    private void showError(String errorDesc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.generic_error);
        builder.setMessage(errorDesc);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.fragment_common_paralax_image_recycler, container, false);
        rvItems = root.findViewById(R.id.rvItems);
        ivImage = root.findViewById(R.id.ivImage);
        ibBack = root.findViewById(R.id.ibBack);
        vStatusBarSpace = root.findViewById(R.id.vStatusBarSpace);
        flBlocker = root.findViewById(R.id.flBlocker);
        // Opened once per fragment instance even though onCreateView can run several times; the
        // matching close is in onDestroy, not onDestroyView.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }

        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);
        // Scoped to this fragment, while SystemBarViewModel is shared through the activity.
        consentViewModel = ViewModelProviders.of(this).get(ConsentViewModel.class);
        // getDimension returns pixels as a float; the cast drops the fraction.
        paddingLarge = (int)getResources().getDimension(R.dimen.padding_large);

        adapter = new PrivacyAdapter();
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);
        rvItems.addItemDecoration(new ConsentDecoration());
        rvItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept as a running sum of the scroll deltas, and the header is resized on every
                // scroll event.
                scrollY+=dy;
                ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
            }
        });

        vStatusBarSpace.setBackgroundColor(Color.TRANSPARENT);
        imageHeight = (int)getResources().getDimension(R.dimen.common_paralax_header_image_height);

        Glide.with(getContext()).load(R.drawable.bg_onboarding_header_1_purple).into(ivImage);
        // This step offers no way back, so the back button is hidden.
        ibBack.setVisibility(View.GONE);
        setupItems();
        setupObservers();

        // Posted so it runs after onCreateView returns, when the image may have been measured;
        // until it runs imageWidthSmallest is 0, and any scroll before then passes 0 as the width.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageWidthSmallest = ivImage.getMeasuredWidth();
                ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public void onPause() {
        // Hands the activity its status bar spacer back whenever this screen leaves the front;
        // onResume hides it again.
        super.onPause();
        ((MainActivity)getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume() {
        // A transparent bar and a hidden activity spacer let the header image reach the top of the
        // screen, with vStatusBarSpace, sized by the statusBarHeight observer, taking the spacer's
        // place.
        super.onResume();
        ((MainActivity)getActivity()).setStatusBarColour(Color.TRANSPARENT, false);
        ((MainActivity)getActivity()).hideStatusBarSpacer();
    }
}
