// Replacement for the charset-detector library (cpdetector): its statistical guesser, handed on to juniversalchardet 1.0.3.
package info.monitorenter.cpdetector.io;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class JChardetFacade implements ICodepageDetector {

    private static final JChardetFacade instance = new JChardetFacade();

    public static JChardetFacade getInstance() {
        return instance;
    }

    /**
     * @return the guessed charset, or null when the guesser has none (as for plain ASCII) or Java
     * lacks it
     */
    @Override
    public synchronized Charset detectCodepage(InputStream in, int length) throws IOException {
        UniversalDetector detector = new UniversalDetector(null);
        byte[] buffer = new byte[4096];
        int left = length;
        int n;
        while (left > 0 && !detector.isDone() && (n = in.read(buffer, 0, Math.min(buffer.length, left))) != -1) {
            detector.handleData(buffer, 0, n);
            left -= n;
        }
        detector.dataEnd();
        String name = detector.getDetectedCharset();
        detector.reset();
        if (name == null) {
            return null;
        }
        try {
            return Charset.forName(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
