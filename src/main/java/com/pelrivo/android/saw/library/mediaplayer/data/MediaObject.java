/*
 * Carries a title, artist and media URL through the ServiceContract interface. PlayerBuilder
 * builds one from an item's title, subtitle and raw link and passes it as the ad config. All three
 * fields are plain mutable values.
 */
package com.pelrivo.android.saw.library.mediaplayer.data;

import com.pelrivo.media.library.service.contract.ServiceContract;

public class MediaObject implements ServiceContract {


    //region Attributes
    private String title;
    private String artist;
    /**
     * The empty default is overwritten by the constructor, which stores whatever it receives,
     * including null.
     */
    private String mediaURL = "";

    //endregion Attributes


    //region Constructors

    /*
            Constructor
     */
    public MediaObject(String title, String artist, String mediaURL) {
        this.title = title;
        this.artist = artist;
        this.mediaURL = mediaURL;
    }

    //endregion Constructors

    //region Getter
    public String getArtist() {
        return artist;
    }

    /**
     * Always returns an empty string.
     */
    public String getLog() {
        return "";
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public String getTitle() {
        return title;
    }
    //endregion

    //region Setter
    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setMediaURL(String mediaURL) {
        this.mediaURL = mediaURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    //endregion

}
