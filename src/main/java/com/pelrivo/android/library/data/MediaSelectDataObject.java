/*
 * Keeps a media file path, a media type and a select flag as string entries in the inherited value
 * map, and reads them back through typed getters.
 */
package com.pelrivo.android.library.data;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * data object holding a media file path, its media type and a select flag
 */
public class MediaSelectDataObject extends BaseDataObject {
	public enum MediaType {
		AUDIO, PHOTO, VIDEO
	}

	private static String VALUE_KEY_FILEPATH = "VALUE_KEY_FILEPATH";
	private static String VALUE_KEY_MEDIA = "VALUE_KEY_MEDIA";

	private static String VALUE_KEY_SELECT = "VALUE_KEY_SELECT";

	public String getFilePath() {
		return getValue(VALUE_KEY_FILEPATH);
	}

	public long getFileSize() {
		// File.length reports 0 when the path does not name an existing file.
		return new File(getFilePath()).length();
	}

	public MediaType getMediaType() {
		// A null or empty value gives null; otherwise the stored enum name becomes the constant
		// again, e.g. "PHOTO" gives PHOTO.
		return StringUtils.isEmpty(getValue(VALUE_KEY_MEDIA)) ? null : MediaType.valueOf(getValue(VALUE_KEY_MEDIA));
	}

	public boolean isSelect() {
		// Selection is the mere presence of the key; setSelect stores it with a null value.
		return getValues().containsKey(VALUE_KEY_SELECT);
	}

	public void setFilePath(final String filePath) {
		addValue(VALUE_KEY_FILEPATH, filePath);
	}

	public void setMediaType(final MediaType mediaType) {
		addValue(VALUE_KEY_MEDIA, mediaType.name());
	}

	public void setSelect(final boolean select) {
		if (select) {
			addValue(VALUE_KEY_SELECT, null);
		} else {
			removeValue(VALUE_KEY_SELECT);
		}
	}

	@Override
	public String toString() {
		return "[" + getMediaType() + "/" + isSelect() + "] " + getFilePath();
	}
}
