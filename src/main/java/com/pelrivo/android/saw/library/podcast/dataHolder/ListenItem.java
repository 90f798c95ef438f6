/*
 * Mutable holder for one episode's listening state (id, playback position, duration and a played
 * flag), with every field starting at zero or false and set independently through plain setters.
 */
package com.pelrivo.android.saw.library.podcast.dataHolder;

public class ListenItem {
	private static final String TAG = "ListenItem";
	private int id=0;
	private int position=0;
	private boolean played=false;
	private int duration=0;


	public int getDuration() {
		return duration;
	}

	public int getId() {
		return id;
	}

	public int getPosition() {
		return position;
	}

	public boolean isPlayed() {
		return played;
	}

	public void setDuration(int duration) {
		this.duration=duration;
	}

	public void setId(int id) {
		this.id=id;
	}

	public void setPlayed(boolean played) {
		this.played=played;
	}

	public void setPosition(int position) {
		this.position=position;
	}

}
