/*
 * Decodes the map reply, command 2306, which has a variable length. It holds a result at 16 and,
 * only when that is 0, a payload length at 20, 52 then 108 shorts from 24, and that many payload
 * bytes after them.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.ServerPacket;

/**
 * 地图数据响应
 * 结果为0时才读取后续数据
 */
public final class MapData extends ServerPacket {

    public int result;          // 为0时读取后续数据
    public int dataLength;      // 载荷长度
    public short[] primaryShorts = new short[52];
    public short[] secondaryShorts = new short[108];
    public byte[] payload;

    public MapData() {
        command = 2306;
    }

    public final boolean parse(byte[] data) {
        if (data == null || data.length < 20) {
            return false;
        }
        int offset = 0;
        result = GameUtil.readInt(data, 16);

        // For a nonzero result it returns true and keeps the shorts and payload from any earlier
        // parse.
        if (result == 0) {
            // The 160 shorts take 320 bytes, so a success reply needs at least 24 + 320 = 344
            // bytes.
            if (data.length < 24 + ((primaryShorts.length + secondaryShorts.length) << 1)) {
                return false;
            }
            dataLength = GameUtil.readInt(data, 20);

            // 16位整数数组
            for (int i = 0; i < primaryShorts.length; i++) {
                primaryShorts[i] = GameUtil.readShort(data, 24 + offset);
                offset += 2;
            }
            for (int i = 0; i < secondaryShorts.length; i++) {
                secondaryShorts[i] = GameUtil.readShort(data, 24 + offset);
                offset += 2;
            }

            // 载荷数据
            if (dataLength < 0 || dataLength > data.length - 24 - offset) {
                return false;
            }
            payload = new byte[dataLength];
            System.arraycopy(data, 24 + offset, payload, 0, dataLength);
        }
        return true;
    }

    public final int serialize(byte[] data) {
        return 0;
    }
}
