/*
 * Shows a settings row with title, detail text and a switch bound to a boolean setting stored
 * under settingKey through SettingsHelper. Each bind resolves a foreground color from the player's
 * current data key, tints the row and any visible borders with it, and loads the stored value into
 * the switch. Toggling writes the new value back. For the key PUSH_ENABLED it also calls
 * pushNotification on the activity, which must then be a MainActivity.
 */
package com.pelrivo.android.saw.library.listitem;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.Player;

/**
 * Listitem with title text, detail text and a Switch element.
 * <p/>
 * Type: 0
 */
public class SettingsToggleListItem implements IListItem, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = SettingsToggleListItem.class.getSimpleName();
    private final LayoutInflater inflater;
    private int resourceIdTitle;
    private int resourceIdDetail;
    private String settingKey;
    /**
     * Cast to MainActivity when settingKey is PUSH_ENABLED, so that case needs a MainActivity.
     */
    private Activity activity;
    private boolean showTopBorder;
    private boolean showBottomBorder;

    public SettingsToggleListItem(LayoutInflater inflater, int resourceIdTitle, int resourceIdDetail,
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

        // A non-null convertView is assumed to carry this class's holder; unlike the details row,
        // its tag class is not checked.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.listitem_settings_toggle, null);
            viewHolder = new SettingsToggleListItemViewHolder();

            viewHolder.title = (TextView) view.findViewById(R.id.listitem_settings_toggle_title);
            viewHolder.detail = (TextView) view.findViewById(R.id.listitem_settings_toggle_details);
            viewHolder.toggleButton = (Switch) view.findViewById(R.id.listitem_settings_toggle_toggle);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (SettingsToggleListItemViewHolder) view.getTag();
        }

        // Stays 0 when a lookup input is null or the lookup throws, and 0 means the container
        // keeps its layout color.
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
            // The border drawable is tinted with backgroundColor even when it is 0; as an ARGB
            // int, 0 is fully transparent.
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

        // The listener is attached before setChecked. On a recycled switch whose state differs
        // from the stored value, setChecked fires onCheckedChanged, which writes that same value
        // back and, for PUSH_ENABLED, calls pushNotification.
        viewHolder.toggleButton.setTag(this.settingKey);
        viewHolder.toggleButton.setOnCheckedChangeListener(this);
        Log.d(TAG, "toggled setting is: " + SettingsHelper.getBoolean(inflater.getContext(), settingKey) + " for " + settingKey);
        viewHolder.toggleButton.setChecked(SettingsHelper.getBoolean(this.inflater.getContext(), this.settingKey));

        return view;
    }

    @Override
    public int getViewType() {
        // TOGGLE_ITEM is the first SETTINGS_LIST constant, so this returns 0.
        return ListItemType.SETTINGS_LIST.TOGGLE_ITEM.ordinal();
    }

    @Override
    public boolean isEnabled() {
        // The row itself is not clickable; input comes only through the switch.
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves first, so pushNotification runs after the new PUSH_ENABLED value is stored.
        SettingsHelper.set(this.inflater.getContext(), this.settingKey, isChecked);
        if (this.settingKey.equals("PUSH_ENABLED")) {
            ((MainActivity) this.activity).pushNotification();
        }
        Log.d(TAG, "toggled setting " + this.settingKey + "|" + this.inflater.getContext().getString(this.resourceIdTitle) + ": " + isChecked);
    }

    static public class SettingsToggleListItemViewHolder {
        public TextView title;

        public TextView detail;

        public Switch toggleButton;
    }
}
