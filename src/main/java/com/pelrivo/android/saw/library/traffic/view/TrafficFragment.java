/*
 * Shows traffic or speed-camera reports as a list with an ad row mixed in, and keeps the list in
 * step with the data manager. The data view key is taken from the current tab in
 * onVisibilityChange and is used both to fetch data and to choose the ad unit. listItems and
 * listAdapter are created in onCreateView and must exist before displayTrafficList runs, and that
 * method rebuilds the whole list each time. Data pushes arrive through onDataRefresh and are moved
 * onto the UI thread before the list is touched. Registration is switched on in onResume and when
 * the page becomes visible, and off in onStop and when it is hidden.
 */
package com.pelrivo.android.saw.library.traffic.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.listitem.AdlistListItem;
import com.pelrivo.android.saw.library.listitem.ListItemType;
import com.pelrivo.android.saw.library.traffic.data.TrafficDataObject;
import com.pelrivo.android.saw.library.util.ChannelHelper;
import com.pelrivo.android.saw.library.util.TrackingHelper;

import app.fragment.callback.VisibilityListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TrafficFragment extends ListFragment implements DataManager.IDataListener<TrafficDataObject>, VisibilityListener {
	private static final String TAG = TrafficFragment.class.getSimpleName();
	/**
	 * Either "traffic" or "streaker" once onVisibilityChange has run with isVisible true; null
	 * before that.
	 */
	private String dataView = null;
	/**
	 * Backing list shared with listAdapter; it is cleared and refilled in place, so the adapter
	 * must be notified after each change.
	 */
	private List<IListItem> listItems;
	private ViewTypesListAdapter listAdapter;
	private androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout;

	@Override
	public void onDataRefresh(String key, DataContainer<TrafficDataObject> dataContainer) {
		// A callback that arrives when the fragment has no activity is dropped.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(() -> {
			refreshIfNeeded(dataContainer);
		});
	}

	private void refreshIfNeeded(DataContainer dataContainer) {
		// Redraws when the container holds new data, or when the list is currently empty so that a
		// first result is shown even if it is not marked new.
		if ((dataContainer != null && DataContainer.DataState.NEW.equals(dataContainer.getDataState())) || (listItems != null && listItems.isEmpty())) {
			displayTrafficList();
		}
	}

	private void displayTrafficList() {
		// Ad unit depends on the data view
		String trafficAdUnitID = "";
		if (StringUtils.equals("traffic", dataView)) {
			trafficAdUnitID = getString(R.string.trafficAdUnitID);
		} else if (StringUtils.equals("streaker", dataView)) {
			trafficAdUnitID = getString(R.string.speedCameraAdUnitID);
		}

		this.listItems.clear();

		List<TrafficDataObject> trafficDataObjects = Application.getDataManager().getData(this.dataView, TrafficDataObject.class);

		if (trafficDataObjects != null && !trafficDataObjects.isEmpty()) {
			// Index 0 gets the top border and the last index gets the bottom border.
			for (int i = 0; i < trafficDataObjects.size(); i++) {
				this.listItems.add(new TrafficListItem(getActivity().getLayoutInflater(), trafficDataObjects.get(i), i == 0, i == trafficDataObjects.size() - 1));

				// Add Ad after item 5
				if (!ChannelHelper.isEgoFM(this.getActivity()) && StringUtils.isNotEmpty(trafficAdUnitID)) {
					// An ad follows the fifth item, or the last item when there are fewer than
					// five: with 3 items it follows index 2, and with 5 or more it follows index 4
					// only.
					if (i == 4 || (trafficDataObjects.size() < 5 && i == trafficDataObjects.size() - 1)) {
						// The third argument is true only for more than five items, so exactly
						// five gives false.
						this.listItems.add(new AdlistListItem(this.getActivity(), trafficAdUnitID, trafficDataObjects.size() > 5 ? true : false));
					}
				}
			}
		} else {
			Log.i(TAG, "displayTrafficList: trafficDataObjects == null ");
			// A blank base object has no data value to parse, so the placeholder row shows only
			// the message set below.
			TrafficDataObject trafficDataObject = new TrafficDataObject(new BaseDataObject());
			trafficDataObject.setMessage("Keine Meldungen");
			this.listItems.add(new TrafficListItem(getActivity().getLayoutInflater(), trafficDataObject, true, true));
			if (!ChannelHelper.isEgoFM(this.getActivity()) && StringUtils.isNotEmpty(trafficAdUnitID)) {
				this.listItems.add(new AdlistListItem(this.getActivity(), trafficAdUnitID, false));
			}
		}

		this.listAdapter.notifyDataSetChanged();
	}

	/**
	 * Registers for data bus
	 *
	 * @param shouldRegister For registering true
	 */
	private void registerForData(boolean shouldRegister) {
		Log.v(TAG, "registerForData - shouldRegister:" + shouldRegister + " dataView:" + dataView);
		if (shouldRegister) {
			// Registers under the current data view key; unregistering has to use that same key.
			Application.getDataManager().registerForData(this, this.dataView, true);
		} else {
			Application.getDataManager().unregisterForData(this, this.dataView);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_traffic, container, false);

		// Initialize list items
		this.listItems = new ArrayList<>();
		// The adapter is sized by the count of SINGLE_ITEM_TYPE_LIST types and reads the same list
		// that displayTrafficList later refills.
		this.listAdapter = new ViewTypesListAdapter(ListItemType.SINGLE_ITEM_TYPE_LIST.values().length, this.listItems);
		setListAdapter(this.listAdapter);

		Log.v(TAG, "onCreateView");

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The divider is removed because the list items draw their own borders.
		getListView().setDividerHeight(0);
		getListView().setDivider(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		registerForData(true);
		// Rebuilds at once from what the data manager already holds, without waiting for a push.
		displayTrafficList();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregisters with the current dataView, which must still match the key used to register.
		registerForData(false);
	}

	/**
	 * Called when the fragment becomes visible / invisible.
	 *
	 * When isVisible is true: <ul> <li>Refresh fragment data <li>Register for data bus <li>Track the screen </ul>
	 *
	 * When isVisible is false: <ul> <li>Clear the list items <li>Unregister for databus </ul>
	 *
	 * @param isVisible true if the object becomes visible, false otherwise
	 */
	@Override
	public void onVisibilityChange(boolean isVisible) {
		Log.v(TAG, "onVisibilityChange - isVisible:" + isVisible);
		if (isVisible) {
			String currentTabKey = ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.getCurrentTabName();
			// Any tab other than streaker falls back to the traffic view.
			this.dataView = currentTabKey.equals("streaker") ? "streaker" : "traffic";
			// Registering and drawing need the list built in onCreateView, so before the view
			// exists they are left to onResume.
			if (getView() != null) {
				registerForData(true);
				displayTrafficList();
			}

			String trackHeaderName = ((MainActivityBase) getActivity()).getTabManagerHelper().getTabTitle(currentTabKey);
			// Screen tracking runs even when the view has not been created yet.
			TrackingHelper.getInstance(this.getContext()).trackScreen(this.getContext(), this.dataView, trackHeaderName);
		} else {
			if (this.listItems != null) {
				// A hidden page is emptied until it is shown again.
				this.listItems.clear();
				this.listAdapter.notifyDataSetChanged();
			}
			registerForData(false);
		}
	}
}
