/*
 * Renders one tweet-style social post as a list row and handles taps on it. getView inflates a
 * row, or reuses one whose tag is a SocialListTwitterItemViewHolder, then fills in text, counters,
 * profile header and media image from the two data objects given to the constructor. Every button
 * and the row itself send taps to onClick on this same object. The share button opens the share
 * sheet, and any other tap opens the post URL in the hosting MainActivity's detail overlay. The
 * viewHolder field is replaced on each getView call, so it always refers to the row bound last.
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

public class SocialListItemTwitter implements IListItem, View.OnClickListener {
	private static final String TAG = SocialListItemTwitter.class.getSimpleName();
	/**
	 * Used only in onClick, to reach the hosting activity for the detail overlay.
	 */
	private SocialFragment parentFragment;
	/**
	 * Supplies both layout inflation and the Context for strings, images and sharing; onClick
	 * casts that Context to MainActivity, so the inflater has to belong to that activity.
	 */
	private final LayoutInflater inflater;
	/**
	 * Holder of the row bound most recently; the profile picture request below loads into its
	 * image view.
	 */
	private SocialListTwitterItemViewHolder viewHolder;
	private SocialDataObject socialDO;
	/**
	 * May be null, in which case the profile box is hidden and sharing uses an empty name.
	 */
	private SocialHeadDataObject socialHeadDO;

	public SocialListItemTwitter(SocialFragment listView, LayoutInflater inflater, SocialHeadDataObject socialHeadDO, SocialDataObject socialDO) {
		this.parentFragment = listView;
		this.inflater = inflater;
		this.socialDO = socialDO;
		this.socialHeadDO = socialHeadDO;
	}

	@Override
	public View getView(View convertView, int position) {

		// A recycled view is reused only if its tag is this item's holder type; a row built by any
		// other list item type is inflated afresh.
		if (convertView == null || convertView.getTag().getClass() != SocialListTwitterItemViewHolder.class) {
			convertView = this.inflater.inflate(R.layout.listitem_social_twitter, null);
			viewHolder = new SocialListTwitterItemViewHolder();

			viewHolder.profilePic = (ImageView) convertView.findViewById(R.id.listitem_social_profile_pic);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.listitem_social_user_name);
			viewHolder.dateTime = (TextView) convertView.findViewById(R.id.listitem_social_post_date_time);
			viewHolder.postText = (TextView) convertView.findViewById(R.id.listitem_social_post_text);
			viewHolder.postPic = (AsyncImageViewGIF) convertView.findViewById(R.id.listitem_social_post_pic);
			viewHolder.shareBtn = (ImageView) convertView.findViewById(R.id.listitem_social_share_button);
			viewHolder.bottomBox = convertView.findViewById(R.id.listitem_twitter_comment_box);

			// Storing the holder lets later binds of this view skip the findViewById lookups for
			// these fields.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SocialListTwitterItemViewHolder) convertView.getTag();
		}

		// Post Text
		if (StringUtils.isNotEmpty(socialDO.getPostText())) {
			viewHolder.postText.setVisibility(View.VISIBLE);
			viewHolder.postText.setText(socialDO.getPostText());
		} else {
			viewHolder.postText.setVisibility(View.GONE);
		}

		// Like Counter
		if (StringUtils.isNotEmpty(socialDO.getLikes())) {
			// The counter views are looked up on every bind instead of being cached in the holder.
			convertView.findViewById(R.id.listitem_twitter_like_count).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.listitem_twitter_like_count))
					.setText(this.inflater.getContext().getString(R.string.sociallist_twitter_like_btn_with_count, socialDO.getLikes()));
		} else {
			convertView.findViewById(R.id.listitem_twitter_like_count).setVisibility(View.GONE);
		}

		// Comment Counter
		if (StringUtils.isNotEmpty(socialDO.getComments())) {
			// The comment count is written into the view whose id names retweets.
			convertView.findViewById(R.id.listitem_twitter_retweet_count).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.listitem_twitter_retweet_count))
					.setText(this.inflater.getContext().getString(R.string.sociallist_twitter_comment_btn_with_count, socialDO.getComments()));
		} else {
			convertView.findViewById(R.id.listitem_twitter_retweet_count).setVisibility(View.GONE);
		}

		// Comment Btn
		convertView.findViewById(R.id.listitem_twitter_reply_button).setOnClickListener(this);

		// Retweet Btn
		convertView.findViewById(R.id.listitem_twitter_retweet_button).setOnClickListener(this);

		// Fav Btn
		convertView.findViewById(R.id.listitem_twitter_fav_button).setOnClickListener(this);

		// Send btn
		convertView.findViewById(R.id.listitem_twitter_comment_send_button).setOnClickListener(this);

		// Profile
		if (this.socialHeadDO != null) {
			convertView.findViewById(R.id.listitem_social_profile_box).setVisibility(View.VISIBLE);

			final RequestCreator request = Picasso
					.with(this.inflater.getContext())
					.load(this.socialHeadDO.getPicURL());
			// The same fallback picture is shown while loading and when the load fails.
			request.error(Application.getResourceHelper().getFallbackProfilePic(this.inflater.getContext()));
			request.placeholder(Application.getResourceHelper().getFallbackProfilePic(this.inflater.getContext()));
			request.fit();
			request.transform(new RoundedImageTransformation(0.06f));
			// into starts the load, targeting the profile view of the holder bound in this call.
			request.into(this.viewHolder.profilePic);

			viewHolder.userName.setText(this.socialHeadDO.getName());
		} else {
			convertView.findViewById(R.id.listitem_social_profile_box).setVisibility(View.GONE);
		}

		// Date + Time
		viewHolder.dateTime.setText(socialDO.getDateTime());

		// Post Pic
		if (socialDO.hasMediaPic()) {
			viewHolder.postPic.setVisibility(View.VISIBLE);
			// The fallback drawable is set before the URL so the view has something to show for
			// this post until its image arrives.
			viewHolder.postPic.setDummy(ContextCompat.getDrawable(this.inflater.getContext(), Application.getResourceHelper().getFallbackPostPic(this.inflater.getContext())));
			viewHolder.postPic.setImageURL(socialDO.getMediaPicURL());
		} else {
			viewHolder.postPic.setVisibility(View.GONE);
		}

		// Share button
		viewHolder.shareBtn.setBackgroundResource(Application.getResourceHelper().getShareIcon());
		viewHolder.shareBtn.setOnClickListener(this);

		// A tap anywhere else on the row also goes to onClick and opens the detail overlay.
		convertView.setOnClickListener(this);
		convertView.setContentDescription("");

		return convertView;
	}

	@Override
	public int getViewType() {
		// The ordinal of TWITTER_ITEM identifies this row type to the adapter, so reordering that
		// enum changes the returned value.
		return ListItemType.SOCIAL_LIST.TWITTER_ITEM.ordinal();
	}

	// Listener
	@Override
	public void onClick(View v) {
		// Only the share button is matched by id; every other view given this listener falls
		// through to the detail overlay.
		if (v.getId() == R.id.listitem_social_share_button) {
			// Shares name plus post text, a blank line, then the post URL; the name is empty
			// when socialHeadDO is null, which getView allows.
			ShareHelper.shareIt((MainActivity) this.inflater.getContext(), new ShareHelper.ShareDTO(socialHeadDO != null ? socialHeadDO.getName() : "", this.socialDO.getPostText() + "\n\n"
					+ this.socialDO.getPostUrl()));
		} else {
			((MainActivity) parentFragment.getActivity()).showDetailOverlay(this.socialDO.getPostUrl());
		}
	}

	@Override
	public boolean isEnabled() {
		// The row reports itself as not enabled; taps are handled by the click listeners set in
		// getView.
		return false;
	}

	public static class SocialListTwitterItemViewHolder {
		public ImageView profilePic;
		public TextView dateTime;
		public TextView userName;
		public TextView postText;
		public AsyncImageViewGIF postPic;
		public ImageView shareBtn;
		public View bottomBox;
	}
}
