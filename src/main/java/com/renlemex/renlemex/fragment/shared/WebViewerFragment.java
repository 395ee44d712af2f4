/*
 * Shows a single web page inside the app, with a toolbar, a pull-to-refresh gesture, a progress
 * bar and an optional divider that fades in as the page scrolls. The newInstance factories pack
 * their settings into the argument bundle, and onCreateView reads the bundle back into fields
 * before it configures the toolbar, the status bar spacer and the WebView. setupWebView installs a
 * client that fades the page out when loading starts and back in when it finishes. It also passes
 * link clicks to handleUrl, which opens links outside the app's own site in an external app unless
 * the internalise flag is set. onResume and onPause switch status bar handling between this
 * fragment's own spacer and the activity's spacer.
 */
package com.renlemex.renlemex.fragment.shared;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.support.SupportService;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.utils.ShareUtil;
import com.renlemex.renlemex.utils.UserUtil;

public class WebViewerFragment extends Fragment
{

    /**
     * Navigation icon choices: TOOLBAR_BACK shows a back arrow, and any other value shows a close
     * icon.
     */
    public static final int TOOLBAR_BACK = 1;
    public static final int TOOLBAR_CLOSE = 2;
    public static final int APPEARANCE_MODE_DEFAULT = 1;
    public static final int APPEARANCE_MODE_LIGHT = 2;
    /**
     * STATUS_BAR_USE_FRAGMENT makes this fragment draw its own spacer under the status bar and
     * hide the activity's spacer; any other value leaves the spacer hidden here.
     */
    public static final int STATUS_BAR_USE_ACTIVITY = 1;
    public static final int STATUS_BAR_USE_FRAGMENT = 2;
    public static final String ARG_URL = "_url";
    public static final String ARG_TITLE = "_title";
    public static final String ARG_TOOLBAR_MODE = "_toolbarMode";
    public static final String ARG_STATUS_BAR_MODE = "_statusBarMode";
    public static final String ARG_APPEARANCE_MODE = "_appearanceMode";
    public static final String ARG_ALLOW_EXTERNAL_BROWSER = "_allowExternalBrowser";
    public static final String ARG_INTERNALISE_NON_API_URLS = "_internaliseNonApiUrls";
    public static final String ARG_SUPPORT_SERVICE = "_supportService";
    public static final String ARG_SUPPORT_SERVICE_ID = "_supportServiceId";
    private ProgressBar pbProgress;
    private SwipeRefreshLayout srfRefresh;
    private WebView wvWeb;
    private Toolbar tbToolbar;
    private View vStatusBarSpacer;
    private View vDivider;
    private SystemBarViewModel systemBarViewModel;
    private String url;
    private String title;
    private int toolbarMode = TOOLBAR_BACK;
    private int statusBarMode = STATUS_BAR_USE_ACTIVITY;
    /**
     * Vertical scroll offset in pixels; it drives the divider's alpha and is kept across
     * recreation through onSaveInstanceState.
     */
    private int lastScrollY = 0;
    private boolean allowExternalBrowser = false;
    /**
     * When true, every link loads inside the WebView instead of being sent to an external app.
     */
    private boolean internaliseUrls = false;
    private int appearanceMode = APPEARANCE_MODE_DEFAULT;
    private SupportService supportService;
    private int supportServiceId;

    /**
     * Fade in the divider based on the amount the web view is scrolled.
     */
    private void handleDividerVisibility()
    {
        // The divider reaches full opacity after 100 pixels of scrolling; for example, a scrollY
        // of 50 gives alpha 0.5, and 250 gives 2.5, which Math.min clamps to 1.
        float scroll = (float) lastScrollY / 100;

        vDivider.setAlpha(Math.min(1, scroll));
    }

    public WebViewerFragment()
    {
        // Required empty public constructor
    }

    public static WebViewerFragment newInstance(String url, String title, int toolbarMode)
    {
        // Passes -1 as the status bar mode; that matches neither mode constant, so the fragment's
        // spacer stays hidden and the activity keeps its own.
        return newInstance(url, title, toolbarMode, -1);
    }

    public static WebViewerFragment newInstance(String url, String title, int toolbarMode, int statusBarMode)
    {
        return newInstance(url, title, toolbarMode, statusBarMode, null);
    }

    /**
     * Only URL, title, toolbar mode, status bar mode and the optional support service go into the
     * bundle; onCreateView falls back to the field defaults for the other keys.
     */
    public static WebViewerFragment newInstance(String url, String title, int toolbarMode, int statusBarMode, SupportService supportService)
    {
        Bundle bundle = new Bundle();

        bundle.putString(ARG_URL, url);
        bundle.putString(ARG_TITLE, title);
        bundle.putInt(ARG_TOOLBAR_MODE, toolbarMode);
        bundle.putInt(ARG_STATUS_BAR_MODE, statusBarMode);

        if (supportService != null)
        {
            bundle.putParcelable(ARG_SUPPORT_SERVICE, supportService);
        }

        WebViewerFragment fragment = new WebViewerFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    private void setupStatusBar()
    {
        // In fragment mode, the spacer takes the activity's current status bar height; when that
        // height is zero or the mode is different, the spacer is collapsed with GONE.
        if (statusBarMode == STATUS_BAR_USE_FRAGMENT)
        {
            int statusBarHeight = ((MainActivity) getActivity()).getStatusBarHeight();

            if (statusBarHeight > 0)
            {
                vStatusBarSpacer.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams params = vStatusBarSpacer.getLayoutParams();
                params.height = statusBarHeight;

                return;
            }
        }

        vStatusBarSpacer.setVisibility(View.GONE);
    }

    private void setupWebView()
    {
        pbProgress.setVisibility(View.VISIBLE);

        // Each page load fades the WebView out, and the finish callback fades it back in, hides
        // the progress bar and ends the swipe refresh animation.
        wvWeb.setWebViewClient(new WebViewClient()
        {
            /**
             * Depending on the configuration, handle the intercepted URL.
             */
            private boolean handleUrl(String urlString)
            {
                // Unless we're internalising URLs, links outside our API
                // are handed off to the external system

                if (urlString != null && !internaliseUrls
                        && !((MainActivity) getActivity()).getNetworking().isWellbeingUrl(urlString))
                {
                    // Returning true tells the WebView not to load the URL itself, because the
                    // system handles it through ACTION_VIEW instead; returning false lets the
                    // WebView load it normally.
                    Uri uri = Uri.parse(urlString);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);

                    return true;
                }

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Called once per finished load, including reloads started by the swipe refresh
                // listener, so both progress indicators are cleared here.
                super.onPageFinished(view, url);

                pbProgress.setVisibility(View.GONE);

                srfRefresh.setRefreshing(false);

                wvWeb.animate()
                        .setDuration(250)
                        .alpha(1)
                        .start();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);

                wvWeb.animate()
                        .setDuration(150)
                        .alpha(0)
                        .start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // The string form of this callback serves older platforms, and the
                // WebResourceRequest form below serves API 21 and later; both pass through the
                // same handleUrl check.
                super.shouldOverrideUrlLoading(view, url);

                return handleUrl(url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                super.shouldOverrideUrlLoading(view, request);

                return handleUrl(request.getUrl().toString());
            }
        });

        wvWeb.getSettings().setJavaScriptEnabled(true);

        // Scroll change listeners on views need API level 23.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && appearanceMode == APPEARANCE_MODE_LIGHT)
        {
            // Applied once before any scrolling so that a scroll offset restored from saved state
            // sets the divider's alpha right away.
            handleDividerVisibility();

            wvWeb.setOnScrollChangeListener(new View.OnScrollChangeListener()
            {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
                {
                    // Remember the scroll position so the divider can be restored.

                    lastScrollY = scrollY;

                    handleDividerVisibility();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_web_viewer, container, false);

        vStatusBarSpacer = view.findViewById(R.id.vStatusBarSpace);
        vDivider = view.findViewById(R.id.vDivider);
        tbToolbar = (Toolbar) view.findViewById(R.id.tbToolbar);
        wvWeb = (WebView) view.findViewById(R.id.wvWeb);
        pbProgress = (ProgressBar) view.findViewById(R.id.pbProgress);
        srfRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srfRefresh);

        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        // Each getInt and getBoolean falls back to the field's current default when its key is
        // absent, so a bundle from the shorter newInstance overloads keeps the defaults.
        if (getArguments() != null)
        {
            url = getArguments().getString(ARG_URL);
            title = getArguments().getString(ARG_TITLE);
            toolbarMode = getArguments().getInt(ARG_TOOLBAR_MODE, toolbarMode);
            appearanceMode = getArguments().getInt(ARG_APPEARANCE_MODE, appearanceMode);
            allowExternalBrowser = getArguments().getBoolean(ARG_ALLOW_EXTERNAL_BROWSER, allowExternalBrowser);
            statusBarMode = getArguments().getInt(ARG_STATUS_BAR_MODE, statusBarMode);
            internaliseUrls = getArguments().getBoolean(ARG_INTERNALISE_NON_API_URLS, internaliseUrls);
            supportService = (SupportService) getArguments().getParcelable(ARG_SUPPORT_SERVICE);
            supportServiceId = getArguments().getInt(ARG_SUPPORT_SERVICE_ID);
        }

        // Read back under the same key that onSaveInstanceState writes.
        if (savedInstanceState != null)
        {
            // Restore the last scroll position

            lastScrollY = savedInstanceState.getInt("lastScrollY");
        }

        tbToolbar.setTitle(title);

        if (toolbarMode == TOOLBAR_BACK)
        {
            tbToolbar.setNavigationIcon(R.drawable.ic_back);
        }
        else
        {
            tbToolbar.setNavigationIcon(R.drawable.ic_close_standard);
        }

        // The description is the back string even when the close icon is shown.
        tbToolbar.setNavigationContentDescription(R.string.accessibility_back);

        tbToolbar.inflateMenu(R.menu.webview_generic);

        tbToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                // Opens whatever page the WebView is showing now, which may differ from the
                // starting url after navigation.
                if (menuItem.getItemId() == R.id.action_view)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(wvWeb.getUrl()));
                    startActivity(intent);
                }
                else if (menuItem.getItemId() == R.id.action_share)
                {
                    // Without a support service, share the page URL itself.

                    if (supportServiceId <= 0 && supportService == null)
                    {
                        try
                        {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, wvWeb.getUrl());
                            sendIntent.setType("text/plain");
                            Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.generic_share_with));
                            startActivity(shareIntent);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                    else
                    {
                        int id = supportServiceId;

                        if (supportService != null)
                        {
                            // The service's own id is the fallback, and a non-null getServiceId
                            // replaces it.
                            id = supportService.getId();

                            if (supportService.getServiceId() != null)
                            {
                                id = supportService.getServiceId();
                            }
                        }

                        User user = UserUtil.getUser();
                        String organisationName = "";

                        // With no signed-in user, the organisation name stays an empty string.
                        if (user != null)
                        {
                            organisationName = user.getOrganisationName();
                        }

                        ShareUtil.shareService(getContext(), 4, id, tbToolbar.getTitle().toString(), null, organisationName);
                    }
                }

                return false;
            }
        });


        // The open-in-browser item is hidden unless the caller set the allow-external-browser
        // argument.
        if (!allowExternalBrowser)
        {
            tbToolbar.getMenu().findItem(R.id.action_view).setVisible(false);
        }

        // In light mode, the toolbar and the spacer are both painted white so they read as one
        // bar.
        if (appearanceMode == APPEARANCE_MODE_LIGHT)
        {
            int colour = getResources().getColor(R.color.white);

            tbToolbar.setBackgroundColor(colour);
            vStatusBarSpacer.setBackgroundColor(colour);
        }

        tbToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both the back and close icons go through the activity's back handling, so this
                // fragment never removes itself.
                getActivity().onBackPressed();
            }
        });

        srfRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                wvWeb.reload();
            }
        });

        // Update the status bar spacer whenever the status bar height changes.

        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>()
        {
            @Override
            public void onChanged(Integer statusBarHeight)
            {
                // The emitted height is ignored, and setupStatusBar reads the height from
                // MainActivity again; the observer is tied to the view lifecycle, so it stops when
                // the view is destroyed.
                setupStatusBar();
            }
        });

        // The client must be installed before loadUrl so that the first load's callbacks and link
        // interception already apply.
        setupWebView();
        wvWeb.loadUrl(url);

        return view;
    }

    @Override
    public void onPause()
    {
        // Restores the activity's spacer, which onResume may have hidden, so later screens keep
        // their status bar padding.
        super.onPause();

        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Light mode colours the status bar white; any other mode uses the grey background colour.
        setupStatusBar();

        int colour = getResources().getColor(R.color.greyBackground);

        if (appearanceMode == APPEARANCE_MODE_LIGHT)
        {
            colour = getResources().getColor(R.color.white);
        }

        ((MainActivity) getActivity()).setStatusBarColour(colour, true);

        // The activity's spacer is hidden only while this fragment draws its own, which keeps the
        // status bar padding from being applied twice.
        if (statusBarMode == WebViewerFragment.STATUS_BAR_USE_FRAGMENT)
        {
            ((MainActivity) getActivity()).hideStatusBarSpacer();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);

        state.putInt("lastScrollY", lastScrollY);
    }
}
