/*
 * Feeds a ListView from a list of IListItem objects, handing view creation, view type and enabled
 * state to each item while the adapter itself only indexes the list. The list passed in is kept by
 * reference, so the caller's later changes to it are what the adapter reports.
 */
package com.pelrivo.android.library.adpater;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelrivo.android.library.listitem.IListItem;

import java.util.ArrayList;
import java.util.List;

public class ViewTypesListAdapter extends BaseAdapter {

    private List<IListItem> listItems = new ArrayList<IListItem>();
    private int numberOfViewTypes;

    public ViewTypesListAdapter(int numberOfViewTypes, List<IListItem> listItems) {
        this.numberOfViewTypes = numberOfViewTypes;
        this.listItems = listItems;
    }

    public int getCount() {
        return listItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Android expects this to lie between 0 and getViewTypeCount() minus one, so every item's
        // type must be below the count given to the constructor.
        return listItems.get(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return listItems.get(position).getView(convertView, position);
    }

    @Override
    public int getViewTypeCount() {
        return numberOfViewTypes;
    }

    @Override
    public boolean isEnabled(int position) {
        return listItems.get(position).isEnabled();
    }

    @Override
    public IListItem getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    public long getItemId(int position) {
        return position;
    }
}
