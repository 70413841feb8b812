/*
 * Builds the 36-byte chat message, command 583: header, message bytes from 16, channel at 32.
 * parse always returns false.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 聊天请求
 * 发送聊天消息文本
 */
public final class ChatRequest extends RequestPacket {

    private int channel = 0;
    private byte[] message;

    public ChatRequest() {
        command = 583;
    }

    public final void setMessage(int ch, String msg) {
        this.channel = ch;
        this.message = GameUtil.toBytes(msg);
    }

    public final boolean parse(byte[] data) {
        return false;
    }

    public final int serialize(byte[] data) {
        GameUtil.writeInt(type, data, 0);
        GameUtil.writeInt(command, data, 12);
        // setMessage must run first. The text is copied uncapped, so it must fit 16 bytes, or the
        // channel written at 32 replaces its tail.
        System.arraycopy(message, 0, data, 16, message.length);
        GameUtil.writeInt(channel, data, 32);
        return 36;
    }
}
