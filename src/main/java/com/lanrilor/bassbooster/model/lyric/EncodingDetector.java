/*
 * Detects a file's character set. The shared cpdetector proxy is built once in the static block,
 * and detectCharset asks it about the file. It returns the charset name it finds, or "UTF-8" when
 * nothing is detected or any exception is thrown.
 */
package com.lanrilor.bassbooster.model.lyric;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;
import info.monitorenter.cpdetector.io.UnicodeDetector;

import java.net.URL;
import java.nio.charset.Charset;

public class EncodingDetector {

    private static final CodepageDetectorProxy detector;

    static {
        detector = CodepageDetectorProxy.getInstance();
        // The proxy asks its detectors in the order they are added, so the Unicode check comes
        // first and the ASCII check last.
        detector.add(UnicodeDetector.getInstance());
        detector.add(JChardetFacade.getInstance());
        detector.add(new ParsingDetector(false));
        detector.add(ASCIIDetector.getInstance());
    }

    public static String detectCharset(String filePath) {
        try {
            URL url = new URL("file://" + filePath);
            Charset charset = detector.detectCodepage(url);
            if (charset != null) {
                return charset.name();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UTF-8";
    }

}
