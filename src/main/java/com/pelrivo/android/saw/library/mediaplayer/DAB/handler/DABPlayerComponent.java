/*
 * Holds a Context together with its AudioManager, which is looked up once in the constructor and
 * returned unchanged by the getter.
 */
package com.pelrivo.android.saw.library.mediaplayer.DAB.handler;

import android.content.Context;
import android.media.AudioManager;

public class DABPlayerComponent {

	private final Context context;
	private final AudioManager audioManager;

	public DABPlayerComponent(Context context) {
		this.context = context;
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public AudioManager getAudioManager() {
		return audioManager;
	}

	public Context getContext() {
		return context;
	}

}
