/*
 * Stand-in for the device's media scanner service, which Robolectric lacks (its own
 * MediaScannerConnection only records the paths): each file handed to it gets its row in the
 * media store stand-in, and the caller hears back with the file's content URI.
 */
package host;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class MediaScannerStandIn {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            callback.onScanCompleted(path, MediaStoreProvider.scanFile(context.getContentResolver(), new File(path)));
        }
    }
}
