package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 金币结果（固定20字节）
 */
public final class GoldResult extends RequestPacket {

    public int gold;

    public GoldResult() {
        command = 617;
    }

    /**
     * Accepts exactly 20 bytes: the header, plus gold at 16.
     */
    public final boolean parse(byte[] data) {
        if (data == null || data.length != 20) {
            return false;
        }
        gold = GameUtil.readInt(data, 16);
        return true;
    }

    public final int serialize(byte[] data) {
        return 0;
    }
}
