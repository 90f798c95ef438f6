/*
 * Declares a Retrofit multipart POST to the endpoint root that sends contact form fields plus a
 * file, with the answer delivered asynchronously through a callback.
 */
package com.pelrivo.android.saw.library.util.requests.contact.api;

import com.pelrivo.android.saw.library.util.requests.contact.response.ContactResponse;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface ContactAPI {

    /**
     * Each String goes out as its own named part; the parameter www is sent under the part name
     * "name".
     */
    @Multipart
    @POST("/")
    void sendContactForm(@Part("name") String www,
                         @Part("city") String city,
                         @Part("email") String email,
                         @Part("phone") String phone,
                         @Part("message") String message,
                         @Part("file") TypedFile file,
                         Callback<ContactResponse> cb);
}
