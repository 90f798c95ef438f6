package com.pelrivo.android.saw.library.podcast.download.downloadButton;

/**
 * The {@link Enum} of state for the button.
 * 
 */
public enum ZButtonState
{
    /** IDEAL: the download button shows the idle image */
    IDEAL(0),
    /**
     * The button is in preparing state. The image will be the preparing image,
     * or the idle image if none is set.
     */
    PREPARING(1),
    /**
     * The progress is in downloading / progress. The image will be the
     * downloading image with an animation.
     */
    PROGRESS(2),
    /**
     * The progress is finished / done. The image will be the done image without
     * any animation.
     */
    FINISHED(3);

    /**
     * The id is stored but never read; the state is compared by constant, not by number.
     */
    @SuppressWarnings("unused")
    private int typeId;

    ZButtonState(int id)
    {
	this.typeId = id;
    }
}
