/*
 * Shows the imprint as a title header and an HTML body above an empty list. While resumed, the
 * fragment is registered with the data manager for the "texts" set. Refresh callbacks hop to the
 * UI thread and, when the state is NEW, re-read the "texts_imprint" entry. setImprintData keeps
 * the last loaded object in a field, so a call with null only redraws what was loaded before, and
 * does nothing if nothing was.
 */
package com.pelrivo.android.saw.library.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.data.TextsDataObject;
import com.pelrivo.android.saw.library.listitem.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class ArticleFragment extends ListFragment implements DataManager.IDataListener<TextsDataObject> {

    private static final String TAG = ArticleFragment.class.getSimpleName();
    /**
     * Last loaded imprint entry; it stays null until a NEW refresh arrives, since onCreateView
     * does not load it.
     */
    private TextsDataObject imprintDataObject = null;

    private TextView headerTV = null;
    private TextView textTV = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_article, container, false);
        headerTV = (TextView) root.findViewById(R.id.article_header);
        textTV = (TextView) root.findViewById(R.id.article_text);

        List<IListItem> items = new ArrayList<>();
        // The list stays empty; the adapter's view type count is the number of ListItemType
        // constants.
        setListAdapter(new ViewTypesListAdapter(ListItemType.SETTINGS_LIST.values().length, items));

        return root;
    }

    @Override
    public void onDataRefresh(final String context, final DataContainer<TextsDataObject> data) {
        // The view update is posted to the UI thread so the TextViews are changed only there.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(DataContainer.DataState.NEW.equals(data.getDataState())) {
                    setImprintData(data);
                }
            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so refreshes are handled only while the
        // fragment is resumed.
        Application.getDataManager().unregisterForData(this, "texts");
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.getDataManager().registerForData(this, "texts", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Redraws an object kept from an earlier load when the view is recreated; on first
        // creation the field is null and nothing changes.
        setImprintData(null);
    }

    /**
     * Example: with null data and a kept object, the object is just redrawn; data in NEW state
     * reloads texts_imprint first; any other state with no kept object leaves the views untouched.
     */
    protected void setImprintData(final DataContainer<TextsDataObject> data) {
        boolean changed = data != null && DataContainer.DataState.NEW.equals(data.getDataState());
        if(imprintDataObject != null || changed) {
            if(changed) {
                imprintDataObject = Application.getDataManager().getSingleData("texts", "texts_imprint", null, TextsDataObject.class);
            }

            if(imprintDataObject != null) {
                headerTV.setText(imprintDataObject.getTitle());
                // The description is HTML; Linkify then turns e-mail addresses in the rendered
                // text into tappable links.
                textTV.setText(Html.fromHtml(imprintDataObject.getDescription()));
                Linkify.addLinks(textTV, Linkify.EMAIL_ADDRESSES);
            }
        }
    }

}
