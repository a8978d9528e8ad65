/*
 * Turns a content URI path into a File under one of the configured roots in roots. The first path
 * segment names the root and the rest is a path relative to it. The joined path is made canonical
 * and is rejected if it leaves that root.
 */
package app.permission;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class UriFileResolver {

    /**
     * Maps each root name, taken from the URI's first path segment, to the directory it stands
     * for.
     */
    public final HashMap<String, File> roots = new HashMap();

    public final File getFileForUri(Uri uri) {
        String path = uri.getEncodedPath();

        // The path starts with '/', so the root name lies between index 1 and the next slash;
        // "/images/a%20b.png" gives tag "images" and subPath "a b.png". A path with no second
        // slash makes substring throw.
        int splitIndex = path.indexOf('/', 1);
        String tag = Uri.decode(path.substring(1, splitIndex));
        String subPath = Uri.decode(path.substring(splitIndex + 1));

        File root = roots.get(tag);
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File file = new File(root, subPath);
        try {
            // Canonical form resolves ".." and links, so a sub-path such as "../other" is judged
            // by where it really points.
            file = file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        String rootPath = root.getPath();
        // Adding the separator keeps a sibling such as /data/files2 from passing as a child of
        // root /data/files.
        if (file.getPath().equals(rootPath) || file.getPath().startsWith(
                rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator)) {
            return file;
        } else {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
    }
}
