/*
 * Callback invoked for a back click, answering with a boolean result.
 */
package com.pelrivo.android.library.listener;

public interface OnBackListener {

	public boolean onBackClick();
	
}
