/*
 * Shows one event's title, details, image and date-time, lets the user share its title and
 * details, and tracks a screen view when the fragment becomes visible. The event arrives through
 * onSetData, which may run before or after the view is built. displayNews is therefore called from
 * both onCreateView and onSetData, and whichever of them runs second fills the views.
 */
package com.pelrivo.android.saw.library.events.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.ShareHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.events.data.EventsDataObject;
import com.pelrivo.android.saw.library.util.TrackingHelper;

import app.fragment.callback.DataListener;
import app.fragment.callback.VisibilityListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class EventsDetailFragment extends Fragment implements DataListener, VisibilityListener {
    private static String TAG = EventsDetailFragment.class.getCanonicalName();

    private EventsDataObject eventDataObject;

    TextView title;
    TextView details;
    TextView dateTime;
    ImageView image;

    View.OnClickListener onShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the title and details are shared, not the image or the date-time.
            ShareHelper.shareIt(getActivity(), new ShareHelper.ShareDTO(eventDataObject.getTitle(), eventDataObject.getDetails()));
        }
    };

    void displayNews(){
        // Nothing is drawn while no event has been set; onSetData calls this again once one
        // arrives.
        if(eventDataObject!=null) {
            title.setText(eventDataObject.getTitle());
            details.setText(eventDataObject.getDetails());

            // Picasso loads the image URL asynchronously, and fit() scales the image to the
            // ImageView's measured size.
            RequestCreator request = Picasso.with(getActivity()).load(eventDataObject.getImageUrl());
            request.fit();
            request.into(image);
            dateTime.setText(eventDataObject.getDateTime());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events_details, container, false);
        title = (TextView)view.findViewById(R.id.events_details_title);
        details = (TextView)view.findViewById(R.id.events_details_details);
        dateTime = (TextView)view.findViewById(R.id.events_details_date_time);
        image = (ImageView) view.findViewById(R.id.events_details_image);
        view.findViewById(R.id.events_details_share_btn).setBackgroundResource(Application.getResourceHelper().getShareIcon());
        view.findViewById(R.id.events_details_share_btn).setOnClickListener(onShareClick);

        displayNews();
        return view;
    }


    @Override
    public void onSetData(Object... data) {
        // Only the first argument is used, and it must be an EventsDataObject. The view check
        // keeps this from writing into TextViews that onCreateView has not yet looked up.
        eventDataObject = (EventsDataObject) data[0];
        if(getView()!=null) {
            displayNews();
        }
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // The screen name is the current tab name, then "::detail::", then the event id: tab
        // "events" with id 42 gives "events::detail::42". Nothing is tracked until an event has
        // been set.
        if(visible && eventDataObject!=null){
            TrackingHelper.getInstance(getContext()).trackScreen(getContext(),
                    ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.getCurrentTabName()+"::detail::"+eventDataObject.getId(),
                    ""
                    );
        }
    }
}
