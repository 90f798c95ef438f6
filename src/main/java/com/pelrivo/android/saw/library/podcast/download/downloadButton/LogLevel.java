package com.pelrivo.android.saw.library.podcast.download.downloadButton;

/**
 * The {@link Enum} for a specific level type. The level is defined by different IDs.
 * 
 */
public enum LogLevel
{
    /** NONE: only errors are printed */
    NONE(0),
    /** ERRORS_ONLY: will print the errors only */
    ERRORS_ONLY(1),
    /** BASIC: will print the errors, warnings and info messages */
    BASIC(2),
    /** FULL: will print all */
    FULL(3);

    /**
     * The numeric id is stored but never read; only the enum constant is compared.
     */
    @SuppressWarnings("unused")
    private int typeId;

    LogLevel(int id)
    {
	this.typeId = id;
    }
}
