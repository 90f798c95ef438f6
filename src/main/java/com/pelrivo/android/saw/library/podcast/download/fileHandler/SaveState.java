/*
 * Three save states of a download, each carrying a numeric id. fromText matches a state name
 * without regard to case and returns null for null or unknown text.
 */
package com.pelrivo.android.saw.library.podcast.download.fileHandler;

public enum SaveState {
	UNAVAILABLE(0), SAVED_UP_TO_DATE(1), SAVED_NEW_VERSION_AVAILABLE(2);

	private int typeId;

	SaveState(int id) {
		this.typeId = id;
	}

	public static SaveState fromText(String text) {
		if (text != null)
			for (SaveState type : SaveState.values()) {
				if (text.equalsIgnoreCase(type.name()))
					return type;
			}

		return null;
	}
}
