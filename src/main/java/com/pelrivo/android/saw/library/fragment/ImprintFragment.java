/*
 * Shows the imprint body text in a single TextView. It reads the "texts_imprint" entry as soon as
 * the view is created, so onViewCreated can render whatever the data manager already holds. While
 * resumed, it is registered for the "texts" set, and NEW refreshes re-read the entry on the UI
 * thread before redrawing.
 */
package com.pelrivo.android.saw.library.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.data.TextsDataObject;

public class ImprintFragment extends Fragment implements DataManager.IDataListener<TextsDataObject> {
	
	private static final String TAG = ImprintFragment.class.getSimpleName();
	private TextsDataObject imprintDataObject = null;
	
	private TextView textTV = null;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_imprint, container, false);
		
		textTV = (TextView)root.findViewById(R.id.imprint_text);
		
		// Takes whatever the data manager holds right now; if the entry isn't loaded yet this is
		// null, and the text stays empty until a NEW refresh.
		imprintDataObject = Application.getDataManager().getSingleData("texts", "texts_imprint", null, TextsDataObject.class);
		
		return root;
	}

	@Override
	public void onDataRefresh(final String context, final DataContainer<TextsDataObject> data) {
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
		// Registration lasts from onResume to onPause, so no refresh is handled while paused.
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
		setImprintData(null);
	}
	
	/**
	 * A null argument only redraws the kept object; a NEW container reloads it first; other states
	 * leave the view as it is.
	 */
	protected void setImprintData(final DataContainer<TextsDataObject> data) {
		boolean changed = data != null && DataContainer.DataState.NEW.equals(data.getDataState());
		if(imprintDataObject != null || changed) {
			if(changed) {
				imprintDataObject = Application.getDataManager().getSingleData("texts", "texts_imprint", null, TextsDataObject.class);
			}
			
			if(imprintDataObject != null) {
				// Renders the HTML description and makes e-mail addresses tappable.
				textTV.setText(Html.fromHtml(imprintDataObject.getDescription()));
				Linkify.addLinks(textTV, Linkify.EMAIL_ADDRESSES);
			}
		}
	}

}
