/*
 * Builds and binds one Facebook post row. getView reuses a recycled row whose tag is this item's
 * holder, and otherwise inflates the layout and stores a new holder as the tag. It then fills in
 * the post text, link details, like and comment counts, the head's profile picture via Picasso and
 * the post image, and hides each part whose data is empty. Clicks on the row and its buttons come
 * back to onClick, which shares on the share button and otherwise opens the post URL in the host
 * activity's detail overlay.
 */
package com.pelrivo.android.saw.library.social.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.util.ShareHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.listitem.ListItemType;
import com.pelrivo.android.saw.library.social.data.SocialDataObject;
import com.pelrivo.android.saw.library.social.data.SocialHeadDataObject;
import com.pelrivo.android.saw.library.util.AsyncImageViewGIF;
import com.pelrivo.android.saw.library.util.RoundedImageTransformation;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.apache.commons.lang3.StringUtils;

public class SocialListItemFacebook
        implements
        IListItem,
        View.OnClickListener {
    private static final String TAG = SocialListItemFacebook.class.getSimpleName();

    /**
     * Supplies the row layout and the Context used for strings, images and the MainActivity cast
     * in onClick.
     */
    private final LayoutInflater inflater;
    // data object
    private SocialDataObject socialDO;
    /**
     * May be null when no head matched the post's key; getView then hides the profile box and
     * onClick shares with an empty title.
     */
    private SocialHeadDataObject socialHeadDO;

    // parent fragment
    private SocialFragment parentFragment;

    // view holder
    private SocialListItemFacebookViewHolder viewHolder;

    public SocialListItemFacebook(SocialFragment fragment, LayoutInflater inflater, SocialHeadDataObject socialHeadDO, SocialDataObject socialDO) {
        parentFragment = fragment;
        this.inflater = inflater;
        this.socialDO = socialDO;
        this.socialHeadDO = socialHeadDO;
    }

    @Override
    public View getView(View convertView, int position) {
        // Reuse is decided by the tag's exact class, so a recycled row from another item type,
        // whose holder class differs, is inflated afresh.
        if (convertView != null && convertView.getTag().getClass() == SocialListItemFacebookViewHolder.class) {
            viewHolder = (SocialListItemFacebookViewHolder) convertView.getTag();
        } else {
            convertView = this.inflater.inflate(R.layout.listitem_social_facebook, null);
            viewHolder = new SocialListItemFacebookViewHolder();

            // Get layout elements from view holder
            viewHolder.profilePic = (ImageView) convertView
                    .findViewById(R.id.listitem_social_profile_pic);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.listitem_social_user_name);
            viewHolder.dateTime = (TextView) convertView
                    .findViewById(R.id.listitem_social_post_date_time);
            viewHolder.postText = (TextView) convertView.findViewById(R.id.listitem_social_post_text);
            viewHolder.postPic = (AsyncImageViewGIF) convertView
                    .findViewById(R.id.listitem_social_post_pic);
            viewHolder.shareBtn = (ImageView) convertView
                    .findViewById(R.id.listitem_social_share_button);

            // Hook up view holder for the next round
            convertView.setTag(viewHolder);
        }

        // Both branches set visibility because a recycled row may still show the previous post's
        // text.
        if (StringUtils.isNotEmpty(socialDO.getPostText())) {
            viewHolder.postText.setVisibility(View.VISIBLE);
            viewHolder.postText.setText(socialDO.getPostText());
        } else {
            viewHolder.postText.setVisibility(View.GONE);
        }

        // check whether post item is a link (or other media-object) or plain text/image post
        if (socialDO.getMediaType() == SocialDataObject.MediaType.Link
                && !socialDO.getPostLink().endsWith(".gif")) { // do not display gifs as link but use GIF view instead

            // Only Link posts whose link does not end in ".gif" show the details box. A Link post
            // ending in ".gif" hides the box and goes through the GIF view further down.
            convertView.findViewById(R.id.listitem_social_post_media_details_box).setVisibility(
                    View.VISIBLE);

            // Caption, description and name are each hidden when empty, so a recycled row never
            // keeps older link text.
            if (StringUtils.isNotEmpty(socialDO.getPostLinkCaption())) {
                convertView.findViewById(R.id.listitem_social_post_media_caption).setVisibility(
                        View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.listitem_social_post_media_caption))
                        .setText(socialDO.getPostLinkCaption());
            } else {
                convertView.findViewById(R.id.listitem_social_post_media_caption).setVisibility(
                        View.GONE);
            }
            if (StringUtils.isNotEmpty(socialDO.getPostLinkDescription())) {
                convertView.findViewById(R.id.listitem_social_post_media_description)
                        .setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.listitem_social_post_media_description))
                        .setText(socialDO.getPostLinkDescription());
            } else {
                convertView.findViewById(R.id.listitem_social_post_media_description).setVisibility(
                        View.GONE);
            }
            if (StringUtils.isNotEmpty(socialDO.getPostLinkName())) {
                convertView.findViewById(R.id.listitem_social_post_media_name).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.listitem_social_post_media_name))
                        .setText(socialDO.getPostLinkName());
            } else {
                convertView.findViewById(R.id.listitem_social_post_media_name).setVisibility(
                        View.GONE);
            }
        } else {
            convertView.findViewById(R.id.listitem_social_post_media_details_box).setVisibility(
                    View.GONE);
        }

        // The count is formatted into a string resource. isNotEmpty is false for null or "", so a
        // missing count hides the label instead of showing an empty one.
        if (StringUtils.isNotEmpty(socialDO.getLikes())) {
            convertView.findViewById(R.id.listitem_facebook_like_count).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.listitem_facebook_like_count))
                    .setText(inflater
                            .getContext()
                            .getString(R.string.sociallist_facebook_like_btn_with_count,
                                    socialDO.getLikes()));
        } else {
            convertView.findViewById(R.id.listitem_facebook_like_count).setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(socialDO.getComments())) {
            convertView.findViewById(R.id.listitem_facebook_comment_count).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.listitem_facebook_comment_count))
                    .setText(inflater
                            .getContext()
                            .getString(R.string.sociallist_facebook_comment_btn_with_count,
                                    socialDO.getComments()));
        } else {
            convertView.findViewById(R.id.listitem_facebook_comment_count).setVisibility(View.GONE);
        }

        // All three buttons share this listener, and onClick treats every id except share alike,
        // so each one opens the detail overlay.
        convertView.findViewById(R.id.listitem_facebook_like_button).setOnClickListener(this);
        convertView.findViewById(R.id.listitem_facebook_comment_button).setOnClickListener(this);
        convertView.findViewById(R.id.listitem_facebook_comment_send_button)
                .setOnClickListener(this);

        if (socialHeadDO != null) {

            convertView.findViewById(R.id.listitem_social_profile_box).setVisibility(View.VISIBLE);

            // The same fallback profile image serves as placeholder and as error image, and fit()
            // scales the picture to the holder's view.
            RequestCreator pic = Picasso.with(inflater.getContext())
                    .load(socialHeadDO.getPicURL());
            pic.error(Application.getResourceHelper().getFallbackProfilePic(
                    inflater.getContext()));
            pic.placeholder(Application.getResourceHelper().getFallbackProfilePic(
                    inflater.getContext()));
            pic.fit();
            pic.transform(new RoundedImageTransformation(.06f));
            pic.into(viewHolder.profilePic);

            // set post title
            viewHolder.userName.setText(socialHeadDO.getName());

        } else {
            // Without a head the whole profile box is hidden, so the userName text left over from
            // a recycled row is not seen.
            convertView.findViewById(R.id.listitem_social_profile_box).setVisibility(View.GONE);
        }
        // set post date and time
        viewHolder.dateTime.setText(socialDO.getDateTime());

        // set post pic
        if (socialDO.hasMediaPic()) {
            // The fallback post image is set before the URL so something is shown while loading; a
            // link ending in ".gif" also passes its URL to the GIF view.
            viewHolder.postPic.setVisibility(View.VISIBLE);
            viewHolder.postPic.setDummy(ContextCompat.getDrawable(inflater.getContext(),
                    Application.getResourceHelper().getFallbackPostPic(inflater.getContext())));
            viewHolder.postPic.setImageURL(socialDO.getMediaPicURL());

            // set GIF url
            if (socialDO.getPostLink().endsWith(".gif")) {
                viewHolder.postPic.setGIFURL(socialDO.getPostLink());

            }

        } else {
            viewHolder.postPic.setVisibility(View.GONE);
        }

        // setup share btn and action
        viewHolder.shareBtn.setBackgroundResource(Application.getResourceHelper().getShareIcon());
        // The share button and the row both report to onClick, which tells them apart by view id.
        viewHolder.shareBtn.setOnClickListener(this);

        convertView.setOnClickListener(this);
        // The row's content description is always set to an empty string.
        convertView.setContentDescription("");
        return convertView;
    }

    /**
     * The ordinal lies within the SOCIAL_LIST count given to the adapter, which keeps Facebook
     * rows apart from other row types for recycling.
     */
    @Override
    public int getViewType() {
        return ListItemType.SOCIAL_LIST.FACEBOOK_ITEM.ordinal();
    }

    @Override
    public boolean isEnabled() {
        // Always reports the row as not enabled; clicks are handled by the listeners set in
        // getView.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the share button is told apart; the row and the like, comment and send buttons all
        // open the detail overlay with the post URL. This needs the fragment's activity to be a
        // MainActivity.
        if (v.getId() == R.id.listitem_social_share_button) {
            // Share takes the title from the head, empty when there is none, and needs a MainActivity
            // context. A null text or URL is joined in as the word "null".
            ShareHelper.shareIt(((MainActivity) inflater.getContext()), new ShareHelper.ShareDTO(socialHeadDO != null
                    ? socialHeadDO.getName() : StringUtils.EMPTY, socialDO.getPostText() + "\n\n" + socialDO.getPostUrl()));
        } else {
            ((MainActivity) parentFragment.getActivity()).showDetailOverlay(socialDO.getPostUrl());
        }
    }

    /**
     * Holder class for list item views
     */
    public static class SocialListItemFacebookViewHolder {
        /**
         * Filled once when the row is inflated and reused as long as the row is recycled for this
         * item type.
         */
        public ImageView profilePic;
        public TextView userName;
        public TextView dateTime;
        public TextView postText;
        public AsyncImageViewGIF postPic;
        public ImageView shareBtn;
        public View bottomBox;

    }
}
