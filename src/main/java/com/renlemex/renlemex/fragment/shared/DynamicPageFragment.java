/*
 * Shows a support service page whose content is a JSON blob stored on a SupportService Realm row,
 * picked by an id argument. The row is queried asynchronously and a blocker covers the list until
 * the query's change listener fires. The JSON is then parsed with Gson, its style margins are
 * applied to the shared row decoration, and its elements go to a DynamicAdapter. Row actions
 * either launch another service through the activity or are resolved by ServiceUtils into a
 * fragment navigation or an activity intent, while cancel and submit only log. The toolbar offers
 * back and share, and an argument decides whether this page sizes its own status bar spacer or
 * leaves that to the activity.
 */
package com.renlemex.renlemex.fragment.shared;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.dynamic.DynamicAdapter;
import com.renlemex.renlemex.data.entity.dynamic.DynamicMetadata;
import com.renlemex.renlemex.data.entity.support.SupportService;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ServiceUtils;
import com.renlemex.renlemex.utils.ShareUtil;
import com.renlemex.renlemex.utils.UserUtil;

import io.realm.Realm;
import io.realm.RealmChangeListener;

public class DynamicPageFragment extends Fragment
{
    /**
     * Opened once per fragment instance, then closed and set to null in onDestroy.
     */
    private Realm realm;
    /**
     * Kept across view recreation. When it is already set, onCreateView rebuilds the items without
     * querying again.
     */
    private SupportService supportService;
    /**
     * Defaults to 0, and only positive ids are queried. Without one the list stays empty and no
     * blocker is shown.
     */
    private int serviceId;

    private Toolbar tbToolbar;
    private RecyclerView rvItems;
    private DynamicAdapter adapter;
    private LinearLayoutManager layoutManager;
    private DynamicAdapter.DynamicDecoration itemDecoration;
    private FrameLayout flBlocker;
    private SystemBarViewModel systemBarViewModel;
    private View vStatusBarSpace;
    private int paddingLarge;

    public final static String BACKSTACK_TAG = "_dynamicPageFragment";
    public final static String ARG_SERVICE_ID = "_serviceId";
    public final static String ARG_STATUS_BAR_MODE = "_statusBarMode";

    /**
     * INTERNAL sizes this page's own spacer and hides the activity's. USE_ACTIVITY leaves the
     * activity's spacer visible and ignores status bar height changes.
     */
    public final static int STATUS_BAR_USE_ACTIVITY = 1;
    public final static int STATUS_BAR_USE_INTERNAL = 2;
    private int statusBarMode = STATUS_BAR_USE_INTERNAL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_common_recycler, container, false);

        this.vStatusBarSpace = view.findViewById(R.id.vStatusBarSpace);
        this.tbToolbar = (Toolbar)view.findViewById(R.id.tbToolbar);
        this.rvItems = (RecyclerView)view.findViewById(R.id.rvItems);
        this.flBlocker = (FrameLayout)view.findViewById(R.id.flBlocker);

        // When an argument is missing, the current field value is kept.
        if(getArguments() != null)
        {
            this.serviceId = getArguments().getInt(ARG_SERVICE_ID, serviceId);
            this.statusBarMode = getArguments().getInt(ARG_STATUS_BAR_MODE, statusBarMode);
        }

        this.systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        this.paddingLarge = (int)getResources().getDimension(R.dimen.padding_large);

        if(this.realm == null)
            this.realm = Realm.getDefaultInstance();

        this.tbToolbar.setNavigationIcon(R.drawable.ic_back);
        this.tbToolbar.setNavigationContentDescription(R.string.accessibility_back);
        this.tbToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });

        this.tbToolbar.inflateMenu(R.menu.dynamic_support_page);
        this.tbToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                if(menuItem.getItemId() == R.id.action_share)
                {
                    User user = UserUtil.getUser();
                    // With no stored user, an empty organisation name is shared.
                    String universityName = (user != null) ? user.getOrganisationName() : "";

                    ShareUtil.shareService(getContext(), supportService, universityName);
                    return true;
                }

                return false;
            }
        });

        this.adapter = new DynamicAdapter(getContext());
        this.layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // The DynamicDecoration's default margins can be replaced per page in
        // buildItemsFromService. The extra decoration only pads the last row.
        this.itemDecoration = new DynamicAdapter.DynamicDecoration(getContext(), null);

        this.rvItems.setAdapter(this.adapter);
        this.rvItems.setLayoutManager(this.layoutManager);
        this.rvItems.addItemDecoration(this.itemDecoration);
        this.rvItems.addItemDecoration(new DynamicPageDecoration());

        if(this.supportService == null)
        {
            if (this.serviceId > 0)
            {
                // findFirstAsync returns a placeholder right away that only becomes valid once the
                // query completes. The blocker stays up until the listener fires.
                this.supportService = this.realm.where(SupportService.class).equalTo("id", Integer.valueOf(this.serviceId)).findFirstAsync();

                showBlocker();
                if (this.supportService != null)
                {
                    this.supportService.addChangeListener(new RealmChangeListener<SupportService>()
                    {
                        @Override
                        public void onChange(SupportService service)
                        {
                            // The listener also fires on later changes to this row, rebuilding the
                            // list each time.
                            hideBlocker();
                            buildItemsFromService(supportService);
                        }
                    });
                }

                if (this.supportService != null){
                    Log.d("DYNAMICPAGE", "support service is not null");
                    // While the async result is still loading, this call does nothing, because
                    // buildItemsFromService requires a valid object.
                    buildItemsFromService(this.supportService);
                }
            }
        }
        else
        {
            buildItemsFromService(this.supportService);
        }

        this.adapter.setOnActionSelectedListener(new DynamicAdapter.OnActionSelectedListener()
        {
            @Override
            public void onCancel()
            {
                // Not supported!
                Log.e("DYNAMICPAGE", "Selected the \"cancel\" action, but that's not supported here.");
            }

            @Override
            public void onSubmit() {
                // Not supported!
                Log.e("DYNAMICPAGE", "Selected the \"submit\" action, but we do not support this action in this context.");
            }

            @Override
            public void onCustomAction(DynamicMetadata.DynamicRowDataAction action, DynamicMetadata.DynamicRowData row)
            {

                // "service" actions open another service by id. Other actions are resolved into a
                // bundle where a fragment takes priority over an intent. A null bundle, or one
                // with neither, does nothing.
                if (action.getType().equals("service")) {
                    ((MainActivity)getActivity()).launchService(action.getData().getServiceId());
                } else {
                    ServiceUtils.ActionBundle result= ServiceUtils.resolveDefaultServiceItemAction(action, row);
                    if(result != null)
                    {
                        if(result.getFragment() != null)
                        {
                            // Navigation goes through the parent fragment, and this page's
                            // backstack tag marks the new entry.
                            Navigator.createFragmentBuilder(getParentFragment(), getActivity())
                                    .setFragment(result.getFragment())
                                    .setBackstackTag(DynamicPageFragment.BACKSTACK_TAG)
                                    .setTransitionPreset(1)
                                    .navigate();
                        }
                        else if (result.getIntent() != null)
                        {
                            startActivity(result.getIntent());
                        }
                    }
                }
            }
        });

        setupObservers();

        return view;
    }

    /**
     * Adds paddingLarge below the item at the adapter's last position, so the list ends with extra
     * space.
     */
    private class DynamicPageDecoration extends RecyclerView.ItemDecoration
    {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildAdapterPosition(view);

            if(parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = DynamicPageFragment.this.paddingLarge;
            }
        }
    }


    /**
     * Requires a valid managed row. It sets the title from the row, then parses its JSON. A parse
     * failure is logged, and the existing items stay as they are.
     */
    private void buildItemsFromService(SupportService service)
    {
        if(service != null && service.isValid())
        {
            this.tbToolbar.setTitle(service.getTitle());
            DynamicMetadata.DynamicData data;
            try
            {
                data = new com.google.gson.Gson().fromJson(service.getDataJson(), DynamicMetadata.DynamicData.class);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                data = null;
            }

            if(data != null)
            {
                Log.d("DYNAMICPAGE", "DATA is not null");
                // Style margins replace the decoration's defaults before the items are set, so the
                // new rows are laid out with them.
                if(this.itemDecoration != null && data.getStyle() != null && data.getStyle().getMargins() != null)
                    this.itemDecoration.setDefaultMargins(data.getStyle().getMargins().toRect());
                this.adapter.setItemsFromRowData(data.getElements(), data.getStyle());
            }
            else{
                Log.d("DYNAMICPAGE", "Data is null");
            }
        }
    }

    private void showBlocker()
    {
        this.flBlocker.setVisibility(View.VISIBLE);
    }

    private void hideBlocker()
    {
        this.flBlocker.setVisibility(View.GONE);
    }

    /**
     * Only INTERNAL mode reacts, and only to positive heights. The spacer is made visible and
     * given the status bar height.
     */
    private void setupObservers()
    {
        this.systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>()
        {
            @Override
            public void onChanged(Integer integer)
            {
                if(statusBarMode == STATUS_BAR_USE_INTERNAL && integer != null && integer > 0)
                {
                    DynamicPageFragment.this.vStatusBarSpace.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = DynamicPageFragment.this.vStatusBarSpace.getLayoutParams();
                    params.height = integer;
                    DynamicPageFragment.this.vStatusBarSpace.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Closes the Realm opened in onCreateView and clears the field, so the null check there would
     * open a fresh one.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if(this.realm != null)
        {
            this.realm.close();
            this.realm = null;
        }
    }

    /**
     * Shows the activity's status bar spacer again, undoing onResume in INTERNAL mode.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        ((MainActivity)getActivity()).showStatusBarSpacer();
    }

    /**
     * Always sets a grey status bar. INTERNAL mode also hides the activity's spacer and colours
     * its own spacer to match.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        int bgColour = getResources().getColor(R.color.greyBackground);

        if(this.statusBarMode == STATUS_BAR_USE_INTERNAL)
        {
            ((MainActivity) getActivity()).hideStatusBarSpacer();
            this.vStatusBarSpace.setBackgroundColor(bgColour);
        }


        ((MainActivity) getActivity()).setStatusBarColour(bgColour, true);
    }
}
