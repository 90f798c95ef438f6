/*
 * Renders one WeatherDataObject as a row in WeatherCityFragment's list, showing the city name and
 * a tick that is selected when the stored selected key equals this object's key. Tapping the tick
 * hands the key to the fragment, which saves it and rebuilds all rows, so afterwards only the
 * chosen city is ticked. getView reuses recycled row views through a holder kept in the view tag.
 */
package com.pelrivo.android.saw.library.weather.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.weather.data.WeatherDataObject;

public class WeatherCityListItem implements IListItem {

    private static String TAG = MainActivity.class.getSimpleName();

    private WeatherCityFragment parentFragment = null;
    private WeatherDataObject weatherDataObject = null;

    private PodcastListItemViewHolder viewHolder = null;

    public WeatherCityListItem(WeatherCityFragment parentFragment, WeatherDataObject data) {
        this.parentFragment = parentFragment;
        this.weatherDataObject = data;
    }

    View.OnClickListener onTickClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            parentFragment.setSelectedCityName(weatherDataObject.getKey());
        }
    };

    @Override
    public View getView(View convertView, int position) {
        // A new row is inflated and its child views are looked up once; a recycled row gets them
        // back from its tag.
        if (convertView == null) {
            convertView = parentFragment.getActivity().getLayoutInflater().inflate(R.layout.listitem_weather_city, null);
            viewHolder = new PodcastListItemViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.listitem_weather_city_name);
            viewHolder.tick = (ImageView) convertView.findViewById(R.id.listitem_weather_city_tick);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PodcastListItemViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(weatherDataObject.getName());
        // Selection is recomputed from preferences each time the row is drawn, so the item holds
        // no selected state of its own.
        viewHolder.tick.setSelected(WeatherCityFragment.getSelectedCityKey(parentFragment.getContext()).equals(weatherDataObject.getKey()));
        viewHolder.tick.setOnClickListener(onTickClickListener);

        return convertView;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getViewType() {
        // Every row reports view type 0.
        return 0;
    }

    static public class PodcastListItemViewHolder {
        public TextView title;
        public ImageView tick;
    }
}
