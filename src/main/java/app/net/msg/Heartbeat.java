package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 心跳包响应（固定24字节）
 */
public final class Heartbeat extends RequestPacket {

    public int status;

    public Heartbeat() {
        command = 674;
    }

    /**
     * Only exactly 24 bytes parse. Status is the int at 16, and bytes 20..23 are not read.
     */
    public final boolean parse(byte[] data) {
        if (data == null || data.length != 24) {
            return false;
        }
        status = GameUtil.readInt(data, 16);
        return true;
    }

    public final int serialize(byte[] data) {
        return 0;
    }
}
