/*
 * Decodes the 680-byte inventory reply, command 540. It reads a total at 24 and item records from
 * 28, then item count, page number and page size at 668, 672 and 676. parse fills parallel arrays,
 * one slot per item.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 背包道具列表响应（固定680字节）
 */
public final class InventoryList extends RequestPacket {

    public int total;
    public int itemCount;
    public int pageNo;
    public int pageSize;
    public int[] ids;
    public String[] names;
    public String[] descs;
    public int[] levels;
    public int[] prices;
    public int[] counts;

    public InventoryList() {
        command = 540;
    }

    public final boolean parse(byte[] data) {
        if (data == null || data.length != 680) {
            return false;
        }
        total = GameUtil.readInt(data, 24);
        itemCount = GameUtil.readInt(data, 668);
        pageNo = GameUtil.readInt(data, 672);
        pageSize = GameUtil.readInt(data, 676);

        // A count of zero or less, or a negative page size, returns true without rebuilding the
        // arrays. They then hold earlier values or null.
        if (itemCount <= 0 || pageSize < 0) {
            return true;
        }
        // (668 - 28) / 64 = 10 records of 64 bytes fit before the count at 668.
        if (itemCount > (668 - 28) / 64) {
            return false;
        }

        ids = new int[itemCount];
        names = new String[itemCount];
        descs = new String[itemCount];
        levels = new int[itemCount];
        prices = new int[itemCount];
        counts = new int[itemCount];

        int offset = 28;
        // Each record holds an id of 4 bytes, a 32-byte name, a 16-byte description, then level,
        // price and count of 4 bytes each. The offset steps 36, 16 and 12, so record 1 starts at
        // 92.
        for (int i = 0; i < itemCount; i++) {
            ids[i] = GameUtil.readInt(data, offset);
            names[i] = GameUtil.bytesToString(data, offset + 4, 32);
            offset += 36;
            descs[i] = GameUtil.bytesToString(data, offset, 16);
            offset += 16;
            levels[i] = GameUtil.readInt(data, offset);
            prices[i] = GameUtil.readInt(data, offset + 4);
            counts[i] = GameUtil.readInt(data, offset + 8);
            offset += 12;
        }
        return true;
    }

    public final int serialize(byte[] data) {
        return 0;
    }
}
