/*
 * Decodes the 172-byte notice reply, command 572. It reads a 128-byte title from 16, a 20-byte
 * content string from 144, and start and end times at 164 and 168. Any other length fails.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 公告结果（固定172字节）
 */
public final class NoticeResult extends RequestPacket {

    public String title;
    public String content;
    public int startTime;
    public int endTime;

    public NoticeResult() {
        command = 572;
    }

    public final boolean parse(byte[] data) {
        if (data == null || data.length != 172) {
            return false;
        }
        title = GameUtil.bytesToString(data, 16, 128);
        content = GameUtil.bytesToString(data, 144, 20);
        startTime = GameUtil.readInt(data, 164);
        endTime = GameUtil.readInt(data, 168);
        return true;
    }

    public final int serialize(byte[] data) {
        return 0;
    }
}
