package com.pelrivo.android.saw.library.widget.downloadButton;

/**
 * The four states that setState maps to a view setup; typeId is not read in this file.
 */
public enum ZButtonState {


	/**
	 * The picture that inform the user that one click could start an action
	 */
	IDEAL(0),
	/**
	 * While preparing actions takes place
	 */
	PREPARING(1),
	/**
	 * While progress take places. In this state the User gets inform about the
	 * current progress
	 */
	PROGRESS(2),
	/**
	 * When the action is finished
	 */
	FINISHED(3);
	

	
	/**
	 * Holds the number given to each constant; setState switches on the constant itself.
	 */
	private int typeId;

	private ZButtonState(int typeId) {
		this.typeId = typeId;
	}

}
