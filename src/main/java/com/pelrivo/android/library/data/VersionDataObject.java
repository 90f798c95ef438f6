/*
 * Wraps another data object's id, parent, children and values, and reads type, subtype and version
 * from the keys "typ", "subtyp" and "ver".
 */
package com.pelrivo.android.library.data;

public class VersionDataObject extends BaseDataObject {

	public VersionDataObject(BaseDataObject dataObject) {
		super(dataObject.getId(), dataObject.getParent(), dataObject.getChildren(), dataObject.getValues());
	}

	public String getSubtyp() {
		return getValue("subtyp");
	}

	public String getTyp() {
		return getValue("typ");
	}

	public String getVersion() {
		return getValue("ver");
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getTyp() + " [" + getSubtyp() + "]: " + getVersion();
	}
}
