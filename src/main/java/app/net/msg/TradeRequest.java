/*
 * Builds the 96-byte trade message, command 546, with the target string at 16 and the item string
 * at 32. parse always returns false.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 交易请求
 * 偏移16写入第二个字符串，偏移32写入第一个字符串
 */
public final class TradeRequest extends RequestPacket {

    private byte[] tradeItem;
    private byte[] tradeTarget;

    public TradeRequest() {
        command = 546;
    }

    public final void setTradeInfo(String item, String target) {
        this.tradeItem = GameUtil.toBytes(item);
        this.tradeTarget = GameUtil.toBytes(target);
    }

    public final boolean parse(byte[] data) {
        return false;
    }

    public final int serialize(byte[] data) {
        GameUtil.writeInt(type, data, 0);
        GameUtil.writeInt(command, data, 12);
        // setTradeInfo must run first. Both copies are uncapped, so the target must fit 16 bytes
        // before the item, and the item must fit 64 bytes up to 96.
        System.arraycopy(tradeTarget, 0, data, 16, tradeTarget.length);
        System.arraycopy(tradeItem, 0, data, 32, tradeItem.length);
        return 96;
    }
}
