/*
 * A compact player bar that supplies its own layout to PlayerView's shared playback behaviour.
 * PlayerView's constructor calls init before baseInit, so init must assign every view field that
 * baseInit reads: title, subTitle and mainControl. Tapping anywhere on the bar opens the popup
 * player held by the hosting activity. For a live stream that passes the ChannelHelper check, the
 * bar also swaps the main control drawable and recolours its background, after the shared title,
 * subtitle and cover update has run.
 */
package com.pelrivo.android.saw.library.mediaplayer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;
import com.pelrivo.android.saw.library.util.ChannelHelper;

import org.apache.commons.lang3.StringUtils;

public class MiniPlayer extends PlayerView {

    public MiniPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiniPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public MiniPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    void init() {
        inflate(getContext(), R.layout.mini_player, this);

        cover = (ImageView) this.findViewById(R.id.mini_player_cover);
        // Rounding factor that PlayerView passes to RoundedImageTransformation when it loads the
        // cover into this view.
        coverRoundFactor = 0.05f;

        title = (TextView) this.findViewById(R.id.mini_player_title);
        subTitle = (TextView) this.findViewById(R.id.mini_player_sub_title);
        mainControl = (ImageView) this.findViewById(R.id.mini_player_main_control);
        bufferingCircle = (ProgressBar) this.findViewById(R.id.mini_player_buffering_circle);

        // This layout has no ad slot, so the field stays null.
        adContainer = null;


        // The cast assumes the view sits inside MainActivity; any other host context throws
        // ClassCastException on tap.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).getPopupPlayer().show();
            }
        });


    }

    @Override
    public void updatePlayingDetails(PlayableDataObject updatedDataObject) {
        // The shared update runs first, so the branch below only adds styling on top of the text,
        // podcast flag and cover it sets.
        super.updatePlayingDetails(updatedDataObject);

        // Needs a non-null data object, since type() is called on it directly, without the
        // parent's null check.
        if (updatedDataObject.type() == StreamType.LIVE && ChannelHelper.isMusikWelt(getContext())) {

            // Set main control drawable and background colour
            mainControl.setImageDrawable(Application.getResourceHelper().getMiniPlayerMainControlDrawable(getContext(), updatedDataObject.getKey()));
            // A non-empty colour string from the data object wins; otherwise the resource helper's
            // foreground colour for this stream key is used. Color.parseColor throws
            // IllegalArgumentException on a malformed string.
            if (StringUtils.isNotEmpty(updatedDataObject.getColor()))
                setBackgroundColor(Color.parseColor(updatedDataObject.getColor()));
            else
                setBackgroundColor(Application.getResourceHelper().getForegroundColor(getContext(), updatedDataObject.getKey()));
        }
    }
}
