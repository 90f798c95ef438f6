/*
 * Shows stream entries in a RecyclerView, giving each one an icon and highlighting the entry whose
 * key matches the stream currently playing. The constructor registers the adapter for player start
 * and stop callbacks and for "stream" data. A data refresh reloads the whole list on the UI
 * thread. A live stream starting or stopping forces a full rebind so the highlight moves. The
 * inFragment flag picks a larger row layout that also shows a title and plays the stream on click.
 */
package com.pelrivo.android.saw.library.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStart;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStop;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StreamAdapter extends RecyclerView.Adapter<StreamIconViewHolder> implements OnStreamStart, OnStreamStop, DataManager.IDataListener<StreamDataObject> {
    private static final String TAG = "StreamAdapter";

    /**
     * Fixed at construction; it decides the row layout in onCreateViewHolder and whether
     * onBindViewHolder sets a title and click handler.
     */
    private boolean inFragment = false;
    private LayoutInflater inflater;

    /**
     * Starts empty, so getItemCount is 0 until the first data refresh fills it.
     */
    private List<StreamDataObject> streamList;

    /**
     * Defaults to the compact row without title or click handling.
     */
    public StreamAdapter(LayoutInflater inflater) {
        this(inflater, false);
    }

    public StreamAdapter(LayoutInflater inflater, boolean inFragment) {
        this.inflater = inflater;
        this.inFragment = inFragment;
        streamList = new ArrayList<>();

        // Start and stop callbacks only trigger a rebind; the "stream" data registration is what
        // fills streamList through onDataRefresh.
        Player.getInstance().registerForStreamStart(this, null);
        Player.getInstance().registerForStreamStop(this, null);
        Application.getDataManager().registerForData(this, "stream", true);
    }

    @Override
    public int getItemCount() {
        return streamList.size();
    }

    @Override
    public void onBindViewHolder(StreamIconViewHolder holder, int position) {
        Context applicationContext = inflater.getContext();

        // The drawable name comes from the stream key, lower-cased with dashes turned into
        // underscores, so key "Top-40" looks up "icon_stream_top_40". getIdentifier returns 0 when
        // no such drawable exists, which rules out the bundled-icon branch below.
        int drawableResourceId = applicationContext.getResources()
                .getIdentifier("icon_stream_" + streamList.get(position).getKey().toLowerCase().replace("-", "_"),
                        "drawable", inflater.getContext().getPackageName());

        StreamDataObject currentObject = Application.getInstance().getCurrentStreamDataObject();
        // The playing stream is matched to this row by key, so a fresh object from a data refresh
        // still counts as current.
        boolean currentIsLive = currentObject != null && currentObject.getKey().equals(streamList.get(position).getKey());

        // Both branches set the card background because holders are recycled, and a reused holder
        // could otherwise keep the highlight from another position.
        if (currentIsLive) {
            holder.cardView.setBackgroundResource(R.drawable.stream_adapter_card_bg);
            holder.cardView.setClipToPadding(true);
        }
        else {
            holder.cardView.setBackgroundResource(0);
            holder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
        }

        // A remote player picture takes precedence over the bundled drawable. When neither exists,
        // the icon view is left as it is.
        if (StringUtils.isNotEmpty(streamList.get(position).getPlayerPic())) {
            String url = streamList.get(position).getPlayerPic();

            int placeholderIcon = Application.getResourceHelper().getFallbackStreamIcon(applicationContext);

            // Only the SAW channel rounds the icon corners; the fallback stream icon is passed as
            // the error image in every case.
            if (ChannelHelper.isSAW(applicationContext)) {
                Picasso.with(applicationContext).load(url)
                        .transform(new ImageCornerRadius())
                        .error(placeholderIcon)
                        .into(holder.icon);
            }
            else {
                Picasso.with(applicationContext).load(url)
                        .error(placeholderIcon)
                        .into(holder.icon);
            }
        } else if (drawableResourceId != 0) {
            // Same loading rules as the remote picture, but from the bundled resource id found
            // above.
            int placeholderIcon = Application.getResourceHelper().getFallbackStreamIcon(applicationContext);

            if (ChannelHelper.isSAW(applicationContext)) {
                Picasso.with(applicationContext).load(drawableResourceId)
                        .transform(new ImageCornerRadius())
                        .error(placeholderIcon)
                        .into(holder.icon);
            }
            else {
                Picasso.with(applicationContext).load(drawableResourceId)
                        .error(placeholderIcon)
                        .into(holder.icon);
            }
        }

        // Only the overview layout shows the stream name and reacts to taps.
        if (inFragment) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(streamList.get(position).getName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts playback of the stream at the bound position with the inflater's
                    // context.
                    streamList.get(position).play(inflater.getContext());
                }
            });
        }
    }

    @Override
    public StreamIconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The overview row is used in fragment mode and the compact row otherwise.
        if (inFragment) {
            return new StreamIconViewHolder(inflater.inflate(R.layout.listitem_stream_overview, parent, false));
        }
        return new StreamIconViewHolder(inflater.inflate(R.layout.listitem_stream, parent, false));
    }

    /**
     * Returns null for any position not below the list size; with three streams, position 3 gives
     * null.
     */
    public StreamDataObject getStreamAt(int position) {
        if (streamList.size() > position) {
            return streamList.get(position);
        }
        return null;
    }

    @Override
    public void onDataRefresh(String key, DataContainer<StreamDataObject> data) {
        ((MainActivity) inflater.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                streamList.clear();
                streamList.addAll(Application.getDataManager().getData("stream", null, StreamDataObject.class));
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Only the data registration is removed here, so data refreshes stop once the adapter
        // leaves its RecyclerView.
        Application.getDataManager().unregisterForData(this, "stream");
    }

    @Override
    public void onStreamStart(PlayableDataObject dataObject) {
        // Only live streams affect the highlight, so other playable types cause no rebind.
        if (dataObject.type() == StreamType.LIVE) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onStreamStopped(PlayableDataObject dataObject, boolean crashed) {
        if (dataObject.type() == StreamType.LIVE) {
            notifyDataSetChanged();
        }
    }
}
