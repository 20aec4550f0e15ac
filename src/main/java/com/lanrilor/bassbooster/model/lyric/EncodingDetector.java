package com.lanrilor.bassbooster.model.lyric;

import java.net.URL;
import java.nio.charset.Charset;

public class EncodingDetector {

    private static final b.a.a.a.c detector;

    static {
        detector = b.a.a.a.c.a();
        detector.a(b.a.a.a.g.a());
        detector.a(b.a.a.a.e.a());
        detector.a(new b.a.a.a.f(false));
        detector.a(b.a.a.a.a_2.a());
    }

    public static String detectCharset(String filePath) {
        try {
            URL url = new URL("file://" + filePath);
            Charset charset = detector.a(url);
            if (charset != null) {
                return charset.name();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UTF-8";
    }

}
