/*
 * Builds the settings list from toggle and consent rows, choosing which rows to show by channel
 * and device support. updateView assembles a fresh item list and replaces the list adapter each
 * time. It runs when the view is created and again when the fragment becomes visible with an
 * existing view, so the rows follow the current channel and DAB support. The public SETTINGS_KEY
 * constants are the preference keys passed to the items; the push classes read PUSH_ENABLED with a
 * default of true.
 */
package com.pelrivo.android.saw.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.listitem.ListItemType;
import com.pelrivo.android.saw.library.listitem.SettingsToggleListItem;
import com.pelrivo.android.saw.library.listitem.SettingsUserCentrics;
import com.pelrivo.android.saw.library.util.ChannelHelper;

import app.fragment.callback.VisibilityListener;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends ListFragment implements VisibilityListener {
	
	private static final String TAG = SettingsFragment.class.getSimpleName();

	public static final String SETTINGS_KEY_AUTO_START_STREAM = "AUTO_START_STREAM";
	public static final String SETTINGS_KEY_HQ_STREAM_ONLY_IN_WLAN = "HQ_STREAM_ONLY_IN_WLAN";
	public static final String SETTINGS_KEY_PUSH_ENABLED = "PUSH_ENABLED";
	public static final String SETTINGS_KEY_TRACKING_ENABLED = "TRACKING_ENABLED";
	public static final String SETTINGS_KEY_DAB = "DAB";
	public static final String SETTINGS_KEY_USER_CENTRICS = "USER_CENTRICS_SHOW";

	/**
	 * Row order is fixed: auto start, push, consent, DAB, stream quality; every row after the
	 * first appears only when its condition holds.
	 */
	private void updateView() {
		List<IListItem> items = new ArrayList<>();
		LayoutInflater inflater = LayoutInflater.from(getContext());

        // auto startstream
        SettingsToggleListItem item = new SettingsToggleListItem(inflater, R.string.settings_start_stream, R.string.settings_start_stream_detail, SETTINGS_KEY_AUTO_START_STREAM, getActivity(), true, false);
        items.add(item);

		// set up push notification toggle, if not musik welt
		if(!ChannelHelper.isMusikWelt(inflater.getContext())) {
			// Toggle stored under PUSH_ENABLED, the flag the push service and registration sender
			// read.
			item = new SettingsToggleListItem(inflater, R.string.settings_push_notification, ChannelHelper.isMusikWelt(getContext()) ? R.string.fallback_empty : R.string.settings_push_notification_detail, SETTINGS_KEY_PUSH_ENABLED, getActivity(), false, false);
			items.add(item);
		}

		// user centrics entry for SAW, 1A Webradio, Musik Welt and Rockland
		if(ChannelHelper.isSAW(requireContext()) || ChannelHelper.is1AWebradio(requireContext()) || ChannelHelper.isMusikWelt(requireContext()) || ChannelHelper.isRockland(requireContext())) {
			// The consent row uses its own item class but takes the same arguments as the toggles.
			SettingsUserCentrics itemUserCentrics = new SettingsUserCentrics(inflater, R.string.settings_show_user_centrics, R.string.settings_show_user_centrics_detail, SETTINGS_KEY_USER_CENTRICS, getActivity(), false, false);
			items.add(itemUserCentrics);
		}

		// The DAB row appears only when the player reports support on this device.
		if(Application.getDABPlayer().isSupported()) {
			item = new SettingsToggleListItem(inflater, R.string.settings_dab, R.string.settings_dab_detail, SETTINGS_KEY_DAB, getActivity(), false, false);
			items.add(item);
		}

		// stream quality, not for ego fm
		if(!ChannelHelper.isEgoFM(inflater.getContext())) {
			// The stream-quality row is shown whenever isEgoFM is false.
			item = new SettingsToggleListItem(inflater, R.string.settings_stream_quality, R.string.settings_stream_quality_detail, SETTINGS_KEY_HQ_STREAM_ONLY_IN_WLAN, getActivity(), false, true);
			items.add(item);
		}

        // Each call replaces the adapter with a new one, so repeated rebuilds don't duplicate
        // rows.
        setListAdapter(new ViewTypesListAdapter(ListItemType.SETTINGS_LIST.values().length, items));
    }
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_settings, container, false);

		// The adapter is set before onCreateView returns; ListFragment applies it once its list
		// view is available.
		updateView();
		
		return root;
	}
	
	/**
	 * Row clicks do nothing at list level.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Together with the next line, removes the separators between rows.
		getListView().setDividerHeight(0);
		getListView().setDivider(null);
	}

	@Override
	public void onVisibilityChange(boolean isVisible) {
		// The getView check skips rebuilding before a view exists, since onCreateView builds the
		// list itself.
		if(isVisible && getView() != null){
			updateView();
		}
	}
}
