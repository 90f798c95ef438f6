/*
 * Pager adapter that shows one icon page per stream, padded at both ends with wrap-around copies
 * so a carousel can loop. displayStreams builds the full page list eagerly from streamList: copies
 * of the second-to-last and last streams, then every stream in order, then copies of the first and
 * second. Only the real pages get this adapter as their click listener. The pager reads pages from
 * that list by position, and getItemPosition returns POSITION_NONE, so every rebuild recreates all
 * pages. Each icon gets a bundled drawable, looked up from the stream key, as its dummy image,
 * plus its remote player picture URL when one is set.
 */
package com.pelrivo.android.saw.library.mediaplayer.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.library.widget.AsyncImageView;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StreamIconsAdapter extends PagerAdapter implements View.OnClickListener {


    private static final String TAG = StreamIconsAdapter.class.getSimpleName();
    Context context;
    /**
     * Holds the caller's list by reference; changes to it reach the pager only after
     * displayStreams is called again.
     */
    private List<StreamDataObject> streamList = null;
    /**
     * Built pages: n streams give n + 4 views, and a null or empty list gives none.
     */
    private List<AsyncImageView> streamViews = null;

    /**
     * Constructor
     *
     * @param context    Context
     * @param streamList List of Streams
     */
    StreamIconsAdapter(Context context, List<StreamDataObject> streamList) {
        this.context = context;
        this.streamList = streamList;

        // Builds the pages right away, so getCount is valid as soon as construction ends.
        displayStreams();
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        Log.w(TAG, "destroyItem - Position: " + position);
        // The object is the AsyncImageView returned by instantiateItem, so the cast holds.
        container.removeView((AsyncImageView) object);
    }

    /**
     * Updates the StreamViews list with new View generated from streamList.
     * This method should be called if streamList is updated after this object
     * is in use
     */
    public void displayStreams() {
        // Clear/Create StreamsViews
        if (streamViews == null) {
            streamViews = new ArrayList<AsyncImageView>();
        } else {
            // The same list instance is kept; clear drops the old views before the rebuild.
            streamViews.clear();
        }

        // A null or empty list skips all pages, leaving getCount at 0.
        if (streamList != null && streamList.size() > 0) {
            // Wrap-around indexes; with fewer streams than the padding needs, they repeat.
            int secondLastIndex = (2 * streamList.size() - 2) % streamList.size();
            // Example: with 5 streams secondLastIndex is 8 % 5 = 3 and secondIndex is 1; with 2
            // streams they are 0 and 1; with 1 stream both are 0, so all four padding pages copy
            // that stream.
            int secondIndex = 1 % streamList.size();

            // Add second to last Stream Icon to the top of streamViews
            AsyncImageView img = new AsyncImageView(context);
            img.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The drawable name is built from the key: lowercased, hyphens turned to underscores,
            // and prefixed with icon_stream_, so a key "Pop-1" looks up icon_stream_pop_1.
            // getIdentifier returns 0 when no such drawable exists, and then no dummy is set.
            // getKey() must be non-null.
            if (context.getResources()
                    .getIdentifier(
                            "icon_stream_"
                                    + streamList.get(secondLastIndex).getKey()
                                    .toLowerCase()
                                    .replace("-", "_"), "drawable",
                            context.getPackageName()) != 0) {
                img.setDummy(context.getResources().getDrawable(
                        context.getResources().getIdentifier(
                                "icon_stream_"
                                        + streamList.get(secondLastIndex).getKey()
                                        .toLowerCase().replace("-", "_"), "drawable",
                                context.getPackageName())));
            }
            // StringUtils.isEmpty is true for both null and "", and in either case null is passed
            // as the URL.
            if (!StringUtils.isEmpty(streamList.get(secondLastIndex).getPlayerPic())) {
                Log.v(TAG, streamList.get(secondLastIndex).getName() + " Icon Set to : "
                        + streamList.get(secondLastIndex).getPlayerPic());
                img.setImageURL(streamList.get(secondLastIndex).getPlayerPic());
            } else {
                img.setImageURL(null);
            }
            // Page 0 is the copy of the second-to-last stream.
            streamViews.add(img);

            // Add Last Stream Icon to the top of streamViews
            img = new AsyncImageView(context);
            img.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (context.getResources()
                    .getIdentifier(
                            "icon_stream_"
                                    + streamList.get(streamList.size() - 1).getKey()
                                    .toLowerCase()
                                    .replace("-", "_"), "drawable",
                            context.getPackageName()) != 0) {
                img.setDummy(context.getResources().getDrawable(
                        context.getResources().getIdentifier(
                                "icon_stream_"
                                        + streamList.get(streamList.size() - 1).getKey()
                                        .toLowerCase().replace("-", "_"), "drawable",
                                context.getPackageName())));
            }
            if (!StringUtils.isEmpty(streamList.get(streamList.size() - 1).getPlayerPic())) {
                Log.v(TAG, streamList.get(streamList.size() - 1).getName() + " Icon Set to : "
                        + streamList.get(streamList.size() - 1).getPlayerPic());
                img.setImageURL(streamList.get(streamList.size() - 1).getPlayerPic());
            } else {
                img.setImageURL(null);
            }
            // Page 1 is the copy of the last stream.
            streamViews.add(img);


            // Add StreamIcons to the list of Views
            for (StreamDataObject stream : streamList) {
                // Real pages occupy positions 2 through n + 1, so stream i sits at page i + 2.
                img = new AsyncImageView(context);
                img.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                if (context.getResources()
                        .getIdentifier(
                                "icon_stream_"
                                        + stream.getKey().toLowerCase()
                                        .replace("-", "_"), "drawable",
                                context.getPackageName()) != 0) {
                    img.setDummy(context.getResources().getDrawable(
                            context.getResources().getIdentifier(
                                    "icon_stream_"
                                            + stream.getKey().toLowerCase()
                                            .replace("-", "_"),
                                    "drawable", context.getPackageName())));
                }
                if (!StringUtils.isEmpty(stream.getPlayerPic())) {
                    Log.v(TAG, stream.getName() + " Icon Set to : "
                            + stream.getPlayerPic());
                    img.setImageURL(stream.getPlayerPic());
                } else {
                    img.setImageURL(null);
                }
                // Only real pages are clickable; the padding copies get no listener.
                img.setOnClickListener(this);
                streamViews.add(img);
            }

            // Add First Stream Icon to the end of streamViews
            img = new AsyncImageView(context);
            img.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (context.getResources()
                    .getIdentifier(
                            "icon_stream_"
                                    + streamList.get(0).getKey().toLowerCase()
                                    .replace("-", "_"), "drawable",
                            context.getPackageName()) != 0) {
                img.setDummy(context.getResources().getDrawable(
                        context.getResources().getIdentifier(
                                "icon_stream_"
                                        + streamList.get(0).getKey().toLowerCase()
                                        .replace("-", "_"), "drawable",
                                context.getPackageName())));
            }
            if (!StringUtils.isEmpty(streamList.get(0).getPlayerPic())) {
                Log.v(TAG, streamList.get(0).getName() + " Icon Set to : "
                        + streamList.get(0).getPlayerPic());
                img.setImageURL(streamList.get(0).getPlayerPic());
            } else {
                img.setImageURL(null);
            }
            // Page n + 2 is the copy of the first stream.
            streamViews.add(img);

            // Add Second Stream Icon to the end of streamViews
            img = new AsyncImageView(context);
            img.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (context.getResources()
                    .getIdentifier(
                            "icon_stream_"
                                    + streamList.get(secondIndex).getKey().toLowerCase()
                                    .replace("-", "_"), "drawable",
                            context.getPackageName()) != 0) {
                img.setDummy(context.getResources().getDrawable(
                        context.getResources().getIdentifier(
                                "icon_stream_"
                                        + streamList.get(secondIndex).getKey().toLowerCase()
                                        .replace("-", "_"), "drawable",
                                context.getPackageName())));
            }
            if (!StringUtils.isEmpty(streamList.get(secondIndex).getPlayerPic())) {
                Log.v(TAG, streamList.get(secondIndex).getName() + " Icon Set to : "
                        + streamList.get(secondIndex).getPlayerPic());
                img.setImageURL(streamList.get(secondIndex).getPlayerPic());
            } else {
                img.setImageURL(null);
            }
            // Page n + 3 is the copy of the second stream, bringing the total to n + 4.
            streamViews.add(img);
        }

        // Tells an attached pager to query getCount and item positions again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        Log.w(TAG, "getCount");

        // The count includes the four padding pages.
        return streamViews.size();

    }

    @Override
    public int getItemPosition(Object object) {
        // Page views are rebuilt by displayStreams, so existing pages are recreated.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.w(TAG, "instantiateItem - Position: " + position);
        // Adds the view at index 0 of the container and returns that same view as the page key,
        // which isViewFromObject then compares by identity. A view can have only one parent, so
        // the pager must destroy a page before instantiating that position again.
        container.addView(streamViews.get(position), 0);
        return streamViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        Log.w(TAG, "isViewFromObject");
        // Identity comparison: a page matches only its own view instance.
        return view == (AsyncImageView) object;
    }

    void refreshStreamIcons() {
        Log.w(TAG, "refreshStreamIcons");

        // Reloads every built page, the padding copies included.
        for (AsyncImageView icon : streamViews) {
            icon.refresh();
        }
    }

    /**
     * Clicks from real pages end here and do nothing.
     */
    @Override
    public void onClick(View v) {
    }
}
