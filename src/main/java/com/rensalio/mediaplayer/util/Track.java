package com.rensalio.mediaplayer.util;

/**
 * A track that the playback screen checks; the payload is the text it carries.
 */
public class Track {

    /**
     * Nothing in this class sets it, so it starts as null.
     */
    public String payload;
}
