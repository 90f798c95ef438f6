/*
 * Renders one traffic report as a list row with an optional top and bottom border, tinted with the
 * foreground color for whatever the player currently holds. getView inflates a row, or reuses one
 * that holds a TrafficListViewHolder, and reads location, message and timestamp from the
 * TrafficDataObject given to the constructor. The caller chooses the border flags, and the
 * fragment sets them so the first row shows the top border and the last row the bottom border.
 */
package com.pelrivo.android.saw.library.traffic.view;

import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.traffic.data.TrafficDataObject;

import org.apache.commons.lang3.StringUtils;

public class TrafficListItem implements IListItem {
	private static final String TAG = TrafficListItem.class.getSimpleName();
	private LayoutInflater inflater;
	private TrafficDataObject trafficDataObject;
	private boolean showTopBorder, showBottomBorder;

	@Override
	public View getView(View convertView, int position) {
		TrafficListViewHolder holder;
		// Stays 0 when no player key is available or the lookup throws, and then the container
		// keeps its inflated background.
		int color = 0;

		// Any view carrying a tag is reused as a traffic row.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.listitem_traffic_message, null);
			holder = new TrafficListViewHolder();
			holder.tv_timestamp = (TextView) convertView.findViewById(R.id.tv_traffic_listitem_details_timestamp);
			holder.tv_message = (TextView) convertView.findViewById(R.id.tv_traffic_listitem_details_content);

			convertView.setTag(holder);
		} else {
			holder = (TrafficListViewHolder) convertView.getTag();
		}

		// Color depending on the player's current data object
		try {
			// Each link of the chain is checked for null before the player's key is used for the
			// color lookup.
			if (Application.getResourceHelper() != null && Player.getInstance() != null && Player.getInstance().dataObject() != null && Player.getInstance().dataObject().getKey() != null) {
				color = Application.getResourceHelper().getForegroundColor(inflater.getContext(), Player.getInstance().dataObject().getKey());
			}
		} catch (Exception e) {
			// Any failure in the lookup is logged, and the row is drawn without a tint.
			Log.e(TAG, e.getMessage());
		}
		if (color != 0) {
			convertView.findViewById(R.id.traffic_listitem_container).setBackgroundColor(color);
		}

		View topBorder = convertView.findViewById(R.id.traffic_listitem_top_border);
		if (this.showTopBorder) {
			// The border background is cast to GradientDrawable, so the layout must give it a
			// shape drawable; a color of 0 fills it fully transparent.
			topBorder.setVisibility(View.VISIBLE);
			((GradientDrawable) topBorder.getBackground()).setColor(color);
		} else {
			topBorder.setVisibility(View.GONE);
		}

		View bottomBorder = convertView.findViewById(R.id.traffic_listitem_bottom_border);
		if (this.showBottomBorder) {
			bottomBorder.setVisibility(View.VISIBLE);
			((GradientDrawable) bottomBorder.getBackground()).setColor(color);
		} else {
			bottomBorder.setVisibility(View.GONE);
		}

		SpannableStringBuilder spanText;
		// When a location exists it is styled and followed by " - " and the message, so location
		// "A9" and message "jam" read "A9 - jam" with only "A9" styled.
		if (StringUtils.isNotEmpty(trafficDataObject.getLocation())) {
			spanText = new SpannableStringBuilder(trafficDataObject.getLocation());
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps the text appended next outside the styled span.
			spanText.setSpan(new TextAppearanceSpan(inflater.getContext(), R.style.heavyTextMedium), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanText = (SpannableStringBuilder) spanText.append(" - " + trafficDataObject.getMessage());

			holder.tv_message.setText(spanText);
		} else {
			holder.tv_message.setText(trafficDataObject.getMessage());
		}

		// Shows " - " when the item has no i1 value, as in the placeholder row.
		holder.tv_timestamp.setText(trafficDataObject.getTimestamp());

		return convertView;
	}

	public TrafficListItem(LayoutInflater inflater, TrafficDataObject trafficDataObject, boolean showTopBorder, boolean showBottomBorder) {
		this.inflater = inflater;
		this.trafficDataObject = trafficDataObject;
		this.showTopBorder = showTopBorder;
		this.showBottomBorder = showBottomBorder;
	}

	@Override
	public int getViewType() {
		// Every traffic row reports type 0 to the adapter.
		return 0;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	public class TrafficListViewHolder {
		TextView tv_timestamp;
		TextView tv_message;
	}
}
