/*
 * Result of the like request: a numeric error code and its description.
 */
package com.pelrivo.android.saw.library.util.requests.playlist.response;

public class ServerResponse {
	public int error;
	public String errDescr;
}
