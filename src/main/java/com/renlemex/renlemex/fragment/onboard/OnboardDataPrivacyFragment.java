/*
 * Runs an onboarding screen that shows a header image above a RecyclerView. The list holds an
 * agreement intro row, with a terms checkbox and in-app links, followed by a submit button. The
 * checkbox writes into a fragment-scoped PrivacyViewModel, and LiveData observers on that model
 * call checkButtonActiveState, which enables or disables the submit row. Pressing the button
 * copies the agreement into the activity-scoped OnboardingDataModel, then navigates to one of two
 * detail fragments depending on the stored role type. Scrolling feeds a running offset into
 * ViewUtils to resize the header image, and the resume and pause hooks take over the status bar
 * area from MainActivity and then give it back.
 */
package com.renlemex.renlemex.fragment.onboard;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.renlemex.renlemex.data.model.OnboardingDataModel;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.data.network.Networking;
import com.renlemex.renlemex.fragment.shared.UniversityDetailsFragment;
import com.renlemex.renlemex.fragment.shared.UserDetailsFragment;
import com.renlemex.renlemex.fragment.shared.WebViewerFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ClickableURLSpan;
import com.renlemex.renlemex.utils.TextUtils;
import com.renlemex.renlemex.utils.ViewUtils;

import java.util.ArrayList;

public class OnboardDataPrivacyFragment extends Fragment
{
    /**
     * View-type ids that each ListItem subclass returns; the adapter and PrivacyDecoration both
     * branch on them.
     */
    public static final int TYPE_INTRO = 1, TYPE_PERMISSION = 2, TYPE_BUTTON = 3;

    public static final String BACKSTACK_TAG = "_onboardingDataPrivacyFragment";

    /**
     * Adapter over the items list; it is created in onCreateView before setupList fills the list.
     */
    private PrivacyAdapter adapter;
    /**
     * Measured width of the header image, captured in a posted runnable once the view exists, and
     * passed to every parallax resize.
     */
    private int imageWidthSmallest;
    /**
     * Running vertical scroll offset, summed from each onScrolled dy, since RecyclerView reports
     * only deltas.
     */
    private int scrollY;
    private ArrayList<ListItem> items = new ArrayList<>();

    /**
     * Cached enabled state of the submit button; checkButtonActiveState compares against it so the
     * button row is refreshed only when the state flips.
     */
    private boolean canSubmit = false;

    private RecyclerView rvItems;
    private ImageView ivImage;
    private LinearLayoutManager layoutManager;
    private View vStatusBarSpacer;
    private int imageHeight;
    private SystemBarViewModel systemBarViewModel;
    private OnboardingDataModel onboardingDataModel;

    private PrivacyViewModel privacyViewModel;

    private int paddingLarge;

    /**
     * Recomputes canSubmit from termsAgreed and rebinds every submit ButtonItem row when the value
     * differs from the previous one.
     */
    private void checkButtonActiveState()
    {
        // Holds the old value despite its name; it is compared with the new value below.
        boolean changed = this.canSubmit;

        canSubmit = false;

        // A null value, as before any seeding, counts as not agreed, so the button stays disabled.
        if(privacyViewModel.termsAgreed.getValue() != null && privacyViewModel.termsAgreed.getValue() == true)
        {
                canSubmit = true;
        }

        // Skipping the notify when nothing changed avoids rebinding rows on every LiveData
        // emission.
        if(changed != canSubmit)
        {
            for(int i = 0; i < items.size(); i++)
            {
                // Only rows whose ButtonItem was built with submit true are tied to canSubmit.
                if(items.get(i).getViewType() == TYPE_BUTTON && ((ButtonItem)items.get(i)).isSubmit())
                {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Rebuilds the list as intro row then submit button and loads the header drawable into the
     * image.
     */
    private void setupList()
    {
        // Cleared first so that a repeat call does not append a second copy of the rows.
        items.clear();

        Glide.with(getContext())
                .load(R.drawable.bg_onboarding_header_1_blue)
                .into(ivImage);

        IntroItem introItem = new IntroItem();
        items.add(introItem);

        // The trailing true marks this as the submit button, so its enabled state follows
        // canSubmit when bound.
        ButtonItem buttonItem = new ButtonItem(getString(R.string.generic_next), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Copies the in-screen agreement into the activity-shared onboarding model before
                // leaving, so later steps can read it.
                onboardingDataModel.setTermsAccepted(privacyViewModel.termsAgreed.getValue());

                Fragment nextFragment;

                // role type 2 continues to university details
                if(onboardingDataModel.getUserRoleTypeId() == 2)
                {
                    nextFragment = new UniversityDetailsFragment();
                }
                else
                {
                    nextFragment = new UserDetailsFragment();
                }

                Navigator.Builder(getActivity())
                        .setFragment(nextFragment)
                        .setBackstackTag(BACKSTACK_TAG)
                        .setTransitionPreset(1)
                        .navigate();
            }
        }, true);

        items.add(buttonItem);

        // The whole list was replaced, so a full refresh is used instead of per-item
        // notifications.
        adapter.notifyDataSetChanged();
    }

    /**
     * Sizes the fragment's own spacer to the status bar height reported by MainActivity; a height
     * of zero or less hides it.
     */
    private void setupStatusBar()
    {
        int statusBarHeight = ((MainActivity)getActivity()).getStatusBarHeight();

        if(statusBarHeight > 0)
        {
            vStatusBarSpacer.setVisibility(View.VISIBLE);
            vStatusBarSpacer.getLayoutParams().height = statusBarHeight;
        }
        else
        {
            vStatusBarSpacer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up view models, views, list, scroll parallax and observers, then defers the image width
     * read until after layout.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = getLayoutInflater().inflate(R.layout.fragment_common_paralax_image_recycler, container, false);

        // SystemBarViewModel and OnboardingDataModel are scoped to the activity, so values are
        // shared with the other onboarding fragments.
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);
        // Scoped to this fragment, so the checkbox state outlives view recreation while the
        // fragment instance lives.
        privacyViewModel = ViewModelProviders.of(this).get(PrivacyViewModel.class);
        onboardingDataModel = ViewModelProviders.of(getActivity()).get(OnboardingDataModel.class);

        vStatusBarSpacer = view.findViewById(R.id.vStatusBarSpace);
        rvItems = view.findViewById(R.id.rvItems);
        ivImage = view.findViewById(R.id.ivImage);

        if(privacyViewModel != null)
        {
            // Seeds the checkbox from the onboarding model only when empty, so a choice already
            // made here is not overwritten when the view is recreated.
            if(privacyViewModel.termsAgreed.getValue() == null)
            {
                privacyViewModel.termsAgreed.setValue(onboardingDataModel.isTermsAccepted());
            }

            // The permission choice is restored only when the view model already records that a
            // choice was made.
            if(privacyViewModel.permissionSelected.getValue() != null && privacyViewModel.permissionSelected.getValue())
            {
                privacyViewModel.permissionSelection.setValue(onboardingDataModel.isContactAgreement());
            }
        }

        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        vStatusBarSpacer.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Full header height, used both for parallax sizing and for the list's top offset in
        // PrivacyDecoration.
        imageHeight = (int) getResources().getDimension(R.dimen.common_paralax_header_image_height);

        view.findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });

        adapter = new PrivacyAdapter();
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);
        rvItems.addItemDecoration(new PrivacyDecoration());

        // Each scroll step adds dy to scrollY and resizes the image; for example, scrolling down
        // by 40 then 25 pixels leaves scrollY at 65.
        rvItems.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                scrollY += dy;
                ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
            }
        });

        // One observer serves both LiveData values; it ignores the value passed in and rereads the
        // view model through checkButtonActiveState.
        Observer change = new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean value)
            {
                checkButtonActiveState();
            }
        };

        this.privacyViewModel.termsAgreed.observe(getViewLifecycleOwner(), change);
        this.privacyViewModel.permissionSelected.observe(getViewLifecycleOwner(), change);

        // The status bar height may arrive after the view is created, so the spacer is resized
        // each time it changes.
        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>()
        {
            @Override
            public void onChanged(Integer value)
            {
                setupStatusBar();
            }
        });

        setupList();

        // A view's size is not measured while onCreateView is still running, so the width read is
        // posted to a later main-thread message.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                imageWidthSmallest = ivImage.getMeasuredWidth();
                ViewUtils.sizeParallaxImageView(ivImage, imageHeight, scrollY, imageWidthSmallest, null);
            }
        });

        return view;
    }

    /**
     * Puts MainActivity's own status bar spacer back, because onResume hides it while this screen
     * is shown.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        ((MainActivity)getActivity()).showStatusBarSpacer();
    }

    /**
     * Makes the status bar transparent and hides the activity spacer so the header image can sit
     * behind the status bar; the local spacer takes its place.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        setupStatusBar();

        ((MainActivity)getActivity()).setStatusBarColour(getResources().getColor(android.R.color.transparent), true);
        ((MainActivity)getActivity()).hideStatusBarSpacer();
    }

    /**
     * Adds spacing to list rows: a large top offset for the first row and padding around button
     * rows.
     */
    private class PrivacyDecoration extends RecyclerView.ItemDecoration
    {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            super.getItemOffsets(outRect, view, parent, state);

            int type = parent.getChildViewHolder(view).getItemViewType();

            // top padding for list offsets image height
            if(parent.getChildAdapterPosition(view) == 0)
            {
                // Pushes the first row down to 80% of the image height, so with imageHeight 300 it
                // starts at 240 and slightly overlaps the image bottom.
                outRect.top = (int) (imageHeight * .8f);
            }

            // padding around buttons
            if(type == TYPE_BUTTON)
            {
                // This branch runs after the position check, so a button in position 0 would get
                // top padding of paddingLarge times 2 in place of the image offset.
                outRect.left = paddingLarge;
                outRect.top = paddingLarge * 2;
                outRect.right = paddingLarge;
                outRect.bottom = paddingLarge * 2;
            }
        }
    }


    //region ListItems

    private class ButtonItem extends ListItem
    {
        /**
         * Label and click handler are passed straight to the bound button; submit defaults to
         * false in the two-argument constructor.
         */
        private String title;
        private View.OnClickListener onClickListener;
        private boolean submit;

        public ButtonItem(String title, View.OnClickListener onClickListener)
        {
            this.title = title;
            this.onClickListener = onClickListener;
        }

        public ButtonItem(String title, View.OnClickListener onClickListener, boolean submit)
        {
            this.title = title;
            this.onClickListener = onClickListener;
            this.submit = submit;
        }

        public View.OnClickListener getOnClickListener()
        {
            return onClickListener;
        }

        public String getTitle()
        {
            return title;
        }

        @Override
        public int getViewType()
        {
            return TYPE_BUTTON;
        }

        public boolean isSubmit()
        {
            return submit;
        }
    }

    /**
     * Marker item with no data; its row content comes entirely from the intro layout and string
     * resource.
     */
    private class IntroItem extends ListItem
    {

        @Override
        public int getViewType()
        {
            return TYPE_INTRO;
        }
    }

    /**
     * Marker item for the permission radio row; its state lives in PrivacyViewModel, not in the
     * item.
     */
    private class PermissionItem extends ListItem
    {

        @Override
        public int getViewType()
        {
            return TYPE_PERMISSION;
        }
    }

    //endregion

    //region ViewHolders

    private class IntroViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Holds the agreement text, whose link spans are rebuilt on every bind, and the checkbox
         * bound to termsAgreed.
         */
        public TextView tvAgreementText;
        public CheckBox cbAgreement;

        public IntroViewHolder(View itemView)
        {
            super(itemView);

            this.cbAgreement = itemView.findViewById(R.id.cbAgreement);
            this.tvAgreementText = itemView.findViewById(R.id.tvAgreementText);
        }
    }

    private class PermissionViewHolder extends RecyclerView.ViewHolder
    {
        public RadioGroup rgPermission;

        public PermissionViewHolder(View itemView)
        {
            super(itemView);

            this.rgPermission = itemView.findViewById(R.id.rgPermission);
        }
    }

    private class ButtonViewHolder extends RecyclerView.ViewHolder
    {
        public Button button;

        public ButtonViewHolder(View itemView)
        {
            super(itemView);

            // The pill button layout's root view is the Button itself, so the item view is cast
            // directly.
            this.button = (Button) itemView;
        }
    }

    //endregion

    private class PrivacyAdapter extends RecyclerView.Adapter
    {
        /**
         * Every call reads the shared items list, so any change to it must be followed by a notify
         * call.
         */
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
         * Inflates one layout per view type; the ButtonViewHolder relies on the button layout
         * having a Button as its root.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RecyclerView.ViewHolder holder = null;

            if(viewType == TYPE_INTRO)
            {
                final View view = getLayoutInflater().inflate(R.layout.listitem_onboard_privacy_intro, parent, false);
                holder = new IntroViewHolder(view);
            }
            else if(viewType == TYPE_PERMISSION)
            {
                final View view = getLayoutInflater().inflate(R.layout.listitem_onboard_privacy_permission, parent, false);
                holder = new PermissionViewHolder(view);
            }
            else if(viewType == TYPE_BUTTON)
            {
                final View view = getLayoutInflater().inflate(R.layout.listitem_generic_pill_button, parent, false);
                holder = new ButtonViewHolder(view);
            }

            return holder;
        }

        /**
         * Binds each row from the items list and PrivacyViewModel; listeners are detached before
         * state is restored so that restoring does not feed back into the model.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            int type = items.get(position).getViewType();

            if(type == TYPE_INTRO)
            {
                IntroItem item = (IntroItem) items.get(position);
                IntroViewHolder holderTyped = (IntroViewHolder) holder;

               // The agreement string is HTML whose anchors become URLSpans after parsing.
               Spanned span = TextUtils.fromHtml(getString(R.string.onboard_privacy_intro_agreement));

                // The spans are read from the immutable parsed text while edits go to a mutable
                // copy, so replacing spans does not disturb the loop over them.
                SpannableStringBuilder spanBuilder = new SpannableStringBuilder(span);
                URLSpan[] spans = span.getSpans(0, span.length(), URLSpan.class);

                // replace each link with a span that opens the matching page in-app
                for (URLSpan spanBlock: spans)
                {
                    spanBuilder
                            .setSpan(new ClickableURLSpan(spanBlock.getURL(), new ClickableURLSpan.OnClickListener()
                            {
                                @Override
                                public void onClick(View view, String description)
                                {
                                    // The link target is received as the description argument and
                                    // parsed into scheme and host.
                                    Uri uri = Uri.parse(description);

                                    // Only the renlemex scheme with host terms_service or
                                    // privacy_policy opens a page. Any other link does nothing.
                                    if(uri.getScheme().equals("renlemex"))
                                    {
                                        String url = null;
                                        String title = null;

                                        if(uri.getHost().equals("terms_service"))
                                        {
                                            title = getString(R.string.profile_privacy_terms_of_use);
                                            url = Networking.getWellbeingUrl("info/terms");
                                        }
                                        else if(uri.getHost().equals("privacy_policy"))
                                        {
                                            title = getString(R.string.profile_privacy_privacy_policy);
                                            url = Networking.getWellbeingUrl("info/privacyPolicy");
                                        }

                                        if(url != null)
                                        {
                                            WebViewerFragment fragment = WebViewerFragment.newInstance(url, title, 1);

                                            Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                                                    .setFragment(fragment)
                                                    .setBackstackTag(BACKSTACK_TAG)
                                                    .setTransitionPreset(1)
                                                    .navigate();
                                        }
                                    }
                                }
                            }), span.getSpanStart(spanBlock), span.getSpanEnd(spanBlock), Spanned.SPAN_EXCLUSIVE_INCLUSIVE );
                    // Removing the original URLSpan leaves only the in-app handler on that text
                    // range.
                    spanBuilder.removeSpan(spanBlock);
                }

                holderTyped.tvAgreementText.setText(spanBuilder);
                // Without LinkMovementMethod, the TextView would not route taps to the clickable
                // spans.
                holderTyped.tvAgreementText.setMovementMethod(LinkMovementMethod.getInstance()); //And you set it to LinkMovementMethod

                // A recycled holder still carries the previous listener, so it is cleared before
                // setChecked to stop the restored value being posted back.
                holderTyped.cbAgreement.setOnCheckedChangeListener(null);
                holderTyped.cbAgreement.setChecked(privacyViewModel.termsAgreed.getValue());
                holderTyped.cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        // postValue delivers on the main thread later, so the observer and
                        // checkButtonActiveState run after this callback returns.
                        privacyViewModel.termsAgreed.postValue(Boolean.valueOf(isChecked));
                    }
                });
            }
            else if(type == TYPE_PERMISSION)
            {
                PermissionItem item = (PermissionItem) items.get(position);
                PermissionViewHolder holderTyped = (PermissionViewHolder) holder;

                // The listener is detached before clearCheck and check, since both would otherwise
                // fire it and mark a choice as made.
                holderTyped.rgPermission.setOnCheckedChangeListener(null);
                holderTyped.rgPermission.clearCheck();

                // The radio group shows a selection only once permissionSelected is true;
                // otherwise it is left cleared.
                if(privacyViewModel != null && privacyViewModel.permissionSelected != null && privacyViewModel.permissionSelected.getValue() != null && privacyViewModel.permissionSelected.getValue() == true)
                {
                    // A stored selection of true maps to 1 and the Yes button, and false maps to 0
                    // and the No button.
                    int check = 0;

                    if(privacyViewModel.permissionSelection != null)
                    {
                        check = privacyViewModel.permissionSelection.getValue() ? 1 : 0;
                    }

                    holderTyped.rgPermission.check(check == 0 ? R.id.rbPermissionNo : R.id.rbPermissionYes);
                }

                // Any user change stores whether Yes is checked and records that a choice was
                // made, which also triggers the shared observer.
                holderTyped.rgPermission.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int i)
                    {
                        privacyViewModel.permissionSelection.postValue(Boolean.valueOf(i == R.id.rbPermissionYes));
                        privacyViewModel.permissionSelected.postValue(Boolean.valueOf(true));
                    }
                });
            }
            else if(type == TYPE_BUTTON)
            {
                ButtonItem item = (ButtonItem) items.get(position);
                ButtonViewHolder holderTyped = (ButtonViewHolder) holder;

                holderTyped.button.setText(item.getTitle());
                holderTyped.button.setOnClickListener(item.getOnClickListener());

                // Only submit buttons take their enabled state from canSubmit; other buttons keep
                // whatever state the view already had.
                if(item.isSubmit())
                {
                    holderTyped.button.setEnabled(canSubmit);
                }
            }
        }
    }

    /**
     * Screen state kept across view recreation; fields stay null until seeded in onCreateView or
     * set by the user.
     */
    public static class PrivacyViewModel extends ViewModel
    {
        /**
         * Whether the terms checkbox is ticked; it is the only input to canSubmit.
         */
        public MutableLiveData<Boolean> termsAgreed = new MutableLiveData<>();
        /**
         * True once the user has chosen a permission option; it gates restoring the radio
         * selection.
         */
        public MutableLiveData<Boolean> permissionSelected = new MutableLiveData<>();
        /**
         * The chosen permission option, where true means the Yes button.
         */
        public MutableLiveData<Boolean> permissionSelection = new MutableLiveData<>();
    }
}
