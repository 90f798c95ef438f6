/*
 * Top-level parsed playlist response with header strings, an int eof, a deletion list and the
 * entry list that getData hands out sorted.
 */
package com.pelrivo.android.saw.library.util.requests.playlist.response;

import com.pelrivo.android.saw.library.util.requests.base.DeleteBaseResponse;

import java.util.Collections;
import java.util.List;

public class PlaylistResponse {

	private String subtyp;
	private String typ;
	private String ver;
	private String minver;
	private int eof;

	private List<DeleteBaseResponse> del;

	private List<PlaylistDataResponse> data;

	public List<PlaylistDataResponse> getData() {
		// Sorts the stored list in place on every call, so callers get the same list object
		// ordered with the largest s first.
		Collections.sort(data);
		return data;
	}

	public List<DeleteBaseResponse> getDel() {
		return del;
	}

	public int getEof() {
		return eof;
	}

	public String getMinver() {
		return minver;
	}

	public String getSubtyp() {
		return subtyp;
	}

	public String getTyp() {
		return typ;
	}

	public String getVer() {
		return ver;
	}
}
