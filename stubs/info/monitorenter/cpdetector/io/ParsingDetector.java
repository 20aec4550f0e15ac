// Replacement for the charset-detector library (cpdetector): reads the charset an XML or HTML document declares.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParsingDetector implements ICodepageDetector {

    private static final Pattern DECLARATION = Pattern.compile(
            "(?i)(?:<\\?xml[^>]*encoding\\s*=\\s*[\"']|<meta[^>]*charset\\s*=\\s*[\"']?)([A-Za-z0-9._:-]+)");
    private final boolean verbose;

    public ParsingDetector(boolean verbose) {
        this.verbose = verbose;
    }

    /** Looks at the first 8 KB only, where a declaration has to stand. */
    @Override
    public Charset detectCodepage(InputStream in, int length) throws IOException {
        byte[] head = new byte[Math.min(length, 8192)];
        int read = 0;
        int n;
        while (read < head.length && (n = in.read(head, read, head.length - read)) != -1) {
            read += n;
        }
        Matcher matcher = DECLARATION.matcher(new String(head, 0, read, "ISO-8859-1"));
        if (!matcher.find()) {
            return null;
        }
        try {
            return Charset.forName(matcher.group(1));
        } catch (IllegalArgumentException e) {
            if (verbose) {
                System.err.println("ParsingDetector: unknown charset " + matcher.group(1));
            }
            return null;
        }
    }
}
