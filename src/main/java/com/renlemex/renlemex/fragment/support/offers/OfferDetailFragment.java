/*
 * Shows one stored offer, picked by the integer id in the "_offerId" argument, as a title, a
 * header image and a list of dynamic rows. onCreateView binds the views, opens a Realm instance,
 * builds the RecyclerView and its action listener, and then starts an async Realm lookup. The
 * lookup's change listener fills the views whenever the offer finishes loading or changes. A row
 * action can navigate to another fragment, start an intent or go back. The Realm instance opened
 * in onCreateView is closed in onDestroy, and the offer read through it stays live only while that
 * instance is open.
 */
package com.renlemex.renlemex.fragment.support.offers;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.dynamic.DynamicAdapter;
import com.renlemex.renlemex.data.entity.dynamic.DynamicMetadata;
import com.renlemex.renlemex.data.entity.offer.MoneyOffer;
import com.renlemex.renlemex.fragment.shared.NavigableFragment;
import com.renlemex.renlemex.fragment.shared.WebViewerFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ServiceUtils;

import io.realm.RealmQuery;
import io.realm.RealmModel;
import io.realm.Realm;
import io.realm.RealmChangeListener;

public class OfferDetailFragment extends Fragment {

    public static final String BACKSTACK_TAG = "_offerDetailFragment";
    public static final String ARG_OFFER_ID = "_offerId";

    /**
     * Opened in onCreateView and closed in onDestroy; the offer and its change listener depend on
     * it staying open.
     */
    private Realm realm;
    private LinearLayoutManager layoutManager;
    private DynamicAdapter adapter;
    /**
     * Created with no margins; the change listener later sets its default margins from the style
     * of the offer's content.
     */
    private DynamicAdapter.DynamicDecoration itemDecoration = null;
    private MoneyOffer offer;
    /**
     * Stays 0 when the fragment has no arguments, so the lookup then searches for id 0.
     */
    private int offerId;

    private Toolbar tbToolbar;
    private RecyclerView rvItems;
    private TextView tvTitle;
    private ImageView ivImage;

    private void getOfferFromDatabase() {
        RealmQuery<MoneyOffer> query = realm.where(MoneyOffer.class);
        query.equalTo("id", offerId);

        // The async query returns at once and loads the object in the background, so the offer's
        // fields are read only inside the change listener below.
        offer = query.findFirstAsync();

        // no stored offer with this id
        if (offer == null) {
            return;
        }

        offer.addChangeListener(new RealmChangeListener<RealmModel>() {
            @Override
            public void onChange(RealmModel changedOffer) {
                // Skips rendering when the object is not loaded or no longer valid.
                // OfferListFragment deletes and re-inserts every stored offer after each fetch,
                // which invalidates the object held here.
                if (offer != null && offer.isValid()) {

                    tvTitle.setText(offer.getTitle());

                    RequestBuilder<Drawable> requestBuilder = Glide.with(getActivity()).load(offer.getHeaderImageUrl());
                    requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                    requestBuilder.into(ivImage);

                    if (offer.getContent() != null) {
                        // Margins change only when the decoration exists and the content has a
                        // style; otherwise the previous margins stay.
                        if (itemDecoration != null && offer.getContent().getStyle() != null) {
                            itemDecoration.setDefaultMargins(offer.getContent().getStyle().getMargins().toRect());
                        }
                        adapter.setItemsFromRowData(offer.getContent().getElements(), offer.getContent().getStyle());
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        super.onCreateView(inflater, rootView, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_offer_detail, rootView, false);

        tbToolbar = view.findViewById(R.id.tbToolbar);
        rvItems = view.findViewById(R.id.rvItems);
        tvTitle = view.findViewById(R.id.tvTitle);
        ivImage = view.findViewById(R.id.ivImage);

        // Closes an instance left from an earlier view of this same fragment, so at most one
        // instance is held and onDestroy closes the last one.
        if (realm != null) {
            realm.close();
        }
        realm = Realm.getDefaultInstance();

        if (getArguments() != null) {
            offerId = getArguments().getInt(ARG_OFFER_ID);
        }

        tbToolbar.setNavigationIcon(R.drawable.ic_back);
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
        tbToolbar.setTitle(R.string.offers_title);
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        //ok now we can set up the recyclerview
        itemDecoration = new DynamicAdapter.DynamicDecoration(getContext(), null);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        adapter = new DynamicAdapter(getContext());

        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);
        // A recreated view has a fresh RecyclerView, so the decoration is added only once per
        // list.
        rvItems.addItemDecoration(itemDecoration);

        adapter.setOnActionSelectedListener(new DynamicAdapter.OnActionSelectedListener() {
            @Override
            public void onCancel() {
                getActivity().onBackPressed();
            }

            @Override
            public void onSubmit() {
                // Submitting a form is not handled on this screen; the event is only logged.
                Log.d("OFFERDETAIL", "Uhh... So the form was submitted but we don't support that here so...");
            }

            @Override
            public void onCustomAction(DynamicMetadata.DynamicRowDataAction dynamicRowDataAction, DynamicMetadata.DynamicRowData dynamicRowData) {
                // Turns the row's action into either a fragment to show or an intent to start; a
                // null bundle means the tap does nothing.
                ServiceUtils.ActionBundle actionBundle = ServiceUtils.resolveDefaultServiceItemAction(dynamicRowDataAction, dynamicRowData);
                if (actionBundle != null) {
                    if (actionBundle.getFragment() != null) {

                        Navigator.Builder builder;

                        // When this fragment is nested, navigation goes through the parent, which
                        // must be a NavigableFragment or the cast throws; otherwise it goes
                        // through the activity.
                        if (getParentFragment() != null) {
                            builder = Navigator.Builder((NavigableFragment) getParentFragment());
                        } else {
                            builder = Navigator.Builder(getActivity());
                        }

                        // A web viewer opened from an offer gets the offer's title in its "_title"
                        // argument, added to the arguments it already has.
                        if (actionBundle.getFragment() instanceof WebViewerFragment && actionBundle.getFragment().getArguments() != null) {
                            actionBundle.getFragment().getArguments().putString("_title", offer.getTitle());
                        }

                        builder.setFragment(actionBundle.getFragment())
                                .setBackstackTag(BACKSTACK_TAG)
                                .setTransitionPreset(1)
                                .navigate();
                    } else if (actionBundle.getIntent() != null) {
                        // startActivity throws when, for example, no installed app can handle the
                        // intent; the dialog reports this instead of letting the app crash.
                        try {
                            startActivity(actionBundle.getIntent());
                        } catch (Exception e) {
                            e.printStackTrace();

                            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                            dialogBuilder.setTitle(R.string.generic_error);
                            dialogBuilder.setMessage(R.string.offer_detail_error_intent_failure);
                            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            dialogBuilder.create().show();
                        }
                    }
                }
            }
        });

        getOfferFromDatabase();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        realm.close();
    }

    /**
     * The cast requires this fragment to be hosted in MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
    }
}
