// Working replacement of the helper library com.lb.library.
package com.lb.library;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    /**
     * Reads the whole stream as text in the named charset (UTF-8 when none or unknown).
     */
    public static String readStream(InputStream is, String charsetName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtil.copyStream(is, out, null, null);
        Charset charset = Charset.forName("UTF-8");
        try {
            if (charsetName != null && Charset.isSupported(charsetName)) {
                charset = Charset.forName(charsetName);
            }
        } catch (IllegalArgumentException ignored) {
        }
        return new String(out.toByteArray(), charset);
    }
}
