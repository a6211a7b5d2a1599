package z3;

import android.net.Uri;

/**
 * The uris of LocalContentProvider (authority com.rensalio.mediaplayer.folder.media): ROOT_URI
 * lists a folder; ROOT_URI_AUDIO and ROOT_URI_VIDEO look up one file of that type.
 */
public interface LocalMediaContract {

    Uri ROOT_URI = Uri.parse("content://com.rensalio.mediaplayer.folder.media/audio/file");

    /**
     * Audio and video share ROOT_URI and differ only in the last segment: ".../audio/file/1" here,
     * ".../file/2" below.
     */
    Uri ROOT_URI_AUDIO = Uri.withAppendedPath(ROOT_URI, "1");

    Uri ROOT_URI_VIDEO = Uri.withAppendedPath(ROOT_URI, "2");
}
