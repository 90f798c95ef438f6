/*
 * Shows the current tab's configured web page in a WebView, with an optional navigation bar and a
 * banner ad. The host drives it through onVisibilityChange: showing the tab loads the URL, may
 * request a banner and tracks the screen, while hiding the tab or pausing the fragment removes the
 * banner. The inner WebviewClient lets http and https links load in place and sends other schemes
 * to external apps. After a load triggered by a tab switch, it clears the WebView history in
 * onPageFinished, and it may hide the navigation bar on the home tab.
 */
package com.pelrivo.android.saw.library.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.PlacementSize;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.data.TabConfigDataObject;
import com.pelrivo.android.saw.library.interfaces.UserCentricsInterceptInterface;
import com.pelrivo.android.saw.library.util.ChannelHelper;
import com.pelrivo.android.saw.library.util.TrackingHelper;
import com.pelrivo.android.saw.library.util.TabManagerHelper;

import app.fragment.callback.DataListener;
import app.fragment.callback.VisibilityListener;

import org.apache.commons.lang3.StringUtils;

public class WebviewWithControlsFragment extends Fragment implements View.OnClickListener, VisibilityListener , DataListener {

    private static final String TAG = WebviewWithControlsFragment.class.getSimpleName();

    private WebView webView = null;
    private ProgressBar progressBar = null;
    private ImageButton backButton = null;
    private ImageButton forwardButton = null;
    private ImageButton startButton = null;
    private ImageButton refreshButton = null;
    /**
     * Set true only when ChannelHelper.isEgoFM is true for the inflating context, and decides
     * whether the navigation bar starts out shown.
     */
    private Boolean webview_control_container_enabled = true;
    private ViewGroup webview_control_container = null;
    private String url = null;
    /**
     * Tab title stored by onVisibilityChange and read in onPageFinished to detect the home tab.
     */
    private String title;
    /**
     * Set before a tab-switch load so that onPageFinished wipes the history once. It is reset
     * there so that later page loads keep their history.
     */
    private boolean clearHistory = false;
    private RelativeLayout adContainer;
    private int bannerPlacementId;

    public WebviewWithControlsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_with_controls, container, false);

        webView = view.findViewById(R.id.fragment_webview_webview);
        progressBar = view.findViewById(R.id.fragment_webview_progress);
        backButton = view.findViewById(R.id.fragment_webview_backButton);
        backButton.setOnClickListener(this);
        startButton = view.findViewById(R.id.fragment_webview_startButton);
        startButton.setOnClickListener(this);
        forwardButton = view.findViewById(R.id.fragment_webview_forwardButton);
        forwardButton.setOnClickListener(this);
        refreshButton = view.findViewById(R.id.fragment_webview_refreshButton);
        refreshButton.setOnClickListener(this);

        adContainer = view.findViewById(R.id.fragment_webview_ad_container);

        webview_control_container = view.findViewById(R.id.fragment_webview_control_container);
        if(ChannelHelper.isEgoFM(inflater.getContext())){
            webview_control_container_enabled = true;
        }
        else{
            webview_control_container_enabled = false;
        }
        webview_control_container.setVisibility(!webview_control_container_enabled ? View.GONE : View.VISIBLE);

        // setAcceptThirdPartyCookies exists only from API 21, so older releases get the global
        // accept flag instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        //usercentrics js interface
        UserCentricsInterceptInterface uscmInterface = new UserCentricsInterceptInterface();
        // Page scripts can reach this object under the name ucMobileSdk.
        webView.addJavascriptInterface(uscmInterface, "ucMobileSdk");

        // No page loads here. The first load comes from onVisibilityChange reporting the tab
        // visible, or from the start button.
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and detaches the banner whenever the fragment pauses. It is added back only
        // through onVisibilityChange.
        removePlacementView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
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
        else if(v.getId() == R.id.fragment_webview_refreshButton) {
            webView.reload();
        }
        // Selected state mirrors the history right after the click. onPageFinished updates it
        // again once the navigation completes.
        backButton.setSelected(webView.canGoBack());
        forwardButton.setSelected(webView.canGoForward());
    }

    private void loadUrl() {
        // There is no view guard here, so this must run only after onCreateView. Both callers meet
        // that: the start button, and onVisibilityChange when getView is not null.
        final String viewName = ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.getCurrentTabName();

        // Reads the first tabconfig row whose k1 matches the current tab name, so at least one
        // such row must exist.
        TabConfigDataObject object = Application.getDataManager().getDataByRawQuery("db", "SELECT * FROM data WHERE typ='tabconfig' AND k1='"+viewName+"'", TabConfigDataObject.class).get(0);

        url = object.getDataType();

        // A null URL leaves the WebView and the progress bar as they are.
        if(null != url) {
            progressBar.setVisibility(View.VISIBLE);
            webView.setWebViewClient(new WebviewClient());
            webView.loadUrl(url);
        }
    }

    private void loadAd() {
        // No banner is requested while the fragment is detached from an activity or when
        // ChannelHelper.isEgoFM is true.
        if (getActivity() != null && !ChannelHelper.isEgoFM(getActivity())) {
            adContainer.setVisibility(View.VISIBLE);
            bannerPlacementId = AATKit.getPlacmentIdForName(getContext().getString(R.string.weatherAdUnitID));
            // -1 means no placement with that name exists yet. A 320x53 banner placement is then
            // created, and later lookups by the same name find it.
            if (bannerPlacementId == -1) {
                bannerPlacementId = AATKit.createPlacement(getContext().getString(R.string.weatherAdUnitID),
                        PlacementSize.Banner320x53);
            }
            addPlacementView();

            AATKit.startPlacementAutoReload(bannerPlacementId);
        }
    }

    private void addPlacementView() {
        final View bannerView = AATKit.getPlacementView(bannerPlacementId);
        final FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        adContainer.addView(bannerView, imageParams);
    }

    private void removePlacementView() {
        // Uses the same guard as loadAd, then stops auto reload before taking the banner out of
        // whatever parent holds it.
        if (getActivity() != null && !ChannelHelper.isEgoFM(getActivity())) {
            AATKit.stopPlacementAutoReload(bannerPlacementId);
            final View bannerView = AATKit.getPlacementView(bannerPlacementId);
            if (bannerView != null && bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
        }
    }

    @Override
    public void onVisibilityChange(boolean visible) {
            // When shown with a view, this flags history clearing, loads the tab's URL and
            // requests a banner only if the ad unit string is set. When hidden, it removes the
            // banner even if the view is gone.
            if (visible && getView() != null) {
                clearHistory = true;
                loadUrl();

                if (getContext() != null && !ChannelHelper.isEgoFM(getContext()) && StringUtils.isNotEmpty(getContext().getString(R.string.weatherAdUnitID))) {

                    loadAd();
                }
            }
            else if (!visible){
                removePlacementView();
            }

        // Tracking runs on every show and also stores title, which onPageFinished reads when
        // deciding whether the tab is the home tab.
        if (visible) {
            TabManagerHelper tabManagerHelper = ((MainActivityBase) getActivity()).getTabManagerHelper();
            final String viewName = tabManagerHelper.tabManager.getCurrentTabName();
            title = tabManagerHelper.getTabTitle(viewName);
            TrackingHelper.getInstance(getContext()).trackScreen(getContext(), viewName, title);
        }
    }

    private class WebviewClient extends WebViewClient {

        private final String PACKAGE_NAME_WHATSAPP = "com.whatsapp";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                Uri currentUri = Uri.parse(url);
                String urlProtocol = currentUri.getScheme();

                // Only non-empty schemes other than http and https are taken out of the WebView,
                // and only when ChannelHelper.isEgoFM is false. For example, a tel: link goes to
                // an external app, while an https link returns false and loads in place.
                if (!ChannelHelper.isEgoFM(view.getContext()) && StringUtils.isNotEmpty(urlProtocol) && !StringUtils.equals("http", urlProtocol) && !StringUtils.equals("https", urlProtocol)) {
                    // For the whatsapp scheme with that app missing, the store listing is opened,
                    // first through the market: scheme. If no activity handles that, the web store
                    // page is used instead.
                    if (StringUtils.equals(urlProtocol, "whatsapp") && !checkIfWhatsappIsInstalled()) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME_WHATSAPP)));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME_WHATSAPP)));
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Returning true below keeps the WebView from trying to load the custom
                        // scheme itself.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        getActivity().startActivity(intent);
                    }
                    return true;
                }
            }catch (Exception e){
                Log.e(TAG, e.getMessage());
            }

            return false;
        }

        private boolean checkIfWhatsappIsInstalled() {
            // getPackageInfo throws NameNotFoundException when the package is not found, which is
            // the only way this returns false.
            PackageManager packageManager = getActivity().getPackageManager();
            boolean isWhatsappInstalled = true;
            try {
                packageManager.getPackageInfo(PACKAGE_NAME_WHATSAPP, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                isWhatsappInstalled = false;
            }
            return isWhatsappInstalled;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(webView, url);
            progressBar.setVisibility(View.GONE);

            // Clears the back stack once after a tab-switch load, so back does not return to pages
            // from an earlier visit.
            if(clearHistory) {
                webView.clearHistory();
                clearHistory = false;
            }

            backButton.setSelected(view.canGoBack());
            forwardButton.setSelected(view.canGoForward());

            try {
                    // homeWebnav.enabled comes from the application's manifest meta-data.
                    // Bundle.getBoolean gives false when the key is absent, and a missing
                    // meta-data bundle raises the NullPointerException caught below.
                    boolean home_webnav_enabled = getActivity().getPackageManager()
                            .getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA).metaData
                            .getBoolean("homeWebnav.enabled");
                    // title is set from the tab config in onVisibilityChange, so isHome reflects
                    // the current tab's title.
                    boolean isHome = StringUtils.endsWithIgnoreCase(title, "HOME");
                    // When the flag is off and the title ends with HOME in any letter case, such
                    // as Home, the navigation bar is hidden. Nothing in this method shows it
                    // again.
                    if (!home_webnav_enabled && webview_control_container != null && isHome) {
                        webview_control_container.setVisibility(View.GONE);
                    }
                }catch (NullPointerException | PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
                }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }

    @Override
    public void onSetData(Object... data) {

    }
}
