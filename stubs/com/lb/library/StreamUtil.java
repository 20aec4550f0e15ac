// Working replacement of the helper library com.lb.library.
package com.lb.library;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

    /**
     * Copies in to out until the end or until cancelFlag is set; buffer may be null.
     */
    public static void copyStream(InputStream in, OutputStream out, byte[] buffer, CancelFlag cancelFlag) throws IOException {
        if (buffer == null) {
            buffer = new byte[8192];
        }
        int read;
        while ((cancelFlag == null || !cancelFlag.isCancelled()) && (read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    public static void close(Closeable closeable) {
        IOUtils.closeQuietly(closeable);
    }
}
