package com.pelrivo.android.library.listitem;

import android.view.View;

/**
 * A row of a ViewTypesListAdapter: each item builds (or reuses) its own view and names its view type.
 */
public interface IListItem {

	/**
	 * @param convertView a view of the same view type to reuse, or null
	 * @param position    the row position
	 */
	public View getView(View convertView, int position);

	/**
	 * @return the view type, from 0 to the adapter's number of view types - 1
	 */
	public int getViewType();

	/**
	 * false marks a row that should not be clickable, the way a list adapter's isEnabled does.
	 */
	public boolean isEnabled();
}
