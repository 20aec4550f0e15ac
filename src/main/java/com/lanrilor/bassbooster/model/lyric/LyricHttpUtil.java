/*
 * Fetches a lyric for a request in two HTTP steps. buildSearchUrl forms the search address from
 * the encoded title and artist. fetchLyricUrl GETs it, and parseLyricJson takes the "lrc" field of
 * the first result. downloadToFile then streams that address into a ".temp" file beside the target
 * and renames it. downloadLyric returns true only when that rename succeeds. A search with zero
 * results stores a "NONE" marker in the database so that LyricRequest.shouldRefetch can hold off
 * retries.
 */
package com.lanrilor.bassbooster.model.lyric;

import android.net.Uri;
import android.util.Log;

import com.lb.library.FileUtils;
import com.lb.library.IOUtils;
import com.lb.library.LibraryConfig;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.support.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载歌词util
 */
public class LyricHttpUtil {

    /**
     * 请求搜索接口，返回解析出的歌词地址
     */
    private static String fetchLyricUrl(String searchUrl) {
        String lyricUrl = null;
        InputStream is = null;
        try {
            HttpURLConnection urlConn = (HttpURLConnection) new URL(searchUrl).openConnection();
            urlConn.setRequestMethod("GET");
            urlConn.setConnectTimeout(5000);
            urlConn.setReadTimeout(5000);
            is = urlConn.getInputStream();
            String contentEncoding = urlConn.getContentEncoding();
            String content = IOUtils.readStream(is, contentEncoding);
            // parseLyricJson yields null on any parse error, or "NONE" when the server reports no
            // results.
            lyricUrl = parseLyricJson(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed even when the request or parsing throws; any error only leaves
            // lyricUrl null.
            IOUtils.closeQuietly(is);
        }
        return lyricUrl;
    }

    /**
     * 拷贝流到文件中
     */
    private static void copyStream(InputStream is, RandomAccessFile fos) throws IOException {
        // Copies in 2048-byte chunks until read returns -1, writing at the file's current pointer.
        int len = 0;
        byte[] buffer = new byte[2048];
        while ((len = is.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
        }
    }

    /**
     * 下载保存歌词
     */
    public static boolean downloadLyric(LyricRequest request) {
        String lyricUrl = buildSearchUrl(request.getMusicTitle(), request.getMusicArtist());
        lyricUrl = fetchLyricUrl(lyricUrl);
        // "NONE" means the search found nothing. The marker stores "NONE" followed by the current
        // milliseconds, which shouldRefetch later reads back to enforce its seven-day wait.
        if ("NONE".equals(lyricUrl)) {
            String lyricNoFoundFlag = "NONE" + System.currentTimeMillis();
            DBManager.getInstance().updateLyrics(request.getMusicId(), lyricNoFoundFlag);
            return false;
        }
        // A null result comes from a network or parse failure, so nothing is written to the
        // database and a later request may try again.
        if (lyricUrl == null) {
            return false;
        }
        // The target is the lyrics directory plus the music file's base name and ".lrc", the last
        // name LyricLoader checks on disk.
        return downloadToFile(lyricUrl, StoragePaths.lyricsDir + FileUtils.getFileBaseName(request.getMusicPath()) + ".lrc");
    }

    private static boolean downloadToFile(String lyricUrl, String lyricFileNamePath) {
        boolean result = false;
        File lyricFile = new File(lyricFileNamePath);
        File tempFile = new File(lyricFileNamePath + ".temp");
        FileUtils.deleteFile(tempFile.getAbsolutePath(), false);
        // This creates the lyrics directory if it is missing, so the temp file can be opened.
        lyricFile.getParentFile().mkdirs();
        // File.length() returns 0 for a file that does not exist.
        long tempFileSize = tempFile.length();
        InputStream is = null;
        RandomAccessFile fos = null;
        HttpURLConnection urlConn = null;
        try {
            urlConn = (HttpURLConnection) new URL(lyricUrl).openConnection();
            urlConn.setRequestMethod("GET");
            urlConn.setConnectTimeout(5 * 1000);
            // The header asks for bytes from tempFileSize onward; a server may answer 206 with
            // that range or 200 with the whole body.
            urlConn.setRequestProperty("range", "bytes=" + tempFileSize + "-");
            urlConn.connect();
            int checkCode = urlConn.getResponseCode();
            if (LibraryConfig.DEBUG) {
                Log.i("LyricHttpUtil", "lyricUrl:" + lyricUrl);
                Log.i("LyricHttpUtil", "tempFile:" + tempFileSize);
                Log.i("LyricHttpUtil", "responseCode:" + checkCode);
            }
            // The temp file was just deleted, so a 200 that ignores the range sends the same bytes.
            if (checkCode == HttpURLConnection.HTTP_PARTIAL || checkCode == HttpURLConnection.HTTP_OK) {
                fos = new RandomAccessFile(tempFile, "rw");
                //定位指针到该位置
                fos.seek(tempFileSize);
                is = urlConn.getInputStream();
                copyStream(is, fos);
            }
            result = tempFile.renameTo(lyricFile);
        } catch (IOException ioe) {
            if (LibraryConfig.DEBUG) {
                Log.e("LyricHttpUtil", ioe.getMessage());
            }
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);
            if (urlConn != null) {
                try {
                    urlConn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private static String parseLyricJson(String json) {
        String lyricUrl = null;
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A count of 0 gives the "NONE" marker. A non-zero count with an empty result
                // array gives null. A missing key throws and also leaves null.
                if (jsonObject.getInt("count") != 0) {
                    JSONArray arr = jsonObject.getJSONArray("result");
                    if (arr.length() > 0) {
                        lyricUrl = arr.getJSONObject(0).getString("lrc");
                    }
                } else {
                    lyricUrl = "NONE";
                }
            } catch (Exception e) {
                if (LibraryConfig.DEBUG) {
                    Log.i("LyricHttpUtil", e.getMessage());
                }
            }
        }
        return lyricUrl;
    }

    /**
     * 构造歌词搜索地址
     */
    private static String buildSearchUrl(String title, String artist) {
        // The server base can be overridden by the "lyric.server" system property. Uri.encode
        // percent-encodes title and artist, so slashes or spaces in them do not break the path
        // segments.
        return System.getProperty("lyric.server", "http://geci.me") + "/api/lyric/" + Uri.encode(title) + "/" +
                Uri.encode(artist);
    }
}
