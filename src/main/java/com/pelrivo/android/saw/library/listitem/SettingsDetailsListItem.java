/*
 * Shows a settings row with one title from a string resource. A recycled view is reused only when
 * its tag is this class's holder; otherwise the layout is inflated and a new holder is tagged onto
 * it.
 */
package com.pelrivo.android.saw.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.R;

/**
 * Listitem with a single title text.
 * <p/>
 * Type: 1
 */
public class SettingsDetailsListItem implements IListItem {
    private static final String TAG = "SettingsDetailsListItem";
    private final LayoutInflater inflater;
    private int resourceId;
    private boolean alternateBgColor;

    public SettingsDetailsListItem(LayoutInflater inflater, int resourceId, boolean alternateBgColor) {
        this.inflater = inflater;
        this.resourceId = resourceId;
        this.alternateBgColor = alternateBgColor;
    }

    @Override
    public View getView(View convertView, int position) {
        View view;
        SettingsListItemDetailsViewHolder viewHolder;

        // The tag-class check stops a row recycled from another item kind, with a different
        // holder, from being cast here.
        if (convertView != null && convertView.getTag().getClass() == SettingsListItemDetailsViewHolder.class) {
            view = convertView;
            viewHolder = (SettingsListItemDetailsViewHolder) view.getTag();
        } else {
            view = this.inflater.inflate(R.layout.listitem_settings_details, null);
            viewHolder = new SettingsListItemDetailsViewHolder();

            viewHolder.title = (TextView) view.findViewById(R.id.listitem_settings_details_text_title);
            viewHolder.divider = view.findViewById(R.id.listitem_settings_details_divider);
            view.setTag(viewHolder);
        }

        // The text is set again on every call, since a reused view may still show another item's
        // title.
        viewHolder.title.setText(this.inflater.getContext().getString(this.resourceId));

        return view;
    }

    @Override
    public int getViewType() {
        // DETAILS_ITEM is the second SETTINGS_LIST constant, so this returns 1.
        return ListItemType.SETTINGS_LIST.DETAILS_ITEM.ordinal();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * The divider is looked up and stored, but getView never changes it.
     */
    static public class SettingsListItemDetailsViewHolder {
        public TextView title;
        public View divider;
    }
}
