// Replacement for the charset-detector library (cpdetector): asks its detectors in turn; guessing is handed on to juniversalchardet.
package info.monitorenter.cpdetector.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The first detector that names a charset wins, in the order they were added.
 */
public class CodepageDetectorProxy {

    private static final CodepageDetectorProxy instance = new CodepageDetectorProxy();
    private final List<ICodepageDetector> detectors = new ArrayList<>();

    public static CodepageDetectorProxy getInstance() {
        return instance;
    }

    public synchronized boolean add(ICodepageDetector detector) {
        return detectors.add(detector);
    }

    /**
     * @return the charset of the document at url, or null when no detector can tell
     */
    public synchronized Charset detectCodepage(URL url) throws IOException {
        byte[] data = read(url);
        for (ICodepageDetector detector : detectors) {
            Charset charset = detector.detectCodepage(new ByteArrayInputStream(data), data.length);
            if (charset != null) {
                return charset;
            }
        }
        return null;
    }

    private static byte[] read(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
