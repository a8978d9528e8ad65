/*
 * Static wrapper over ContentResolver.openFileDescriptor that lets the caller cancel a slow open
 * through the signal.
 */
package o;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/** Opens a content URI as a file descriptor. */
public final class FileOpener {
    private FileOpener() {
    }

    public static ParcelFileDescriptor openFileDescriptor(ContentResolver resolver, Uri uri, String mode,
            CancellationSignal signal) throws FileNotFoundException {
        // Mode is "r", "w", "rw" and the like; a URI that cannot be opened throws
        // FileNotFoundException.
        return resolver.openFileDescriptor(uri, mode, signal);
    }
}
