/*
 * Reads the 20-byte reply for command 596. parse rejects null or any other length and takes coins
 * from offset 16, and serialize writes nothing.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 金币余额（固定20字节）
 */
public final class CoinBalance extends RequestPacket {

    public int coins;

    public CoinBalance() {
        command = 596;
    }

    public final boolean parse(byte[] data) {
        if (data == null || data.length != 20) {
            return false;
        }
        coins = GameUtil.readInt(data, 16);
        return true;
    }

    public final int serialize(byte[] data) {
        return 0;
    }
}
