/*
 * Empty result type for the contact form call, holding no fields.
 */
package com.pelrivo.android.saw.library.util.requests.contact.response;

public class ContactResponse {
}
