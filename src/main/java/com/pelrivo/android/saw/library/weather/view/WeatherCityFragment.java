/*
 * Shows the cities of its parent WeatherFragment as a list, with one WeatherCityListItem per
 * WeatherDataObject, and keeps the selected city key in ZPreferences. The list is rebuilt from the
 * parent's data on every resume and after each selection, so the rows re-read the stored key when
 * they draw their tick. onViewCreated must run before showCities, since showCities notifies the
 * adapter created there.
 */
package com.pelrivo.android.saw.library.weather.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.ListFragment;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.listitem.ListItemType;
import com.pelrivo.android.saw.library.podcast.ZPreferences;
import com.pelrivo.android.saw.library.weather.data.WeatherDataObject;

import java.util.ArrayList;
import java.util.List;

public class WeatherCityFragment extends ListFragment {

    public static final String SELECTED_WEATHER_CITY = "SELECTED_WEATHER_CITY";
    private static final String TAG = WeatherCityFragment.class.getSimpleName();

    private WeatherFragment parenFragment = null;
    private List<IListItem> listItems = new ArrayList<IListItem>();

    private ViewTypesListAdapter listAdapter = null;

    /**
     * Returns the stored selected key, or a fixed default key when no selection has been saved
     * yet.
     */
    public static String getSelectedCityKey(Context context) {
        return ZPreferences.with(context).getString(SELECTED_WEATHER_CITY, "2892794");
    }

    /**
     * Preferred way to create it: a recreated instance falls back to its parent fragment, and shows
     * no cities if that is not a WeatherFragment.
     */
    public static WeatherCityFragment newInstance(WeatherFragment parent) {
        WeatherCityFragment f = new WeatherCityFragment();
        f.parenFragment = parent;
        f.listItems = new ArrayList<IListItem>();

        Log.i(TAG, "WeatherCityFragment constructor");

        return f;
    }

    private void showCities() {
        // The list is cleared and refilled in place because the adapter was built over this same
        // list instance in onViewCreated.
        listItems.clear();
        // A fragment recreated by the system has no parent set by newInstance, so it takes its
        // parent fragment when that is a WeatherFragment; otherwise the list stays empty.
        if (parenFragment == null && getParentFragment() instanceof WeatherFragment) {
            parenFragment = (WeatherFragment) getParentFragment();
        }
        if (parenFragment != null) {
            for (WeatherDataObject c : parenFragment.getWeatherDataList()) {
                listItems.add(new WeatherCityListItem(this, c));
            }
        }

        setListShown(true);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        showCities();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listAdapter = new ViewTypesListAdapter(ListItemType.SINGLE_ITEM_TYPE_LIST.values().length, listItems);

        getListView().setDivider(null);
        getListView().setDividerHeight(0);
        getListView().setAdapter(listAdapter);
    }


    View.OnClickListener onTickClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
        }
    };

    /**
     * Saves the key and redraws the rows so the tick moves to the chosen city; it relies on
     * listAdapter already existing.
     */
    public void setSelectedCityName(String key) {
        ZPreferences.with(getContext()).putString(SELECTED_WEATHER_CITY, key);
        showCities();
    }
}
