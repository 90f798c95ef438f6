/*
 * Shows one voting answer as a colored box with its text, and tracks whether it is selected in the
 * VotingAnswer it wraps. getView binds the text and stores the holder in a field. Both getView and
 * setSelected then call updateView to paint the box from the answer's selected flag.
 */
package com.pelrivo.android.saw.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.data.VotingDataObject;

/**
 * Voting Answer listitem.
 * <p/>
 * Type: 0
 */
public class VotingAnswerListItem implements IListItem {
    private static final String TAG = "VotingAnswerListItem";
    private final LayoutInflater inflater;
    private VotingDataObject.VotingAnswer answer;
    /**
     * Holds the holder from the latest getView; it is null until then, so setSelected before any
     * getView would fail inside updateView.
     */
    private VotingAnswerListItemViewHolder viewHolder;

    public VotingAnswerListItem(LayoutInflater inflater, VotingDataObject.VotingAnswer answer) {
        this.inflater = inflater;
        this.answer = answer;
    }

    /**
     * A selected answer gets a light_grey box and an unselected one very_light_grey; the text is
     * dark_grey in both cases.
     */
    private void updateView() {
        // adjust box color according to selection
        if (this.answer.selected) {
            this.viewHolder.box.setBackgroundColor(
                    this.inflater.getContext().getResources().getColor(R.color.light_grey));
            this.viewHolder.text.setTextColor(this.inflater.getContext().getResources().getColor(R.color.dark_grey));
        } else {
            this.viewHolder.box.setBackgroundColor(
                    this.inflater.getContext().getResources().getColor(R.color.very_light_grey));
            this.viewHolder.text.setTextColor(this.inflater.getContext().getResources().getColor(R.color.dark_grey));
        }
    }

    public VotingDataObject.VotingAnswer getAnswer() {
        return this.answer;
    }

    @Override
    public View getView(View convertView, int position) {
        View view;

        // The view is reused only when its tag is this holder class; any other row kind is
        // inflated fresh.
        if (convertView != null && convertView.getTag().getClass() == VotingAnswerListItemViewHolder.class) {
            view = convertView;
            this.viewHolder = (VotingAnswerListItemViewHolder) view.getTag();
        } else {
            view = this.inflater.inflate(R.layout.listitem_voting_answer, null);
            this.viewHolder = new VotingAnswerListItemViewHolder();

            this.viewHolder.box = (LinearLayout) view.findViewById(R.id.fragment_voting_answer_box);
            this.viewHolder.text = (TextView) view.findViewById(R.id.fragment_voting_answer_text);

            view.setTag(this.viewHolder);
        }

        this.viewHolder.text.setText(this.answer.text);

        updateView();

        return view;
    }

    @Override
    public int getViewType() {
        // VOTING_ANSWER_ITEM is the only constant, so this returns 0.
        return ListItemType.VOTING_ANSWER_LIST.VOTING_ANSWER_ITEM.ordinal();
    }

    public boolean isSelected() {
        return this.answer.selected;
    }

    /**
     * Writes the flag into the shared VotingAnswer object, so any other holder of it sees the
     * change, and then repaints right away.
     */
    public void setSelected(boolean selected) {
        this.answer.selected = selected;

        updateView();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    static public class VotingAnswerListItemViewHolder {
        public LinearLayout box;
        public TextView text;
    }
}
