/*
 * Event object wrapping a contact response in a single public final field set by the constructor.
 */
package com.pelrivo.android.saw.library.util.requests.contact.event;

import com.pelrivo.android.saw.library.util.requests.contact.response.ContactResponse;

public class ContactEvent {
    public final ContactResponse contactResponse;

    public ContactEvent(ContactResponse contactResponse) {
        this.contactResponse = contactResponse;
    }
}
