// Replacement for the charset-detector library (cpdetector): the detector type its proxy holds.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public interface ICodepageDetector {

    /**
     * @return the charset of the first length bytes of in, or null when this detector can't tell
     */
    Charset detectCodepage(InputStream in, int length) throws IOException;
}
