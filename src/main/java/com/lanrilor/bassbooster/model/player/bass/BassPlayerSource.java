/*
 * Owns the single BASS channel being played. open builds it by wrapping a decode stream from
 * ChainDecoder in a tempo stream, and release frees it and zeroes the fields. A channel of 0 means
 * nothing is open. An end sync calls SYNCPROC, which sends MESSAGE_COMPLETE to the handler given
 * at construction. The equalizer helper is pointed at the channel on open and at 0 on release.
 */
package com.lanrilor.bassbooster.model.player.bass;

import android.os.Handler;
import android.util.Log;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDataHelper;
import com.lanrilor.bassbooster.support.DelayedTasks;

public class BassPlayerSource implements BASS.SYNCPROC {
    private final BASS.BASS_CHANNELINFO channelInfo = new BASS.BASS_CHANNELINFO();
    private final ChainDecoder decoder = new ChainDecoder();
    /**
     * channel is the tempo stream handle, syncHandle is the end sync on it, and duration is the
     * length in milliseconds. All are 0 when closed.
     */
    private int channel, syncHandle, duration;
    private String path;
    private boolean looping = false;
    private final Handler handler;

    public BassPlayerSource(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void SYNCPROC(int handle, int channel, int data, Object user) {
        if (ErrorReporter.enabled) {
            Log.i("BassPlayerSource", "onComplete");
        }
        if (handler != null) {
            handler.sendEmptyMessage(BassPlayer.PlayerHandler.MESSAGE_COMPLETE);
        }
    }

    public int getChannel() {
        return channel;
    }

    /**
     * 加载文件
     *
     * @param path 地址
     * @return 创建文件时的错误码
     */
    public int open(String path) {
        release();
        // Any delayed task registered under this tag is cancelled before the new track loads.
        DelayedTasks.cancel("TAG_PLAY_NEXT");
        this.path = path;

        // BASS_STREAM_DECODE makes a stream that is read by the tempo stream rather than played
        // itself. Offset 0 and length 0 mean the whole file.
        this.channel = decoder.createStream(path, 0, 0, BASS.BASS_STREAM_DECODE);
        int decodeChannel = this.channel;
        if (this.channel != 0) {
            // FREESOURCE ties the decoder's lifetime to the tempo stream; freeing the stream frees
            // both. If this fails, channel becomes 0 and isOpen is false, and the decoder is freed
            // below.
            this.channel = BASS_FX.BASS_FX_TempoCreate(this.channel, BASS_FX.BASS_FX_FREESOURCE);
        }

        // Returns the error left by the last stream-creation call, so BASS_OK when the tempo
        // stream was created.
        int result = ErrorReporter.checkError("BassPlayerSource->createFile");
        if (decodeChannel != 0 && !isOpen()) {
            BASS.BASS_StreamFree(decodeChannel);
        }

        if (isOpen()) {
            // 获取总时长
            duration = (int) (BASS.BASS_ChannelBytes2Seconds(channel, BASS.BASS_ChannelGetLength(channel, BASS.BASS_POS_BYTE)) * 1000f);
            ErrorReporter.checkError("BassPlayerSource->getDuration");
            // 获取channel信息
            BASS.BASS_ChannelGetInfo(channel, channelInfo);
            ErrorReporter.checkError("BassPlayerSource->getInfo");
            // 监听播放结束
            syncHandle = BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_END, 0, this, 0);
            ErrorReporter.checkError("BassPlayerSource->setSync");
            // Sets BASS_SAMPLE_FX on the channel, and release clears it again.
            BASS.BASS_ChannelFlags(channel, BASS.BASS_SAMPLE_FX, BASS.BASS_SAMPLE_FX);
            ErrorReporter.checkError("BassPlayerSource->openFx");
            BASS_FX.BASS_FX_GetVersion();
            ErrorReporter.checkError("BassPlayerSource->getFxVersion");
            if (looping) {
                BASS.BASS_ChannelFlags(channel, BASS.BASS_SAMPLE_LOOP, BASS.BASS_SAMPLE_LOOP);
                ErrorReporter.checkError("setLooping");
            }
            EqualizerDataHelper.getInstance().setChannel(getChannel());

        }

        return result;

    }

    public int getDuration() {
        return duration;
    }

    /**
     * 把 channel 的内容清除
     */
    public void release() {

        // Teardown order is: reset effects, clear the FX flag, remove the end sync, then free the
        // stream.
        if (isOpen()) {
            BASS.BASS_FXReset(channel);
            ErrorReporter.checkError("BassPlayerSource->resetFx");
            BASS.BASS_ChannelFlags(channel, 0, BASS.BASS_SAMPLE_FX);
            ErrorReporter.checkError("BassPlayerSource->closeFx");
            BASS.BASS_ChannelRemoveSync(channel, syncHandle);
            ErrorReporter.checkError("BassPlayerSource->removeSync");
            BASS.BASS_StreamFree(channel);
            ErrorReporter.checkError("BassPlayerSource->streamFree");
            EqualizerDataHelper.getInstance().setChannel(0);
        }
        // Fields are zeroed even when nothing was open, so a second call finds isOpen false and
        // does nothing more.
        channel = 0;
        syncHandle = 0;
        duration = 0;
        path = null;

    }

    public boolean isOpen() {
        return channel != 0;
    }
}
