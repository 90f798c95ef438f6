/*
 * Second step of the fluent chain: keeps the context and folder, and name(name, extension) hands
 * all four values on to a new FileHandlerMethods.
 */
package com.pelrivo.android.saw.library.podcast.download.fileHandler;

import android.content.Context;

public class FileHandlerHolder {
	private Context context;
	private String inFolder;

	protected FileHandlerHolder(Context context, String inFolder) {
		this.context = context;
		this.inFolder = inFolder;
	}

	public FileHandlerMethods name(String name, String fileExtension) {
		return new FileHandlerMethods(context, inFolder, name, fileExtension);
	}
}
