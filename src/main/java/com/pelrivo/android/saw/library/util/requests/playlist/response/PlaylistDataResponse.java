/*
 * One parsed playlist entry: getters expose its fields, compareTo orders entries by s from largest
 * to smallest, and getValues copies every field into a map.
 */
package com.pelrivo.android.saw.library.util.requests.playlist.response;

import java.util.HashMap;
import java.util.Map;

/**
 * A playlist entry. Field names match the JSON keys.
 */
public class PlaylistDataResponse implements Comparable {

	String i;
	long v;
	long s;

	String k1;
	String k2;

	String st;
	String tid;

	public String getI() {
		return i;
	}

	public String getK1() {
		return k1;
	}

	public String getK2() {
		return k2;
	}

	public long getS() {
		return s;
	}

	public String getSt() {
		return st;
	}

	public String getTid() {
		return tid;
	}

	public long getV() {
		return v;
	}

	// Sorts descending by s
	@Override
	public int compareTo(Object obj) {
		// Example: this.s 10 and other.s 20 returns 1, so the entry with 20 sorts first; a
		// non-entry object compares as equal.
		if (obj instanceof PlaylistDataResponse) {
			if (((PlaylistDataResponse) obj).getS() > getS()) return 1;
			if (((PlaylistDataResponse) obj).getS() < getS()) return -1;
			return 0;
		} else {
			return 0;
		}
	}

	public Map<String, String> getValues() {
		Map<String, String> values = new HashMap<>();
		values.put("i", i);
		// Numeric fields become decimal strings; null string fields are stored as null values,
		// which HashMap accepts.
		values.put("v", String.valueOf(v));
		values.put("s", String.valueOf(s));
		values.put("k1", k1);
		values.put("k2", k2);
		values.put("st", st);
		values.put("tid", tid);
		return values;
	}
}
