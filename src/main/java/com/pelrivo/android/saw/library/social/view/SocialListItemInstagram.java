/*
 * Builds and binds one Instagram post row, using the same holder-by-tag reuse as the Facebook
 * item. On every bind it sets the post image height to the display width, for example 1080 px tall
 * on a 1080 px wide screen. It then sets the like and comment button labels, the profile box, the
 * date, the text and the post image. Clicks on the row and buttons reach onClick, which shares on
 * the share button and otherwise opens the post URL in the host activity's detail overlay.
 */
package com.pelrivo.android.saw.library.social.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.util.ShareHelper;
import com.pelrivo.android.library.widget.AsyncImageView;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.listitem.ListItemType;
import com.pelrivo.android.saw.library.social.data.SocialDataObject;
import com.pelrivo.android.saw.library.social.data.SocialHeadDataObject;

import androidx.core.content.ContextCompat;

import org.apache.commons.lang3.StringUtils;

public class SocialListItemInstagram
        implements
        IListItem,
        View.OnClickListener {
    private static final String TAG = SocialListItemInstagram.class.getSimpleName();

    /**
     * Supplies the layout, the strings and the display width, and its Context is cast to
     * MainActivity when sharing.
     */
    private final LayoutInflater inflater;
    // data object
    private SocialDataObject socialDO;
    /**
     * May be null when no head matched the post's key, in which case the profile box is hidden.
     */
    private SocialHeadDataObject socialHeadDO;

    // parent fragment
    private SocialFragment parentFragment;

    // view holder
    private SocialListInstagramItemViewHolder viewHolder;

    public SocialListItemInstagram(SocialFragment fragment, LayoutInflater inflater, SocialHeadDataObject socialHeadDO, SocialDataObject socialDO) {
        parentFragment = fragment;
        this.inflater = inflater;
        this.socialDO = socialDO;
        this.socialHeadDO = socialHeadDO;
    }

    @Override
    public View getView(View convertView, int position) {
        // A recycled row is reused only when its tag is exactly this item's holder class;
        // otherwise a fresh row is inflated.
        if (convertView != null && convertView.getTag().getClass() == SocialListInstagramItemViewHolder.class) {
            viewHolder = (SocialListInstagramItemViewHolder) convertView.getTag();
        } else {
            convertView = this.inflater.inflate(R.layout.listitem_social_instagram, null);

            viewHolder = new SocialListInstagramItemViewHolder();

            // Get layout elements from view holder
            viewHolder.container = (LinearLayout) convertView
                    .findViewById(R.id.listitem_social_container);
            viewHolder.profilePic = (AsyncImageView) convertView
                    .findViewById(R.id.listitem_social_profile_pic);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.listitem_social_user_name);
            viewHolder.dateTime = (TextView) convertView
                    .findViewById(R.id.listitem_social_post_date_time);
            viewHolder.postText = (TextView) convertView.findViewById(R.id.listitem_social_post_text);
            viewHolder.postPic = (AsyncImageView) convertView
                    .findViewById(R.id.listitem_social_instagram_post_pic);
            viewHolder.shareBtn = (ImageButton) convertView
                    .findViewById(R.id.listitem_social_share_button);

            // Hook up view holder for the next round
            convertView.setTag(viewHolder);
        }

        // Make it 1:1
        viewHolder.postPic.getLayoutParams().height = inflater.getContext().getResources()
                .getDisplayMetrics().widthPixels;

        // The button always shows a label: with a count such as "12" it uses the count format, and
        // with a null or empty count it uses the plain label.
        if (StringUtils.isNotEmpty(socialDO.getLikes())) {
            ((Button) convertView.findViewById(R.id.listitem_instagram_like_button))
                    .setText(inflater
                            .getContext()
                            .getString(R.string.sociallist_instagram_like_btn_with_count,
                                    socialDO.getLikes()));
        } else {
            ((Button) convertView.findViewById(R.id.listitem_instagram_like_button))
                    .setText(inflater.getContext().getString(R.string.sociallist_instagram_like_btn));
        }
        // Follows the same rule as the like button: the count format when a count exists,
        // otherwise the plain comment label.
        if (StringUtils.isNotEmpty(socialDO.getComments())) {
            ((Button) convertView.findViewById(R.id.listitem_instagram_comment_button))
                    .setText(inflater.getContext().getString(
                            R.string.sociallist_instagram_comment_btn_with_count,
                            socialDO.getComments()));
        } else {
            ((Button) convertView.findViewById(R.id.listitem_instagram_comment_button))
                    .setText(inflater.getContext().getString(
                            R.string.sociallist_instagram_comment_btn));
        }

        // Unlike the Facebook row, the buttons stay visible with or without counts, and both send
        // clicks to onClick.
        convertView.findViewById(R.id.listitem_instagram_like_button).setOnClickListener(this);
        convertView.findViewById(R.id.listitem_instagram_comment_button).setOnClickListener(this);

        if (socialHeadDO != null) {

            convertView.findViewById(R.id.listitem_social_profile_box).setVisibility(View.VISIBLE);

            // The profile image goes through AsyncImageView with the fallback profile picture as
            // dummy, not through Picasso as in the Facebook row.
            viewHolder.profilePic.setImageURL(socialHeadDO.getPicURL());
            viewHolder.profilePic.setDummy(ContextCompat.getDrawable(inflater.getContext(),
                    Application.getResourceHelper().getFallbackProfilePic(inflater.getContext())));

            // set post title
            viewHolder.userName.setText(socialHeadDO.getName());
        } else {
            // Hiding the box covers the userName text left from a recycled row.
            convertView.findViewById(R.id.listitem_social_profile_box).setVisibility(View.GONE);
        }
        // set post date and time
        viewHolder.dateTime.setText(socialDO.getDateTime());

        // set post text
        viewHolder.postText.setText(socialDO.getPostText());

        // set post pic
        if (socialDO.hasMediaPic()) {
            // The fallback post image is set as dummy before the image URL; rows without a media
            // picture hide the image view.
            viewHolder.postPic.setVisibility(View.VISIBLE);
            viewHolder.postPic.setDummy(ContextCompat.getDrawable(inflater.getContext(),
                    Application.getResourceHelper().getFallbackPostPic(inflater.getContext())));
            viewHolder.postPic.setImageURL(socialDO.getMediaPicURL());
        } else {
            viewHolder.postPic.setVisibility(View.GONE);
        }

        // setup share btn and action
        viewHolder.shareBtn.setBackgroundResource(Application.getResourceHelper().getShareIcon());
        // The share button and the whole row both report to onClick, which tells them apart by
        // view id.
        viewHolder.shareBtn.setOnClickListener(this);

        convertView.setOnClickListener(this);
        convertView.setContentDescription("");
        return convertView;
    }

    @Override
    public int getViewType() {
        // The ordinal lies within the SOCIAL_LIST count given to the adapter, so Instagram rows
        // are recycled only among themselves.
        return ListItemType.SOCIAL_LIST.INSTAGRAM_ITEM.ordinal();
    }

    @Override
    public boolean isEnabled() {
        // Always reports the row as not enabled; clicks are handled by the listeners set in
        // getView.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Every id except share, including like, comment, send and the row itself, opens the
        // detail overlay with the post URL; this needs the fragment's activity to be a
        // MainActivity.
        int id = v.getId();
        if (id == R.id.listitem_social_share_button) {
            // Share takes the head's name as title when there is a head, and needs a MainActivity context.
            ShareHelper.shareIt(((MainActivity) inflater.getContext()), new ShareHelper.ShareDTO(
                    socialHeadDO != null ? socialHeadDO.getName() : StringUtils.EMPTY, socialDO.getPostText() + "\n\n"
                    + socialDO.getPostUrl()));
        } else if (id == R.id.listitem_instagram_like_button) {
            ((MainActivity) parentFragment.getActivity()).showDetailOverlay(socialDO.getPostUrl());
        } else if (id == R.id.listitem_instagram_comment_button) {
            ((MainActivity) parentFragment.getActivity()).showDetailOverlay(socialDO.getPostUrl());
        } else if (id == R.id.listitem_instagram_comment_send_button) {
            ((MainActivity) parentFragment.getActivity()).showDetailOverlay(socialDO.getPostUrl());
        } else {
            ((MainActivity) parentFragment.getActivity()).showDetailOverlay(socialDO.getPostUrl());
        }

    }

    /**
     * Holder class for list item views
     */
    public static class SocialListInstagramItemViewHolder {
        /**
         * Filled once when the row is inflated and reused as long as the row is recycled for this
         * item type.
         */
        public LinearLayout container;
        public AsyncImageView profilePic;
        public TextView userName;
        public TextView dateTime;
        public TextView postText;
        public AsyncImageView postPic;
        public ImageButton shareBtn;

    }
}
