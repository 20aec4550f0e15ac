// Replacement for the charset-detector library (cpdetector): names the Unicode charset of a byte-order mark.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class UnicodeDetector implements ICodepageDetector {

    private static final UnicodeDetector instance = new UnicodeDetector();

    public static UnicodeDetector getInstance() {
        return instance;
    }

    @Override
    public Charset detectCodepage(InputStream in, int length) throws IOException {
        int[] b = new int[4];
        for (int i = 0; i < b.length; i++) {
            b[i] = i < length ? in.read() : -1;
        }
        if (b[0] == 0xEF && b[1] == 0xBB && b[2] == 0xBF) return Charset.forName("UTF-8");
        if (b[0] == 0 && b[1] == 0 && b[2] == 0xFE && b[3] == 0xFF) return Charset.forName("UTF-32BE");
        if (b[0] == 0xFF && b[1] == 0xFE && b[2] == 0 && b[3] == 0) return Charset.forName("UTF-32LE");
        if (b[0] == 0xFE && b[1] == 0xFF) return Charset.forName("UTF-16BE");
        if (b[0] == 0xFF && b[1] == 0xFE) return Charset.forName("UTF-16LE");
        return null;
    }
}
