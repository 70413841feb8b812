/*
 * Reads the 20-byte reply for command 584. parse rejects null or any other length and takes rank
 * from offset 16, and serialize writes nothing.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 排行结果（固定20字节）
 */
public final class RankResult extends RequestPacket {

    public int rank;

    public RankResult() {
        command = 584;
    }

    public final boolean parse(byte[] data) {
        if (data == null || data.length != 20) {
            return false;
        }
        rank = GameUtil.readInt(data, 16);
        return true;
    }

    public final int serialize(byte[] data) {
        return 0;
    }
}
