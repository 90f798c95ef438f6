/*
 * Entry point of a fluent chain: c(context) wraps a context, and in(folder) passes it on with a
 * folder name to the next step of the chain.
 */
package com.pelrivo.android.saw.library.podcast.download.fileHandler;

import android.content.Context;

public class FileHandler {
	private Context context;

	private FileHandler(Context context) {
		this.context = context;
	}

	public static FileHandler c(Context context) {
		return new FileHandler(context);
	}

	public FileHandlerHolder in(String inFolder) {
		return new FileHandlerHolder(context, inFolder);
	}
}
