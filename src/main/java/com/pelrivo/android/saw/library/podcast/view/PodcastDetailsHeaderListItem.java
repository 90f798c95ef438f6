/*
 * Builds the header row of the podcast detail list, showing the cover, title and description with
 * a play control. Rows are recycled through a view holder kept in the view's tag.
 * makeTextViewResizable cuts a TextView's text to a number of lines and adds a red clickable link.
 * That link swaps between the shortened and the full text by calling makeTextViewResizable again
 * with the opposite mode. The full text is kept in the view's tag.
 */
package com.pelrivo.android.saw.library.podcast.view;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.listitem.ListItemType;
import com.pelrivo.android.saw.library.mediaplayer.data.PodcastDataObject;
import com.pelrivo.android.saw.library.util.RoundedImageTransformation;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class PodcastDetailsHeaderListItem implements IListItem {
	private LayoutInflater inflater;
	private final PodcastDataObject podcastDO;
	private PodcastListItemViewHolder viewHolder;

	public PodcastDetailsHeaderListItem(LayoutInflater inflater, PodcastDataObject podcastDO) {
		this.inflater = inflater;
		this.podcastDO = podcastDO;
	}

	/**
	 * The span covers only the first occurrence of spanableText. When the text does not contain
	 * it, the text is returned without any span.
	 */
	private static SpannableStringBuilder addClickablePartTextViewResizable(final String strSpanned, final TextView tv, final int maxLine, final String spanableText,
			final boolean viewMore) {
		String str = strSpanned.toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

		if (str.contains(spanableText)) {
			ssb.setSpan(new ClickableSpan() {

						@Override
						public void onClick(View widget) {
							// Both branches restore the full text from the tag before calling
							// makeTextViewResizable again. A link with viewMore true expands the
							// text with no limit (-1) and relabels the link "weniger". The other
							// link shortens the text back to 3 lines under "mehr".
							if (viewMore) {
								tv.setLayoutParams(tv.getLayoutParams());
								tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
								tv.invalidate();
								makeTextViewResizable(tv, -1, "weniger", false);
							} else {
								tv.setLayoutParams(tv.getLayoutParams());
								tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
								tv.invalidate();
								makeTextViewResizable(tv, 3, "mehr", true);
							}
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setColor(Color.RED);
						}
					},
					str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);
		}
		return ssb;
	}

	public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {
		// The tag is set only once, so it keeps the original full text across every later toggle.
		if (tv.getTag() == null) {
			tv.setTag(tv.getText());
		}
		ViewTreeObserver vto = tv.getViewTreeObserver();
		// The cut needs the text's line layout, so it waits until the next layout pass has run.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {

				String text;
				int lineEndIndex;
				// Removed at once so that the listener runs only once for each call.
				tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// With maxLine 0, the first line is kept, minus room for the label. For example, a
				// line ending at 40 with the label "mehr" keeps 37 characters, then adds a space
				// and the label.
				if (maxLine == 0) {
					lineEndIndex = tv.getLayout().getLineEnd(0);
					text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " +
							expandText;
				} else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
					// For example, with maxLine 3, the third line ending at 120 and the label
					// "mehr", this keeps characters 0 to 111 and appends "... mehr".
					lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
					text = tv.getText().subSequence(0, lineEndIndex - expandText.length() - 5) +
						"... " + expandText;

				} else {
					// A negative maxLine, or text shorter than maxLine, keeps the whole text and
					// puts the label on a new line.
					lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
					text = tv.getText().subSequence(0, lineEndIndex) + "\n" +
							expandText;
				}
				tv.setText(text);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				// The text is set twice: the first call builds the shortened string, and the
				// second adds the clickable span on top of it. LinkMovementMethod makes that span
				// respond to taps.
				tv.setText(
						addClickablePartTextViewResizable(tv.getText().toString(), tv, lineEndIndex,
								expandText, viewMore), TextView.BufferType.SPANNABLE);
			}
		});

	}

	private View.OnClickListener onPlayClick(final PodcastDataObject podcast) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If play returns false, the podcast's stop(true) is called instead, so the button
				// acts as a toggle.
				if (!podcast.play(inflater.getContext()))
					podcast.stop(true);
			}
		};
	}

	private View.OnClickListener onSubscribeClick(final PodcastDataObject podcast) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
	}

	@Override
	public View getView(View convertView, int position) {
		View view = convertView;

		// A new view gets a fresh holder stored in its tag. A recycled view reuses the holder from
		// its tag.
		if (convertView == null) {
			view = inflater.inflate(R.layout.listitem_podcast_details_header, null);

			viewHolder = new PodcastListItemViewHolder();
			viewHolder.cover = (ImageView) view.findViewById(R.id.podcast_details_header_listitem_cover);
			viewHolder.title = (TextView) view.findViewById(R.id.podcast_details_header_listitem_title);
			viewHolder.description = (TextView) view.findViewById(R.id.podcast_details_header_listitem_description);
			viewHolder.controlButton = (ImageView) view.findViewById(R.id.podcast_details_header_listitem_control);
			viewHolder.subscribeButton = (ImageView) view.findViewById(R.id.podcast_details_header_listitem_subscribe);
			viewHolder.details = (TextView) view.findViewById(R.id.podcast_details_header_listitem_details);
			viewHolder.divider = view.findViewById(R.id.podcast_details_header_listitem_details_divider);
			view.setTag(viewHolder);
		} else
			viewHolder = (PodcastListItemViewHolder) view.getTag();

		if (podcastDO != null) {
			RequestCreator request = Picasso.with(inflater.getContext())
					.load(podcastDO.getBigImage());
			// The fallback cover is passed to both error and placeholder on the request.
			request.error(Application.getResourceHelper().getFallbackPodcastCover(inflater.getContext()));
			request.placeholder(Application.getResourceHelper().getFallbackPodcastCover(inflater.getContext()));
			request.fit();
			request.transform(new RoundedImageTransformation(0.02F));
			request.into(viewHolder.cover);

			viewHolder.controlButton.setActivated(true);
			viewHolder.title.setText(podcastDO.getName());
			viewHolder.description.setText(podcastDO.getDescription());
			// The details text and its divider are always hidden in this header.
			viewHolder.details.setVisibility(View.GONE);
			viewHolder.divider.setVisibility(View.GONE);

			viewHolder.controlButton.setOnClickListener(onPlayClick(podcastDO));
			viewHolder.subscribeButton.setOnClickListener(onSubscribeClick(podcastDO));
		}

		return view;
	}

	@Override
	public int getViewType() {
		// The view type is the ordinal of HEADER_ITEM, which stays below the view type count that
		// the adapter was given.
		return ListItemType.PODCAST_DETAIL_LIST.HEADER_ITEM.ordinal();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	public static class PodcastListItemViewHolder {
		public ImageView controlButton;
		public ImageView cover;
		public TextView description;
		public TextView details;
		public View divider;
		public ImageView subscribeButton;
		public TextView title;
	}
}
