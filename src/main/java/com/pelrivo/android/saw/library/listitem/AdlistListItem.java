/*
 * Builds a list row that hosts an AATKit banner ad. The row is inflated once and cached, so every
 * getView call returns the same view. On that first build it can tint a background with the
 * foreground color resolved for the current player's data key. Then, unless ChannelHelper.isEgoFM
 * is true, it looks up or creates a banner placement for the unit name, attaches the placement's
 * view and starts auto-reload.
 */
package com.pelrivo.android.saw.library.listitem;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.PlacementSize;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.util.ChannelHelper;

/**
 * Adlist listitem.
 * <p/>
 * Type: 1
 * <p/>
 */
public class AdlistListItem implements IListItem {
    private static final String TAG = "AdlistListItem";
    private final Activity activity;
    private final String unitID;
    /**
     * Built on the first getView and returned on every later call, whatever convertView is passed.
     */
    private View view;
    /**
     * -1 means no placement yet, matching the value AATKit.getPlacmentIdForName is checked against
     * in loadAd.
     */
    private int bannerPlacementId = -1;
    private boolean showBackground;


    /**
     * Shows the tinted background by default.
     */
    public AdlistListItem(Activity activity, String unitID) {
        this(activity, unitID, true);
    }

    public AdlistListItem(Activity activity, String unitID, boolean showBackground) {

        this.activity = activity;
        this.unitID = unitID;
        this.showBackground = showBackground;
    }

    private void addPlacementView(ViewGroup container, int placementId) {
        View placementView = AATKit.getPlacementView(placementId);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // A placement view can have only one parent, so it is detached from any earlier container
        // before it is added here.
        if (placementView.getParent() != null) {
            ((ViewGroup) placementView.getParent()).removeView(placementView);
        }
        container.addView(placementView, layoutParams);
    }

    /**
     * Looks up the placement by unit name first, so rows sharing a unitID reuse one placement
     * rather than creating another.
     */
    private void loadAd(ViewGroup container) {

        container.setVisibility(View.VISIBLE);

        bannerPlacementId = AATKit.getPlacmentIdForName(unitID);

        // -1 from the lookup means none exists, so a 320x53 banner placement is created under this
        // name.
        if (bannerPlacementId == -1) {
            bannerPlacementId = AATKit.createPlacement(unitID, PlacementSize.Banner320x53);
        }
        addPlacementView(container, bannerPlacementId);
        // Auto-reload starts only after the view is attached, so the refreshed ads show inside
        // this container.
        AATKit.startPlacementAutoReload(bannerPlacementId);

    }

    /**
     * Stops auto-reload for the stored bannerPlacementId, then detaches the given placement's view
     * if it is attached.
     */
    private void removePlacementView(int placementId) {
        AATKit.stopPlacementAutoReload(bannerPlacementId);
        View placementView = AATKit.getPlacementView(placementId);
        if (placementView != null && placementView.getParent() != null) {
            ((ViewGroup) placementView.getParent()).removeView(placementView);
        }
    }

    @Override
    public View getView(View convertView, int position) {
        if (this.view == null) {
            this.view = this.activity.getLayoutInflater().inflate(R.layout.listitem_ad, null);

            RelativeLayout container = (RelativeLayout) view.findViewById(R.id.ad_listitem_container);
            View background = view.findViewById(R.id.ad_listitem_background);

            if (showBackground) {
                background.setVisibility(View.VISIBLE);
                // 0 means no color was found, either because a lookup input was null or because
                // the lookup threw, and the layout's own background is then kept.
                int backgroundColor = 0;
                try {
                    if (Application.getResourceHelper() != null && Player.getInstance() != null && Player.getInstance().dataObject() != null
                            && Player.getInstance().dataObject().getKey() != null) {
                        backgroundColor = Application.getResourceHelper().getForegroundColor(this.activity, Player.getInstance().dataObject().getKey());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }

                if (backgroundColor != 0) {
                    background.setBackgroundColor(backgroundColor);
                }

            } else {
                background.setVisibility(View.GONE);
            }

            // When isEgoFM is true, no placement is created and the container keeps its layout
            // visibility.
            if (!ChannelHelper.isEgoFM(activity)) {
                loadAd(container);
            }
        }

        return this.view;
    }

    @Override
    public int getViewType() {
        // Returns a fixed 1, not an ordinal from ListItemType.
        return 1;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
