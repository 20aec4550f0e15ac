/*
 * Reads the error code of the last BASS call and turns codes into readable text. checkError always
 * returns the code so callers can act on it, but it logs only when enabled is set and the code is
 * not BASS_OK. errorMessage is a plain lookup used by checkError and by the players' catch blocks,
 * which log the text for BASS_ERROR_UNKNOWN.
 */
package com.lanrilor.bassbooster.model.player.bass;

import android.util.Log;

import com.un4seen.bass.BASS;

public class ErrorReporter {

    /**
     * False by default as a static boolean. It also gates the info and error logs in BassPlayer
     * and BassPlayerSource that check it.
     */
    public static boolean enabled;

    /**
     * msg only labels the log line and does not change the result.
     */
    public static int checkError(String msg) {
        // BASS_ErrorGetCode reports on the most recent BASS call, so checkError must run right
        // after the call it labels. Any BASS call in between replaces the code.
        int error = BASS.BASS_ErrorGetCode();
        if (enabled && error != BASS.BASS_OK) {
            Log.e("BassError", msg + " error : " + error + " -> " + errorMessage(error));
        }
        // Returned even when logging is off. For example, BassPlayerSource.open passes it back as
        // its result.
        return error;
    }

    public static String errorMessage(int errorCode) {

        // Each known BASS error constant maps to one fixed English message, checked from top to
        // bottom.
        if (errorCode == BASS.BASS_OK) {
            return "OK";
        } else if (errorCode == BASS.BASS_ERROR_UNKNOWN) {
            return "Unknown Error";
        } else if (errorCode == BASS.BASS_ERROR_MEM) {
            return "Memory Error";
        } else if (errorCode == BASS.BASS_ERROR_FILEOPEN) {
            return "Can't open the file";
        } else if (errorCode == BASS.BASS_ERROR_DRIVER) {
            return "Can't find a free/vaild driver";
        } else if (errorCode == BASS.BASS_ERROR_BUFLOST) {
            return "Sample Buffer was lost";
        } else if (errorCode == BASS.BASS_ERROR_HANDLE) {
            return "Invalid Handle";
        } else if (errorCode == BASS.BASS_ERROR_FORMAT) {
            return "Unsupported Sample Format";
        } else if (errorCode == BASS.BASS_ERROR_POSITION) {
            return "Invalid Position";
        } else if (errorCode == BASS.BASS_ERROR_INIT) {
            return "AudioLibrary Init Failure";
        } else if (errorCode == BASS.BASS_ERROR_START) {
            return "AudioLibrary Start Failure";
        } else if (errorCode == BASS.BASS_ERROR_ALREADY) {
            return "already Operation";
        } else if (errorCode == BASS.BASS_ERROR_NOCHAN) {
            return "Sample can't get a free Channel";
        } else if (errorCode == BASS.BASS_ERROR_ILLTYPE) {
            return "Illegal type was specified";
        } else if (errorCode == BASS.BASS_ERROR_ILLPARAM) {
            return "Illegal parameter was specified";
        } else if (errorCode == BASS.BASS_ERROR_NO3D) {
            return "Unsupport 3D";
        } else if (errorCode == BASS.BASS_ERROR_NOEAX) {
            return "Unsupport EAX";
        } else if (errorCode == BASS.BASS_ERROR_DEVICE) {
            return "Invalid Device";
        } else if (errorCode == BASS.BASS_ERROR_NOPLAY) {
            return "No Playing";
        } else if (errorCode == BASS.BASS_ERROR_FREQ) {
            return "Illegal Sample Rate";
        } else if (errorCode == BASS.BASS_ERROR_NOTFILE) {
            return "The Stream is Not a File Stream";
        } else if (errorCode == BASS.BASS_ERROR_NOHW) {
            return "No Hardware Voices Available";
        } else if (errorCode == BASS.BASS_ERROR_EMPTY) {
            return "The MOD music has no sequence data";
        } else if (errorCode == BASS.BASS_ERROR_NONET) {
            return "Internet Error";
        } else if (errorCode == BASS.BASS_ERROR_CREATE) {
            return "Couldn't create the file";
        } else if (errorCode == BASS.BASS_ERROR_NOFX) {
            return "Effects are not available";
        } else if (errorCode == BASS.BASS_ERROR_NOTAVAIL) {
            return "Requested data is not available";
        } else if (errorCode == BASS.BASS_ERROR_DECODE) {
            return "The channel is a Decoding Channel";
        } else if (errorCode == BASS.BASS_ERROR_DX) {
            return "Unsupport OpenSLES";
        } else if (errorCode == BASS.BASS_ERROR_TIMEOUT) {
            return "Connection TimeOut";
        } else if (errorCode == BASS.BASS_ERROR_FILEFORM) {
            return "Unsupported File Format";
        } else if (errorCode == BASS.BASS_ERROR_SPEAKER) {
            return "Unavailable Speaker";
        } else if (errorCode == BASS.BASS_ERROR_VERSION) {
            return "Invalid Version";
        } else if (errorCode == BASS.BASS_ERROR_CODEC) {
            return "Codec is not available/supported";
        } else if (errorCode == BASS.BASS_ERROR_ENDED) {
            return "The channel/file has ended";
        } else if (errorCode == BASS.BASS_ERROR_BUSY) {
            return "Device Busy";
        } else if (errorCode == BASS.BASS_ERROR_JAVA_CLASS) {
            return "Object Class Problem";
        }
        // Codes that match no branch fall back to the same text as BASS_ERROR_UNKNOWN.
        return "Unknown Error";

    }
}
