/*
 * Supplies an input stream for a named file and receives progress percentages.
 */
package unnamed;

import java.io.InputStream;

public interface StreamOpener {
    InputStream openStream(String fileName);

    void reportProgress(int percent);
}
