/*
 * Renders one event as a list row with a title, details, an optional image, the date-time and a
 * share button. getView fills either a recycled row or a newly inflated one. Each call rebinds the
 * row, including its share listener, to this item's event.
 */
package com.pelrivo.android.saw.library.events.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.util.ShareHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.events.data.EventsDataObject;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.apache.commons.lang3.StringUtils;

public class EventsListItem implements IListItem{
    private LayoutInflater inflater;
    private EventsDataObject eventDataObject;

    public EventsListItem(LayoutInflater inflater, EventsDataObject eventDataObject){
        this.inflater = inflater;
        this.eventDataObject = eventDataObject;
    }

    @Override
    public View getView(View view, int position) {
        // A recycled row passed in by the list is reused; a new row is inflated with no parent
        // only when none is given.
        if (view == null) {
            view = this.inflater.inflate(R.layout.listitem_events, null);
        }


        final LayoutInflater inflater = this.inflater;

        ((TextView) view.findViewById(R.id.events_listitem_title)).setText(this.eventDataObject.getTitle());
        ((TextView) view.findViewById(R.id.events_listitem_details)).setText(this.eventDataObject.getDetails());
        // Rows without an image URL hide the image view. A recycled row may have been hidden
        // earlier, so its visibility is set on every bind.
        view.findViewById(R.id.events_listitem_image).setVisibility(StringUtils.isNotEmpty(this.eventDataObject.getImageUrl()) ? View.VISIBLE : View.GONE);

        if(StringUtils.isNotEmpty(this.eventDataObject.getImageUrl())){
            RequestCreator request = Picasso.with(inflater.getContext()).load(this.eventDataObject.getImageUrl());
            // The fallback drawable shows while the image loads and also when loading fails.
            request.error(R.drawable.fallback_events_image);
            request.placeholder(R.drawable.fallback_events_image);
            request.fit();
            request.into((ImageView) view.findViewById(R.id.events_listitem_image));
        }

        view.findViewById(R.id.events_listitem_date_time).setBackgroundResource(Application.getResourceHelper().getDateTimeIcon());
        view.findViewById(R.id.events_listitem_share_btn).setBackgroundResource(Application.getResourceHelper().getShareIcon());
        ((TextView) view.findViewById(R.id.events_listitem_date_time)).setText(this.eventDataObject.getDateTime());

        // The listener is set again on every bind, so a recycled row shares the event it now shows
        // and not the one it showed before.
        view.findViewById(R.id.events_listitem_share_btn).setOnClickListener(onShareClick);
        return view;
    }

    @Override
    public int getViewType() {
        // All event rows report view type 0.
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    View.OnClickListener onShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The inflater's context is cast to MainActivityBase, so the inflater must come from
            // that activity.
            ShareHelper.shareIt((MainActivityBase) inflater.getContext(), new ShareHelper.ShareDTO(eventDataObject.getTitle(), eventDataObject.getDetails()));
        }
    };
}
