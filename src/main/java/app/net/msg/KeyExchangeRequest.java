package app.net.msg;

import app.res.GameUtil;
import midlet.Dance;
import protocol.RequestPacket;

/**
 * 密钥交换请求
 * 在偏移20处写入设备码
 */
public final class KeyExchangeRequest extends RequestPacket {

    private int itemId;
    private byte[] key = new byte[24];

    public KeyExchangeRequest() {
        command = 0x243;
    }

    /** 设置物品ID，同时转换设备码 */
    public final void setItemId(int itemId) {
        // The key is rebuilt from Dance.deviceCodeA on every call, so it reflects the device code
        // at the moment the item id is set.
        this.itemId = itemId;
        key = GameUtil.toBytes(Dance.deviceCodeA);
    }

    public final boolean parse(byte[] data) {
        return false;
    }

    public final int serialize(byte[] data) {
        GameUtil.writeInt(type, data, 0);
        GameUtil.writeInt(command, data, 12);
        GameUtil.writeInt(itemId, data, 16);
        System.arraycopy(key, 0, data, 20, key.length);
        // 44 is 20 plus the default 24-byte key. The copy itself uses key.length.
        return 44;
    }
}
