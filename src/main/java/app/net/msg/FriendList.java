/*
 * Decodes the 388-byte friend page reply, command 555: up to ten 36-byte entries from 16, then
 * total, page number and page size at 376, 380 and 384. parse fills parallel arrays, one slot per
 * entry.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 好友列表响应
 */
public final class FriendList extends RequestPacket {

    public int total;
    public int pageNo;
    public int pageSize;
    public String[] names;
    public String[] tags;
    public int[] ids;
    private int[] levels;
    private int[] states;

    public FriendList() {
        command = 555;
    }

    public final boolean parse(byte[] data) {
        if (data == null || data.length != 388) {
            return false;
        }

        total = GameUtil.readInt(data, 16 + 360);
        pageNo = GameUtil.readInt(data, 16 + 364);
        pageSize = GameUtil.readInt(data, 16 + 368);

        // Ten 36-byte entries fill 16..375, so a larger total would read into the trailer. A
        // negative total passes this check.
        if (total > 360 / 36) {
            return false;
        }

        // When total is 0 or less, the arrays keep what an earlier parse left, or stay null.
        if (total > 0) {
            names = new String[total];
            ids = new int[total];
            levels = new int[total];
            states = new int[total];
            tags = new String[total];

            int offset = 16;
            // Each entry holds a 16-byte name, then id, level and state of 4 bytes each, then an
            // 8-byte tag. Entry 2 starts at 16 + 2 * 36 = 88.
            for (int i = 0; i < total; i++) {
                names[i] = GameUtil.bytesToString(data, offset, 16);
                offset += 16;
                ids[i] = GameUtil.readInt(data, offset);
                offset += 4;
                levels[i] = GameUtil.readInt(data, offset);
                offset += 4;
                states[i] = GameUtil.readInt(data, offset);
                offset += 4;
                tags[i] = GameUtil.bytesToString(data, offset, 8);
                offset += 8;
            }
        }
        return true;
    }

    public final int serialize(byte[] data) {
        return 0;
    }
}
