/*
 * Reads the 24-byte time sync reply, command 580, taking syncTime from 16 and serverOffset from
 * 20. Any other length fails, and serialize writes nothing.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 时间同步响应（固定24字节）
 */
public final class TimeSync extends RequestPacket {

    public int syncTime;
    public int serverOffset;

    public TimeSync() {
        command = 580;
    }

    public final boolean parse(byte[] data) {
        if (data == null || data.length != 24) {
            return false;
        }
        syncTime = GameUtil.readInt(data, 16);
        serverOffset = GameUtil.readInt(data, 20);
        return true;
    }

    public final int serialize(byte[] data) {
        return 0;
    }
}
