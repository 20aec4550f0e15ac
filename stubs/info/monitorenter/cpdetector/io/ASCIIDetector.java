// Replacement for the charset-detector library (cpdetector): names US-ASCII when no byte is above 127.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class ASCIIDetector implements ICodepageDetector {

    private static final ASCIIDetector instance = new ASCIIDetector();

    public static ASCIIDetector getInstance() {
        return instance;
    }

    @Override
    public Charset detectCodepage(InputStream in, int length) throws IOException {
        int b;
        for (int i = 0; i < length && (b = in.read()) != -1; i++) {
            if (b > 127) {
                return null;
            }
        }
        return Charset.forName("US-ASCII");
    }
}
