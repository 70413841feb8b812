/*
 * Builds the 36-byte item-use message, command 647: header, item id at 16 and the argument string
 * from 20. parse always returns false.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 使用道具请求
 * 发送道具ID和附加数据
 */
public final class ItemUseRequest extends RequestPacket {

    private int itemId;
    private byte[] itemArg;

    public ItemUseRequest() {
        command = 647;
    }

    public final void setItem(int id, String arg) {
        this.itemId = id;
        this.itemArg = GameUtil.toBytes(arg);
    }

    public final boolean parse(byte[] data) {
        return false;
    }

    public final int serialize(byte[] data) {
        GameUtil.writeInt(type, data, 0);
        GameUtil.writeInt(command, data, 12);
        GameUtil.writeInt(itemId, data, 16);
        // setItem must run first. The argument is copied uncapped and must fit the 16 bytes up to
        // the returned length of 36.
        System.arraycopy(itemArg, 0, data, 20, itemArg.length);
        return 36;
    }
}
