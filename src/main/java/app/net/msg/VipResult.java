/*
 * Reads the 20-byte reply for command 648. parse rejects null or any other length and takes vip
 * from offset 16, and serialize writes nothing.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * VIP结果（固定20字节）
 */
public final class VipResult extends RequestPacket {

    public int vip;

    public VipResult() {
        command = 648;
    }

    public final boolean parse(byte[] data) {
        if (data == null || data.length != 20) {
            return false;
        }
        vip = GameUtil.readInt(data, 16);
        return true;
    }

    public final int serialize(byte[] data) {
        return 0;
    }
}
