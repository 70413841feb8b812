/*
 * Reads the 20-byte reply for command 680. parse rejects null or any other length and takes exp
 * from offset 16, and serialize writes nothing.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 经验结果（固定20字节）
 */
public final class ExpResult extends RequestPacket {

    public int exp;

    public ExpResult() {
        command = 680;
    }

    public final boolean parse(byte[] data) {
        if (data == null || data.length != 20) {
            return false;
        }
        exp = GameUtil.readInt(data, 16);
        return true;
    }

    public final int serialize(byte[] data) {
        return 0;
    }
}
