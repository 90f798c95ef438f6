/*
 * Runs the main screen and wires its parts to one another. onCreate inflates the layout, connects
 * the header buttons to the drawer and to back navigation, and builds the tab manager over the
 * drawer menu. It also registers this activity for push messages and, when the application
 * implements the consent interface and says it is due, shows the consent first layer in its own
 * view. The back key closes the topmost overlay before the default behavior runs. The popup
 * player's banner follows resume and pause, and details open in a WebView overlay.
 */
package com.pelrivo.android.saw.library.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelrivo.android.library.play_services.fcm.KonsoleFirebaseMessagingService;
import com.pelrivo.android.library.util.DialogHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.data.DataConstants;
import com.pelrivo.android.saw.library.data.TextsDataObject;
import com.pelrivo.android.saw.library.fragment.ReporterFragment;
import com.pelrivo.android.saw.library.interfaces.UserCentricsInterface;
import com.pelrivo.android.saw.library.mediaplayer.view.PopupPlayer;
import com.pelrivo.android.saw.library.util.TabManagerHelper;

import app.fragment.tabs.manager.core.TabManager;

/**
 * The app's screen: the drawer with the tabs, the header, the mini player and the popup player,
 * and the overlays for details and the upload terms.
 */
public class MainActivity extends MainActivityBase {

    /**
     * Set in onCreate and used by back handling, the lifecycle methods and the overlays.
     */
    private DrawerLayout drawerLayout;
    private PopupPlayer popupPlayer;
    private FrameLayout detailOverlay;
    private WebView detailWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // header and headerDivider are fields of MainActivityBase that are set here.
        header = (FrameLayout) findViewById(R.id.header);
        headerDivider = findViewById(R.id.header_divider);
        popupPlayer = (PopupPlayer) findViewById(R.id.popup_player);
        detailOverlay = (FrameLayout) findViewById(R.id.detail_overlay);
        detailWebView = (WebView) findViewById(R.id.detail_overlay_webview);
        // With a WebViewClient set, links load inside the overlay instead of being handed to
        // another app.
        detailWebView.setWebViewClient(new WebViewClient());

        findViewById(R.id.btn_menu_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });
        findViewById(R.id.btn_back_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.detail_overlay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDetailOverlay();
            }
        });

        TabManager tabManager = new TabManager(this, R.id.tab_content);
        // tabManagerHelper is inherited; it builds the drawer menu entries over the tab content
        // container.
        tabManagerHelper = new TabManagerHelper(this, tabManager, (LinearLayout) findViewById(R.id.drawer_menu));

        // Paired with unregisterListener in onDestroy.
        KonsoleFirebaseMessagingService.registerListener(this);

        // Not every application implements the consent interface, so the cast is checked first.
        if (Application.getInstance() instanceof UserCentricsInterface
                && ((UserCentricsInterface) Application.getInstance()).shouldShowCMP()) {
            ((UserCentricsInterface) Application.getInstance()).showUsercentricsFirstLayer((ViewGroup) findViewById(R.id.user_centrics_view));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent before its extras are
        // checked.
        setIntent(intent);
        checkExtras(intent);
    }

    /** The player banner is asked for while the screen is in front. */
    @Override
    protected void onResume() {
        super.onResume();
        popupPlayer.loadAd();
    }

    @Override
    protected void onPause() {
        // Stopped before super.onPause, in the reverse order of onResume.
        popupPlayer.stopAd();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        KonsoleFirebaseMessagingService.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Each press closes only the topmost thing: the detail overlay, then the popup player,
        // then the drawer. Only when none is open does the default back run.
        if (detailOverlay.getVisibility() == View.VISIBLE) {
            hideDetailOverlay();
        } else if (popupPlayer.getVisibility() == View.VISIBLE) {
            popupPlayer.hide();
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    public PopupPlayer getPopupPlayer() {
        return popupPlayer;
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void showDetailOverlay(String uri) {
        detailWebView.loadUrl(uri);
        detailOverlay.setVisibility(View.VISIBLE);
    }

    private void hideDetailOverlay() {
        detailOverlay.setVisibility(View.GONE);
        // Loading a blank page replaces the old one, so a reopened overlay does not show the
        // previous page.
        detailWebView.loadUrl("about:blank");
    }

    @Override
    public void updateLayout(String streamKey) {
        // The header background is picked per stream key by the resource helper.
        header.setBackgroundResource(Application.getResourceHelper().getHeaderBackground(streamKey));
    }

    /**
     * Shows the upload terms of the feed; the listener hears whether they were accepted.
     */
    public void showReportUploadTermsOverlay(final ReporterFragment.ReporterTermsAcceptListener listener) {
        // If the disclaimer text is missing, the built-in title and an empty text are used.
        TextsDataObject terms = (TextsDataObject) Application.getDataManager().getSingleData("texts",
                DataConstants.DATAVIEWKEY_TEXTS_UPLOAD_DISCLAIMER, null, TextsDataObject.class);
        String title = terms != null ? terms.getTitle() : getString(R.string.reporter_terms_title);
        String text = terms != null ? terms.getDescription() : "";
        DialogHelper.showDecisionDialog(this, title, text, getString(R.string.reporter_terms_accept),
                getString(R.string.alert_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any button other than the positive one, including the negative one,
                        // counts as cancel. The dialog is dismissed after the listener is told.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            listener.onAccepted();
                        } else {
                            listener.onCancelled();
                        }
                        dialog.dismiss();
                    }
                });
    }
}
