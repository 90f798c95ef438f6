/*
 * Shows a settings row with title and detail text whose main layout opens the Usercentrics second
 * layer. The layout, coloring and borders follow the same steps as the toggle row: the foreground
 * color comes from the player's data key, and 0 leaves the layout's colors as they are. A click
 * acts only when settingKey is USER_CENTRICS_SHOW and the Application instance implements
 * UserCentricsInterface. It then passes the activity's user_centrics_view as the container.
 */
package com.pelrivo.android.saw.library.listitem;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.interfaces.UserCentricsInterface;
import com.pelrivo.android.saw.library.mediaplayer.Player;

/**
 * Listitem with title and detail text that opens the Usercentrics settings when clicked.
 * <p/>
 * Type: 4
 */
public class SettingsUserCentrics implements IListItem {
    private static final String TAG = SettingsToggleListItem.class.getSimpleName();
    private final LayoutInflater inflater;
    private int resourceIdTitle;
    private int resourceIdDetail;
    private String settingKey;
    private Activity activity;
    private boolean showTopBorder;
    private boolean showBottomBorder;

    public SettingsUserCentrics(LayoutInflater inflater, int resourceIdTitle, int resourceIdDetail,
                                String settingKey, Activity activity, boolean showTopBorder, boolean showBottomBorder) {
        this.inflater = inflater;
        this.resourceIdTitle = resourceIdTitle;
        this.resourceIdDetail = resourceIdDetail;
        this.settingKey = settingKey;
        this.activity = activity;
        this.showTopBorder = showTopBorder;
        this.showBottomBorder = showBottomBorder;
    }

    @Override
    public View getView(View convertView, int position) {
        View view;
        SettingsToggleListItemViewHolder viewHolder;

        // A non-null convertView is assumed to carry this class's own holder, since its tag class
        // is not checked.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.listitem_settings_usercentrics, null);
            viewHolder = new SettingsToggleListItemViewHolder();

            viewHolder.title = (TextView) view.findViewById(R.id.listitem_settings_toggle_title);
            viewHolder.detail = (TextView) view.findViewById(R.id.listitem_settings_toggle_details);
            viewHolder.mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (SettingsToggleListItemViewHolder) view.getTag();
        }

        // 0 stays when any lookup input is null or the lookup throws; then the container keeps its
        // color and the borders are tinted transparent.
        int backgroundColor = 0;
        try {
            if (Application.getResourceHelper() != null && Player.getInstance() != null && Player.getInstance().dataObject() != null
                    && Player.getInstance().dataObject().getKey() != null) {
                backgroundColor = Application.getResourceHelper().getForegroundColor(this.inflater.getContext(), Player.getInstance().dataObject().getKey());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        if (backgroundColor != 0) {
            View rootView = view.findViewById(R.id.setting_toggle_listitem_container);
            rootView.setBackgroundColor(backgroundColor);
        }

        View topBorder = view.findViewById(R.id.setting_toggle_listitem_top_border);
        if (showTopBorder) {
            topBorder.setVisibility(View.VISIBLE);
            GradientDrawable topboardDrawable = (GradientDrawable) topBorder.getBackground();
            topboardDrawable.setColor(backgroundColor);
        } else {
            topBorder.setVisibility(View.GONE);
        }
        View bottomBorder = view.findViewById(R.id.setting_toggle_listitem_bottom_border);
        if (showBottomBorder) {
            bottomBorder.setVisibility(View.VISIBLE);
            GradientDrawable bottomBorderDrawable = (GradientDrawable) bottomBorder.getBackground();
            bottomBorderDrawable.setColor(backgroundColor);
        } else {
            bottomBorder.setVisibility(View.GONE);
        }

        viewHolder.title.setText(this.inflater.getContext().getString(this.resourceIdTitle));
        viewHolder.detail.setText(this.inflater.getContext().getString(this.resourceIdDetail));

        // A new listener is set on each bind, so a recycled row acts on this item's settingKey and
        // activity, not on those of the item it last showed.
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For any other key, or if the Application does not implement
                // UserCentricsInterface, the click does nothing.
                if (settingKey.equals("USER_CENTRICS_SHOW") && Application.getInstance() instanceof UserCentricsInterface) {
                    ((UserCentricsInterface) Application.getInstance()).showUsercentricsSecondLayer((ViewGroup) activity.findViewById(R.id.user_centrics_view));
                }
            }
        });

        return view;
    }

    @Override
    public int getViewType() {
        // USER_CENTRICS_ITEM is the fifth SETTINGS_LIST constant, so this returns 4.
        return ListItemType.SETTINGS_LIST.USER_CENTRICS_ITEM.ordinal();
    }

    @Override
    public boolean isEnabled() {
        // The list row is disabled; clicks reach only the listener set on mainLayout.
        return false;
    }

    /**
     * This holder has no switch, and it is a separate type from the toggle row's holder of the
     * same simple name.
     */
    static public class SettingsToggleListItemViewHolder {
        public TextView title;
        public TextView detail;
        public RelativeLayout mainLayout;
    }
}
