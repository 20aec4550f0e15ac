package com.lanrilor.bassbooster.model.player.bass;

/**
 * Returns a BASS channel handle, or 0 when the stream cannot be created.
 */
public interface Decoder {

    /**
     * 声明加载文件方法，会由加载出来的channel返回
     *
     * @param file   解码文件地址
     * @param offset 偏移量
     * @param length 文件长度
     * @param flags  文件标识
     * @return channel
     */
    int createStream(String file, long offset, long length, int flags);
}
