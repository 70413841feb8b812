/*
 * Reads the 20-byte reply for command 547. parse rejects null or any other length and takes level
 * from offset 16, and serialize writes nothing.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 等级结果（固定20字节）
 */
public final class LevelResult extends RequestPacket {

    public int level;

    public LevelResult() {
        command = 547;
    }

    public final boolean parse(byte[] data) {
        if (data == null || data.length != 20) {
            return false;
        }
        level = GameUtil.readInt(data, 16);
        return true;
    }

    public final int serialize(byte[] data) {
        return 0;
    }
}
