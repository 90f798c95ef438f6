/*
 * Shows the web page configured for the current tab in a WebView with back, start and forward
 * buttons, and optionally a banner ad below it. onCreateView wires the views and calls loadUrl.
 * loadUrl looks up the tab's URL in the local data store, loads it and decides whether the ad
 * container is shown. The start button and the host's onVisibilityChange call loadUrl again. The
 * inner WebviewClient keeps links to the same host and path inside the WebView and hands every
 * other link to an external activity, comparing against the url field that loadUrl sets.
 */
package com.pelrivo.android.saw.library.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.PlacementSize;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.data.TabConfigDataObject;
import com.pelrivo.android.saw.library.util.ChannelHelper;
import com.pelrivo.android.saw.library.util.TrackingHelper;
import com.pelrivo.android.saw.library.util.TabManagerHelper;

import app.fragment.callback.VisibilityListener;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public class WebviewFragment extends Fragment implements View.OnClickListener, VisibilityListener {

    private static final String TAG = WebviewFragment.class.getSimpleName();

    private WebView webView = null;
    private ProgressBar progressBar = null;
    private Button backButton = null;
    private Button forwardButton = null;
    private Button startButton = null;
    /**
     * Set at the end of onCreateView. loadUrl does nothing while it is false, because the WebView,
     * progress bar and ad container are still null before then.
     */
    boolean isViewInitialized = false;

    /**
     * URL last read from the tab config by loadUrl. WebviewClient compares each navigation against
     * its host and path.
     */
    private String url = null;
    private RelativeLayout adContainer;
    /**
     * Placement id from AATKit, assigned by loadAd and used to start and stop auto reload.
     */
    private int bannerPlacementId;

    public WebviewFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        webView = (WebView)view.findViewById(R.id.fragment_webview_webview);
        progressBar = (ProgressBar)view.findViewById(R.id.fragment_webview_progress);
        backButton = (Button)view.findViewById(R.id.fragment_webview_backButton);
        backButton.setOnClickListener(this);
        startButton = (Button)view.findViewById(R.id.fragment_webview_startButton);
        startButton.setOnClickListener(this);
        forwardButton = (Button)view.findViewById(R.id.fragment_webview_forwardButton);
        forwardButton.setOnClickListener(this);

        adContainer = view.findViewById(R.id.fragment_webview_ad_container);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);

        isViewInitialized = true;

        // The page loads as soon as the view exists, without waiting for a visibility change.
        loadUrl();

        return view;
    }

    @Override
    public void onClick(View v) {
        // Back and forward only move when the WebView has history in that direction. The start
        // button reloads the tab's configured URL, not the current page.
        if (v.getId() == R.id.fragment_webview_backButton) {
            if(webView.canGoBack())
                webView.goBack();
        }
        else if(v.getId() == R.id.fragment_webview_startButton) {
            loadUrl();
        }
        else if(v.getId() == R.id.fragment_webview_forwardButton) {
            if(webView.canGoForward())
                webView.goForward();
        }
    }

    private void loadUrl() {
        if(isViewInitialized) {
            // The host activity must be a MainActivityBase. The tab name it reports selects which
            // tabconfig row is read.
            final String viewName = ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.getCurrentTabName();

            // Takes the first matching row, so a tabconfig row whose k1 equals the current tab
            // name must exist. Its data type field holds the URL.
            TabConfigDataObject object = Application.getDataManager().getDataByRawQuery("db", "SELECT * FROM data WHERE typ='tabconfig' AND k1='"+viewName+"'", TabConfigDataObject.class).get(0);

            url = object.getDataType();
            // With a null URL nothing loads, and the ad container keeps its previous visibility.
            if(null != url) {
                progressBar.setVisibility(View.VISIBLE);
                webView.setWebViewClient(new WebviewClient());
                webView.loadUrl(url);

                // The ad is hidden when ChannelHelper.isEgoFM is true or the weatherAdUnitID
                // string resource is empty. Otherwise the container is shown and a banner is
                // requested.
                if (ChannelHelper.isEgoFM(getActivity()) || !StringUtils.isNotEmpty(getString(R.string.weatherAdUnitID))) {

                    adContainer.setVisibility(View.GONE);
                } else {
                    adContainer.setVisibility(View.VISIBLE);
                    if (!ChannelHelper.isEgoFM(getActivity())) {
                        loadAd();
                    }
                }
            }
        }
    }

    private void loadAd() {
        // getPlacmentIdForName returns -1 when no placement of that name exists yet. A 320x53
        // banner placement is then created under the same name, so later lookups find it.
        bannerPlacementId = AATKit.getPlacmentIdForName(getContext().getString(R.string.weatherAdUnitID));
        if (bannerPlacementId == -1) {
            bannerPlacementId = AATKit.createPlacement(getContext().getString(R.string.weatherAdUnitID),
                    PlacementSize.Banner320x53);
        }
        addPlacementView(bannerPlacementId);

        AATKit.startPlacementAutoReload(bannerPlacementId);
    }



    private void addPlacementView(final int placementId) {
        final View bannerView = AATKit.getPlacementView(placementId);
        final FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The banner keeps its own size and sits at the bottom centre of the container.
        imageParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        adContainer.addView(bannerView, imageParams);
    }

    private void removePlacementView(final int placementId) {
        AATKit.stopPlacementAutoReload(bannerPlacementId);
        final View bannerView = AATKit.getPlacementView(placementId);
        // Detaches the banner only if it currently has a parent, so a banner that is already
        // detached is left as is.
        if (bannerView != null && bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // Page work waits until the view exists. Hiding loads about:blank, which replaces the page
        // of the tab that is no longer shown.
        if(getView() != null) {
            if (visible)
                loadUrl();
            else
                webView.loadUrl("about:blank");
        }

        // Screen tracking runs on every show, even before the view exists, using the current tab
        // name and its title from the tab manager.
        if (visible) {
            TabManagerHelper tabManagerHelper = ((MainActivityBase) getActivity()).getTabManagerHelper();
            final String viewName = tabManagerHelper.tabManager.getCurrentTabName();
            final String title = tabManagerHelper.getTabTitle(viewName);
            TrackingHelper.getInstance(getContext()).trackScreen(getContext(), viewName, title);
        }
    }


    private class WebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri currentUri = Uri.parse(url);
            // The field is qualified with the outer class because the parameter url shadows it.
            Uri targetUri = Uri.parse(WebviewFragment.this.url);

            // A navigation leaves the WebView only when its host or path differs from the
            // configured URL. For example, the configured URL with ?day=2 appended stays inside,
            // while a link to another path opens in an external activity. Returning true there
            // stops the WebView from loading the link itself.
            if(!StringUtils.equals(targetUri.getHost(), currentUri.getHost()) || !StringUtils.equals(targetUri.getPath(), currentUri.getPath())) {
                Intent openURLIntent = new Intent(Intent.ACTION_VIEW);
                openURLIntent.setData(Uri.parse(url));
                startActivity(openURLIntent);

                return true;
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(webView, url);
            // Once a page finishes, the spinner is hidden and back/forward are enabled according
            // to the history the WebView now has.
            progressBar.setVisibility(View.GONE);
            backButton.setEnabled(view.canGoBack());
            forwardButton.setEnabled(view.canGoForward());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }
}
