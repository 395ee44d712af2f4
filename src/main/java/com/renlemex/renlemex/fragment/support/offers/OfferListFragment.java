/*
 * Lists the offers that are active and running today; tapping one opens an OfferDetailFragment.
 * Data flows one way: a background thread fetches offers and posts the response into a ViewModel's
 * LiveData. The observer replaces all stored offers in Realm in one async transaction, and the
 * Realm query's change listener then rebuilds the item list and refreshes the adapter. The
 * fragment keeps its Realm instance, item list and observer across view recreation and closes
 * Realm in onDestroy. A 503 error makes MainActivity refresh the token, and the fetch is then
 * retried.
 */
package com.renlemex.renlemex.fragment.support.offers;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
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
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.offer.MoneyOffer;
import com.renlemex.renlemex.data.network.json.offer.OffersResponse;
import com.renlemex.renlemex.fragment.shared.NavigableFragment;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.DateUtil;

import io.realm.RealmQuery;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.Calendar;

public class OfferListFragment extends Fragment {

    public static final String BACKSTACK_TAG = "_offerListFragment";

    /**
     * Holds the latest network response. As a ViewModel it survives configuration changes, and
     * postValue lets the worker thread hand the response to the main thread.
     */
    public static class OfferListViewModel extends ViewModel {
        private MutableLiveData<OffersResponse> offersResponse = new MutableLiveData<>();
    }

    private Handler handler;
    private SharedPreferences sp;
    private Realm realm;
    private RealmResults<MoneyOffer> results;
    /**
     * The observer is tied to the fragment's lifecycle, not the view's. It must therefore be
     * registered once per fragment instance, even though onCreateView can run several times.
     */
    private boolean observersSet;
    private OfferListViewModel offerListViewModel;

    private LinearLayoutManager layoutManager;
    private OfferAdapter adapter;

    private Toolbar tbToolbar;
    private RecyclerView rvItems;

    /**
     * The list items return these view types, and both the adapter and the decoration switch on
     * them.
     */
    private final int TYPE_OFFER = 1;
    private final int TYPE_LOADING = 2;

    /**
     * Backs the adapter and outlives the view, so a recreated view starts with the previous items.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Cleared in onCreateView when items already exist, so the loading row is added only when the
     * list starts empty.
     */
    private boolean firstLoad = true;

    private int paddingLarge;
    private int paddingMedium;

    private void getOffersFromDatabase() {
        // The loading row shows until the first query result arrives; the change listener clears
        // the list, which removes it.
        if (firstLoad) {
            items.add(new LoadingItem());
            adapter.notifyDataSetChanged();
        }

        Calendar today = Calendar.getInstance();
        DateUtil.stripTimeFromCalendar(today);

        RealmQuery<MoneyOffer> query = realm.where(MoneyOffer.class);
        // Both bounds are strict. With today's time stripped, an offer whose startDate or endDate
        // equals that exact value is left out.
        query.lessThan("startDate", today.getTime());
        query.greaterThan("endDate", today.getTime());
        query.equalTo("active", 1);

        // The listener fires when the query first completes and again whenever stored offers
        // change, such as after the network transaction below.
        results = query.findAllAsync();
        results.addChangeListener(new RealmChangeListener<RealmResults<MoneyOffer>>() {
            @Override
            public void onChange(RealmResults<MoneyOffer> moneyOffers) {
                // The list is rebuilt from scratch; an empty result leaves an empty list with no
                // loading row.
                items.clear();

                for (int i = 0; i < moneyOffers.size(); i++) {
                    items.add(new OfferItem(moneyOffers.get(i)));
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    private void getOffersFromNetwork() {
        final MainActivity activity = (MainActivity) getActivity();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call blocks, so it runs off the main thread. The activity is read on
                // the main thread before the worker starts.
                offerListViewModel.offersResponse.postValue(activity.getNetworking().getOffers());
            }
        }, "OFFER_NETWORK_THREAD");
        thread.start();
    }

    private void setupObservers() {
        // Registered with the fragment as owner, so it is removed only when the fragment is
        // destroyed.
        offerListViewModel.offersResponse.observe(this, new Observer<OffersResponse>() {
            @Override
            public void onChanged(final OffersResponse offersResponse) {
                if (offersResponse != null) {
                    if (offersResponse.isSuccess()) {
                        if (offersResponse.getData() != null && offersResponse.getData().getOffers() != null) {
                            // Runs on a Realm background thread as a single transaction. The
                            // query's listener therefore sees the old offers replaced by the new
                            // ones in one change, not an empty list in between.
                            realm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // Deletes every stored offer first, so offers missing from the
                                    // response are dropped rather than kept.
                                    realm.where(MoneyOffer.class)
                                            .findAll()
                                            .deleteAllFromRealm();

                                    RealmList<MoneyOffer> list = new RealmList<>();

                                    for (int i = 0; i < offersResponse.getData().getOffers().length; i++) {
                                        offersResponse.getData().getOffers()[i].initialiseJson();
                                        list.add(offersResponse.getData().getOffers()[i]);
                                    }

                                    // The list holds the response's objects as they are, each
                                    // after initialiseJson has run on it.
                                    realm.insertOrUpdate(list);
                                }
                            }, new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {

                                }
                            });
                        }
                    } else {
                        // Only code 503 is handled: the value stored under "_authToken" is passed
                        // to the refresh, and the fetch reruns when it completes. Other errors are
                        // ignored.
                        if (offersResponse.getError().getCode() == 503) {
                            String refreshToken = sp.getString("_authToken", "");

                            // Skips the refresh when the fragment is no longer attached, because
                            // getActivity would then not provide the MainActivity.
                            if (isAdded()) {
                                ((MainActivity) getActivity()).handleRefreshTokenRequest(refreshToken, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        getOffersFromNetwork();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        super.onCreateView(inflater, rootView, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_common_recycler, rootView, false);

        handler = new Handler(Looper.getMainLooper());
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        tbToolbar = view.findViewById(R.id.tbToolbar);
        rvItems = view.findViewById(R.id.rvItems);

        // The instance is reused across view recreation and closed only in onDestroy.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        offerListViewModel = ViewModelProviders.of(this).get(OfferListViewModel.class);

        paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        tbToolbar.setTitle(R.string.offers_title);
        tbToolbar.setNavigationIcon(R.drawable.ic_back);
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        //ok now we can set up the recyclerview
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        adapter = new OfferAdapter();

        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);
        rvItems.addItemDecoration(new OfferDecoration());

        if (!observersSet) {
            setupObservers();
            observersSet = true;
        }

        if (items.size() > 0) {
            firstLoad = false;
        }

        // The database query runs first so stored offers appear at once; the network fetch then
        // refreshes them through Realm and the query's listener.
        getOffersFromDatabase();
        getOffersFromNetwork();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        realm.close();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground), true);
    }

    private class OfferDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildAdapterPosition(view);

            // Offer rows get large side padding, medium bottom padding, and large top padding on
            // the first row or medium on the others; the loading row gets none of these.
            if (parent.getChildViewHolder(view).getItemViewType() == TYPE_OFFER) {
                outRect.top = position == 0 ? paddingLarge : paddingMedium;
                outRect.left = paddingLarge;
                outRect.right = paddingLarge;
                outRect.bottom = paddingMedium;
            }

            // Applies to any row type. With a paddingLarge of 24 px, the last row's bottom becomes
            // 36 px.
            if (position == items.size() - 1) {
                // extra space below the last item
                outRect.bottom = (int) (paddingLarge * 1.5);
            }
        }
    }

    /**
     * Raw adapter type: each holder is cast according to the item's view type.
     */
    private class OfferAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_OFFER) {
                View view = getLayoutInflater().inflate(R.layout.listitem_offer_item, parent, false);
                return new OfferViewHolder(view);
            } else if (viewType == TYPE_LOADING) {
                View view = getLayoutInflater().inflate(R.layout.listitem_generic_loading, parent, false);
                return new LoadingViewHolder(view);
            } else {
                // The items only ever produce the two types above.
                return null;
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The loading row has nothing to bind.
            if (items.get(position).getViewType() == TYPE_OFFER) {
                final OfferItem item = (OfferItem) items.get(position);
                OfferViewHolder offerViewHolder = (OfferViewHolder) holder;

                offerViewHolder.title.setText(item.getOffer().getTitle());

                RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(item.getOffer().getHeaderImageUrl());
                requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                requestBuilder.into(offerViewHolder.image);

                offerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle args = new Bundle();
                        // Only the id is passed; the detail screen loads the offer from Realm
                        // itself.
                        args.putInt(OfferDetailFragment.ARG_OFFER_ID, item.getOffer().getId());

                        OfferDetailFragment offerDetailFragment = new OfferDetailFragment();
                        offerDetailFragment.setArguments(args);

                        Navigator.Builder builder;

                        // Same choice as the detail screen: navigate through a parent that must be
                        // a NavigableFragment, otherwise through the activity.
                        if (getParentFragment() != null) {
                            builder = Navigator.Builder((NavigableFragment) getParentFragment());
                        } else {
                            builder = Navigator.Builder(getActivity());
                        }

                        builder.setFragment(offerDetailFragment)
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
    }

    private class OfferViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;

        public OfferViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.ivImage);
            title = itemView.findViewById(R.id.tvTitle);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class OfferItem extends ListItem {

        private MoneyOffer offer;

        public OfferItem(MoneyOffer offer) {
            // copyFromRealm makes a detached copy, so the item stays readable after the results
            // change or the Realm instance closes. Every offer is copied again on each refresh.
            this.offer = realm.copyFromRealm(offer);
        }

        @Override
        public int getViewType() {
            return TYPE_OFFER;
        }

        public MoneyOffer getOffer() {
            return offer;
        }
    }

    /**
     * Placeholder row shown while the first query is pending.
     */
    private class LoadingItem extends ListItem {

        @Override
        public int getViewType() {
            return TYPE_LOADING;
        }
    }
}
