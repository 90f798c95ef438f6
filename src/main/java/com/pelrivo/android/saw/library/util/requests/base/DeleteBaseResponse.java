package com.pelrivo.android.saw.library.util.requests.base;

/**
 * Entry of the deletion list of a response.
 */
public class DeleteBaseResponse {
}
